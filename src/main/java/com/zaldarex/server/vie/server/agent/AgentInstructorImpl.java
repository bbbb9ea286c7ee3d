/*
 * Keeps pending agent commands in memory, grouped under string keys built by the static helpers.
 * addCommand appends to a key's queue, getInstruction reads it without removal and
 * removeInstruction drains it. The purge methods drop matching commands from the listed keys.
 * Every instance method that touches the map is synchronized on this object, which also guards the
 * plain ArrayList values.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.datamodel.Stub;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.CloseWorkspace;
import com.zaldarex.vie.comms1.agent.Command;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.Instruction;
import com.zaldarex.vie.comms1.agent.StartTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * Instructor handles commands to be sent to an agent to do work.
 * 
 */
public class AgentInstructorImpl implements AgentInstructor {

	/**
	 * Produces "agentId/instanceUUID", so agent "a1" with instance "i9" gives "a1/i9".
	 * StringBuilder appends a null instance UUID as the text "null", which is why 4 is reserved
	 * for it in the capacity.
	 */
	public static final String buildInstanceKey(AgentInstance ai) {
		final Agent agent = ai.getAgent();
		final int agentLength = agent.getId().length();
		final int instanceLength = ai.getInstanceUUID() == null ? 4 : ai.getInstanceUUID().length();
		final StringBuilder sb = new StringBuilder(agentLength + instanceLength + 1);
		sb.append(agent.getId());
		sb.append('/');
		sb.append(ai.getInstanceUUID());
		return sb.toString();
	}

	/**
	 * Both arguments must be non-null, because their lengths are read to size the builder.
	 */
	public static String buildInstanceKey(String agentUUID, String instanceUUID) {
		final StringBuilder sb = new StringBuilder(agentUUID.length() + instanceUUID.length() + 1);
		sb.append(agentUUID);
		sb.append('/');
		sb.append(instanceUUID);
		return sb.toString();
	}

	public static final String buildAgentKey(AgentInstance ai) {
		final Agent agent = ai.getAgent();
		return agent.getId();
	}

	public static String buildInstanceKey(WireAgentInstance agentInstance) {
		return buildInstanceKey(agentInstance.getId(), agentInstance.getInstanceUUID());
	}

	protected final Map<String, List<Command>> pendingCommands = new ConcurrentHashMap<String, List<Command>>();

	@Override
	public synchronized void addCommand(final String key, final Command command) {

		// Creates the list the first time a key is used. The get-then-put pair is atomic only
		// because the method is synchronized, not because the map is concurrent.
		List<Command> commands = pendingCommands.get(key);
		if (commands == null) {
			commands = new ArrayList<Command>();
			pendingCommands.put(key, commands);
		}
		commands.add(command);
	}

	/**
	 * Leaves the queue in place, so repeated calls return the same commands until
	 * removeInstruction or a purge drops them.
	 */
	@Override
	public synchronized Instruction getInstruction(String key) {
		return createInstruction(pendingCommands.get(key));
	}

	@Override
	public synchronized Instruction removeInstruction(String key) {
		return createInstruction(pendingCommands.remove(key));
	}

	/**
	 * A null list, as for an unknown or already drained key, yields an empty Instruction rather
	 * than null.
	 */
	private Instruction createInstruction(List<Command> commands) {
		final Instruction instruction = AgentFactory.eINSTANCE.createInstruction();
		if (commands != null) {
			instruction.getCommands().addAll(commands);
		}
		return instruction;
	}

	@Override
	public synchronized void removeProjectCommands(List<String> commandKeys, String deployString) {
		for (String key : commandKeys) {
			List<Command> commands = pendingCommands.get(key);
			if (commands != null) {
				Iterator<Command> it = commands.iterator();
				while (it.hasNext()) {
					Command command = it.next();
					if (command instanceof DeployProject) {
						// deployString must be non-null because equals is called on it. Only
						// DeployProject and CloseWorkspace commands are compared; other command
						// types stay queued.
						if (deployString.equals(((DeployProject) command).getDeployString())) {
							it.remove();
						}
					} else if (command instanceof CloseWorkspace) {
						if (deployString.equals(((CloseWorkspace) command).getDeployString())) {
							it.remove();
						}
					}
				}
				// Drops an emptied key so the map keeps no empty lists; a later read of that key
				// still returns an empty Instruction.
				if (commands.size() == 0) {
					pendingCommands.remove(key);
				}
			}
		}
	}

	@Override
	public synchronized void removeStubCommands(List<String> commandKeys, Stub stub) {
		removeStubCommands(commandKeys, stub.getStubId());
	}

	@Override
	public synchronized void removeStubCommands(List<String> commandKeys, String stubId) {
		for (String key : commandKeys) {
			List<Command> commands = pendingCommands.get(key);
			if (commands != null) {
				Iterator<Command> it = commands.iterator();
				while (it.hasNext()) {
					Command command = it.next();
					// Removes only StartTask commands whose uuid equals the stub id; stubId must
					// be non-null.
					if (command instanceof StartTask) {
						if (stubId.equals(((StartTask) command).getUuid())) {
							it.remove();
						}
					}
				}
				if (commands.size() == 0) {
					pendingCommands.remove(key);
				}
			}
		}
	}

}
