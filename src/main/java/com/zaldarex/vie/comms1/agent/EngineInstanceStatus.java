/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>EngineInstanceStatus</b></em>'.
 */
public interface EngineInstanceStatus extends EObject {

	String getName();

	void setName(String value);

	String getUuid();

	void setUuid(String value);

	EMap<String, String> getConfigurationMetadata();

	EList<Task> getTasks();
}
