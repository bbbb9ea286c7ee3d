/*
 * User action that sets how many days of activity log are kept, answered by an empty result.
 */
package com.zaldarex.server.container.shared.action;

public class SetActivityLogExpiryAction extends
        BaseUserAction<SetActivityLogExpiryResult> {

    /**
     * Zero when the no-argument constructor is used.
     */
    private int daysToKeep;

    public SetActivityLogExpiryAction() {
    }

    public SetActivityLogExpiryAction(int daysToKeep) {
        this.daysToKeep = daysToKeep;
    }

    public int getDaysToKeep() {
        return daysToKeep;
    }

}
