/*
 * Requests the log of one component in a given domain and environment. The three values are fixed
 * at construction, read through getters, and printed together by toString.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.log.Component;

public class GetComponentLogAction extends BaseAction<GetComponentLogResult> {

    private DomainDetails domain;
    private EnvironmentDetails environment;
    private Component component;

    /**
     * Leaves all three fields null; outside the package only the three-argument constructor is
     * available.
     */
    GetComponentLogAction() {
        
    }

    public GetComponentLogAction( DomainDetails domain, EnvironmentDetails environment, Component component ) {
        this.domain = domain;
        this.environment = environment;
        this.component = component;
    }

    public DomainDetails getDomain() {
        return domain;
    }

    public EnvironmentDetails getEnvironment() {
        return environment;
    }

    public Component getComponent() {
        return component;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Produces "GetComponentLogAction [domain=..., environment=..., component=...]", each
        // value rendered by its own toString, or as "null" when absent.
        final StringBuilder builder = new StringBuilder();
        builder.append("GetComponentLogAction [domain=");
        builder.append(domain);
        builder.append(", environment=");
        builder.append(environment);
        builder.append(", component=");
        builder.append(component);
        builder.append("]");
        return builder.toString();
    }

}
