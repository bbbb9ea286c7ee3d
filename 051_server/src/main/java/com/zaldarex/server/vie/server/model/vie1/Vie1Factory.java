package com.zaldarex.server.vie.server.model.vie1;

import com.zaldarex.server.vie.server.model.vie1.impl.Vie1FactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Its create methods cover the ten model classes numbered 0..11 in Vie1Package, except
 * ProjectEntity and Stubbable.
 */
public interface Vie1Factory extends EFactory {

	/**
	 * Set by Vie1FactoryImpl.init() when this interface is first initialized.
	 */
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

	Vie1Package getVie1Package();

}
