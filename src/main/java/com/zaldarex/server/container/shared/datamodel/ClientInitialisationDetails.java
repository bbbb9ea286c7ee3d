/*
 * Carries a version and a language tag together as one serialisable value, and toString prints
 * both fields.
 */
package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.Version;

public class ClientInitialisationDetails implements IsSerializable {
    public Version version;
    public String languageTag;

    /**
     * Leaves both fields null until the serialiser or caller sets them.
     */
    public ClientInitialisationDetails() {
    }

    public ClientInitialisationDetails(final Version version,
            final String languageTag) {
        this.version = version;
        this.languageTag = languageTag;
    }

    @Override
    public String toString() {
        return "ClientInitialisationDetails [version=" + version
                + ", languageTag=" + languageTag + "]";
    }
}
