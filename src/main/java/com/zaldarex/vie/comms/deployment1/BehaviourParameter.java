/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>BehaviourParameter</b></em>'.
 */
public interface BehaviourParameter extends EObject {

	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	String getDefaultValue();

	void setDefaultValue(String value);
}
