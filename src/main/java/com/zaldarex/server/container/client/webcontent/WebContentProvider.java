package com.zaldarex.server.container.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.event.VisibilityListener;

import java.util.List;

/**
 * Every Webcontent instance must have a menu item.
 */
public interface WebContentProvider {
	/**
	 * The menu text, may be localized.
	 */
	String getMenuText();

	/**
	 * The menu tool tip text, may be localized.
	 */
	String getToolTipText();

	/**
	 * The image for the home page.
	 */
	Image getHomePageImage();

	/**
	 * Returns the default place - or null, if the menu item points to an
	 * external resource
	 */
	Place getPlace();

	/**
	 * Returns the suffix after the context - or null, if the menu item points
	 * to an internal resource
	 */
	String getExternalLink();

	/**
	 * Returns the activity for a place this provider handles. The implementations shown return
	 * null for any other place.
	 */
	Activity getActivity(Place place);

	/**
	 * Tokenizers for the provider's places. The list is empty when the menu item points to an
	 * external resource.
	 */
	List<PlaceTokenizer<? extends Place>> getTokenizers();

	boolean isVisible();

	/**
	 * Listeners are told when visibility changes. A provider whose visibility is fixed may ignore
	 * them.
	 */
	void addVisibilityListener(VisibilityListener listener);
}
