/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Property</b></em>'.
 */
public interface Property extends EObject {

	String getName();

	void setName(String value);

	String getValue();

	void setValue(String value);
}
