/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Agent;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Engine</b></em>'.
 */
public class EngineImpl extends MinimalEObjectImpl.Container implements Engine {

	protected EngineImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.ENGINE;
	}

	/**
	 * With 0 static features, each engine value is held in the dynamic settings under its
	 * Vie1Package ID.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Each getter passes resolve as true, so a proxy would be resolved before return; for a plain
	 * attribute like this it returns the stored value, or the feature's default if never set.
	 */
	public String getUuid() {
		return (String) eDynamicGet(Vie1Package.ENGINE__UUID, Vie1Package.Literals.ENGINE__UUID, true, true);
	}

	/**
	 * eDynamicSet stores the value under the same ID the getter reads, so each getter and setter
	 * pair must pass matching ID and feature constants.
	 */
	public void setUuid(String newValue) {
		eDynamicSet(Vie1Package.ENGINE__UUID, Vie1Package.Literals.ENGINE__UUID, newValue);
	}

	public String getName() {
		return (String) eDynamicGet(Vie1Package.ENGINE__NAME, Vie1Package.Literals.ENGINE__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(Vie1Package.ENGINE__NAME, Vie1Package.Literals.ENGINE__NAME, newValue);
	}

	public Agent getAgent() {
		return (Agent) eDynamicGet(Vie1Package.ENGINE__AGENT, Vie1Package.Literals.ENGINE__AGENT, true, true);
	}

	public void setAgent(Agent newValue) {
		eDynamicSet(Vie1Package.ENGINE__AGENT, Vie1Package.Literals.ENGINE__AGENT, newValue);
	}

	/**
	 * Engine status uses EngineStatus, while StubInstance keeps its status in a separate enum,
	 * StubInstanceStatus.
	 */
	public EngineStatus getStatus() {
		return (EngineStatus) eDynamicGet(Vie1Package.ENGINE__STATUS, Vie1Package.Literals.ENGINE__STATUS, true, true);
	}

	public void setStatus(EngineStatus newValue) {
		eDynamicSet(Vie1Package.ENGINE__STATUS, Vie1Package.Literals.ENGINE__STATUS, newValue);
	}

	/**
	 * The deployed project is held as a string, not as a reference to a Project object.
	 */
	public String getDeployedProjectString() {
		return (String) eDynamicGet(Vie1Package.ENGINE__DEPLOYED_PROJECT_STRING, Vie1Package.Literals.ENGINE__DEPLOYED_PROJECT_STRING, true, true);
	}

	public void setDeployedProjectString(String newValue) {
		eDynamicSet(Vie1Package.ENGINE__DEPLOYED_PROJECT_STRING, Vie1Package.Literals.ENGINE__DEPLOYED_PROJECT_STRING, newValue);
	}
}
