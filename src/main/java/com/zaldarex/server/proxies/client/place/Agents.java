package com.zaldarex.server.proxies.client.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.zaldarex.server.container.client.event.NavigationItem;
import com.zaldarex.server.container.client.place.BreadcrumbPlace;
import com.zaldarex.server.container.client.place.Home;

/**
 * Place of the Agents screen; it has no location of its own. As a breadcrumb place one level below
 * Home it shows the toolbar, which holds the screen's buttons.
 */
public class Agents extends Place implements BreadcrumbPlace {

	public static final Agents INDEX = new Agents();

	private boolean reload;

	@Override
	public NavigationItem getNavigationItem() {
		return new NavigationItem(NavigationItem.Category.Module, "Agents", INDEX);
	}

	@Override
	public BreadcrumbPlace getParentPlace() {
		return Home.PLACE;
	}

	@Override
	public boolean isReloadRequired() {
		return reload;
	}

	@Override
	public void setForceReload(boolean reload) {
		this.reload = reload;
	}

	public static class Tokenizer implements PlaceTokenizer<Agents> {
		@Override
		public String getToken(final Agents place) {
			return "";
		}

		@Override
		public Agents getPlace(final String token) {
			return INDEX;
		}
	}
}
