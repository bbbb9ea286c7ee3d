/*
 * Menu entry for metrics that inherits permission-based visibility for the metrics module code
 * from AbstractWebContentProvider. It supplies the Metrics place, an activity for that place and
 * its tokenizer, and it replaces the default tooltip with its own message.
 */
package com.zaldarex.server.container.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.activity.MetricsActivity;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.place.Metrics;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.dispatch.MetricsModuleCode;

import java.util.ArrayList;
import java.util.List;

public class MetricsWebContentProvider extends AbstractWebContentProvider {
	private static final GHMessages GH_MESSAGES = GWT.create(GHMessages.class);

	/**
	 * A single static image is shared by all instances, and getHomePageImage changes and returns
	 * that object.
	 */
	private static final Image IMAGE = new Image(Client.getResources()
			.metricsImageMenuItem());

	public MetricsWebContentProvider(IClientSessionContext clientSessionContext) {
		// The singleton module code is the one whose permissions decide visibility.
		super(MetricsModuleCode.INSTANCE, clientSessionContext);
	}

	@Override
	public String getMenuText() {
		return GH_MESSAGES.metrics_activityTitle();
	}

	@Override
	public String getToolTipText() {
		// Overrides the base default, which would repeat the menu text.
		return GH_MESSAGES.metrics_activityTitleToolTip();
	}

	@Override
	public Image getHomePageImage() {
		IMAGE.setAltText("");
		Roles.getPresentationRole().set(IMAGE.getElement());
		return IMAGE;
	}

	@Override
	public Place getPlace() {
		return Metrics.PLACE;
	}

	@Override
	public Activity getActivity(Place place) {
		// Only Metrics places produce an activity; any other place gets null.
		if (place instanceof Metrics) {
			return new MetricsActivity((Metrics) place);
		} else {
			return null;
		}
	}

	@Override
	public List<PlaceTokenizer<? extends Place>> getTokenizers() {
		// Each call returns a new list that holds one tokenizer for Metrics places.
		List<PlaceTokenizer<? extends Place>> tokenizers = new ArrayList<PlaceTokenizer<? extends Place>>();
		tokenizers.add(new Metrics.Tokenizer());
		return tokenizers;
	}
}
