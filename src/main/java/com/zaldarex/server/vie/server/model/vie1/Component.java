/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Component</b></em>'.
 */
public interface Component extends Stubbable, ProjectEntity, Comparable<Component> {

	ComponentType getType();

	void setType(ComponentType value);

	String getName();

	void setName(String value);

	Dashboard getParent();

	void setParent(Dashboard value);

	EList<Operation> getOperations();
}
