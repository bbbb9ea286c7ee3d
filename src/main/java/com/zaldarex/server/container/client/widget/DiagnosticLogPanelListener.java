package com.zaldarex.server.container.client.widget;

/**
 * Receives the requests of a DiagnosticLogPanel.
 */
public interface DiagnosticLogPanelListener<FIELD_ID> {
    void refreshDiagnosticLogEntriesAsync(DiagnosticLogPanel<FIELD_ID> panel, int start, int length);

    void onDiagnosticLogFilterValuesChanged();
}
