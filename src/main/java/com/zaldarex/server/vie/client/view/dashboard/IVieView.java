package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.SaveNewScenarioCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StartScenarioCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopScenariosCommand.StopScenariosCallback;
import com.zaldarex.server.vie.client.presenter.DashboardDataProvider;
import com.zaldarex.server.vie.client.view.dialog.AgentSelectionProblemsDialogCallback;
import com.zaldarex.server.vie.client.view.dialog.CloneStubInstanceDialog;
import com.zaldarex.server.vie.client.view.dialog.StartStubDialogCallback;
import com.zaldarex.server.vie.client.widget.ManageScenariosWidget;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.StopStubsChoice;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dashboard view contract. The presenter pushes data and dialogs in through these methods, and
 * user actions come back through Presenter.
 */
public interface IVieView extends IsWidget
{
    /**
     * Presenter also serves as the callback for the scenario commands, the manage-scenarios
     * widget, and the start-stub and clone dialogs. Those widgets therefore report straight back
     * to it, with no separate listener objects.
     */
    public interface Presenter extends
            StartScenarioCommand.StartScenarioCallback, StopScenariosCallback,
            SaveNewScenarioCommand.SaveNewScenarioCallback,
            ManageScenariosWidget.ManageScenariosCallback, StartStubDialogCallback,
            CloneStubInstanceDialog.CloneStubInstanceDialogCallback
    {
        void stop();

        /**
         * Called when the user asks to start a stub for the given stubbable row.
         */
        void startStubClicked(final Stubbable stubbable);

        /**
         * The flag is the visibility the user asked for. The view shows it with setAgentsVisible.
         */
        void showAgentsClicked(final boolean visible);

        void stopStub(final StubInstance instance);

        /**
         * Clear (unregister) the specified agent.
         */
        void clearAgent(final AgentInstanceModel agentInstance);

        /**
         * Change the responseTime for the given stub.
         */
        void changeResponseTime(final StubInstance stub,
                final ResponseTime userResponseTime);

        /**
         * Call when user selects the menu option to view a component log.
         */
        void viewLog(final StandardComponent component);

        /**
         * Call when user selects menu option to reset metrics for a stub instance
         */
        void resetMetrics(final StubInstance info);

        void cloneStubInstanceClicked(final StubInstance stubInstance);

        /**
         * @return true if a stub can be run for the given database component.
         */
        boolean canRunDatabaseStub(DatabaseComponent databaseComponent);

        /**
         * Stop all stubs for a given component.
         */
        void stopAllStubs(StandardComponent component);

        /**
         * Stop all stubs.
         */
        void stopAllStubs();
        
        /**
         * Stop all stubs for a given operation.
         */
        void stopAllStubs(StandardOperation operation);

        /**
         * Domain and environment identify whose stubs and locks the dashboard acts on.
         */
        String getDomain();

        String getEnvironment();

        /**
         * lockEnvironment, unlockEnvironment and requestEnvironmentUnlock match the three states
         * of LockUnlockEnvironmentButton.
         */
        void lockEnvironment(final EnvironmentLock environmentLock);

        void unlockEnvironment();

        void requestEnvironmentUnlock(final String message);

        /**
         * componentStubChoice says what to do with stubs already running when the scenario starts.
         */
        void startScenario(final ScenarioId scenarioId,
                StopStubsChoice componentStubChoice);

        /**
         * Called when manage scenarios has been clicked.
         */
        void onManageScenariosClicked();

        /**
         * True hides branches that have no stub; false shows them again.
         */
        void hideUnstubbedBranches(boolean hide);

        /**
         * Called when at least one row has been hidden and the message displaying
         * that some rows have been hidden has been closed by the user.
         */
        void onHasHiddenRowsMessageClosed();
    }

    void setPresenter(final Presenter presenter);

    void setDataProvider(DashboardDataProvider dataProvider);

    void start();

    void stop();

    /**
     * wireEvent is keyed by String, with a list of wire events per key. Callers may pass an empty
     * set, list or map.
     */
    void showStartStubsDialog(final Stubbable stubbable,
            final Set<StubDefinition> availableStubs,
            final List<AgentInstanceModel> agents,
            final Map<String, List<WireEvent>> wireEvent);

    void showCloneStubInstanceDialog(final StubInstance stubInstance,
            final List<AgentInstanceModel> agents);

    void setAgentsVisible(final boolean visible);

    void showAgents(final List<AgentInstanceModel> agents);

    void showProgressDialog(final String message);

    void hideProgressDialog();

    void unlockRequestHasBeenSubmitted();

    void unlockRequestAlreadyExists(final EnvironmentUnlockRequest unlockRequest);

    /**
     * Refreshes the shown lock state after an unlock request changes it.
     */
    void updateUnlockRequest(EnvironmentLockDetails environmentLockDetails);

    void showStartScenarioDialog(List<ScenarioReference> scenarios);
    
    /**
     * Called when a scenario has been saved.
     * @param scenarioReference the representation of the saved scenario.
     */
    void scenarioSaved(ScenarioReference scenarioReference);

    void showManageScenariosDialog(List<ScenarioReference> scenarios);

    void confirmOverwrite(ScenarioReference scenario,
            ConfirmDialog.ResponseCallback responseCallback);

    /**
     * Show the scenario as running.
     * @param runningScenarios list of scenarios that are currently running.
     */
    void setRunningScenarios(List<ScenarioReference> runningScenarios);

    /**
     * Each result method gets a callback. The user's answer in any agent-selection problems dialog
     * goes back through that callback, not through Presenter.
     */
    void onStubStartResult(AgentSelectionSummary agentSelectionSummary,
            AgentSelectionProblemsDialogCallback callback);

    void onStubScenarioResult(AgentSelectionSummary agentSelectionSummary,
            AgentSelectionProblemsDialogCallback callback);

    void onCloneStubResult(AgentSelectionSummary agentSelectionSummary,
            AgentSelectionProblemsDialogCallback callback);

    /**
     * This takes a flag and returns nothing, despite its name.
     */
    void isHiddenRowsMessageVisible(boolean hide);

}
