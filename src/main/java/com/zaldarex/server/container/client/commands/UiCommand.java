/*
 * Contract for an action on a row value that supplies its own caption, icons and tooltip and
 * decides, per value, whether it is shown and whether it may run.
 */
package com.zaldarex.server.container.client.commands;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;

public interface UiCommand<T> {
	void execute(T object);

	SafeHtml getCaption();

	boolean isVisible(T object);

	boolean isEnabled(T object);

	ImageResource getIcon();

	ImageResource getDisabledIcon();

	String getTooltip(T object);
}
