/*
 * Holds the protocol version and the client version string of one REST request.
 * ThreadContextService keeps one per thread, and it is null until setRestContext is called.
 * toString renders both fields inside square brackets.
 */
package com.zaldarex.server.container.server.context;

import com.zaldarex.vie.comms.version.ProtocolVersion;

/**
 * Holds additional context information that is specific to a REST request.
 */
public class RestContext {
    private final ProtocolVersion protocolVersion;
    private final String clientVersion;

    public RestContext(final ProtocolVersion protocolVersion, final String clientVersion) {
        this.protocolVersion = protocolVersion;
        this.clientVersion = clientVersion;
    }

    public ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    @Override
    public String toString() {
        return "RestContext [protocolVersion=" + protocolVersion
                + ", clientVersion=" + clientVersion + "]";
    }
}
