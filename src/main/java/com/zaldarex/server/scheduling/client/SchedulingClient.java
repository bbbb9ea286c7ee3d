package com.zaldarex.server.scheduling.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;

/**
 * Main client entry point.
 * 
 */
public class SchedulingClient implements EntryPoint {

  private static Resources resources;

  /**
   * This is the entry point method.
   */
  public void onModuleLoad() {
    // getResources() returns null until this runs. ensureInjected adds the CSS to the page before
    // any widget uses its classes.
    resources = GWT.create(Resources.class);
    resources.style().ensureInjected();
  }

  /**
   * Get the project resources.
   * 
   * @return the project resources
   */
  public static Resources getResources() {
    return resources;
  }
}
