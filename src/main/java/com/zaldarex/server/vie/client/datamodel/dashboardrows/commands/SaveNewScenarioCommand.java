/*
 * Menu command that opens a dialog for saving a new scenario and passes the entered scenario
 * details to a callback. On execute it hides the menu, builds a SaveScenarioDialog from the
 * dashboard data provider, registers a close handler and centres the dialog. The callback runs
 * only when the dialog closes without being cancelled. The command is enabled unless another user
 * has locked the current environment, and setEnvironment can replace that environment after
 * construction.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.PopupPanel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.presenter.DashboardDataProvider;
import com.zaldarex.server.vie.client.view.dialog.SaveScenarioDialog;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public class SaveNewScenarioCommand extends AbstractDashboardRowCommand {

    public interface SaveNewScenarioCallback {

        void saveNewScenario(ScenarioReference scenario);
    }

    private final DashboardDataProvider dataProvider;
    /**
     * Not final, so setEnvironment can change which environment the lock checks in isEnabled and
     * getTooltip consult.
     */
    private EnvironmentDetails environment;
    private final SaveNewScenarioCallback callback;

    public SaveNewScenarioCommand(DashboardDataProvider dataProvider, EnvironmentDetails environment,
                                  SaveNewScenarioCallback callback, Hideable menu) {
        super("Save new scenario", menu);
        this.dataProvider = dataProvider;
        this.environment = environment;
        this.callback = callback;
    }

    @Override
    public void execute() {
        hideMenu();

        final SaveScenarioDialog dialog = new SaveScenarioDialog(this.dataProvider);
        // The result is read only once the dialog closes, and a cancelled close leaves the
        // callback uncalled.
        dialog.addCloseHandler(new CloseHandler<PopupPanel>() {
            @Override
            public void onClose(CloseEvent<PopupPanel> event) {
                if (!dialog.isCancelled()) {
                    callback.saveNewScenario(dialog.getScenarioDetails());
                }
            }
        });
        dialog.center();
    }

    @Override
    public boolean isEnabled() {
        if (isEnvironmentLockedByOtherUser(this.environment)) {
            return false;
        }
        return true;
    }

    @Override
    public String getTooltip() {
        if (isEnvironmentLockedByOtherUser(this.environment)) {
            return "This environment is locked";
        }
        return super.getTooltip();
    }

    @Override
    public ImageResource getIcon() {
        return Client.getResources().save();
    }

    @Override
    public ImageResource getDisabledIcon() {
        return Client.getResources().saveDisabled();
    }

    public void setEnvironment(EnvironmentDetails environment) {
        this.environment = environment;
    }
}
