/*
 * Holds one operation row's name, stub-definition flag and environment, set once by the
 * constructor, plus a live-system flag callers may toggle later; accept hands the row to a
 * DashboardRowVisitor.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

/**
 * Dashboard row for one operation. liveSystem defaults to false and is the only field that can
 * change.
 */
public class StandardOperation implements DashboardRow,Stubbable{
	private final String name;
	private boolean liveSystem;
	private final boolean hasStubDefinitions;
	private final EnvironmentDetails environment;

	public StandardOperation(String name,boolean hasStubDefinitions,EnvironmentDetails environment){
		this.name=name;
		this.hasStubDefinitions=hasStubDefinitions;
		this.environment=environment;
	}

	public String getName(){
		return name;
	}

	public boolean isLiveSystem(){
		return liveSystem;
	}

	public void setLiveSystem(boolean liveSystem){
		this.liveSystem=liveSystem;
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
	 * The static type of this selects visit(StandardOperation); the Stubbable adapter widens it to
	 * Stubbable, while the stub-instance adapter returns null for it.
	 */
	@Override
	public <R> R accept(DashboardRowVisitor<R> visitor){
		return visitor.visit(this);
	}
}
