/*
 * Callbacks for AuditLogPanel: fetching a row range, reporting filter changes and clearing the
 * log.
 */
package com.zaldarex.server.container.client.widget;

public interface AuditLogPanelListener<FIELD_ID> {
    void refreshAuditLogEntriesAsync(AuditLogPanel<FIELD_ID> panel, int start, int length);

    void onAuditLogFilterValuesChanged();

    void clearAuditLog();
}
