package com.zaldarex.server.vie.server.datamodel;

import java.util.Arrays;
import java.util.Objects;

/**
 * An engine (instance) of an agent: its name, the uuid of the deployment it runs (null before a
 * project is deployed) and the keys of the command queues that address it.
 */
public class AgentInstance {

	private final String instanceName;
	private final String instanceUUID;
	private final Agent agent;
	private final String[] commandKeys;

	public AgentInstance(final String instanceName, final String instanceUUID, final Agent agent,
			final String... commandKeys) {
		this.instanceName = instanceName;
		this.instanceUUID = instanceUUID;
		this.agent = agent;
		this.commandKeys = commandKeys;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getInstanceUUID() {
		return instanceUUID;
	}

	public Agent getAgent() {
		return agent;
	}

	public String[] getCommandKeys() {
		return commandKeys;
	}

	/**
	 * Equal when on the same agent with the same name and deployment uuid.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof AgentInstance)) {
			return false;
		}
		final AgentInstance other = (AgentInstance) obj;
		return Objects.equals(instanceName, other.instanceName) && Objects.equals(instanceUUID, other.instanceUUID)
				&& Objects.equals(agent == null ? null : agent.getId(), other.agent == null ? null : other.agent.getId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(instanceName, instanceUUID, agent == null ? null : agent.getId());
	}

	@Override
	public String toString() {
		return "AgentInstance [instanceName=" + instanceName + ", instanceUUID=" + instanceUUID + ", agent="
				+ (agent == null ? null : agent.getId()) + ", commandKeys=" + Arrays.toString(commandKeys) + "]";
	}
}
