/*
 * Declares the contract between the dashboard view and its presenter. The view offers display
 * operations: dialogs, agent lists, progress, unlock-request feedback and scenario lists. The
 * nested Presenter receives the user's actions on stubs, agents, components, environment locks and
 * scenarios. Because the view extends IsWidget it can be placed in a GWT layout directly, and it
 * receives its presenter and row data through setPresenter and setDataProvider. The nested
 * KnownMetricTypes enum ties each metric column to the key it reads from a stub's metrics map.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.BehaviourParameter;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;
import com.zaldarex.server.vie.client.datamodel.InputTagDefinition;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.SaveNewScenarioCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StartScenarioCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopScenariosCallback;
import com.zaldarex.server.vie.client.presenter.DashboardDataProvider;
import com.zaldarex.server.vie.client.widget.ManageScenariosWidget;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.StopStubsChoice;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IVieView extends IsWidget {

    /**
     * Besides its own methods, a presenter must also implement the scenario start, stop, save and
     * manage callbacks, so the same object can be handed to those commands and to
     * ManageScenariosWidget.
     */
    public static interface Presenter extends StartScenarioCommand.StartScenarioCallback,
                                     StopScenariosCallback,
                                     SaveNewScenarioCommand.SaveNewScenarioCallback,
                                     ManageScenariosWidget.ManageScenariosCallback {

		void stop();

		void startStubClicked(Stubbable stubbable);

		void showAgentsClicked(boolean isVisible);

		/**
		 * Carries every choice for a stub start in one call: the stub definition, the target
		 * agents, JVM filter regexes, values per input tag, behaviour parameters as
		 * string/parameter/string triples, response time, configuration name and parameters, and
		 * wire events.
		 */
		void startStubs(StubDefinition stubDef, Set<AgentInstanceModel> agents, Set<String> jvmsFilterRegexes, Map<InputTagDefinition, String> inputs, List<Triple<String, BehaviourParameter, String>> behaviourParams,
				ResponseTime responseTime, String configurationName, ConfigRow<ConfigParameter> configParams, List<WireEvent> events);

		void stopStub(StubInstance stub);

		void clearAgent(AgentInstanceModel agent);

		void changeResponseTime(StubInstance stub, ResponseTime responseTime);

		void viewLog(StandardComponent component);

		void resetMetrics(StubInstance stub);

		boolean canRunDatabaseStub(DatabaseComponent model);

		/**
		 * The three stopAllStubs overloads differ only in scope: one component, an operation, or
		 * no argument at all.
		 */
		void stopAllStubs(StandardComponent component);

		void stopAllStubs();

		void stopAllStubs(StandardOperation operation);

	    String getDomain();
	    String getEnvironment();

	    void lockEnvironment(EnvironmentLock lock);
		void unlockEnvironment();
	    /**
	     * Unlike lockEnvironment, an unlock request carries only free-text notes; the view side
	     * has unlockRequestHasBeenSubmitted, unlockRequestAlreadyExists and updateUnlockRequest
	     * for reporting on such a request.
	     */
	    void requestEnvironmentUnlock(String notes);

        void startScenario(ScenarioId scenarioId, StopStubsChoice stopStubs);

        void onManageScenariosClicked();
    }

	void setPresenter(Presenter presenter);

	void setDataProvider(DashboardDataProvider dataProvider);

	void start();

	void stop();

	/**
	 * Agents come both as a list and as a map keyed by string, and wire events come grouped under
	 * string keys.
	 */
	void showStartStubsDialog(Stubbable stubbable,
	                          Set<StubDefinition> stubDefs,
	                          List<AgentInstanceModel> agents,
	                          Map<String, AgentInstanceModel> allAgents,
	                          Map<String, List<WireEvent>> eventsByType);

	void setAgentsVisible(boolean isVisible);

	void showAgents(List<AgentInstanceModel> agents);

	void showProgressDialog(String message);
	void hideProgressDialog();

	void unlockRequestHasBeenSubmitted();
    void unlockRequestAlreadyExists(EnvironmentUnlockRequest request);
	void updateUnlockRequest(EnvironmentLockDetails details);

    void showStartScenarioDialog(List<ScenarioReference> availableScenarios);
    void scenarioSaved(ScenarioReference scenarioId);
    void showManageScenariosDialog(List<ScenarioReference> scenarios);

    /**
     * Returns nothing; the answer arrives later through the given ConfirmDialog callback, so the
     * caller must continue its work inside that callback.
     */
    void confirmOverwrite(ScenarioReference scenario, ConfirmDialog.ResponseCallback responseCallback);
    void setRunningScenarios(List<ScenarioReference> runningScenarios);

    /**
     * Each constant names a metric shown on the dashboard: metricKey is the key MetricColumn looks
     * up in a stub's metrics map, and number records whether the value is numeric.
     */
    public static enum KnownMetricTypes {
		HANDLED_COUNT("completedCount", true),
		HANDLED_SINCE_RESET("completedSinceResetCount", true),
		/**
		 * STATUS is the only non-numeric type, and the only one MetricColumn also fills in for
		 * scenario rows, where it comes from the scenario's own status rather than a metrics map.
		 */
		STATUS("taskPhase", false);

	    private final String metricKey;
	    private final boolean number;

        private KnownMetricTypes(String metricKey, boolean number) {
			this.metricKey = metricKey;
			this.number = number;
        }

	    public String getMetricKey() {
		    return metricKey;
        }

	    public boolean isNumber() {
		    return number;
        }
    }
}
