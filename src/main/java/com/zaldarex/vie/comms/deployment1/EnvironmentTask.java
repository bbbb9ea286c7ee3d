/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>EnvironmentTask</b></em>'.
 */
public interface EnvironmentTask extends EObject {

	String getName();

	void setName(String value);

	String getResourceId();

	void setResourceId(String value);
}
