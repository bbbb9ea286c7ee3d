package com.zaldarex.server.container.server.diagnosticlogging;

/**
 * Finds what sent diagnostic log events with a given source id.
 */
public interface EventSourceService {

    /** The source with that id, or null when this service does not know it. */
    EventSource getSource(String id);
}
