package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

/**
 * Grouping row with a fixed name. It is not Stubbable, so StartStubCommand is hidden for it.
 */
public class DatabasesVirtualComponent implements DashboardRow{
	public String getName(){
		return "Databases";
	}

	/**
	 * This row is built without an environment, so it has none.
	 */
	@Override
	public EnvironmentDetails getEnvironment(){
		return null;
	}

	@Override
	public <R> R accept(DashboardRowVisitor<R> visitor){
		return visitor.visit(this);
	}
}
