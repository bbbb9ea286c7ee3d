/*
 * Builds a horizontal bar of buttons inside a UiBinder-bound panel. Text and toggle buttons
 * created from a label get a CSS class derived from that label and are recorded in a map keyed by
 * the label, which lets removeButton(String) find them. Image toggle buttons and command buttons
 * use the same add path, which pads the panel cell by 5px, but they are not mapped. Image buttons
 * from addImageButton are added to the panel directly without that padding. removeAllButtons
 * empties both the panel and the map, while clear empties only the panel.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.UiCommand;

import java.util.HashMap;
import java.util.Map;

public class ButtonBarWidget extends Composite implements IsWidget {

	interface ButtonBarWidgetWidgetUiBinder extends UiBinder<Widget, ButtonBarWidget> {

	}

	interface Style extends CssResource {

		String imageToggleButton();

	}

	private static ButtonBarWidgetWidgetUiBinder uiBinder = GWT.create(ButtonBarWidgetWidgetUiBinder.class);

	@UiField
	Style style;

	@UiField
	HorizontalPanel buttonPanel;

	/**
	 * Keyed by the button's text, so a second button with the same text replaces the earlier entry
	 * and removeButton(String) then reaches only the latest one.
	 */
	private final Map<String, ButtonBase> buttonMap = new HashMap<String, ButtonBase>();

	public ButtonBarWidget() {
		super();
		initWidget(uiBinder.createAndBindUi(this));
	}

	public Button addButton(final String text, final ClickHandler clickHandler) {
		final Button button = new Button(text, clickHandler);
		configureButton(button, text);
		addButton(text, button);
		return button;
	}

	public ToggleButton addToggleButton(final String text, final ClickHandler clickHandler) {
		final ToggleButton button = new ToggleButton(text, clickHandler);
		configureButton(button, text);
		addButton(text, button);
		return button;
	}

	public ToggleButton addToggleButton(final ImageResource icon, final ClickHandler clickHandler) {
		final ToggleButton button = new ToggleButton(new Image(icon), clickHandler);
		// Icon buttons have no text, so they get a fixed style class instead of a label-derived
		// one and are never entered in the map.
		button.addStyleName(style.imageToggleButton());
		addButton(button);
		return button;
	}

	private void configureButton(final ButtonBase button, final String text) {
		// Only spaces are removed to form the style name: "Save All" becomes the class "SaveAll",
		// and other characters pass through unchanged.
		final String styleText = text.replaceAll(" ", "");
		button.addStyleName(styleText);
	}

	private void addButton(final String text, final ButtonBase button) {
		addButton((Widget) button);
		buttonMap.put(text, button);
	}

	private void addButton(final Widget button) {
		buttonPanel.add(button);
		// HorizontalPanel places each child inside its own cell element, so the parent taken here
		// is that cell, and padding it gives a 5px gap before the button.
		final Element parent = button.getElement().getParentElement();
		final com.google.gwt.dom.client.Style style = parent.getStyle();
		style.setPaddingLeft(5, com.google.gwt.dom.client.Style.Unit.PX);
	}

	public void removeButton(final String text) {
		// Only buttons added with text can be found here. The map entry is kept after the button
		// leaves the panel.
		final ButtonBase button = buttonMap.get(text);
		buttonPanel.remove(button);
	}

	/**
	 * Adds an image button with the given image resource, click handler, and
	 * hover text.
	 * 
	 * @param imageResource
	 *            an {@link ImageResource}
	 * @param clickHandler
	 *            a {@link ClickHandler}
	 * @param altText
	 *            the hover text
	 * @return the {@link ImageButton} created, in case further customization
	 *         is
	 *         required
	 */
	public ImageButton addImageButton(final ImageResource imageResource, final ClickHandler clickHandler,
			final String altText) {
		final ImageButton imageButton = new ImageButton(imageResource, clickHandler, altText);
		return addImageButton(imageButton);
	}

	public ImageButton addImageButton(final ImageButton imageButton) {
		// Image buttons take their style from the client's shared resources and go straight into
		// the panel, so they get no cell padding and no map entry.
		imageButton.addStyleName(Client.getResources().style().buttonBarImage());
		buttonPanel.add(imageButton);
		return imageButton;
	}

	/**
	 * Adds an image button for the specified command and parameter.
	 * 
	 * @param command
	 *            the {@link UiCommand} to add
	 * @param value
	 *            the parameter for the command
	 * @param <ParamType>
	 *            the type of the parameter
	 * @return the {@link CommandImageButton} created
	 */
	public <ParamType> CommandImageButton<ParamType> addButton(final UiCommand<ParamType> command, final ParamType value) {
		// The command and its constant parameter decide the button's icon, state and action, and
		// the button is added with the padded-cell path.
		final CommandImageButton<ParamType> button = new CommandImageButton<ParamType>(command, value);
		addButton((Widget) button);
		return button;
	}

	/**
	 * Removes any widget by reference, including ones that are not in the text map.
	 */
	public void removeButton(final Widget image) {
		buttonPanel.remove(image);
	}

	public void removeAllButtons() {
		buttonPanel.clear();
		buttonMap.clear();
	}

	public void addSpacer() {
		// Three non-breaking spaces form a fixed-width gap between groups of buttons.
		buttonPanel.add(new HTMLPanel(SafeHtmlUtils.fromTrustedString("&nbsp;&nbsp;&nbsp;")));
	}

	public void clear() {
		// Unlike removeAllButtons, this leaves the text-to-button map untouched.
		buttonPanel.clear();
	}

}
