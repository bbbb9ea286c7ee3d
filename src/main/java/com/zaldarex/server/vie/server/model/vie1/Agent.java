/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Agent</b></em>'.
 */
public interface Agent extends EObject {

	String getUuid();

	void setUuid(String value);

	EList<Engine> getEngines();

	EList<String> getCapabilities();
}
