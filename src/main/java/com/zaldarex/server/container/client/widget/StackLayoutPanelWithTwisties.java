/*
 * Stack layout panel that gives every header a twistie class and gives the open class only to the
 * header of the visible stack. The classes are refreshed after every insert and on every selection
 * event, so the open marker follows the stack that is shown.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.StackLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.Style;

/**
 * Stack panel whose headers show a twistie, open on the visible stack and closed on the others.
 */
public class StackLayoutPanelWithTwisties extends StackLayoutPanel {
    private final Style style = Client.getResources().style();

    public StackLayoutPanelWithTwisties(final Unit unit) {
        super(unit);
        addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(final SelectionEvent<Integer> event) {
                updateTwisties();
            }
        });
    }

    @Override
    public void insert(final Widget child, final Widget header, final double headerSize, final int beforeIndex) {
        // The twistie class is added before the header is handed to the parent panel.
        header.addStyleName(style.stackPanelTwistie());
        super.insert(child, header, headerSize, beforeIndex);
        updateTwisties();
    }

    private void updateTwisties() {
        for (int i = 0; i < getWidgetCount(); i++) {
            // The boolean form of setStyleName adds or removes the class, so in one pass the new
            // visible header opens and the headers that were open before close.
            getHeaderWidget(i).setStyleName(style.stackPanelHeaderOpen(), i == getVisibleIndex());
        }
    }
}
