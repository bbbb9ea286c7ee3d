/*
 * Describes a reports menu entry that points to an external path rather than an in-app view. It
 * returns localized menu text, a tooltip and a decorative image, but null for the place and the
 * activity and an empty tokenizer list. Because isVisible is fixed at true, visibility listeners
 * are simply dropped.
 */
package com.zaldarex.server.results.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.webcontent.WebContentProvider;
import com.zaldarex.server.results.client.ResultsClient;
import com.zaldarex.server.results.client.nls.GHMessages;

import java.util.Collections;
import java.util.List;

public class ReportsWebContentProvider implements WebContentProvider {

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);
	
	@Override
	public String getMenuText() {
		return ghMessages.resultsWebContentProvider_reports();
	}

	@Override
	public String getToolTipText() {
		return ghMessages.resultsWebContentProvider_reportsToolTip();
	}	
	
	@Override
	public Image getHomePageImage() {
		// Uses the alternate menu image, marked presentational with an empty alt text in the same
		// way as the results entry.
		Image image = new Image(ResultsClient.getResources().imageMenuItemAlt());
        Roles.getPresentationRole().set(image.getElement());
		image.setAltText("");
		return image;
	}

	@Override
	public Place getPlace() {
		// This entry offers no in-app place, and it is described by getExternalLink instead.
		return null;
	}

	@Override
	public void addVisibilityListener(VisibilityListener listener) {
		// Always visible, so listeners are never notified
	}

	@Override
	public Activity getActivity(Place place) {
		return null;
	}

	@Override
	public List<PlaceTokenizer<? extends Place>> getTokenizers() {
		// With no place type of its own, this entry has no tokens to parse.
		return Collections.emptyList();
	}	

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public String getExternalLink() {
		// The value is a path from the server root, not a full URL.
		return "/results/registry/web/";
	}

}
