/*
 * Snapshot of an environment's state: stub instances grouped under the component, operation or
 * database they belong to, plus running scenarios and agent instances. The constructor stores each
 * argument as given and each getter returns that stored reference, so a change made through a
 * returned map or list is seen by every holder of this result.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.customware.gwt.dispatch.shared.Result;

public class GetVieStateResult implements Result {

    private EnvironmentDetails environment;
    /**
     * Lookups go through the key's own equals and hashCode, so a separately built key finds its
     * set only if those methods compare by value.
     */
    private Map<WireComponent, Set<WireStubInstance>> componentStubInstances;
    private Map<WireOperation, Set<WireStubInstance>> operationStubInstances;
    /**
     * Database stubs use their own instance type, WireDatabaseStubInstance, unlike the component
     * and operation maps.
     */
    private Map<WireDatabase, Set<WireDatabaseStubInstance>> databaseStubInstances;
    private List<ScenarioReference> runningScenarios;
    private List<WireAgentInstance> wireAgents;

    GetVieStateResult() {
    }

    public GetVieStateResult( EnvironmentDetails environment, Map<WireComponent, Set<WireStubInstance>> componentStubInstances,
            Map<WireOperation, Set<WireStubInstance>> operationStubInstances,
            Map<WireDatabase, Set<WireDatabaseStubInstance>> databaseStubInstances, List<ScenarioReference> runningScenarios,
            List<WireAgentInstance> agents ) {
        this.environment = environment;
        this.componentStubInstances = componentStubInstances;
        this.operationStubInstances = operationStubInstances;
        this.databaseStubInstances = databaseStubInstances;
        this.runningScenarios = runningScenarios;
        // The parameter named agents is the value stored in wireAgents and returned by
        // getWireAgents.
        this.wireAgents = agents;
    }

    public EnvironmentDetails getEnvironment() {
        return environment;
    }

    public Map<WireComponent, Set<WireStubInstance>> getComponentStubInstances() {
        return componentStubInstances;
    }

    public Map<WireOperation, Set<WireStubInstance>> getOperationStubInstances() {
        return operationStubInstances;
    }

    public Map<WireDatabase, Set<WireDatabaseStubInstance>> getDatabaseStubInstances() {
        return databaseStubInstances;
    }

    public List<ScenarioReference> getRunningScenarios() {
        return runningScenarios;
    }

    public List<WireAgentInstance> getWireAgents() {
        return wireAgents;
    }

}
