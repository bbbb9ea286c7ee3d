/*
 * GWT client bundle giving typed access to one stylesheet and two PNG images, packed at compile
 * time.
 */
package com.zaldarex.server.container.starter.client;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface Resources
	extends
		ClientBundle {
	@Source("Style.css")
	Style style();

	@Source("images/about-se.png")
	ImageResource aboutSE();

	@Source("images/banner-se.png")
	ImageResource bannerSE();
}
