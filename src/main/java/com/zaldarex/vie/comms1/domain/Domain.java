/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Domain</b></em>'.
 */
public interface Domain extends EObject {

	String getId();

	void setId(String value);

	String getName();

	void setName(String value);
}
