package com.zaldarex.server.container.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.event.NavigationEvent;
import com.zaldarex.server.container.client.event.NavigationItem;
import com.zaldarex.server.container.client.view.HomeView;
import com.zaldarex.server.container.client.view.IHomeView;

/**
 * An activity that makes the home page visible in the client web browser.
 */
public class HomeActivity extends AbstractActivity implements IHomeView.Presenter {
    /**
     * Construct a new {@code HomeActivity}.
     *
     * @param place
     *                  The current location corresponding to the visible page.
     */
    public HomeActivity(Place place) {
    }

    /**
     * The widget is set before the event is fired, so listeners react with the home view already
     * in place.
     */
    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        HomeView homeView = new HomeView();
        homeView.setPresenter(this);
        panel.setWidget(homeView);
        // A Module navigation item with an empty name.
        NavigationEvent event = new NavigationEvent(new NavigationItem(NavigationItem.Category.Module, "", null));
        eventBus.fireEvent(event);
    }
}
