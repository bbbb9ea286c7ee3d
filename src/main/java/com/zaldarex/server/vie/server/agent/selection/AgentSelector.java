package com.zaldarex.server.vie.server.agent.selection;

import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;

import java.util.Collection;

/**
 * Collects the stub instances to place in one environment and then chooses the agents and engines
 * they go to.
 */
public interface AgentSelector {

	void add(StubDeploymentDescriptorGroup stubConfigGroup);

	void addAll(Collection<StubDeploymentDescriptorGroup> groups);

	/**
	 * Adds a copy of a running stub instance, to be placed on agents matching the criteria.
	 */
	void addClonedStubDeploymentDescriptor(StubInstanceId stubInstanceId, AgentGroupCriteria agentGroupCriteria);

	Collection<StubDeploymentDescriptorGroup> getStubDeploymentDescriptorGroups();

	int getTotalStubInstancesCount();

	DeploymentPattern performSelection();
}
