/*
 * Callbacks through which ActivityLogPanel requests row ranges and reports filter, expiry and
 * auto-update changes.
 */
package com.zaldarex.server.container.client.widget;

public interface ActivityLogPanelListener<FIELD_ID> {
    void refreshActivityLogEntriesAsync(ActivityLogPanel<FIELD_ID> panel, int start, int length);

    void onActivityLogFilterValuesChanged();

    void setActivityLogExpiry(int daysToKeep);

    void setAutoUpdate(boolean autoUpdate);
}
