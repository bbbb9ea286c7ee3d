/*
 * Declares the contract between the stub dashboard view and its presenter. The view is given a
 * Presenter and a data provider of DashboardRow objects, and it calls back into the nested
 * Presenter interface for actions such as starting, stopping and clearing stubs. KnownMetricTypes
 * ties each metric the dashboard knows about to the key under which a stub's metrics map stores
 * it, which MetricColumn reads through getMetricKey.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.BehaviourParameter;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;
import com.zaldarex.server.vie.client.datamodel.InputTagDefinition;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Interface for the stub view */
public interface IVieView extends IsWidget {

    /** Set the presenter that this view is providing the UI for */
    void setPresenter(Presenter presenter);

    /** Set the data provider for the data shown in the view */
    void setDataProvider(AbstractDataProvider<DashboardRow> dataProvider);

    void start();

    void stop();

    /**
     * Receives the agents both as a list and as a map from a String name to the same agent model
     * type.
     */
    void showStartStubsDialog(Stubbable entity, Set<StubDefinition> stubDefinitions, List<AgentInstanceModel> agents,
	    final Map<String, AgentInstanceModel> agentsByName);

    void setAgentsVisible(boolean visible);

    void showAgents(List<AgentInstanceModel> agents);

    void showProgressDialog(String message);

    void hideProgressDialog();

    /**
     * Callbacks made on whatever object was passed to setPresenter; the three stopAllStubs
     * overloads take a component, an operation, or no argument.
     */
    interface Presenter {

	void stop();

	void startStubClicked(Stubbable entity);

	void showAgentsClicked(boolean visible);

	/**
	 * Receives the chosen stub definition, the target agents as a set, input tag values keyed by
	 * their definition, behaviour parameters as string triples around a BehaviourParameter, a
	 * starting response time, a symbolic name and the config rows.
	 */
	void startStubs(StubDefinition stubDefinition, Set<AgentInstanceModel> agents,
		Map<InputTagDefinition, String> inputTagValuesByName,
		List<Triple<String, BehaviourParameter, String>> behaviourParameters, ResponseTime startingResponseTime,
		final String stubSymbolicName,
		ConfigRow<ConfigParameter> configRows);

	void stopStub(StubInstance instance);

	void clearAgent(AgentInstanceModel agent);

	void changeResponseTime(StubInstance stub, ResponseTime responseTime);

	void viewLog(StandardComponent component);

	void resetMetrics(StubInstance stub);

	/**
	 * Unlike the action methods around it, this returns a boolean for a given DatabaseComponent,
	 * so the view can query it rather than trigger something.
	 */
	boolean canRunDatabaseStub(DatabaseComponent component);

	void stopAllStubs(StandardComponent component);

	void stopAllStubs();

	void stopAllStubs(StandardOperation operation);

	String getDomain();

	String getEnvironment();
    }

    /** Which metrics the UI knows about */
    enum KnownMetricTypes {
	/**
	 * The first argument is the key looked up in a stub's metrics map, so HANDLED_COUNT reads the
	 * entry under completedCount; the second is the number flag.
	 */
	HANDLED_COUNT("completedCount", true),
	HANDLED_SINCE_RESET("completedSinceResetCount", true),
	/**
	 * STATUS is the one constant whose flag is false.
	 */
	STATUS("taskPhase", false);

	private final String metricKey;
	private final boolean number;

	private KnownMetricTypes(final String metricKey, final boolean number) {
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
