/*
 * Returns the element that actually scrolls inside a horizontal or vertical scrollbar by casting
 * the scrollbar to its native type. If that fails, it logs a warning and returns null, so callers
 * must handle a null element.
 */
package com.google.gwt.user.client.ui;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.dom.client.Element;

public class GwtUserClientUiAccess {
	public static Element getScrollableElement(HorizontalScrollbar horizontalScrollbar) {
		try {
			return ((NativeHorizontalScrollbar) horizontalScrollbar).getScrollableElement();
		} catch (ClassCastException e) {
			Log.warn("Could not get horizontal scrollbar", e);
			return null;
		}
	}

	public static Element getScrollableElement(VerticalScrollbar verticalScrollbar) {
		try {
			return ((NativeVerticalScrollbar) verticalScrollbar).getScrollableElement();
		} catch (Exception e) {
			Log.warn("Could not get vertical scrollbar", e);
			return null;
		}
	}
}
