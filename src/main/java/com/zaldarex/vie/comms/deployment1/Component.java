/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Component</b></em>'.
 */
public interface Component extends Stubable {

	String getName();

	void setName(String value);

	String getUuid();

	void setUuid(String value);

	Component getParent();

	void setParent(Component value);

	EList<Component> getChildren();
}
