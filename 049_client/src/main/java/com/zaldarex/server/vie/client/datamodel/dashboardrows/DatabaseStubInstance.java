/*
 * Dashboard row for a stub running against a database. It holds a name, an agent instance, a
 * metrics map and a stub state, and `accept` sends it to the visitor's `DatabaseStubInstance`
 * overload. Only the state can change after construction, through `setState`.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

import java.util.Map;

public class DatabaseStubInstance implements DashboardRow,StubInstance{
	private final String name;

	private final AgentInstanceModel agentInstance;

	/**
	 * The map passed in is stored and returned by `getMetrics` as the same reference, so changes
	 * the caller makes to it show through.
	 */
	private final Map<String,WireMetricValue> metrics;

	private WireStubState state;
	
	public DatabaseStubInstance(String name,AgentInstanceModel agentInstance,
			Map<String,WireMetricValue> metrics,WireStubState state){
		this.name=name;
		this.metrics=metrics;
		this.agentInstance=agentInstance;
		this.state=state;
	}

	@Override
	public String getName(){
		return name;
	}

	/**
	 * This row is built without an environment, so it has none.
	 */
	@Override
	public EnvironmentDetails getEnvironment(){
		return null;
	}

	@Override
	public AgentInstanceModel getAgentInstance(){
		return agentInstance;
	}

	@Override
	public Map<String,WireMetricValue> getMetrics(){
		return metrics;
	}

	@Override
	public ResponseTime getResponseTime(){
		// Always null for this row type, so commands and views reading a stub's response time must
		// handle a missing value.
		return null;
	}
	
	public void setState(WireStubState state){
		this.state=state;
	}

	@Override
	public WireStubState getState(){
		return state;
	}
	
	@Override
	public <R> R accept(DashboardRowVisitor<R> visitor){
		return visitor.visit(this);
	}
}
