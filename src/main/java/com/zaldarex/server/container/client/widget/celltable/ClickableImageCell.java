package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ImageResourceCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Node;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.view.client.SelectionModel;
import com.zaldarex.server.container.client.widget.ImageButton;

/**
 * Renders an {@link com.google.gwt.resources.client.ImageResource} and binds an onClick listener to it.
 *
 * @param <C> the type that this Cell represents
 * @see ClickableImageCell.ClickableImageCellWithSelectionModel
 * @see com.google.gwt.cell.client.AbstractImagePrototypeCell
 */
public class ClickableImageCell<C> extends ClickableCell<C> {

    /**
     * Protected, so the selection-model subclass can render the same image through
     * ImageResourceCell.
     */
    protected ImageResource imageResource;
    protected String altText;

    /**
     * Constructs a ClickableImageCell with specified image to be shown in rendered cells and
     * sets an listener to be called in case of click on rendered cells.
     *
     * @param imageResource an image to show in cells
     * @param altText       the alternate text, represented by the alt HTML-attribute
     * @param listener      the event listener to rendered cells, listening to click only
     */
    public ClickableImageCell(ImageResource imageResource, String altText, ClickableCellListener<C> listener) {
        // The delegate is passed as null, so the inherited render would write nothing; this class
        // overrides render.
        super(listener);
        this.altText = altText;
        this.imageResource = imageResource;
    }

    /**
     * Constructs a ClickableImageCell with specified image to be shown in rendered cells
     * but with no event listener set.
     *
     * @param imageResource an image to show in cells
     * @param altText       the alternate text, represented by the alt HTML-attribute
     */
    public ClickableImageCell(ImageResource imageResource, String altText) {
        this(imageResource, altText, null);
    }

    /**
     * Constructs a ClickableImageCell without no any image and no any a listener set.
     */
    public ClickableImageCell() {
        // Both the image and the listener are null here.
        this(null, null, null);
    }

    /**
     * Creates an {@link ImageButton} for the image and renders its HTML representation
     * for non-null values.
     */
    @Override
    public void render(Context context, C value, SafeHtmlBuilder sb) {
        if (value != null) {
            ImageButton img = new ImageButton(imageResource, null, altText);
            // Only the button's markup is kept. The widget instance is discarded, so no handlers
            // of its own reach the table.
            SafeHtml imageHtml = SafeHtmlUtils.fromTrustedString(img.getElement().getString());
            sb.append(imageHtml);
        }
    }

    /**
     * Fires a click event when a click or a space/enter key-up happens on an element inside
     * the cell, but not on the cell element itself.
     */
    @Override
    public void onBrowserEvent(Context context, Element parent, C value, NativeEvent event, ValueUpdater<C> valueUpdater) {
        if (value == null) {
            return;
        }

        if ("click".equals(event.getType()) || isSpaceOrEnterKeyUp(event)) {
            Node target = Element.as(event.getEventTarget());
            // A click must land strictly inside the cell, not on the cell element itself. Unlike
            // the parent class, no clickable class is checked here.
            boolean cellEqualsOrIsParentOfTarget = parent.isOrHasChild(target);
            boolean cellEqualsTarget = parent.equals(target);
            if (cellEqualsOrIsParentOfTarget && !cellEqualsTarget) {
                fireClickEvent(value, event);
            }
        }
    }

    @Override
    protected void fireClickEvent(C value, NativeEvent event) {
        super.fireClickEvent(value, event);
    }

    /**
     * ClickableImageCell which renders the image as a keyboard-focusable button
     * only for rows selected in the given selection model.
     * @param <C> the type that this Cell represents
     * @param <R> the type of the selection model's items
     */
    public static class ClickableImageCellWithSelectionModel<C, R> extends ClickableImageCell<C> {

        /**
         * May be null, in which case every row gets the focusable button.
         */
        private final SelectionModel<R> selectionModel;

        public ClickableImageCellWithSelectionModel(ImageResource imageResource, String altText, ClickableCellListener<C> listener, SelectionModel<R> selectionModel) {
            super(imageResource, altText, listener);
            this.selectionModel = selectionModel;
        }

        /**
         * If the cell can receive a keyboard focus (it is selected or there is no selection model)
         * it draws the image as a button. Otherwise renders an {@link ImageResourceCell} wrapped
         * in a clickable span.
         *
         * @see ClickableImageCell#render
         */
        @Override
        public void render(Context context, C value, SafeHtmlBuilder sb) {
            if (value != null) {
                if (canReceiveKeyboardFocus(context.getKey())) {
                    super.render(context, value, sb);
                } else {
                    SafeHtmlBuilder imageHtml = new SafeHtmlBuilder();
                    // Rows that cannot take focus get a plain image in a clickable span instead of
                    // a button. Clicks still fire, because onBrowserEvent only checks that the
                    // target lies inside the cell.
                    new ImageResourceCell().render(context, imageResource, imageHtml);
                    sb.append(templates.span(CLICKABLE_CLASS_NAME, imageHtml.toSafeHtml()));
                }
            }
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private boolean canReceiveKeyboardFocus(Object key) {
            if (selectionModel == null) {
                return true;
            }
            try {
                return ((SelectionModel) selectionModel).isSelected(key);
            } catch (ClassCastException e) {
                return true;
            }
        }
    }
}
