/*
 * Lays its children out side by side by wrapping each added widget in its own panel. That panel
 * carries a style class for this layout and, optionally, a vertical alignment.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.vie.client.VieClient;

public class HorizontalFlowPanel extends FlowPanel {

    private Style.VerticalAlign alignment;

    @Override
    public void add(Widget w) {
        com.zaldarex.server.vie.client.Style style = VieClient.getResources().style();
        SimplePanel inlineBlock = new SimplePanel(w);
        inlineBlock.addStyleName(style.horizontalFlowPanelChild());
        // The alignment is applied only when a child is added, so setVerticalAlignment affects
        // later children, not those already present.
        if (alignment != null) {
            inlineBlock.getElement().getStyle().setVerticalAlign(alignment);
        }
        super.add(inlineBlock);
    }

    public void setVerticalAlignment(Style.VerticalAlign alignment) {
        this.alignment = alignment;
    }

}
