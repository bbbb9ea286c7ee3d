/*
 * Renders one command as an image in a table cell and runs the command when the image is clicked.
 * For each row, render asks the command whether it is visible and enabled, then writes the chosen
 * icon and tooltip into the inherited imageResource and altText fields before drawing. Because of
 * this, those fields always hold the state of the last rendered row. Enabled images go through the
 * inherited clickable rendering, while disabled ones are built here as a plain image marked with
 * the button role and the disabled state.
 */
package com.zaldarex.server.container.client.commands;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.aria.client.State;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.widget.celltable.ClickableImageCell;

public class CommandImageCell<ColumnType> extends ClickableImageCell<ColumnType> {

    /**
     * Template for a span with a style class and a title that wraps button markup.
     */
    public interface CommandCellTemplates extends SafeHtmlTemplates {
        @SafeHtmlTemplates.Template("<span class=\"{0}\" title=\"{1}\">{2}</span>")
        SafeHtml span(String enabledStyle, String tooltip, SafeHtml button);
    }

    private final UiCommand<? super ColumnType> command;

	public CommandImageCell(UiCommand<? super ColumnType> command) {
		this.command = command;
	}

	@Override
	public void render(Cell.Context context, ColumnType value, SafeHtmlBuilder sb) {
		// Null rows and hidden commands leave the cell empty.
		if (value == null) {
			return;
		}
		if (!command.isVisible(value)) {
			return;
		}

		// The tooltip also serves as the alt text, and a null tooltip becomes empty so the alt
		// attribute is always set.
		if (command.getTooltip(value) != null) {
			this.altText = command.getTooltip(value);
		} else {
			this.altText = "";
		}
        boolean enabled = command.isEnabled(value);
        if (enabled) {
			this.imageResource = command.getIcon();
			super.render(context, value, sb);
		} else {
            this.imageResource = command.getDisabledIcon();
            // The disabled icon is produced by serializing an Image widget's element to HTML, with
            // the button role and disabled state set so assistive technology announces a disabled
            // button; the title is set only when there is text to show.
            Image image = new Image(imageResource);
            image.setAltText(altText);
            if (!"".equals(altText)) {
                image.setTitle(altText);
            }
            Roles.getButtonRole().set(image.getElement());
            State.DISABLED.set(image.getElement(), true);
            SafeHtml imgHtml = SafeHtmlUtils.fromTrustedString(image.getElement().getString());
            sb.append(imgHtml);
		}

        String tooltip = command.getTooltip(value);
        if (tooltip == null) {
            tooltip = "";
        }

    }

	@Override
	protected void fireClickEvent(ColumnType value, NativeEvent event) {
        // The enabled state is checked again at click time, so a click does nothing if the command
        // has become disabled since the row was rendered.
        if (command.isEnabled(value)) {
			command.execute(value);
		}
	}
}
