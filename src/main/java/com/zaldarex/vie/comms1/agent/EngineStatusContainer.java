/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>EngineStatusContainer</b></em>'.
 */
public interface EngineStatusContainer extends EObject {

	EList<EngineInstanceStatus> getEngineStatuses();
}
