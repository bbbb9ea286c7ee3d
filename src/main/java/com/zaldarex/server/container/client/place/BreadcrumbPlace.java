package com.zaldarex.server.container.client.place;

import com.zaldarex.server.container.client.event.NavigationItem;

/**
 * A place shown in the breadcrumb bar, below its parent place.
 */
public interface BreadcrumbPlace {
    NavigationItem getNavigationItem();

    BreadcrumbPlace getParentPlace();

    /**
     * True once after setForceReload(true): the next visit rebuilds the screen.
     */
    boolean isReloadRequired();

    void setForceReload(boolean reload);
}
