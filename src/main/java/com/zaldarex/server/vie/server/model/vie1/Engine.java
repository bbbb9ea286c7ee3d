/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Engine</b></em>'.
 */
public interface Engine extends EObject {

	String getUuid();

	void setUuid(String value);

	String getName();

	void setName(String value);

	Agent getAgent();

	void setAgent(Agent value);

	EngineStatus getStatus();

	void setStatus(EngineStatus value);

	String getDeployedProjectString();

	void setDeployedProjectString(String value);
}
