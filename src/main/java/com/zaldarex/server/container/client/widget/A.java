/*
 * Anchor element that holds child widgets or safe HTML and links to an in-app Place.
 * setHref(Place) asks the client's history mapper for the place token, URL-encodes it and prefixes
 * '#', so following the link changes only the URL fragment and drives place-based navigation.
 * Click handlers are registered directly on the anchor.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.http.client.URL;
import com.google.gwt.place.shared.Place;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;

public class A extends ComplexPanel {
	public A() {
		setElement(DOM.createElement("A"));
	}

	public A(final Place target, final Widget w) {
		this();
		setHref(target);
		add(w);
	}

	public A(final Place target, final SafeHtml contents) {
		this();
		setHref(target);
		getElement().setInnerSafeHtml(contents);
	}

	@Override
	public void add(final Widget w) {
		// Children are attached inside the anchor element itself.
		super.add(w, getElement());
	}

	public void insert(final Widget w, final int beforeIndex) {
		// The final true also moves the child's element in the DOM, keeping DOM order the same as
		// the child list order.
		super.insert(w, getElement(), beforeIndex, true);
	}

	public void setHref(final String href) {
		getElement().setAttribute("href", href);
	}

	public void setHref(final Place place) {
		final String fullToken = Client.getHistoryMapper().getToken(place);
		final String newURL = "#" + URL.encode(fullToken);
		setHref(newURL);
	}

	public String getHref() {
		return getElement().getAttribute("href");
	}

	public HandlerRegistration addClickHandler(final ClickHandler h) {
		return addHandler(h, ClickEvent.getType());
	}
}
