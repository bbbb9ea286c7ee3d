/*
 * Builds the pop-up menu for an operation row on the dashboard, offering to stop all stubs and to
 * start a stub for that operation. As with the component menu, the base class receives the owning
 * button element and the vertical MenuBar is bound from the template. Both commands share one
 * target and one callback.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.AbstractDashboardRowCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StartStubCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopAllStubsCommand;

import java.util.Arrays;
import java.util.List;

public class OperationMenu extends AbstractDashboardRowMenu {

    private static OperationMenuUiBinder binder = GWT.create(OperationMenuUiBinder.class);

    @UiField(provided = true)
    MenuBar menu = new MenuBar(true);

    public OperationMenu(OperationMenuCallback callback, StandardOperation target, Element menuButton) {
        super(menuButton);
        setWidget(binder.createAndBindUi(this));

        StopAllStubsCommand stopAllStubsCommand = new StopAllStubsCommand(this, target, callback);
        // The start command takes its target as a parameter. The adapter binds the operation to it
        // and hides the menu before running the command.
        DashboardRowCommandAdapter<DashboardRow> startStubCommand = new DashboardRowCommandAdapter<DashboardRow>(
                new StartStubCommand(callback), target, this);
        List<AbstractDashboardRowCommand> commands = Arrays.asList(stopAllStubsCommand, startStubCommand);
        setCommands(commands);
    }

    @Override
    public MenuBar getMenu() {
        return menu;
    }

    interface OperationMenuUiBinder extends UiBinder<Widget, OperationMenu> {
    }
}
