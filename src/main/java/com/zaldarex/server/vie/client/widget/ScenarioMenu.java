/*
 * Builds the drop-down menu for one scenario on a dashboard row. The constructor binds the
 * UiBinder template, which uses the menu field provided here. It then creates a stop command for
 * just this scenario and a save-changes command, and hands both to setCommands in the base class.
 * The base class receives the menu button element and reaches the menu through getMenu.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.dom.client.Element;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.AbstractDashboardRowCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.SaveNewScenarioCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopScenariosCommand.StopScenariosCallback;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopScenariosCommand;
import com.zaldarex.server.vie.client.presenter.DashboardDataProvider;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScenarioMenu extends AbstractDashboardRowMenu {

    interface AgentWidgetUiBinder extends UiBinder<Widget, ScenarioMenu> {
    }

    private static AgentWidgetUiBinder binder = GWT.create(AgentWidgetUiBinder.class);

    /**
     * provided = true makes UiBinder use this instance, a vertical bar because of the true
     * argument, instead of building its own. That is why it must exist before createAndBindUi
     * runs.
     */
    @UiField(provided = true)
    MenuBar menu = new MenuBar(true);

    public ScenarioMenu(final StopScenariosCallback stopScenarioCallback,
            final SaveNewScenarioCommand.SaveNewScenarioCallback saveScenarioCallback, ScenarioReference scenarioReference,
            DashboardDataProvider dataProvider, EnvironmentDetails environment, Element menuButton) {
        super(menuButton);
        setWidget(binder.createAndBindUi(this));
        List<AbstractDashboardRowCommand> commands = new ArrayList<AbstractDashboardRowCommand>(1);

        // The single reference is wrapped in an immutable one-element list because the stop
        // command takes a list of scenarios, so this entry stops only this scenario.
        StopScenariosCommand stopCommand = new StopScenariosCommand(Collections.singletonList(scenarioReference),
                environment, stopScenarioCallback, this);
        SaveScenarioChangesCommand saveCommand = new SaveScenarioChangesCommand(dataProvider, scenarioReference,
                saveScenarioCallback, this);

        // The list order sets the order the commands reach setCommands: stop first, then save.
        commands.add(stopCommand);
        commands.add(saveCommand);
        setCommands(commands);
    }

    @Override
    public MenuBar getMenu() {
        return menu;
    }
}
