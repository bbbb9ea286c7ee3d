/*
 * Dashboard row for a stub instance of a standard operation, identified by an id and shown under a
 * name. The id and name are fixed, while the agent instance, metrics, response time and state can
 * each be replaced through setters. Equality and hashing use only the id, and sorting orders by
 * name and then by id.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

import java.util.Map;

public class StandardOperationStubInstance implements DashboardRow,StubInstance,Comparable<StandardOperationStubInstance>{
	private final String id;

	private final String name;

	private AgentInstanceModel agentInstance;

	private Map<String,WireMetricValue> metrics;

	private ResponseTime responseTime;

	private WireStubState state;
	
	public StandardOperationStubInstance(String id,String name,AgentInstanceModel agentInstance,
			Map<String,WireMetricValue> metrics,ResponseTime responseTime,WireStubState state){
		this.id=id;
		this.name=name;
		this.agentInstance=agentInstance;
		this.metrics=metrics;
		this.responseTime=responseTime;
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

	public void setAgentInstance(AgentInstanceModel agentInstance){
		this.agentInstance=agentInstance;
	}

	@Override
	public Map<String,WireMetricValue> getMetrics(){
		return metrics;
	}

	public void setMetrics(Map<String,WireMetricValue> metrics){
		this.metrics=metrics;
	}

	@Override
	public ResponseTime getResponseTime(){
		return responseTime;
	}

	public void setResponseTime(ResponseTime responseTime){
		this.responseTime=responseTime;
	}

	@Override
	public <R> R accept(DashboardRowVisitor<R> visitor){
		return visitor.visit(this);
	}

	public void setState(WireStubState state){
		this.state=state;
	}
	
	@Override
	public WireStubState getState(){
		return state;
	}

	/**
	 * The name on this instance must be non-null, since `name.compareTo` would throw
	 * `NullPointerException`; a null name on the other instance also throws inside
	 * `String.compareTo`.
	 */
	@Override
	public int compareTo(StandardOperationStubInstance other){
		// A null argument sorts before this instance, so this one compares as greater.
		if(other == null){
			return 1;
		}

		// Ordered by name first, then by id
		int compareTo = name.compareTo(other.name);
		if(compareTo == 0){
			// When the names tie, an instance with no id sorts after one that has an id.
			if(other.id==null){
				// Two null ids give 0. If this instance has id "x" and the other has none, the
				// result is -1 and this one sorts first.
				compareTo=(id==null) ? 0 : -1;
			} else if(id==null){
				compareTo=1;
			} else {
				compareTo = id.compareTo(other.id);
			}
		}
		return compareTo;
	}

	@Override
	public int hashCode(){
		// Mixes in only the id, so it agrees with `equals`: a null id gives 31*1+0=31, and id "a"
		// gives 31+97=128.
		final int prime=31;
		int result=1;
		result=prime*result + ((id==null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj){
		if(this==obj)
			return true;
		if(obj==null)
			return false;
		if(getClass()!=obj.getClass())
			return false;
		StandardOperationStubInstance other=(StandardOperationStubInstance)obj;
		// Two instances with null ids count as equal, whatever their names or states.
		if(id==null){
			if(other.id!=null)
				return false;
		} else if(!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString(){
		return "StandardOperationStubInstance [id=" + id + ", name=" + name + ", agentInstance=" + agentInstance
				+ ", metrics=" + metrics + ", responseTime=" + responseTime + "]";
	}
}
