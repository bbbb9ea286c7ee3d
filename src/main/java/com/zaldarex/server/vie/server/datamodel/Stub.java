/*
 * Describes a deployed stub by id, name, project identifier, version and environment, with one
 * shared instance standing for the live system. Its equality is looser than a plain field
 * comparison: ids, versions and environments must match exactly, project identifiers match when
 * either ends with the other, and the name is ignored. hashCode is built to stay consistent with
 * that rule.
 */
package com.zaldarex.server.vie.server.datamodel;

import com.zaldarex.server.container.server.datamodel.Environment;

import java.util.Date;

public class Stub {

    public static final String LIVE_SYSTEM = "Live System";
    /**
     * Created once when the class loads and returned by getLiveSystemStub to every caller, so a
     * setName or setEnvironment call on it is seen everywhere.
     */
    private static final Stub LIVE_SYSTEM_STUB =
            new Stub(LIVE_SYSTEM, LIVE_SYSTEM, LIVE_SYSTEM, "", new Environment("NONE"));
    private final String stubId;
    private String stubName;
    private String projectIdentifier;
    private final String vappVersion;
    private Environment environment;

    public Stub(final String stubId, final String stubName, final String projectIdentifier, final String vappVersion,
            final Environment environment, final Date deploymentDate) {
        this(stubId, stubName, projectIdentifier, vappVersion, environment);
    }

    public Stub(final String stubId, final String stubName, final String projectIdentifier, final String vappVersion,
            final Environment environment) {
        this.stubId = stubId;
        this.stubName = stubName;
        this.projectIdentifier = projectIdentifier;
        this.vappVersion = vappVersion;
        this.environment = environment;
    }

    public String getStubId() {
        return stubId;
    }

    public String getStubName() {
        return stubName;
    }

    public String getVappVersion() {
        return vappVersion;
    }

    public String getProjectIdentifier() {
        return projectIdentifier;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // setEnvironment changes this hash, so a stub should not have its environment replaced
        // while it is held in a hash set or used as a map key.
        result = prime * result + ((environment == null) ? 0 : environment.hashCode());
        result = prime * result + ((stubId == null) ? 0 : stubId.hashCode());
        // Only the presence of projectIdentifier is hashed, since equals matches identifiers by suffix.
        result = prime * result + ((projectIdentifier == null) ? 0 : 1);
        result = prime * result + ((vappVersion == null) ? 0 : vappVersion.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Stub other = (Stub) obj;
        if (environment == null) {
            if (other.environment != null) {
                return false;
            }
        } else if (!environment.equals(other.environment)) {
            return false;
        }
        if (stubId == null) {
            if (other.stubId != null) {
                return false;
            }
        } else if (!stubId.equals(other.stubId)) {
            return false;
        }
        // A null identifier equals only another null one; otherwise the match is by suffix in
        // either direction, so "com.acme.orders" and "orders" are equal, and an empty identifier
        // matches any non-null one because every string ends with an empty string.
        if (projectIdentifier == null) {
            if (other.projectIdentifier != null) {
                return false;
            }
        } else if (other.projectIdentifier == null
                || !(projectIdentifier.endsWith(other.projectIdentifier) || other.projectIdentifier
                        .endsWith(projectIdentifier))) {
            return false;
        }
        if (vappVersion == null) {
            if (other.vappVersion != null) {
                return false;
            }
        } else if (!vappVersion.equals(other.vappVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Stub [stubId=" + stubId + ", stubName=" + stubName + ", vappVersion=" + vappVersion + "]";
    }

    public static Stub getLiveSystemStub() {
        return LIVE_SYSTEM_STUB;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(final Environment environment) {
        this.environment = environment;
    }

    /**
     * The name plays no part in equals or hashCode, so renaming never changes a stub's identity.
     */
    public void setName(final String stubName) {
        this.stubName = stubName;
    }

    /**
     * Package-private; a change between null and non-null alters hashCode, while any other change
     * leaves it as it is.
     */
    void setProjectIdentifier(final String projectIdentifier) {
        this.projectIdentifier = projectIdentifier;
    }
}
