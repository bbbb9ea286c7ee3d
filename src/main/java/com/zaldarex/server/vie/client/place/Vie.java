/*
 * Represents a GWT navigation place for the VIE module, addressed by a token of up to three parts:
 * domain, environment and component. A place is parsed from or built into that token, and each
 * place reports a breadcrumb item for its deepest set part and a parent place one level up, ending
 * at the home place. Equality and hashing use only the token and the reload flag.
 */
package com.zaldarex.server.vie.client.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.zaldarex.server.container.client.event.NavigationItem;
import com.zaldarex.server.container.client.place.BreadcrumbPlace;
import com.zaldarex.server.container.client.place.Home;

public class Vie extends Place implements BreadcrumbPlace {

    /**
     * Parsing accepts either '|' or '/' between parts, while tokens built by the constructors
     * always use '/'.
     */
    private static final String TOKEN_SPLIT_REGEX = "[|/]";
    private static final String SEPARATOR = "/";

    static public class Tokenizer implements PlaceTokenizer<Vie> {

        @Override
        public String getToken( Vie place ) {
            return place.getToken();
        }

        @Override
        public Vie getPlace( String token ) {
            return new Vie( token );
        }
    }

    private final String token;

    private final String domain;

    private final String environment;

    private final String component;

    private boolean reload;

    public Vie( String token ) {

        this.token = token;

        String environment = null;
        String domain = null;
        String component = null;

        // An empty token gives no parts, so domain stays null as in the no-argument
        // constructor.
        String[] parts = token.isEmpty() ? new String[0] : token.split( TOKEN_SPLIT_REGEX );
        // Cases fall through so each deeper part also fills the shallower ones: 'dev|qa/billing'
        // gives domain dev, environment qa, component billing. More than three parts match no case
        // and leave all three null. String.split drops trailing empty parts, so 'dev/' yields only
        // the domain.
        switch ( parts.length ) {
            case 3: // component
                component = parts[2];
            case 2: // environment
                environment = parts[1];
            case 1: // domain
                domain = parts[0];
        }
        this.domain = domain;
        this.environment = environment;
        this.component = component;
    }

    public Vie( String domain, String environment, String component ) {
        this.domain = domain;
        this.environment = environment;
        this.component = component;
        this.token = domain + SEPARATOR + environment + SEPARATOR + component;
    }

    public Vie( String domain, String environment ) {
        this.domain = domain;
        this.environment = environment;
        this.component = null;
        this.token = domain + SEPARATOR + environment;
    }

    public Vie() {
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

    @Override
    public NavigationItem getNavigationItem() {

        NavigationItem navigationItem;

        if ( component != null ) {
            navigationItem = new NavigationItem( NavigationItem.Category.Component, component, new Vie( domain, environment,
                    component ) );
        } else if ( environment != null ) {
            navigationItem = new NavigationItem( NavigationItem.Category.Environment, environment, new Vie( domain, environment ) );
        } else if ( domain != null ) {
            // The single-argument call resolves to the token constructor, so a domain without '|'
            // or '/' is parsed as a one-part token.
            navigationItem = new NavigationItem( NavigationItem.Category.Domain, domain, new Vie( domain ) );
        } else {
            // root
            navigationItem = new NavigationItem( NavigationItem.Category.Module, "VIE", new Vie() );
        }

        return navigationItem;
    }

    @Override
    public BreadcrumbPlace getParentPlace() {

        Object parentPlace;

        // Each level drops its deepest part: component goes to domain and environment, environment
        // to domain, domain to the root place, and the root to the home place.
        if ( component != null ) {
            parentPlace = new Vie( domain, environment );
        } else if ( environment != null ) {
            parentPlace = new Vie( domain );
        } else if ( domain != null ) {
            parentPlace = new Vie();
        } else {
            parentPlace = Home.PLACE;
        }

        return ( BreadcrumbPlace ) parentPlace;
    }
    
    public void setForceReload( boolean reload ) {
        this.reload = reload;
    }

    public boolean isReloadRequired() {
        return this.reload;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same 1231/1237 constants as Boolean.hashCode; for the root place with reload
        // off the result is 31 * (31 + 1237) + 0 = 39308.
        result = prime * result + ( reload ? 1231 : 1237 );
        result = prime * result + ( ( token == null ) ? 0 : token.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        Vie other = ( Vie ) obj;
        // Places with the same token but different reload flags are unequal, so setForceReload
        // changes how a place compares and hashes.
        if ( reload != other.reload )
            return false;
        if ( token == null ) {
            if ( other.token != null )
                return false;
        } else if ( !token.equals( other.token ) )
            return false;
        return true;
    }

}
