/*
 * Plugs the VIE module into the container. It supplies the menu text, tooltip and image, the
 * starting place and the tokenizers for its places, and maps each place to the activity that shows
 * it.
 */
package com.zaldarex.server.vie.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.webcontent.AbstractWebContentProvider;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.activity.DomainSelectionActivity;
import com.zaldarex.server.vie.client.activity.LogActivity;
import com.zaldarex.server.vie.client.activity.VieActivity;
import com.zaldarex.server.vie.client.place.Environments;
import com.zaldarex.server.vie.client.place.Vie;
import com.zaldarex.server.vie.shared.dispatch.VieModuleCode;

import java.util.ArrayList;
import java.util.List;

public class VieWebContentProvider extends AbstractWebContentProvider {

	public VieWebContentProvider(IClientSessionContext clientSessionContext) {
		super(VieModuleCode.INSTANCE, clientSessionContext);
	}

	@Override
	public String getMenuText() {
		return "VIE";
	}

	@Override
	public String getToolTipText() {
		return "VIE";
	}

	@Override
	public Image getHomePageImage() {
		return new Image(VieClient.getResources().imageMenuItem());
	}

	@Override
	public Place getPlace() {
		// The entry place is a Vie place built from an empty string, and getActivity resolves it
		// like any other Vie place.
		return new Vie("");
	}

	@Override
	public Activity getActivity(Place place) {
		// The checks run in order. A component selects the log activity even when a domain and
		// environment are also set. Otherwise a domain and environment open the main activity, and
		// anything else opens domain selection. Any place that is not a Vie place yields null.
		if (place instanceof Vie) {
			Vie viePlace = (Vie) place;
			if (viePlace.hasComponent()) {
				return new LogActivity(viePlace, Client.getDispatcher());
			}
			if (viePlace.hasDomainAndEnvironment()) {
				return new VieActivity(
					viePlace,
					Client.getClientSessionContext(),
					Client.getMainWindowPresenter(),
					Client.getPreferences()
				);
			}
			else {
				return new DomainSelectionActivity(
					viePlace,
					Client.getClientSessionContext()
				);
			}
		}
		return null;
	}

	@Override
	public List<PlaceTokenizer<? extends Place>> getTokenizers() {
		List<PlaceTokenizer<? extends Place>> tokenizers = new ArrayList<>();
		tokenizers.add(new Vie.Tokenizer());
		tokenizers.add(new Environments.Tokenizer());
		return tokenizers;
	}

}
