/*
 * Contract for per-key queues of agent commands: commands are added under a string key, read or
 * drained as one Instruction, and purged by deploy string or stub id.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.vie.server.datamodel.Stub;
import com.zaldarex.vie.comms1.agent.Command;
import com.zaldarex.vie.comms1.agent.Instruction;

import java.util.List;

public interface AgentInstructor {
	public void addCommand(String key, Command command);

	public Instruction getInstruction(String key);

	public Instruction removeInstruction(String key);

	public void removeProjectCommands(List<String> commandKeys, String deployString);

	public void removeStubCommands(List<String> commandKeys, Stub stub);

	public void removeStubCommands(List<String> commandKeys, String stubId);

}
