package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireDomain;
import com.zaldarex.server.container.shared.datamodel.WireEnvironment;

import java.util.List;
import java.util.Map;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Domains plus each domain's environments, keyed by domain.
 */
public class GetDomainsAndEnvironmentsResult implements Result {

    private List<WireDomain> domains;
    /**
     * Lookups use the domain's equals and hashCode, so the keys must be equal to the domains in
     * the list.
     */
    private Map<WireDomain, List<WireEnvironment>> environments;

    /**
     * No-argument constructor for serialization; both fields stay null.
     */
    @SuppressWarnings("unused")
    GetDomainsAndEnvironmentsResult() {
    }

    public GetDomainsAndEnvironmentsResult(List<WireDomain> domains,
                                           Map<WireDomain, List<WireEnvironment>> environments) {
        this.domains = domains;
        this.environments = environments;
    }

    public List<WireDomain> getDomains() {
        return domains;
    }

    public Map<WireDomain, List<WireEnvironment>> getEnvironments() {
        return environments;
    }

}
