/*
 * A GWT place for the VIE module whose history token holds a domain, an environment and a
 * component joined by '|'. The token constructor parses these levels out of the token, while the
 * other constructors build the token from the levels, so both routes fill the same getters.
 * getNavigationItem and getParentPlace take the deepest level that is set to build the breadcrumb
 * entry and its parent, stepping up to the bare module place and finally to Home. A reload flag
 * takes part in equals and hashCode, so two places with the same token differ when only one of
 * them forces a reload.
 */
package com.zaldarex.server.vie.client.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.zaldarex.server.container.client.event.NavigationItem;
import com.zaldarex.server.container.client.place.BreadcrumbPlace;
import com.zaldarex.server.container.client.place.Home;

public class Vie extends Place implements BreadcrumbPlace {

    /**
     * Converts places to history tokens and back by reusing the place's own token and the parsing
     * constructor.
     */
    public static class Tokenizer implements PlaceTokenizer<Vie> {
        @Override
        public String getToken(final Vie place) {
            return place.getToken();
        }

        @Override
        public Vie getPlace(final String token) {
            return new Vie(token);
        }
    }

    private final String domain;
    private final String environment;
    private final String component;
    private final String token;
    private boolean reload;

    public Vie(String token) {
        super();
        this.token = token;

        String domain = null, environment = null, component = null;
        // An empty token yields no parts rather than one empty part, so every level stays null.
        // String.split also drops trailing empty parts, so "a|b|" gives two parts.
        String[] split = token.isEmpty() ? new String[0] : token.split("\\|");

        // cases fall through so that each deeper level also sets its parent levels
        switch (split.length) {
        // Example: "d|e|c" splits into three parts, which sets component c, then environment e,
        // then domain d. More than three parts match no case and leave all levels null.
        case 3:
            component = split[2];
        case 2:
            environment = split[1];
        case 1:
            domain = split[0];
            break;
        }

        this.domain = domain;
        this.environment = environment;
        this.component = component;
    }

    public Vie(String domain, String environment, String component) {
        this.domain = domain;
        this.environment = environment;
        this.component = component;
        // The token uses the same order the parsing constructor reads back, so a round trip
        // through the tokenizer restores all three levels.
        this.token = domain + '|' + environment + '|' + component;
    }

    public Vie(String domain, String environment) {
        this.domain = domain;
        this.environment = environment;
        this.component = null;
        // A two-level token, which parses back with a null component.
        this.token = domain + '|' + environment;
    }

    public Vie() {
        super();
        this.domain = null;
        this.environment = null;
        this.component = null;
        this.token = "";
    }

    public String getToken() {
        return token;
    }

    public String getDomain() {
        return domain;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getComponent() {
        return component;
    }

    public boolean hasDomainAndEnvironment() {
        return getDomain() != null && getEnvironment() != null;
    }

    public boolean hasComponent() {
        return component != null;
    }

    public NavigationItem getNavigationItem() {
        // The deepest non-null level decides the category and label, and the item points at a
        // fresh place for exactly that level. With no levels set, it points at the module root
        // labelled VIE.
        NavigationItem navigationItem;
        if (component != null) {
            navigationItem = new NavigationItem(NavigationItem.Category.Component, component, new Vie(domain, environment, component));
        } else if (environment != null) {
            navigationItem = new NavigationItem(NavigationItem.Category.Environment, environment, new Vie(domain, environment));
        } else if (domain != null) {
            navigationItem = new NavigationItem(NavigationItem.Category.Domain, domain, new Vie(domain));
        } else {
            navigationItem = new NavigationItem(NavigationItem.Category.Module, "VIE", new Vie());
        }
        return navigationItem;
    }

    public BreadcrumbPlace getParentPlace() {
        Object parent;
        // Each parent drops the deepest level. A component place returns its environment, an
        // environment place returns its domain (built through the parsing constructor from the
        // bare domain), a domain place returns the module root, and the root returns Home.
        if (component != null) {
            parent = new Vie(domain,environment);
        } else if (environment != null) {
            parent = new Vie(domain);
        } else if (domain != null) {
            parent = new Vie();
        } else {
            parent = Home.PLACE;
        }
        return (BreadcrumbPlace) parent;
    }

    /**
     * Changing this flag changes equality and the hash code, because both include it.
     */
    public void setForceReload(boolean forceReload) {
        this.reload = forceReload;
    }

    public boolean isReloadRequired() {
        return reload;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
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
        Vie other = (Vie) obj;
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
