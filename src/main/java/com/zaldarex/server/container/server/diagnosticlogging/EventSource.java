package com.zaldarex.server.container.server.diagnosticlogging;

/**
 * A sender of diagnostic log events: its id, type and host.
 */
public class EventSource {

    private final String id;
    private final String type;
    private final String host;

    public EventSource(final String id, final String type, final String host) {
        this.id = id;
        this.type = type;
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getHost() {
        return host;
    }
}
