/*
 * Empty GWT entry point that also holds a shared empty-string constant.
 */
package com.zaldarex.server.container.shared;

import com.google.gwt.core.client.EntryPoint;

public class Shared implements EntryPoint {
  public static final String EMPTY_STRING = "";

  public void onModuleLoad() {
  }
}
