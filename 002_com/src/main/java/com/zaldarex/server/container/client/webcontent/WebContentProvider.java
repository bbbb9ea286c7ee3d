package com.zaldarex.server.container.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.event.VisibilityListener;

import java.util.List;

/**
 * Interface for applications and components to provide UI content
 */
public interface WebContentProvider {

    /**
     * Gets the text to use for the menu item for the activity
     * 
     * @return the text to use in the navigation menu
     */
    String getMenuText();

    /**
     * Gets the text to use as a tooltip for the activity
     * 
     * @return the text to use as the activity tooltip
     */
    String getToolTipText();

    /**
     * Gets the image to use on the default screen
     * 
     * @return the image to use on the default screen
     */
    Image getHomePageImage();

    /**
     * Returns the place that is tied to this activity
     * 
     * @return the place tied to this activity
     */
    Place getPlace();

    /**
     * Gets the activity
     * 
     * @param place
     *            the associated place
     * 
     * @return the activity
     */
    Activity getActivity(Place place);

    /**
     * Gets the tokenizers for this provider's places
     * 
     * @return the tokenizers
     */
    List<PlaceTokenizer<? extends Place>> getTokenizers();

    /**
     * Gets whether or not the provider is visible
     * 
     * @return true if visible, false otherwise
     */
    boolean isVisible();

    /**
     * Adds a listener for changes to visibility
     * 
     * @param listener
     *            the listener to add
     */
    void addVisibilityListener(VisibilityListener listener);
}
