/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.CreateNewInstance;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>CreateNewInstance</b></em>'.
 */
public class CreateNewInstanceImpl extends CommandImpl implements CreateNewInstance {

	protected CreateNewInstanceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.CREATE_NEW_INSTANCE;
	}
}
