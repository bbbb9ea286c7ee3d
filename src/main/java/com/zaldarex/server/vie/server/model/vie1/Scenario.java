/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Scenario</b></em>'.
 */
public interface Scenario extends EObject {

	long getId();

	void setId(long value);

	Dashboard getDashboard();

	void setDashboard(Dashboard value);

	String getName();

	void setName(String value);

	String getOwner();

	void setOwner(String value);

	EList<StubConfiguration> getStubConfigurations();

	EList<StubInstance> getStubInstances();

	ScenarioStatus getStatus();

	void setStatus(ScenarioStatus value);

	/**
	 * True while the scenario has stub instances.
	 */
	boolean isRunning();

}
