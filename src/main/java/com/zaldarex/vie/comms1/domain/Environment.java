/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Environment</b></em>'.
 */
public interface Environment extends EObject {

	String getName();

	void setName(String value);
}
