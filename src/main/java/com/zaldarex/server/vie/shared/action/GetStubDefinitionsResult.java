package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;

import java.util.Collection;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Returns the stub definitions found as a Collection, which offers no index access; the public
 * no-argument constructor leaves it null.
 */
public class GetStubDefinitionsResult implements Result {

    private Collection<WireStubDefinition> stubs;

    public GetStubDefinitionsResult() {
    }

    public GetStubDefinitionsResult( Collection<WireStubDefinition> stubs ) {
        this.stubs = stubs;
    }

    public Collection<WireStubDefinition> getStubs() {
        return stubs;
    }

}
