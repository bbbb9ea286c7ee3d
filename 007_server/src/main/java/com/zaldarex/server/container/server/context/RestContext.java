/*
 * Immutable pair of the protocol version and client release version for a REST request, stored
 * through ContextService.setRestContext and read back later by the same thread.
 */
package com.zaldarex.server.container.server.context;

import com.zaldarex.vie.comms.version.ProtocolVersion;
import com.zaldarex.vie.comms.version.ReleaseVersion;

public class RestContext {

    /**
     * Set once in the constructor and never checked, so either value may be null.
     */
    private final ProtocolVersion protocolVersion;
    private final ReleaseVersion clientVersion;

    public RestContext(ProtocolVersion protocolVersion, ReleaseVersion clientVersion) {

        super();
        this.protocolVersion = protocolVersion;
        this.clientVersion = clientVersion;
    }

    /**
     * Get the protocolVersion field.
     *
     * @return the protocolVersion
     */
    public ProtocolVersion getProtocolVersion() {

        return this.protocolVersion;
    }

    /**
     * Get the clientVersion field.
     *
     * @return the clientVersion
     */
    public ReleaseVersion getClientVersion() {

        return this.clientVersion;
    }
}
