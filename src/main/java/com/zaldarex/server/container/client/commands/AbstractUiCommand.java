/*
 * Base implementation of a command that supplies a caption, optional enabled and disabled icons
 * and a tooltip, and is shown and enabled for every row by default. The constructors all feed into
 * one of two field-setting constructors, and several fill in missing values: a plain string
 * caption doubles as the tooltip, and a single icon serves as both the enabled and the disabled
 * image.
 */
package com.zaldarex.server.container.client.commands;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

public abstract class AbstractUiCommand<T> implements UiCommand<T> {
	protected final SafeHtml caption;

	protected final ImageResource icon;
	protected final ImageResource disabledIcon;

	private String tooltip;

	/**
	 * Gives an empty caption and an empty tooltip, not a null one, by going through the string
	 * constructor.
	 */
	public AbstractUiCommand() {
		this("");
	}

	public AbstractUiCommand(String caption) {
		this(SafeHtmlUtils.fromString(caption), caption);
	}

	public AbstractUiCommand(SafeHtml caption) {
		this(caption, (String) null);
	}

	/**
	 * Leaves both icons null.
	 */
	public AbstractUiCommand(SafeHtml caption, String tooltip) {
		this.caption = caption;
		this.icon = null;
		this.disabledIcon = null;
		this.tooltip = tooltip;
	}

	public AbstractUiCommand(String caption, ImageResource icon) {
		this(caption, icon, icon);
	}

	public AbstractUiCommand(SafeHtml caption, ImageResource icon) {
		this(caption, icon, icon);
	}

	public AbstractUiCommand(String caption, ImageResource icon, ImageResource disabledIcon) {
		this(caption, caption, icon, disabledIcon);
	}

	/**
	 * Use this when the tooltip should differ from the caption, for example caption "Delete" with
	 * tooltip "Delete this row".
	 */
	public AbstractUiCommand(String caption, String tooltip, ImageResource icon, ImageResource disabledIcon) {
		this(SafeHtmlUtils.fromString(caption), tooltip, icon, disabledIcon);
	}

	public AbstractUiCommand(SafeHtml caption, ImageResource icon, ImageResource disabledIcon) {
		this(caption, null, icon, disabledIcon);
	}

	public AbstractUiCommand(SafeHtml caption, String tooltip, ImageResource icon, ImageResource disabledIcon) {
		this.caption = caption;
		this.icon = icon;
		this.disabledIcon = disabledIcon;
		this.tooltip = tooltip;
	}

	@Override
	public SafeHtml getCaption() {
		return caption;
	}

	@Override
	public boolean isVisible(T parameter) {
		return true;
	}

	@Override
	public boolean isEnabled(T parameter) {
		return true;
	}

	@Override
	public ImageResource getIcon() {
		return icon;
	}

	@Override
	public ImageResource getDisabledIcon() {
		return disabledIcon;
	}

	@Override
	public String getTooltip(T parameter) {
		return tooltip;
	}
}
