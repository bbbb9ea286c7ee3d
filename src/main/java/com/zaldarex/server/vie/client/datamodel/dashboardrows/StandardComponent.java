/*
 * Holds one component row's name, stub-definition flag and environment, all set once by the
 * constructor and read through getters; accept hands the row to a DashboardRowVisitor.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

/**
 * Dashboard row for a component. hasStubDefinitions decides whether StartStubCommand is enabled
 * for it.
 */
public class StandardComponent implements DashboardRow,Stubbable{
	private final String name;
	private final boolean hasStubDefinitions;
	private final EnvironmentDetails environment;

	public StandardComponent(String name,boolean hasStubDefinitions,EnvironmentDetails environment){
		this.name=name;
		this.hasStubDefinitions=hasStubDefinitions;
		this.environment=environment;
	}

	public String getName(){
		return name;
	}

	@Override
	public boolean hasStubDefinitions(){
		return hasStubDefinitions;
	}

	@Override
	public EnvironmentDetails getEnvironment(){
		return environment;
	}
	/**
	 * The static type of this selects visit(StandardComponent); the Stubbable adapter widens it to
	 * reach visit(Stubbable), while the stub-instance adapter returns null.
	 */
	@Override
	public <R> R accept(DashboardRowVisitor<R> visitor){
		return visitor.visit(this);
	}
}
