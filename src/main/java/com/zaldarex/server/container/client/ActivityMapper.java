/*
 * Maps each place to the activity that displays it. Home always gets a new HomeActivity. Any other
 * place is offered to the providers in list order, and the first non-null activity wins. A null
 * result means no provider handled the place.
 */
package com.zaldarex.server.container.client;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.place.shared.Place;
import com.zaldarex.server.container.client.activity.HomeActivity;
import com.zaldarex.server.container.client.place.Home;
import com.zaldarex.server.container.client.webcontent.WebContentProvider;

import java.util.List;

public class ActivityMapper implements com.google.gwt.activity.shared.ActivityMapper {
	private final List<WebContentProvider> providers;

	public ActivityMapper(final List<WebContentProvider> providers) {
		this.providers = providers;
	}

	@Override
	public Activity getActivity(final Place place) {
		if (place instanceof Home) {
			return new HomeActivity(place);
		} else {
			for (WebContentProvider provider : providers) {
				final Activity activity = provider.getActivity(place);
				if (activity != null) {
					return activity;
				}
			}
		}
		return null;
	}	
}
