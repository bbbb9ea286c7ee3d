/*
 * Declares the accessor contract for artifact metadata that Artifact implements, plus width
 * constants for its text fields.
 */
package com.zaldarex.server.library.shared;

public interface ArtifactCommonFields {
    /**
     * Width limits for name (64), short description (64), description (255) and labels (32);
     * Artifact's setters apply no check against them, so code that stores values must keep within
     * these.
     */
    public final static int NAME_WIDTH = 64;
    public final static int SHORT_DESCRIPTION_WIDTH = 64;
    public final static int DESCRIPTION_WIDTH = 255;
    public final static int LABEL_WIDTH = 32;

    /**
     * Ids and other numeric fields are boxed Longs, so implementations may return null when unset.
     */
    public Long getId();

    public void setId(final Long id);

    public String getDomain();

    public void setDomain(final String domain);

    public Long getDomainId();

    public void setDomainId(final Long domainId);

    public Long getCreatedTimestamp();

    public void setCreatedTimestamp(final Long createdTimestamp);

    public String getCreatedUser();

    public void setCreatedUser(final String createdUser);

    public String getName();

    public void setName(final String name);

    public ArtifactType getType();

    public void setType(final ArtifactType type);

    public String getShortDescription();

    public void setShortDescription(final String shortDescription);

    public String getDescription();

    public void setDescription(final String description);

    public String getLabels();

    public void setLabels(final String labels);

    public String getSourceEnvName();

    public void setSourceEnvName(final String sourceEnvName);

    public String getContentFile();

    public void setContentFile(final String contentFile);

    public String getDiskFile();

    public void setDiskFile(String diskFile);

    public Long getSizeOnDisk();

    public void setSizeOnDisk(final Long sizeOnDisk);

}
