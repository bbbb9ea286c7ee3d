/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>AgentStatusContainer</b></em>'.
 */
public interface AgentStatusContainer extends EObject {

	EList<AgentStatus> getAgentStatuses();
}
