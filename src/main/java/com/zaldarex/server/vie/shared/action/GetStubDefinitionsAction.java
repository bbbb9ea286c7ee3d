/*
 * Requests stub definitions for one target in a domain and environment, the target being an
 * operation, a database or a component. Each three-argument constructor fills domain, environment
 * and exactly one target field, leaving the other two null, so the getter that returns non-null
 * shows which kind was asked for.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;

public class GetStubDefinitionsAction extends BaseAction<GetStubDefinitionsResult> {

    private DomainDetails domain;
    private EnvironmentDetails environment;
    private WireOperation wireOperation;
    private WireDatabase wireDatabase;
    private WireComponent wireComponent;

    /**
     * Public, unlike most no-argument constructors here; it leaves every field null.
     */
    public GetStubDefinitionsAction() {
    }

    /**
     * A bare null third argument does not compile, since it matches all three overloads; cast it
     * to the intended type.
     */
    public GetStubDefinitionsAction( DomainDetails domain, EnvironmentDetails environment, WireOperation wireOperation ) {
        this.domain = domain;
        this.environment = environment;
        this.wireOperation = wireOperation;
    }

    public GetStubDefinitionsAction( DomainDetails domain, EnvironmentDetails environment, WireDatabase wireDatabase ) {
        this.domain = domain;
        this.environment = environment;
        this.wireDatabase = wireDatabase;
    }

    public GetStubDefinitionsAction( DomainDetails domain, EnvironmentDetails environment, WireComponent wireComponent ) {
        this.domain = domain;
        this.environment = environment;
        this.wireComponent = wireComponent;
    }

    public DomainDetails getDomain() {
        return domain;
    }

    public EnvironmentDetails getEnvironment() {
        return environment;
    }

    public WireComponent getWireComponent() {
        return wireComponent;
    }

    public WireOperation getWireOperation() {
        return wireOperation;
    }

    public WireDatabase getWireDatabase() {
        return wireDatabase;
    }


}
