/*
 * An immutable dashboard row carrying only a name and an environment, with no agent, metrics or
 * state. accept routes it to the visitor's DatabasesVirtualComponent overload, so callers can
 * treat it apart from stub rows.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

public class DatabasesVirtualComponent implements DashboardRow {

    private final String name;
    private final EnvironmentDetails environment;

    public DatabasesVirtualComponent(String name, EnvironmentDetails environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return this.name;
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
