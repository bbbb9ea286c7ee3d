package com.zaldarex.server.container.client.widget.celltable;

import com.google.gwt.dom.client.NativeEvent;

/**
 * Event listener interface callbacks of which will be called if corresponded {@link ClickableCell}/&
 * {@link ClickableImageCell} instances will be clicked.
 *
 * @param <ValueType> the type of a data in a column, for the cells of which this listener is in effect
 */
public interface ClickableCellListener<ValueType> {
    void onClick(ValueType value, NativeEvent event);

    /**
     * Decides per value whether the output is wrapped as clickable; when false, clicks on that
     * value never reach onClick.
     */
    boolean isClickable(ValueType value);
}
