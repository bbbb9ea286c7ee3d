/*
 * Dashboard row for a database that can be stubbed. The name, whether stub definitions exist, and
 * the environment are fixed at construction; the live-system flag starts false and can be changed.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;

public class DatabaseComponent implements DashboardRow,Stubbable{
	private final String name;
	private boolean liveSystem=false;
	private final boolean hasStubDefinitions;
	private final EnvironmentDetails environment;

	public DatabaseComponent(String name,boolean hasStubDefinitions,EnvironmentDetails environment){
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

	public void setLiveSystem(boolean liveMode){
		this.liveSystem=liveMode;
	}

	/**
	 * `StartStubCommand` reads this to enable starting a stub and to choose its tooltip.
	 */
	@Override
	public boolean hasStubDefinitions(){
		return hasStubDefinitions;
	}

	@Override
	public EnvironmentDetails getEnvironment(){
		return environment;
	}
	@Override
	public <R> R accept(DashboardRowVisitor<R> visitor){
		return visitor.visit(this);
	}
}
