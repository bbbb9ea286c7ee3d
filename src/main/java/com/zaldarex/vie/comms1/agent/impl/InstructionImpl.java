/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.Command;
import com.zaldarex.vie.comms1.agent.Instruction;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Instruction</b></em>'.
 */
public class InstructionImpl extends MinimalEObjectImpl.Container implements Instruction {

	protected InstructionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.INSTRUCTION;
	}

	@Override
	protected int eStaticFeatureCount() {
		// Every INSTRUCTION feature is dynamic, so COMMANDS is addressed by its package feature
		// ID.
		return 0;
	}

	@SuppressWarnings("unchecked")
	public EList<Command> getCommands() {
		// Commands are ordered in the returned EList. It is created on first access and has no
		// setter, so callers edit it in place.
		return (EList<Command>) eDynamicGet(AgentPackage.INSTRUCTION__COMMANDS, AgentPackage.Literals.INSTRUCTION__COMMANDS, true, true);
	}
}
