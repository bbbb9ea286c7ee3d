package com.zaldarex.server.container.client.widget;

import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.DockLayoutPanel;

/**
 * Dock layout panel of the dialogs; in UiBinder templates its unit attribute sets the unit.
 */
public class RtcpDockLayoutPanel extends DockLayoutPanel {
    public RtcpDockLayoutPanel(final Unit unit) {
        super(unit);
    }
}
