/*
 * Returns the visible domains and, per domain, its environments. The list fixes which domains are
 * shown, and the map supplies each one's environments when looked up with a domain from that list.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

import java.util.List;
import java.util.Map;

import net.customware.gwt.dispatch.shared.Result;

public class GetDomainsAndEnvironmentsResult implements Result {

    private List<DomainDetails> domains;
    /**
     * Lookups rely on DomainDetails equals and hashCode, so a domain from the list finds its
     * environments only if those methods match it to a map key.
     */
    private Map<DomainDetails, List<EnvironmentDetails>> environments;

    @SuppressWarnings("unused")
    GetDomainsAndEnvironmentsResult() {
    }

    public GetDomainsAndEnvironmentsResult(List<DomainDetails> domains,
                                           Map<DomainDetails, List<EnvironmentDetails>> environments) {
        this.domains = domains;
        this.environments = environments;
    }

    public List<DomainDetails> getDomains() {
        return domains;
    }

    public Map<DomainDetails, List<EnvironmentDetails>> getEnvironments() {
        return environments;
    }

}
