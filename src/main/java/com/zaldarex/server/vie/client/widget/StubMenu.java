/*
 * Builds the drop-down for a stub instance row. It binds the UiBinder template, then passes
 * setCommands five commands. Each command shares this menu, the target stub and the callback, and
 * decides its own enabled state. When run, a command reports back through the callback.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.AbstractDashboardRowCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.ChangeResponseTimeCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.ClearStubStatusCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.ResetMetricsCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

import java.util.Arrays;
import java.util.List;

/**
 * Drop-down menu of a stub instance row: stop (or clear the status of a stub in error), change
 * response time, reset metrics and clone.
 */
public class StubMenu extends AbstractDashboardRowMenu {

    /**
     * One binder, created through GWT deferred binding, serves every menu instance.
     */
    private static StubMenuUiBinder binder = GWT.create(StubMenuUiBinder.class);

    /**
     * provided = true makes the binder use this field instead of creating its own MenuBar. The
     * true argument makes the bar vertical.
     */
    @UiField(provided = true)
    MenuBar menu = new MenuBar(true);

    public StubMenu(final StubMenuCallback callback, final StubInstance target, Element menuButton) {
        super(menuButton);
        // Binds the template with this instance as owner and makes the result the content widget.
        setWidget(binder.createAndBindUi(this));

        // The clone command hides the menu before calling back, so the menu is closed when the
        // clone flow starts.
        AbstractDashboardRowCommand cloneCommand = new AbstractDashboardRowCommand("Clone stub instance...", this) {
            @Override
            public void execute() {
                hideMenu();
                callback.cloneStubInstanceClicked(target);
            }

            @Override
            public boolean isEnabled() {
                // Enabled only for a running stub whose environment no other user has locked.
                return !isEnvironmentLockedByOtherUser(target) && WireStubState.RUNNING == target.getState();
            }
        };
        // setCommands receives the commands in this fixed order, with clone last.
        List<AbstractDashboardRowCommand> commands = Arrays.asList(new StopStubCommand(this, target, callback),
                new ClearStubStatusCommand(this, target, callback), new ChangeResponseTimeCommand(this, target, callback),
                new ResetMetricsCommand(this, target, callback), cloneCommand);
        setCommands(commands);
    }

    @Override
    public MenuBar getMenu() {
        // Returns the same bar the template was bound with.
        return menu;
    }

    /**
     * GWT generates this binder from the matching template.
     */
    interface StubMenuUiBinder extends UiBinder<Widget, StubMenu> {
    }
}
