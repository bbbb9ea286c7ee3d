/*
 * Event carrying a breadcrumb trail as a list of items, built from explicit items, from a given
 * list, or from a place and its chain of parents.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;
import com.zaldarex.server.container.client.place.BreadcrumbPlace;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class NavigationEvent extends GwtEvent<NavigationChangeHandler> {
	public static final Type<NavigationChangeHandler> TYPE = new Type<NavigationChangeHandler>();

	private final List<NavigationItem> items;

	public NavigationEvent(NavigationItem... items) {
		this.items = new ArrayList<NavigationItem>(items.length);
		for (NavigationItem item : items) {
			this.items.add(item);
		}
	}

	/**
	 * The list is stored as given, not copied, so later changes made by the caller show through
	 * getItems.
	 */
	public NavigationEvent(List<NavigationItem> items) {
		this.items = items;
	}

	public NavigationEvent(BreadcrumbPlace place) {
		this(getNavigationItemsForPlace(place));
	}

	/**
	 * Walks from the place up through its parents, pushing each item. Since push appends, the list
	 * starts with the given place and ends with the topmost ancestor: place C with parent B with
	 * parent A gives [C, B, A]. A null place fails at the first call.
	 */
	private static List<NavigationItem> getNavigationItemsForPlace(BreadcrumbPlace breadcrumbPlace) {
		Stack<NavigationItem> items = new Stack<NavigationItem>();
		do {
			NavigationItem navigationItem = breadcrumbPlace.getNavigationItem();
			items.push(navigationItem);
			breadcrumbPlace = breadcrumbPlace.getParentPlace();
		} while (breadcrumbPlace != null);
		return items;
	}

	@Override
	public Type<NavigationChangeHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(NavigationChangeHandler handler) {
		handler.updateNavigation(this);
	}

	public List<NavigationItem> getItems() {
		return items;
	}
}
