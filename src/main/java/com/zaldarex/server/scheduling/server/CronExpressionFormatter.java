/*
 * Returns the given cron expression unchanged as its display summary.
 */
package com.zaldarex.server.scheduling.server;

public class CronExpressionFormatter {

    public static String getExpressionSummary(final String expression) {
        return expression;
    }
}
