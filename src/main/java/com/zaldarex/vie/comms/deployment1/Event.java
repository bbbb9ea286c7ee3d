/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Event</b></em>'.
 */
public interface Event extends EObject {

	String getUuid();

	void setUuid(String value);

	String getName();

	void setName(String value);

	PassThrough getPassThrough();

	void setPassThrough(PassThrough value);
}
