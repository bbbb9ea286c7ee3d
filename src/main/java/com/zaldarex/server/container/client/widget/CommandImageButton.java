package com.zaldarex.server.container.client.widget;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.aria.client.State;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.commands.UiCommand;

/**
 * An image button that is implemented within a
 * {@link DeckLayoutPanel}, to allow swapping between
 * the normal and disabled state of the command. The code just swaps between
 * the deck panel's current representation of the widget.
 *
 * @param <ParamType>
 *            the type of parameter to the command
 */
public class CommandImageButton<ParamType> extends ImageButton implements ClickHandler {

	/**
	 * Added to the normal image's size only. The deck takes the larger of that and the disabled
	 * image's size. For example, 16px icons in both states give an 18px deck.
	 */
	private static final int ADDITIONAL_WIDTH_FROM_BORDER = 2;
	private final UiCommand<ParamType> command;
	private final ParamType parameter;
	protected Image disabledImage;
	protected DeckLayoutPanel deck;

	/**
	 * Creates a {@link CommandImageButton}. The icon, enabled and visible
	 * statuses are determined by the command.
	 *
	 * @param command
	 *            A {@link UiCommand}
	 * @param param
	 *            A constant parameter to use when evaluating the enabled and
	 *            visible status of the command
	 */
	public CommandImageButton(final UiCommand<ParamType> command, final ParamType param) {
		super(command.getIcon());
		this.command = command;
		parameter = param;

		// deck is assigned only in createWrappingWidget, so this relies on that override having
		// run during the super constructor. deck has no field initializer, which keeps that
		// assignment from being reset to null afterwards.
		disabledImage = new Image(getDisabledIcon());
		// The normal image is added first, then the disabled one. showWidget switches between the
		// two.
		deck.add(image);
		deck.add(disabledImage);
		deck.setWidth(Math.max(image.getWidth() + ADDITIONAL_WIDTH_FROM_BORDER, disabledImage.getWidth()) + "px");
		deck.setHeight(Math.max(image.getHeight() + ADDITIONAL_WIDTH_FROM_BORDER, disabledImage.getHeight()) + "px");

		image.addStyleName(RESOURCES.style().clickableImage());
		addClickHandler(this);
		// Applies the command's initial visibility, enabled state and tooltip.
		refresh();
	}

	/**
	 * Creates a {@link CommandImageButton} for an action with no parameter.
	 * <p>
	 * <b>Do not use for commands with a non-void type parameter!</b>
	 *
	 * @param command
	 *            A {@link UiCommand}
	 * @return {@link CommandImageButton}
	 */
	public static CommandImageButton<Void> forCommand(final UiCommand<Void> command) {
		// The parameter is always null here.
		return new CommandImageButton<>(command, null);
	}

	/**
	 * Creates a {@link DeckLayoutPanel} in
	 * which this button can be embedded.
	 * @return the deck layout panel which can contain this button
	 */
	@Override
	protected Widget createWrappingWidget() {
		deck = new DeckLayoutPanel();
		return deck;
	}

	/**
	 * Refreshes the enabled status (how it looks) and the visibility.
	 */
	public void refresh() {
		// While the command is hidden, the deck keeps whichever image it showed last.
		if (!command.isVisible(parameter)) {
			setVisible(false);
		} else {
			if (command.isEnabled(parameter)) {
				deck.showWidget(image);
				image.setTitle(command.getTooltip(parameter));
				image.setAltText(command.getTooltip(parameter));
			} else {
				deck.showWidget(disabledImage);
				disabledImage.setAltText(command.getTooltip(parameter));
				disabledImage.setTitle(command.getTooltip(parameter));
			}
			// The roles and the disabled state are set on every visible refresh. The disabled
			// image is always marked disabled, whichever image is shown.
			Roles.getButtonRole().set(image.getElement());

			Roles.getButtonRole().set(disabledImage.getElement());
			State.DISABLED.set(disabledImage.getElement(), true);
			setVisible(true);
		}
	}

	/**
	 * @return the image to use for the disabled state of the command
	 */
	private ImageResource getDisabledIcon() {
		if (command.getDisabledIcon() == null) {
			// Use the normal icon for disabled if we don't have one specifically
			// for disabled state.
			return command.getIcon();
		}
		return command.getDisabledIcon();
	}

	/**
	 * Called when the user clicks the button
	 */
	@Override
	public void onClick(final ClickEvent event) {
		// Enablement is checked again at click time, because it may have changed since the last
		// refresh.
		if (command.isEnabled(parameter)) {
			command.execute(parameter);
		}
		// The user may have done something like toggle a state,
		// so recompute enabled/checked.
		refresh();
	}

}
