/*
 * Root place of the breadcrumb chain, with a tokenizer that rebuilds a home place from any history
 * token and a reload flag that callers can set.
 */
package com.zaldarex.server.container.client.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.zaldarex.server.container.client.event.NavigationItem;

public class Home extends Place implements BreadcrumbPlace {

    public static final Home PLACE = new Home("");

    private final String token;

    private Home(final String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public NavigationItem getNavigationItem() {
        // Always links to the shared PLACE constant, whatever this instance's token is.
        return new NavigationItem(NavigationItem.Category.Home, "Home", PLACE);
    }

    @Override
    public BreadcrumbPlace getParentPlace() {
        // Null marks the top of the chain, which ends a walk up through getParentPlace.
        return null;
    }

    private boolean reload;
    
    @Override
    public boolean isReloadRequired() {
        return reload;
    }

    @Override
    public void setForceReload(boolean reload) {
        this.reload = reload;
    }

    public static class Tokenizer implements PlaceTokenizer<Home> {
        @Override
        public String getToken(Home place) {
            return place.getToken();
        }

        @Override
        public Home getPlace(final String token) {
            return new Home(token);
        }
    }
}
