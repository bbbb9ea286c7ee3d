package com.zaldarex.server.container.client;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.place.shared.Place;
import com.google.web.bindery.event.shared.EventBus;
import com.zaldarex.server.container.client.event.NavigationEvent;
import com.zaldarex.server.container.client.event.NotCapableEvent;
import com.zaldarex.server.container.client.event.NotCapableHandler;
import com.zaldarex.server.container.client.event.SecurityStatusChangeHandler;
import com.zaldarex.server.container.client.event.SecurityStatusEvent;
import com.zaldarex.server.container.client.event.UserSetEvent;
import com.zaldarex.server.container.client.event.UserSetHandler;
import com.zaldarex.server.container.client.place.BreadcrumbPlace;
import com.zaldarex.server.container.client.place.Home;

/**
 * Adds a login gate to GWT navigation: while security is enabled and no user is set, goTo only
 * remembers the requested place, and the place is shown once a user is set or security is turned
 * off.
 */
public class PlaceController extends com.google.gwt.place.shared.PlaceController implements SecurityStatusChangeHandler, NotCapableHandler, UserSetHandler
{
    private Place placeAfterLogin;

    public PlaceController(EventBus eventbus)
    {
        super(eventbus);
        eventbus.addHandler(SecurityStatusEvent.TYPE, this);
        eventbus.addHandler(NotCapableEvent.TYPE, this);
        eventbus.addHandler(UserSetEvent.TYPE, this);
    }

    @Override
    public void goTo(Place newPlace)
    {
        Log.debug("PlaceController.goTo called with " + newPlace);
        // Only the latest deferred place is kept; each blocked goTo overwrites the previous one.
        if (Client.isSecurityEnabled() && Client.getUser() == null)
        {
            Log.debug("Security is enabled, user is not logged in, therefore do not load the page");
            placeAfterLogin = newPlace;
        }
        else
        {
            Log.debug("Either security is not enabled or the user is logged in; loading the page");
            goToWithoutChecking(newPlace);
        }
    }

    /**
     * Two things:
     * <ol>
     * <li>The parent goTo method simply doesn't do anything if you're already on the page you're trying to get to. When doing a browser refresh you actually want to reload the page.
     * To do this BreadcrumbPlace has a 'forceReload' property, which is reset to false after each request to go to that page, so the reload will only occur once
     * if you're on the page already.
     * The first condition will just check that we're on the requested place after having just called goto().
     * The second condition resets the forceReload flag on the current breadcrumb place.</li>
     * <li>The parent goTo method doesn't fire a navigation event if it doesn't change pages, so we do this so that pages can
     * react to refresh events as well as page navigation events.</li>
     * </ol>
     */
    private void goToWithoutChecking(Place place)
    {
        super.goTo(place);
        // Read back after super.goTo, because the parent may leave the place unchanged, for
        // example when a place change request is declined.
        Place current = getWhere();
        // Also true when we were already on this place, so a refresh still fires a
        // NavigationEvent.
        if (current.equals(place))
        {
            EventBus eventBus = Client.getEventbus();

            if (place instanceof BreadcrumbPlace)
            {
                NavigationEvent event = new NavigationEvent((BreadcrumbPlace)place);
                eventBus.fireEvent(event);
            }
            else
            {
                eventBus.fireEvent(new NavigationEvent());
            }

        }
        // Runs whether or not the place changed, so a forced reload happens at most once per
        // request.
        if (current instanceof BreadcrumbPlace)
        {
            ((BreadcrumbPlace)current).setForceReload(false);
        }
    }

    private void displayDeferredPage()
    {
        if (placeAfterLogin != null)
        {
            // Bypasses the login check, because both callers run only once it no longer applies.
            goToWithoutChecking(placeAfterLogin);
            placeAfterLogin = null;
        }
    }

    public void securityStatusChanged(SecurityStatusEvent event)
    {
        // Turning security on defers nothing by itself; deferred pages are then released by
        // userSet.
        if (!event.isSecurityEnabled())
        {
            displayDeferredPage();
        }
    }

    /**
     * Uses the checked goTo, so without a logged-in user Home becomes the deferred page.
     */
    public void notCapable(NotCapableEvent notCapableEvent)
    {
        // Return to the home page unless we are already there.
        if (!Home.PLACE.equals(getWhere()))
            goTo(Home.PLACE);
    }

    public void userSet(UserSetEvent event)
    {
        // show any page that was deferred until the user logged in
        displayDeferredPage();
    }
}
