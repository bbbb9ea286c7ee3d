/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import com.zaldarex.server.vie.server.model.vie1.impl.Vie1FactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model. It provides a create method for each non-abstract class of the model.
 */
public interface Vie1Factory extends EFactory {

	Vie1Factory eINSTANCE = Vie1FactoryImpl.init();

	Dashboard createDashboard();

	ProjectLink createProjectLink();

	StubDefinition createStubDefinition();

	Component createComponent();

	Operation createOperation();

	StubInstance createStubInstance();

	Project createProject();

	StubLink createStubLink();

	Agent createAgent();

	Engine createEngine();

	StubConfiguration createStubConfiguration();

	Scenario createScenario();


	Vie1Package getVie1Package();

}
