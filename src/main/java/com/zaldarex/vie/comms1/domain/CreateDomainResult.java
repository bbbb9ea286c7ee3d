/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>CreateDomainResult</b></em>'.
 */
public interface CreateDomainResult extends EObject {

	boolean isSuccess();

	void setSuccess(boolean value);

	String getFailureMessage();

	void setFailureMessage(String value);
}
