/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import com.zaldarex.vie.comms1.agent.Task;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>StubConfiguration</b></em>'.
 */
public interface StubConfiguration extends EObject {

	Task getTask();

	void setTask(Task value);

	String getUniqueProjectIdentifier();

	void setUniqueProjectIdentifier(String value);
}
