/*
 * Defines the navigable places of the administration module as shared constants, one per screen
 * token, plus a tokenizer that turns history tokens back into places. Each place reports its
 * breadcrumb parent as the home place and builds its own navigation item. A place also carries a
 * reload flag, and equality and hashing depend on both the token and that flag. Because the
 * constants are shared, a forced rebuild is requested by copying a place with
 * createForceReloadPlace rather than by flagging the constant itself.
 */
package com.zaldarex.server.container.client.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.zaldarex.server.container.client.event.NavigationItem;

public class Administration extends Place implements BreadcrumbPlace {

    /**
     * The empty token is the module's landing place.
     */
    public static final Administration PLACE = new Administration("");

    public static final Administration PROFILE = new Administration("profile");

    public static final Administration NEWUSER = new Administration("newuser");

    public static final Administration USERS = new Administration("users");

    public static final Administration SECURITY = new Administration("security");

    public static final Administration DOMAIN = new Administration("domain");

    public static final Administration RESULTS = new Administration("results");

    public static final Administration AUDIT = new Administration("audit");

    public static final Administration ACTIVITY = new Administration("activity");

    public static final Administration DIAGNOSTIC = new Administration("diagnostic");

    public static final Administration LICENCE = new Administration("licence");

    private final String token;

    private Administration(final String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * A copy of this place whose next visit rebuilds the screen.
     */
    public Administration createForceReloadPlace() {
        // Copies instead of flagging this instance, since setting reload on a shared constant such
        // as USERS would make every later visit to it rebuild.
        Administration reloadPlace = new Administration(token);
        reloadPlace.setForceReload(true);
        return reloadPlace;
    }
    
    @Override
    public NavigationItem getNavigationItem() {
        // Passes a fresh copy, whose reload flag is false, so the navigation link never carries a
        // forced reload.
        return new NavigationItem(NavigationItem.Category.Module, "Administration", new Administration(token));
    }

    @Override
    public BreadcrumbPlace getParentPlace() {
        return Home.PLACE;
    }

    /**
     * Part of equals and hashCode, so changing it on an instance already held in a hash set or map
     * leaves it under the wrong hash.
     */
    private boolean reload;
    
    @Override
    public boolean isReloadRequired() {
        return reload;
    }

    @Override
    public void setForceReload(boolean reload) {
        this.reload = reload;
    }



    public static class Tokenizer implements PlaceTokenizer<Administration> {
        @Override
        public String getToken(Administration place) {
            return place.getToken();
        }

        @Override
        public Administration getPlace(final String token) {
            // Builds a new instance rather than returning a constant, but equals compares tokens,
            // so the parsed "users" place is equal to USERS while neither has reload set.
            return new Administration(token);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the same values Boolean.hashCode uses for true and false.
        result = prime * result + (reload ? 1231 : 1237);
        result = prime * result + ((token == null) ? 0 : token.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Administration other = (Administration) obj;
        // A forced-reload copy is never equal to its constant, for example createForceReloadPlace
        // on AUDIT against AUDIT.
        if (reload != other.reload)
            return false;
        if (token == null) {
            if (other.token != null)
                return false;
        } else if (!token.equals(other.token))
            return false;
        return true;
    }
}
