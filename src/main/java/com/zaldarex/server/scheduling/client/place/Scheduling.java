/*
 * Maps the scheduling screen to a GWT place and back through history tokens. The nested tokenizer
 * stores the token unchanged, so a round trip through getPlace and getToken gives back the same
 * string. The breadcrumb parent is Home, and the navigation item links to the shared PLACE, not to
 * the current instance.
 */
package com.zaldarex.server.scheduling.client.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.zaldarex.server.container.client.event.NavigationItem;
import com.zaldarex.server.container.client.place.BreadcrumbPlace;
import com.zaldarex.server.container.client.place.Home;

/**
 * Place for the scheduling screen, one level below Home.
 */
public class Scheduling extends Place implements BreadcrumbPlace {

    /**
     * Shared instance with an empty token. getNavigationItem links here whatever the token of the
     * place currently shown.
     */
    public static final Scheduling PLACE = new Scheduling("");

    private final String token;
    /**
     * Starts false and is not part of the token, so a place the tokenizer builds from history
     * never carries a reload request.
     */
    private boolean reload;

    public Scheduling(final String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public NavigationItem getNavigationItem() {
        return new NavigationItem(NavigationItem.Category.Module, "Scheduling", PLACE);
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

    public static class Tokenizer implements PlaceTokenizer<Scheduling> {
        @Override
        public String getToken(Scheduling place) {
            return place.getToken();
        }

        @Override
        public Scheduling getPlace(final String token) {
            return new Scheduling(token);
        }
    }
}
