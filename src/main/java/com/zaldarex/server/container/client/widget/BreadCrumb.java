/*
 * Holds a breadcrumb's display text and target GWT Place, set once in the constructor and read
 * only through getters; neither value is checked.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.place.shared.Place;

public class BreadCrumb {

    private String displayText;
    private Place place;

    public BreadCrumb(String displayText, Place place) {
        this.displayText = displayText;
        this.place = place;
    }

    public String getDisplayText() {
        return displayText;
    }

    public Place getPlace() {
        return place;
    }

}
