/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>PassThrough</b></em>'.
 */
public interface PassThrough extends EObject {

	PassThroughBehaviour getBehaviour();

	void setBehaviour(PassThroughBehaviour value);

	String getTransportType();

	void setTransportType(String value);

	EList<PassThroughBehaviourProperties> getProperties();
}
