package com.zaldarex.server.container.client.widget;

import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;

/**
 * The diagnostic log tab: the activity log panel's table, filters and date range, without log
 * expiry, CSV export and its own auto-update switch (the activity log tab's switch drives both
 * polls).
 */
public class DiagnosticLogPanel<FIELD_ID> extends ActivityLogPanel<FIELD_ID> {

    public DiagnosticLogPanel(final DiagnosticLogPanelListener<FIELD_ID> listener,
            final IClientSessionContext clientSessionContext) {
        super(new ActivityLogPanelListener<FIELD_ID>() {
            @Override
            public void refreshActivityLogEntriesAsync(final ActivityLogPanel<FIELD_ID> panel, final int start, final int length) {
                listener.refreshDiagnosticLogEntriesAsync((DiagnosticLogPanel<FIELD_ID>) panel, start, length);
            }

            @Override
            public void onActivityLogFilterValuesChanged() {
                listener.onDiagnosticLogFilterValuesChanged();
            }

            @Override
            public void setActivityLogExpiry(final int daysToKeep) {
            }

            @Override
            public void setAutoUpdate(final boolean autoUpdate) {
            }
        }, clientSessionContext);
        setLogExpiryButton.setVisible(false);
        daysToKeepBox.setVisible(false);
        downloadCsv.setVisible(false);
        autoUpdate.setVisible(false);
    }
}
