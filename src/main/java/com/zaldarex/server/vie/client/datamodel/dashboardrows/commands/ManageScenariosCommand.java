/*
 * Menu command labelled "Manage scenarios" that hides its menu and then tells the dashboard
 * presenter the user asked to manage scenarios. It keeps the inherited defaults, so it is always
 * enabled and visible and makes no lock check.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.resources.client.ImageResource;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.view.dashboard.IVieView;

public class ManageScenariosCommand extends AbstractDashboardRowCommand {

    private final IVieView.Presenter presenter;

    public ManageScenariosCommand(EnvironmentDetails environment,
                                  IVieView.Presenter presenter, Hideable menu) {
        super("Manage scenarios", menu);
        this.presenter = presenter;
    }

    @Override
    public void execute() {
        hideMenu();
        this.presenter.onManageScenariosClicked();
    }

    @Override
    public ImageResource getIcon() {
        return Client.getResources().edit();
    }

}
