/*
 * GWT client bundle for the proxies module: one stylesheet plus images for the menu item, the rule
 * actions and the five activity levels. GWT.create generates the implementation, and each @Source
 * path is resolved relative to this package.
 */
package com.zaldarex.server.proxies.client;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface Resources extends ClientBundle {
	@Source("Style.css")
	Style style();
	
	@Source("images/agents.png")
	ImageResource imageMenuItem();
	
	@Source("images/view.png")
	ImageResource viewRules();

	/**
	 * The file name contains a space, which this path must match exactly.
	 */
	@Source("images/delete all.png")
	ImageResource clearAllRules();

	@Source("images/delete.png")
	ImageResource clearRule();

	/**
	 * Both viewRules and viewJdbcAttributes use images/view.png, so replacing that file changes
	 * both icons.
	 */
	@Source("images/view.png")
	ImageResource viewJdbcAttributes();

	@Source("images/activity-none.png")
	ImageResource activityLevelNone();

	@Source("images/activity-low.png")
	ImageResource activityLevelLow();

	@Source("images/activity-medium.png")
	ImageResource activityLevelMedium();

	@Source("images/activity-high.png")
	ImageResource activityLevelHigh();

	@Source("images/activity-unknown.png")
	ImageResource activityLevelUnknown();
}
