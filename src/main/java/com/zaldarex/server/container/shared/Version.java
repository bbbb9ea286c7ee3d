package com.zaldarex.server.container.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Release, revision (build id), release year and marketing release sent over GWT RPC. There are
 * no setters, and values, null included, are returned exactly as passed in.
 */
public class Version implements IsSerializable {
  private String release;

  private String revision;

  private String releaseYear;

  private String marketingRelease;

  Version() {
    // Empty constructor for serialization
  }

  public Version(String release, String revision, String releaseYear, String marketingRelease) {
    this.release = release;
    this.revision = revision;
    this.releaseYear = releaseYear;
    this.marketingRelease = marketingRelease;
  }

  public String getRelease() {
    return release;
  }

  public String getRevision() {
    return revision;
  }

  public String getReleaseYear() {
    return releaseYear;
  }

  public String getMarketingRelease() {
    return marketingRelease;
  }

}
