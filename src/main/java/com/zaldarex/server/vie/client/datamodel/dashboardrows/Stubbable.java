package com.zaldarex.server.vie.client.datamodel.dashboardrows;

/**
 * A dashboard row that stubs can be started for (a component, an operation or a database).
 */
public interface Stubbable extends DashboardRow{
	boolean hasStubDefinitions();
}
