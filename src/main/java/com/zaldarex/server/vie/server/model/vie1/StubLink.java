/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>StubLink</b></em>'.
 */
public interface StubLink extends EObject {

	StubDefinition getStubDefinition();

	void setStubDefinition(StubDefinition value);

	Stubbable getStubbable();

	void setStubbable(Stubbable value);
}
