/*
 * Carries an environment between client and server by its name alone. Hashing, equality and
 * toString all use that name, with null matching only null.
 */
package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The older wire form of an environment: its name. Equality goes by name.
 */
public class WireEnvironment implements IsSerializable {

    private String name;

    WireEnvironment() {
        //GWT serialisation
    }

    public WireEnvironment(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof WireEnvironment && (name == null ? ((WireEnvironment) obj).name == null : name.equals(((WireEnvironment) obj).name));
    }

    @Override
    public String toString() {
        // Returns the bare name, or null when none was set, unlike the labelled output of DomainId
        // and EnvironmentId.
        return name;
    }
}
