/*
 * Immutable identity of a deployable project artifact: domain, environment, project type, artifact
 * id and version. The private constructor, reached through Builder.build(), copies the builder's
 * values and rejects missing required fields, requiring a version only for VIRTUALIZATION
 * artifacts. Equality compares all five fields while the hash uses only the artifact id, so equal
 * objects always hash alike.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.project.ProjectType;

public class ProjectArtifact {
    public final Long domainId;
    public final String environment;
    public final ProjectType type;
    public final String artifactId;
    public final Version version;

    private ProjectArtifact(Builder builder) {
        this.domainId = builder.domainId;
        this.environment = builder.environment;
        this.type = builder.type;
        this.artifactId = builder.artifactId;
        this.version = builder.version;

        // Checks run in order domain, environment, type, artifact id; the first failure throws
        // IllegalArgumentException.
        Preconditions.checkArgument(domainId != null, "Missing domain id");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(environment), "Missing environment");
        Preconditions.checkArgument(type != null, "Missing type");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(artifactId), "Missing artifact id");
        // Must follow the null check on type, as switching on a null enum throws
        // NullPointerException.
        switch (type) {
        case VIRTUALIZATION:
            Preconditions.checkArgument(version != null, "Missing version");
            break;
        default:
            break;
        }
    }

    @Override
    public int hashCode() {
        // Depends on artifactId alone: result = 31 * 1 + artifactId.hashCode(); artifacts sharing
        // an id but differing elsewhere share a hash yet stay unequal.
        final int prime = 31;
        int result = 1;
        result = prime * result + artifactId.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        // Exact class match, so an instance of a subclass never equals a ProjectArtifact.
        if (getClass() != obj.getClass()) { return false; }
        ProjectArtifact other = (ProjectArtifact) obj;
        if (!artifactId.equals(other.artifactId)) { return false; }
        // Boxed Long compared with equals, since == would compare references.
        if (!domainId.equals(other.domainId)) { return false; }
        if (type != other.type) { return false; }
        if (!environment.equals(other.environment)) { return false; }
        // Version may be null for non-virtualization types; two null versions compare equal.
        if (version == null) {
            if (other.version != null) { return false; }
        } else if (!version.equals(other.version)) { return false; }
        return true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Long domainId;
        private String environment;
        private ProjectType type;
        private String artifactId;
        private Version version;

        protected Builder() {}

        public Builder domainId(final Long domainId) {
            this.domainId = domainId;
            return this;
        }

        public Builder environment(final String environment) {
            this.environment = environment;
            return this;
        }

        public Builder type(final ProjectType type) {
            this.type = type;
            return this;
        }

        public Builder artifactId(final String artifactId) {
            this.artifactId = artifactId;
            return this;
        }

        public Builder version(final Version version) {
            this.version = version;
            return this;
        }

        public ProjectArtifact build() {
            return new ProjectArtifact(this);
        }
    }
}
