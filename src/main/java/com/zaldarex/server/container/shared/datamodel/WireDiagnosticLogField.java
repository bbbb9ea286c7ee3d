package com.zaldarex.server.container.shared.datamodel;

/**
 * Columns of the diagnostic log; rows are keyed by the constant names.
 */
public enum WireDiagnosticLogField {
	LEVEL, SOURCE, CREATED, RECEIVED, TIME_OFFSET, LOGGER, MESSAGE, CONTEXT_DATA, TRACEDATA
}
