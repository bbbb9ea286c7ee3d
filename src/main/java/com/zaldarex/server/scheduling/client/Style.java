package com.zaldarex.server.scheduling.client;

import com.google.gwt.resources.client.CssResource;

/**
 * Project style.
 * 
 */
public interface Style extends CssResource {
}
