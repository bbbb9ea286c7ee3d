/*
 * Holds one standard operation stub row on the dashboard. Its id and name are fixed, while setters
 * can replace its agent, metric map, response time, stub state, environment and
 * running-in-scenario flag. Rows sort by name and then id through compareTo, but equals and
 * hashCode depend on the id alone. accept routes the row to the visitor's
 * StandardOperationStubInstance overload, which the commands use to decide, for example, whether
 * response time or metrics actions are enabled.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

import java.util.Map;

public class StandardOperationStubInstance implements DashboardRow, StubInstance,
    Comparable<StandardOperationStubInstance> {

    /**
     * This is the only field that equals and hashCode read, so it is the row's identity. Because
     * it is final, an instance's hash stays the same while it sits in a hash-based collection.
     */
    private final String id;
    private final String name;
    /**
     * Unlike id and name, these fields have setters, so one object can be refreshed with new
     * values without changing its identity.
     */
    private AgentInstanceModel agentInstance;
    private Map<String, WireMetricValue> metrics;
    private ResponseTime responseTime;

    private WireStubState state;
    private EnvironmentDetails environment;

    private boolean runningInScenario;

    public StandardOperationStubInstance(String id, String name,
                                         AgentInstanceModel agentInstance,
                                         Map<String, WireMetricValue> metrics, ResponseTime responseTime,
                                         WireStubState state, EnvironmentDetails environment,
                                         boolean runningInScenario) {
        super();
        this.id = id;
        this.name = name;
        this.agentInstance = agentInstance;
        this.metrics = metrics;
        this.responseTime = responseTime;
        this.state = state;
        this.environment = environment;
        this.runningInScenario = runningInScenario;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public AgentInstanceModel getAgentInstance() {
        return this.agentInstance;
    }

    public void setAgentInstance(AgentInstanceModel agentInstance) {
        this.agentInstance = agentInstance;
    }

    @Override
    public Map<String, WireMetricValue> getMetrics() {
        return this.metrics;
    }

    public void setMetrics(Map<String, WireMetricValue> metrics) {
        this.metrics = metrics;
    }

    @Override
    public ResponseTime getResponseTime() {
        return this.responseTime;
    }

    public void setResponseTime(ResponseTime responseTime) {
        this.responseTime = responseTime;
    }

    @Override
    public <R> R accept(DashboardRowVisitor<R> visitor) {
        return visitor.visit(this);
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

    public void setEnvironment(EnvironmentDetails environment) {
        this.environment = environment;
    }

    public boolean isRunningInScenario() {
        return this.runningInScenario;
    }

    public void setRunningInScenario(boolean runningInScenario) {
        this.runningInScenario = runningInScenario;
    }

    /**
     * Orders by name, then by id. A null argument sorts before this row (returns 1). When names
     * match, a row with no id sorts after one that has an id.
     */
    @Override
    public int compareTo(StandardOperationStubInstance other) {
        // Example: names "a" and "b" give a negative result from String.compareTo. When both names
        // are "a", ids "2" and "10" compare in string order, so "10" sorts first because '1'
        // precedes '2'.
        int compareTo;
        if (other == null) {
            compareTo = 1;
        } else {
            compareTo = name.compareTo(other.name);
            if (compareTo == 0) {
                if (other.id == null) {
                    // When both ids are null the result is 0, so two id-less rows with the same
                    // name are tied.
                    compareTo = (id == null) ? 0 : -1;
                } else if (id == null) {
                    compareTo = 1;
                } else {
                    compareTo = id.compareTo(other.id);
                }
            }
        }
        return compareTo;
    }

    @Override
    public int hashCode() {
        // Only the id hash is folded in, so id "x" gives 31 + "x".hashCode() and a null id gives
        // 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The classes must match exactly, so a subclass instance never equals this one even when
        // it has the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        StandardOperationStubInstance other = (StandardOperationStubInstance) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // State, environment and the scenario flag are left out of this text.
        return "StandardOperationStubInstance [id=" + id + ", name=" + name + ", agentInstance="
            + agentInstance + ", metrics=" + metrics + ", responseTime=" + responseTime + "]";
    }
}
