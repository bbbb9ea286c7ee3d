/*
 * Builds the pop-up menu for a component row on the dashboard, offering to view the component's
 * log, stop all its stubs and start a stub. The base class gets the button element the menu
 * belongs to, and the UiBinder then binds the vertical MenuBar held here. All three commands are
 * bound to the same target component and callback. They are handed to the base class in the order
 * view log, stop all, start stub.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.AbstractDashboardRowCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StartStubCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopAllStubsCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.ViewLogCommand;

import java.util.Arrays;
import java.util.List;

public class ComponentMenu extends AbstractDashboardRowMenu {

    private static ComponentMenuUiBinder binder = GWT.create(ComponentMenuUiBinder.class);

    @UiField(provided = true)
    MenuBar menu = new MenuBar(true);

    public ComponentMenu(final ComponentMenuCallback callback, StandardComponent target, Element menuButton) {
        super(menuButton);
        Widget widget = binder.createAndBindUi(this);
        setWidget(widget);

        // StartStubCommand takes its target as a parameter. The adapter fixes the component as
        // that parameter and hides this menu before running the command.
        DashboardRowCommandAdapter<DashboardRow> startStubCommand = new DashboardRowCommandAdapter<DashboardRow>(
                new StartStubCommand(callback), target, this);
        ViewLogCommand viewLogCommand = new ViewLogCommand(this, target, callback);
        StopAllStubsCommand stopAllStubsCommand = new StopAllStubsCommand(this, target, callback);
        List<AbstractDashboardRowCommand> commands = Arrays.asList(viewLogCommand, stopAllStubsCommand,
                startStubCommand);
        setCommands(commands);
    }

    @Override
    public MenuBar getMenu() {
        return menu;
    }

    interface ComponentMenuUiBinder extends UiBinder<Widget, ComponentMenu> {
    }
}
