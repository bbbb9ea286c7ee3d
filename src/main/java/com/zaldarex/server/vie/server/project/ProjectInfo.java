package com.zaldarex.server.vie.server.project;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;

import java.util.Objects;

/**
 * A stored project: the unique id it was stored under, its domain and its metadata. Two infos are
 * equal when they name the same stored project.
 */
public final class ProjectInfo {

    private final String uniqueId;
    private final DomainId domainId;
    private final ProjectMetadata metadata;

    public ProjectInfo(final String uniqueId, final DomainId domainId, final ProjectMetadata metadata) {
        this.uniqueId = uniqueId;
        this.domainId = domainId;
        this.metadata = metadata;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public DomainId getDomainId() {
        return domainId;
    }

    public ProjectMetadata getMetadata() {
        return metadata;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ProjectInfo && Objects.equals(uniqueId, ((ProjectInfo) obj).uniqueId)
                && Objects.equals(domainId, ((ProjectInfo) obj).domainId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId, domainId);
    }

    @Override
    public String toString() {
        return "ProjectInfo [uniqueId=" + uniqueId + ", domainId=" + domainId + "]";
    }
}
