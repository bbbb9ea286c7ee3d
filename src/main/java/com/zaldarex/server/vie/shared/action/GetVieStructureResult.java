/*
 * Describes an environment's structure: its components and databases, alongside the domain and
 * environment details. Fields are set once by the constructor, and the getters return the stored
 * lists themselves.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class GetVieStructureResult implements Result {


    private List<WireComponent> wireComponents;
    private List<WireDatabase> wireDatabases;
    private DomainDetails domain;
    private EnvironmentDetails environment;


    /**
     * Leaves every field null; outside the package only the four-argument constructor is
     * available.
     */
    GetVieStructureResult() {

    }

    public GetVieStructureResult( List<WireComponent> wireComponents, List<WireDatabase> wireDatabases, DomainDetails domain,
            EnvironmentDetails environment ) {
        this.wireComponents = wireComponents;
        this.wireDatabases = wireDatabases;
        this.domain = domain;
        this.environment = environment;
    }


    public List<WireComponent> getWireComponents() {
        return wireComponents;
    }


    public List<WireDatabase> getWireDatabases() {
        return wireDatabases;
    }


    public DomainDetails getDomain() {
        return domain;
    }


    public EnvironmentDetails getEnvironment() {
        return environment;
    }


}
