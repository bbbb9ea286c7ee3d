/*
 * Typed view of Style.css; the method returns its banner class name.
 */
package com.zaldarex.server.container.starter.client;

import com.google.gwt.resources.client.CssResource;

public interface Style
	extends
		CssResource {

	String mainWindowBannerImageSE();
}
