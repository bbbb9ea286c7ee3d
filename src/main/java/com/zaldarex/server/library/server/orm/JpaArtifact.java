/*
 * Maps one row of the ARTIFACT table through property access: each getter's annotation names its
 * column, and ids come from a database sequence. The named queries look up, update and delete an
 * artifact only within a given domain id, list a domain's artifacts, or list every artifact
 * regardless of domain. The creation time is exposed twice, as timestamp and createdTimestamp,
 * backed by one field.
 */
package com.zaldarex.server.library.server.orm;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

/**
 * One published artifact: its metadata and the zip file on disk that holds it.
 */
@Entity
@Table(name = JpaArtifact.TABLE_NAME)
@NamedQueries({
        // The caller must bind every named parameter; the update and delete queries are bulk
        // statements that bypass the persistence context, so entities already loaded keep their
        // old values until refreshed.
        @NamedQuery(name = "ARTIFACT.getArtifact",
                query = "select s from JpaArtifact s where s.domainId = :domain_id AND s.id = :artifact_id"),
        @NamedQuery(name = "ARTIFACT.getLabels",
                query = "select s from JpaArtifact s where s.domainId = :domain_id"),
        @NamedQuery(name = "ARTIFACT.getLabelsNoDomain",
                query = "select s from JpaArtifact s"),
        @NamedQuery(name = "ARTIFACT.updateArtifact",
                query = "update JpaArtifact s set s.name = :artifact_name, s.shortDescription = :short_desc, "
                        + "s.description = :full_desc, s.labels = :artifact_labels "
                        + "where s.domainId = :domain_id AND s.id = :artifact_id"),
        @NamedQuery(name = "ARTIFACT.deleteArtifact",
                query = "delete from JpaArtifact s where s.domainId = :domain_id AND s.id = :artifact_id")
        })
public class JpaArtifact {
    // Also the prefix for the id generator, giving the generator name ARTIFACTSEQUENCE and the
    // database sequence ARTIFACT_SEQUENCE.
    public static final String TABLE_NAME = "ARTIFACT";

    private Long id;
    private String domain;
    // Numeric domain key; the named queries filter on this, not on the domain string.
    private Long domainId;
    private String sourceEnvName;
    private String contentFile;
    private String diskFile;
    private Long sizeOnDisk;
    // Creation time, persisted in CREATEDTIMESTAMP; also reachable through the transient
    // createdTimestamp accessors.
    private Long timestamp;
    private String createdUser;
    private String name;
    private String type;
    private String shortDescription;
    private String description;
    private String labels;

    /**
     * The id as the persistence provider sees it; null until the artifact is first saved.
     */
    public static Long pcGetid(final JpaArtifact artifact) {
        return artifact.getId();
    }

    // Placing @Id on the getter makes the provider read and write every attribute through these
    // accessors, so mapping annotations belong on getters, not fields.
    @Id
    @SequenceGenerator(name = TABLE_NAME + "SEQUENCE", sequenceName = TABLE_NAME + "_SEQUENCE")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = TABLE_NAME + "SEQUENCE")
    @Column(name = "ID")
    public Long getId() { return id; }
    public void setId(final Long id) { this.id = id; }

    @Column(name = "DOMAIN")
    public String getDomain() { return domain; }
    public void setDomain(final String domain) { this.domain = domain; }

    @Column(name = "DOMAINID")
    public Long getDomainId() { return domainId; }
    public void setDomainId(final Long domainId) { this.domainId = domainId; }

    @Column(name = "SOURCEENVNAME")
    public String getSourceEnvName() { return sourceEnvName; }
    public void setSourceEnvName(final String sourceEnvName) { this.sourceEnvName = sourceEnvName; }

    @Column(name = "CONTENTFILE")
    public String getContentFile() { return contentFile; }
    public void setContentFile(final String contentFile) { this.contentFile = contentFile; }

    @Column(name = "DISKFILE")
    public String getDiskFile() { return diskFile; }
    public void setDiskFile(final String diskFile) { this.diskFile = diskFile; }

    @Column(name = "SIZEONDISK")
    public Long getSizeOnDisk() { return sizeOnDisk; }
    public void setSizeOnDisk(final Long sizeOnDisk) { this.sizeOnDisk = sizeOnDisk; }

    @Column(name = "CREATEDTIMESTAMP")
    public Long getTimestamp() { return timestamp; }
    public void setTimestamp(final Long timestamp) { this.timestamp = timestamp; }

    @Column(name = "CREATEDUSER")
    public String getCreatedUser() { return createdUser; }
    public void setCreatedUser(final String createdUser) { this.createdUser = createdUser; }

    // The lengths of 64, 64, 255 and 4000 size the columns when the schema is generated; they are
    // not checked on assignment here.
    @Column(name = "NAME", length = 64)
    public String getName() { return name; }
    public void setName(final String name) { this.name = name; }

    @Column(name = "TYPE")
    public String getType() { return type; }
    public void setType(final String type) { this.type = type; }

    @Column(name = "SHORTDESCRIPTION", length = 64)
    public String getShortDescription() { return shortDescription; }
    public void setShortDescription(final String shortDescription) { this.shortDescription = shortDescription; }

    @Column(name = "DESCRIPTION", length = 255)
    public String getDescription() { return description; }
    public void setDescription(final String description) { this.description = description; }

    @Column(name = "LABELS", length = 4000)
    public String getLabels() { return labels; }
    public void setLabels(final String labels) { this.labels = labels; }

    /**
     * The creation time, stored as the "timestamp" attribute.
     */
    @Transient
    public Long getCreatedTimestamp() { return getTimestamp(); }
    // The transient getter keeps this pair out of the mapping, so only CREATEDTIMESTAMP is stored;
    // both pairs write the same field.
    public void setCreatedTimestamp(final Long createdTimestamp) { setTimestamp(createdTimestamp); }
}
