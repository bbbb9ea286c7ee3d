/*
 * Describes a published project and gives it value equality, so it can be used in sets and as a
 * map key.
 */
package com.zaldarex.server.vie.client.datamodel;

import java.util.List;

/**
 * A project published to a domain: its name, version, the environments it serves and its stubs.
 */
public class Project {

    private final String name;
    private final String version;
    private final List<String> environmentNames;
    private final List<StubDefinition> stubs;

    public Project(String name, String version, List<String> environmentNames, List<StubDefinition> stubs) {
        this.name = name;
        this.version = version;
        this.environmentNames = environmentNames;
        this.stubs = stubs;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getEnvironmentNames() {
        return environmentNames;
    }

    public List<StubDefinition> getStubs() {
        return stubs;
    }

    /**
     * Computes 31 times the name's hash plus the version's hash, with 0 for a null. If both are
     * null, the hash is 0. Equal projects always share name and version, so they hash alike.
     */
    @Override
    public int hashCode() {
        return 31 * (name == null ? 0 : name.hashCode()) + (version == null ? 0 : version.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Project)) {
            return false;
        }
        Project other = (Project) obj;
        // Equality also requires equal lists of environment names, compared element by element in
        // order. Stubs are not compared.
        return (name == null ? other.name == null : name.equals(other.name))
            && (version == null ? other.version == null : version.equals(other.version))
            && environmentNames.equals(other.environmentNames);
    }
}
