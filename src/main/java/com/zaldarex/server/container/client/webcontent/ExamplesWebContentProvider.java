/*
 * Always-visible menu entry that points to the relative external link "examples/" instead of an
 * in-app place. It supplies no place, activity or tokenizers and never raises visibility events.
 */
package com.zaldarex.server.container.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.nls.GHMessages;

import java.util.Collections;
import java.util.List;

public class ExamplesWebContentProvider implements WebContentProvider {
	private static final GHMessages GH_MESSAGES = GWT.create(GHMessages.class);

	/**
	 * A single static image is shared, and every call marks it as decorative with an empty alt
	 * text and the presentation role.
	 */
	private static final Image IMAGE = new Image(Client.getResources()
			.examplesImageMenuItem());

	@Override
	public String getMenuText() {
		return GH_MESSAGES.mainWindow_examples();
	}

	@Override
	public String getToolTipText() {
		return GH_MESSAGES.examples_toolTip();
	}

	@Override
	public Image getHomePageImage() {
		IMAGE.setAltText("");
		Roles.getPresentationRole().set(IMAGE.getElement());
		return IMAGE;
	}

	@Override
	public Place getPlace() {
		// A null place together with a non-null link marks this entry as external.
		return null;
	}

	@Override
	public String getExternalLink() {
		// A suffix that goes after the context, as the interface describes.
		return "examples/";
	}

	@Override
	public Activity getActivity(Place place) {
		// There is no place to map, so there is never an activity.
		return null;
	}

	@Override
	public List<PlaceTokenizer<? extends Place>> getTokenizers() {
		return Collections.emptyList();
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	/**
	 * Does nothing, because visibility is fixed at true and listeners would never be called.
	 */
	@Override
	public void addVisibilityListener(VisibilityListener listener) {
	}
}
