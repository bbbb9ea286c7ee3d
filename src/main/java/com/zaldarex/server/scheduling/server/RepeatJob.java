package com.zaldarex.server.scheduling.server;

/**
 * A scheduled test that runs repeatedly, on a cron schedule.
 */
public class RepeatJob extends TestJob {
}
