/*
 * Read-only view shared by both stub instance row types, through which menu commands reach a stub
 * without knowing its concrete class.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

import java.util.Map;

public interface StubInstance extends DashboardRow{
	String getName();

	AgentInstanceModel getAgentInstance();

	Map<String,WireMetricValue> getMetrics();

	ResponseTime getResponseTime();

	WireStubState getState();
}
