/*
 * Menu command that hides its menu and tells a callback the user wants to start a scenario in the
 * given domain and environment. It is enabled only when another user has not locked the
 * environment and the runningScenarios list is empty. The tooltip checks the lock first and then
 * the running list to explain which condition blocks it.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.resources.client.ImageResource;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.util.List;

public class StartScenarioCommand extends AbstractDashboardRowCommand {

    public interface StartScenarioCallback {

        void onStartScenarioClicked(DomainDetails domain, EnvironmentDetails environment);
    }

    /**
     * The list is read on every isEnabled and getTooltip call, so changes the caller later makes
     * to it are seen at once. It must not be null.
     */
    private final List<ScenarioReference> runningScenarios;
    private final DomainDetails domain;
    private EnvironmentDetails environment;
    private final StartScenarioCallback callback;

    public StartScenarioCommand(List<ScenarioReference> runningScenarios, DomainDetails domain,
                                EnvironmentDetails environment, StartScenarioCallback callback, Hideable menu) {
        super("Start scenario", menu);
        this.runningScenarios = runningScenarios;
        this.domain = domain;
        this.environment = environment;
        this.callback = callback;
    }

    @Override
    public void execute() {
        hideMenu();
        this.callback.onStartScenarioClicked(this.domain, this.environment);
    }

    @Override
    public boolean isEnabled() {
        if (isEnvironmentLockedByOtherUser(this.environment)) {
            return false;
        }
        return this.runningScenarios.isEmpty();
    }

    @Override
    public ImageResource getIcon() {
        return Client.getResources().run();
    }

    @Override
    public ImageResource getDisabledIcon() {
        return Client.getResources().runDisabled();
    }

    @Override
    public String getTooltip() {
        if (isEnvironmentLockedByOtherUser(this.environment)) {
            return "This environment is locked";
        }
        // Example: with the environment unlocked and one running scenario, isEnabled is false and
        // this text explains why; with an empty list the inherited tooltip is used.
        if (this.runningScenarios.size() > 0) {
            return "A scenario is already running";
        }
        return super.getTooltip();
    }

    public void setEnvironment(EnvironmentDetails environment) {
        this.environment = environment;
    }
}
