package com.zaldarex.server.container.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Release and revision pair sent over GWT RPC. There are no setters, and values, null included,
 * are returned exactly as passed in.
 */
public class Version implements IsSerializable {
  private String release;

  private String revision;

  Version() {
    // Empty constructor for serialization
  }

  public Version(String release, String revision) {
    this.release = release;
    this.revision = revision;
  }

  public String getRelease() {
    return release;
  }

  public String getRevision() {
    return revision;
  }

}
