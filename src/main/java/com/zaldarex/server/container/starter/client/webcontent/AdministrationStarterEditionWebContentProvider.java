/*
 * Maps navigation places to activities for the starter edition, creating the starter
 * administration activity for Administration places.
 */
package com.zaldarex.server.container.starter.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.place.shared.Place;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.webcontent.AdministrationWebContentProvider;
import com.zaldarex.server.container.starter.client.activity.AdministrationStarterEditionActivity;

public class AdministrationStarterEditionWebContentProvider
	extends
		AdministrationWebContentProvider {

	@Override
	public Activity getActivity(final Place place) {
		if (place instanceof Administration) {
			// Each call builds a new activity for the given place.
			return new AdministrationStarterEditionActivity(
				(Administration) place);
		}
		// Any other place, including null, gets no activity here.
		return null;
	}

}
