/*
 * Holds one library artifact's metadata as a mutable bean that satisfies ArtifactCommonFields and
 * can be Java-serialized, so the action and result classes can carry it whole between caller and
 * handler. It records ownership (domain, domainId), origin (sourceEnvName, createdUser,
 * createdTimestamp), storage (contentFile, diskFile, sizeOnDisk) and descriptive data (name, type,
 * descriptions, labels). Every accessor only reads or writes its field, with no validation or
 * copying.
 */
package com.zaldarex.server.library.shared;

import java.io.Serializable;

public class Artifact implements ArtifactCommonFields, Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public, unlike the other fields, so it can be read or written directly as well as through
     * getId and setId; the boxed Long stays null until assigned.
     */
    public Long id;
    private String domain;
    private Long domainId;
    private String sourceEnvName;
    private String contentFile;
    private String diskFile;
    /**
     * Boxed types here and below let a value be absent as null; unboxing one of these getters'
     * results into a primitive throws NullPointerException when the field is unset.
     */
    private Long sizeOnDisk;
    private Long createdTimestamp;
    private String createdUser;
    private String name;
    private ArtifactType type;
    private String shortDescription;
    private String description;
    private String labels;

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(final String domain) {
        this.domain = domain;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(final Long domainId) {
        this.domainId = domainId;
    }

    public String getSourceEnvName() {
        return sourceEnvName;
    }

    public void setSourceEnvName(final String sourceEnvName) {
        this.sourceEnvName = sourceEnvName;
    }

    public String getContentFile() {
        return contentFile;
    }

    public void setContentFile(final String contentFile) {
        this.contentFile = contentFile;
    }

    public String getDiskFile() {
        return diskFile;
    }

    public Long getSizeOnDisk() {
        return sizeOnDisk;
    }

    public void setSizeOnDisk(final Long sizeOnDisk) {
        this.sizeOnDisk = sizeOnDisk;
    }

    public void setDiskFile(final String diskFile) {
        this.diskFile = diskFile;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(final Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(final String createdUser) {
        this.createdUser = createdUser;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public ArtifactType getType() {
        return type;
    }

    public void setType(final ArtifactType type) {
        this.type = type;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(final String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(final String labels) {
        this.labels = labels;
    }
}
