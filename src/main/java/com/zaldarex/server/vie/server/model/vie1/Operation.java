/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;


/**
 * A representation of the model object '<em><b>Operation</b></em>'.
 */
public interface Operation extends Stubbable, ProjectEntity, Comparable<Operation> {

	OperationType getType();

	void setType(OperationType value);

	String getName();

	void setName(String value);

	Component getParent();

	void setParent(Component value);
}
