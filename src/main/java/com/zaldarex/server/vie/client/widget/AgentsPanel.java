/*
 * Row of agent boxes that is rebuilt from scratch on each setAgents call. One variant gives every
 * instance its own box. The other groups instances by agent id, so each agent gets one box for all
 * its instances, checked against the viewed domain and environment.
 */
package com.zaldarex.server.vie.client.widget;

import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AgentsPanel extends HorizontalFlowPanel {

	public void setAgents(List<AgentInstanceModel> agentInstances, StopStubCommand.StopStubCallback stopStubCallback,
			AgentWidget.ClearAgentCallback clearAgentCallback) {
		this.clear();

		for (AgentInstanceModel instance : agentInstances) {
			AgentWidget agentWidget = new AgentWidget(instance, stopStubCallback, clearAgentCallback);
			this.add(agentWidget);
		}
	}

	public void setAgents(List<AgentInstanceModel> agentInstances, StopStubCommand.StopStubCallback stopStubCallback, String domain,
			String environment, AgentWidget.ClearAgentCallback clearAgentCallback) {
		this.clear();

		// Groups are kept in a HashMap, so boxes appear in hash order rather than input order.
		// Instances inside a group keep their input order, and all instances with a null id share
		// one group.
		Map<String, List<AgentInstanceModel>> agents = new HashMap<>();
		for (AgentInstanceModel instance : agentInstances) {
			String agentId = instance.getId();
			List<AgentInstanceModel> agentEngines = agents.get(agentId);
			if (agentEngines == null) {
				agentEngines = new LinkedList<>();
				agents.put(agentId, agentEngines);
			}
			agentEngines.add(instance);
		}

		for (List<AgentInstanceModel> engines : agents.values()) {
			AgentWidget agentWidget = new AgentWidget(engines, stopStubCallback, domain, environment, clearAgentCallback);
			this.add(agentWidget);
		}

	}

}
