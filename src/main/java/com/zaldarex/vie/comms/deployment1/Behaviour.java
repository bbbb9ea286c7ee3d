/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Behaviour</b></em>'.
 */
public interface Behaviour extends EObject {

	String getName();

	void setName(String value);

	String getType();

	void setType(String value);

	String getDescription();

	void setDescription(String value);

	EList<BehaviourParameter> getParameters();
}
