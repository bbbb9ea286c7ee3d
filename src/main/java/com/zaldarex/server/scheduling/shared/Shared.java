/*
 * Implements the GWT EntryPoint with an empty onModuleLoad and holds two shared string constants.
 */
package com.zaldarex.server.scheduling.shared;

import com.google.gwt.core.client.EntryPoint;

public class Shared implements EntryPoint {
  public static final String ANY_AGENT_ADDRESS = "@Anywhere";
  public static final String TAG_PREFIX = "@Tags:";

  @Override
  public void onModuleLoad() {
  }
}
