/*
 * Dashboard menu command labelled "Save changes" that writes the environment's current state back
 * into an existing scenario. Running it hides the menu and opens a SaveScenarioDialog for the
 * scenario. When that dialog closes without being cancelled, the entered details go to the
 * SaveNewScenarioCallback. Icons and tooltip come from client resources.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.PopupPanel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.AbstractDashboardRowCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.Hideable;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.SaveNewScenarioCommand;
import com.zaldarex.server.vie.client.presenter.DashboardDataProvider;
import com.zaldarex.server.vie.client.view.dialog.SaveScenarioDialog;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class SaveScenarioChangesCommand extends AbstractDashboardRowCommand {

    private final DashboardDataProvider dataProvider;
    private final ScenarioReference scenarioReference;
    private final SaveNewScenarioCommand.SaveNewScenarioCallback callback;

    public SaveScenarioChangesCommand(DashboardDataProvider dataProvider, ScenarioReference scenarioReference,
            SaveNewScenarioCommand.SaveNewScenarioCallback callback, Hideable menu) {
        super("Save changes", menu);
        this.dataProvider = dataProvider;
        this.scenarioReference = scenarioReference;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // The menu is hidden first, so it is gone before the dialog appears.
        hideMenu();
        final SaveScenarioDialog dialog = new SaveScenarioDialog(dataProvider, scenarioReference);
        // The close handler runs on every close, so isCancelled is what tells a save apart from a
        // dismissal.
        dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
            @Override
            public void onClose(CloseEvent<PopupPanel> event) {
                if (!dialog.isCancelled()) {
                    // Saving changes reuses the new-scenario callback, passing the details
                    // gathered in the dialog.
                    callback.saveNewScenario(dialog.getScenarioDetails());
                }
            }
        });
        dialog.center();
    }

    @Override
    public ImageResource getIcon() {
        return Client.getResources().save();
    }

    @Override
    public ImageResource getDisabledIcon() {
        // Icon shown when the command is unavailable.
        return Client.getResources().saveDisabled();
    }

    @Override
    public String getTooltip() {
        return "Save any changes in the environment back into the scenario";
    }

}
