/*
 * Wraps another cell's HTML in a clickable div when a listener accepts the value, and turns clicks
 * or Enter/Space key-ups inside that div into listener calls. render draws through the delegate
 * and adds the wrapper. onBrowserEvent walks up from the event target toward the table cell,
 * looking for the shared clickable class. fireClickEvent then rechecks isClickable before
 * notifying. The class name comes from the client resources' style and is shared with subclasses
 * and the templates.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.HtmlTemplates;

/**
 * Notifies an listener object in case if particular cells are clicked.
 *
 * @param <ColumnType> the type of a data in a column, for the cells of which this listener is in effect
 * @see ClickableCellListener
 * @see ClickableImageCell
 */
public class ClickableCell<ColumnType> extends AbstractCell<ColumnType> {

    protected static final HtmlTemplates templates = GWT.create(HtmlTemplates.class);

    /**
     * Written into the wrapper and searched for when handling events, so both uses must keep the
     * same value.
     */
    protected final static String CLICKABLE_CLASS_NAME = Client.getResources().style().clickableImage();

    private final Cell<ColumnType> delegate;

    private final ClickableCellListener<? super ColumnType> listener;

    private boolean keyboardFocusable;

    /**
     * Without a delegate this class's render outputs nothing, so subclasses using this form supply
     * their own render.
     */
    protected ClickableCell(ClickableCellListener<ColumnType> listener) {
        this(null, listener);
    }

    public ClickableCell(Cell<ColumnType> delegate) {
        this(delegate, null);
    }

    public ClickableCell(Cell<ColumnType> delegate, ClickableCellListener<? super ColumnType> listener) {
        this(delegate, listener, true);
    }

    /**
     * Only click and keyup events are consumed; keyboardFocusable picks the focusable div template
     * over the plain one.
     */
    public ClickableCell(Cell<ColumnType> delegate, ClickableCellListener<? super ColumnType> listener, boolean keyboardFocusable) {
        super("click", "keyup");

        this.delegate = delegate;
        this.listener = listener;
        this.keyboardFocusable = keyboardFocusable;
    }

    @Override
    public void render(Cell.Context context, ColumnType value, SafeHtmlBuilder sb) {
        // A null delegate writes nothing to the builder.
        if (delegate != null) {
            SafeHtmlBuilder subBuilder = new SafeHtmlBuilder();
            delegate.render(context, value, subBuilder);
            SafeHtml renderedSubCell = subBuilder.toSafeHtml();

            SafeHtml finalHtml;
            if (listener != null && listener.isClickable(value)) {
                // An empty fragment becomes a non-breaking space, so the clickable wrapper is
                // never empty.
                if (renderedSubCell.asString().equals("")) {
                    renderedSubCell = templates.nbsp();
                }
                if (keyboardFocusable) {
                    finalHtml = templates.keyboardFocusableDiv(CLICKABLE_CLASS_NAME, renderedSubCell);
                } else {
                    finalHtml = templates.div(CLICKABLE_CLASS_NAME, renderedSubCell);
                }
            } else {
                // Values the listener rejects, or any value when there is no listener, are emitted
                // unwrapped.
                finalHtml = renderedSubCell;
            }

            sb.append(finalHtml);
        }
    }

    @Override
    public void onBrowserEvent(Cell.Context context, Element parent, ColumnType value, NativeEvent event, ValueUpdater<ColumnType> valueUpdater) {
        if (value == null) {
            return;
        }

        if ("click".equals(event.getType()) || isSpaceOrEnterKeyUp(event)) {
            Element target = Element.as(event.getEventTarget());
            // The walk stops at the enclosing TD, so only elements inside this cell count;
            // contains also matches class attributes listing several names.
            while (target != null && !"TD".equalsIgnoreCase(target.getTagName())) {
                if (target.getClassName() != null && target.getClassName().contains(CLICKABLE_CLASS_NAME)) {
                    fireClickEvent(value, event);
                    return;
                }
                target = target.getParentElement();
            }
        }
    }

    protected void fireClickEvent(ColumnType value, NativeEvent event) {
        // isClickable is checked again here because subclasses such as the image cell call this
        // from their own event handling without that check.
        if (listener != null && listener.isClickable(value)) {
            listener.onClick(value, event);
        }
    }

    protected boolean isSpaceOrEnterKeyUp(NativeEvent event) {
        if ("keyup".equals(event.getType())) {
            // Only the key-up counts, so a held key fires once per release.
            switch (event.getKeyCode()) {
                case 13: // enter
                case 32: // space
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }
}
