/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>PassThroughBehaviourProperties</b></em>'.
 */
public interface PassThroughBehaviourProperties extends EObject {

	PassThroughBehaviour getBehaviour();

	void setBehaviour(PassThroughBehaviour value);

	EList<Property> getProperties();
}
