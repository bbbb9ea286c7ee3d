/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.EngineStatusContainer;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>EngineStatusContainer</b></em>'.
 */
public class EngineStatusContainerImpl extends MinimalEObjectImpl.Container implements EngineStatusContainer {

	protected EngineStatusContainerImpl() {
		super();
	}

	/**
	 * Binds this object to its EClass in AgentPackage; reflective calls such as eGet look up
	 * features against it.
	 */
	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.ENGINE_STATUS_CONTAINER;
	}

	/**
	 * Zero static features means the ENGINE_STATUS_CONTAINER feature IDs double as dynamic slot
	 * indexes.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * The only way to change the statuses is through the returned list, which eDynamicGet creates
	 * on first call and never returns as null.
	 */
	@SuppressWarnings("unchecked")
	public EList<EngineInstanceStatus> getEngineStatuses() {
		return (EList<EngineInstanceStatus>) eDynamicGet(AgentPackage.ENGINE_STATUS_CONTAINER__ENGINE_STATUSES, AgentPackage.Literals.ENGINE_STATUS_CONTAINER__ENGINE_STATUSES, true, true);
	}
}
