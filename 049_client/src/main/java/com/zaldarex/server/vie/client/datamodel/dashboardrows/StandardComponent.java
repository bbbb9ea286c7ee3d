package com.zaldarex.server.vie.client.datamodel.dashboardrows;

/**
 * Dashboard row for a component. hasStubDefinitions decides whether StartStubCommand is enabled
 * for it.
 */
public class StandardComponent implements DashboardRow,Stubbable{
	private final String name;
	private final boolean hasStubDefinitions;

	public StandardComponent(String name,boolean hasStubDefinitions){
		this.name=name;
		this.hasStubDefinitions=hasStubDefinitions;
	}

	public String getName(){
		return name;
	}

	@Override
	public boolean hasStubDefinitions(){
		return hasStubDefinitions;
	}

	@Override
	public <R> R accept(DashboardRowVisitor<R> visitor){
		return visitor.visit(this);
	}
}
