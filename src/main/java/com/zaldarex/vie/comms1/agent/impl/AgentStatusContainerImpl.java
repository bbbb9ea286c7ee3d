/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.AgentStatusContainer;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>AgentStatusContainer</b></em>'.
 */
public class AgentStatusContainerImpl extends MinimalEObjectImpl.Container implements AgentStatusContainer {

	/**
	 * Protected, so only subclasses and code in this package can create a container; the
	 * constructor sets no feature.
	 */
	protected AgentStatusContainerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.AGENT_STATUS_CONTAINER;
	}

	/**
	 * Returning 0 means no feature is held in a Java field, so the status list lives in EMF's
	 * dynamic settings and its package feature ID is used as the slot index unchanged.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * There is no setter, so callers add or remove statuses through the list this method returns.
	 */
	@SuppressWarnings("unchecked")
	public EList<AgentStatus> getAgentStatuses() {
		return (EList<AgentStatus>) eDynamicGet(AgentPackage.AGENT_STATUS_CONTAINER__AGENT_STATUSES, AgentPackage.Literals.AGENT_STATUS_CONTAINER__AGENT_STATUSES, true, true);
	}
}
