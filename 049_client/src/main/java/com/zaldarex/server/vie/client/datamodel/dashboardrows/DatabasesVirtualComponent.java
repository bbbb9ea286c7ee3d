package com.zaldarex.server.vie.client.datamodel.dashboardrows;

/**
 * Grouping row with a fixed name. It is not Stubbable, so StartStubCommand is hidden for it.
 */
public class DatabasesVirtualComponent implements DashboardRow{
	public String getName(){
		return "Databases";
	}

	@Override
	public <R> R accept(DashboardRowVisitor<R> visitor){
		return visitor.visit(this);
	}
}
