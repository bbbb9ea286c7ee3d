/*
 * Holds one database stub row on the dashboard: its name, the agent it runs on, its metric values
 * keyed by string, its stub state and its environment. Only the state can change after
 * construction, through setState. accept hands the row to the visitor's DatabaseStubInstance
 * overload, which is how the menu commands tell this kind of row apart from a standard operation
 * stub.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

import java.util.Map;

public class DatabaseStubInstance implements DashboardRow, StubInstance {

    private final String name;
    private final AgentInstanceModel agentInstance;
    private final Map<String, WireMetricValue> metrics;
    /**
     * Not final, unlike the other fields, so the same row object can take a new state while
     * keeping its name, agent, metrics and environment.
     */
    private WireStubState state;

    private final EnvironmentDetails environment;

    public DatabaseStubInstance(String name, AgentInstanceModel agentInstance,
                                Map<String, WireMetricValue> metrics, WireStubState state,
                                EnvironmentDetails environment) {
        super();
        this.name = name;
        this.metrics = metrics;
        this.agentInstance = agentInstance;
        this.state = state;
        this.environment = environment;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public AgentInstanceModel getAgentInstance() {
        return this.agentInstance;
    }

    @Override
    public Map<String, WireMetricValue> getMetrics() {
        return this.metrics;
    }

    /**
     * Callers that read response time through StubInstance must expect null for this kind of row.
     */
    @Override
    public ResponseTime getResponseTime() {
        // database stubs never have response time
        return null;
    }

    public void setState(WireStubState state) {
        this.state = state;
    }

    @Override
    public WireStubState getState() {
        return this.state;
    }

    @Override
    public EnvironmentDetails getEnvironment() {
        return this.environment;
    }

    @Override
    public <R> R accept(DashboardRowVisitor<R> visitor) {
        return visitor.visit(this);
    }
}
