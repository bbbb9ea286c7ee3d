/*
 * A dashboard-row menu command captioned "View log". When run, it passes its standard component to
 * the callback's viewLog and then hides the owning menu. Its icon is the shared log image.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.resources.client.ImageResource;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.widget.ComponentMenuCallback;

public class ViewLogCommand extends AbstractDashboardRowCommand {

    private final StandardComponent target;
    private final ComponentMenuCallback callback;

    public ViewLogCommand(Hideable menu, StandardComponent target, ComponentMenuCallback callback) {
        super("View log", menu);
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // The callback does the work, and this command only routes the chosen component to it.
        callback.viewLog(target);
        hideMenu();
    }

    @Override
    public ImageResource getIcon() {
        return Client.getResources().log();
    }
}
