/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Task;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>EngineInstanceStatus</b></em>'.
 */
public class EngineInstanceStatusImpl extends MinimalEObjectImpl.Container implements EngineInstanceStatus {

	protected EngineInstanceStatusImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.ENGINE_INSTANCE_STATUS;
	}

	/**
	 * Returning 0 makes every feature dynamic, so values sit in the object's settings array rather
	 * than in Java fields. Each AgentPackage feature ID is then passed unchanged as the slot index
	 * to eDynamicGet and eDynamicSet.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * The arguments true, true ask EMF to resolve proxies and return the core type. A name that
	 * was never set comes back as the feature's default.
	 */
	public String getName() {
		return (String) eDynamicGet(AgentPackage.ENGINE_INSTANCE_STATUS__NAME, AgentPackage.Literals.ENGINE_INSTANCE_STATUS__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(AgentPackage.ENGINE_INSTANCE_STATUS__NAME, AgentPackage.Literals.ENGINE_INSTANCE_STATUS__NAME, newValue);
	}

	public String getUuid() {
		return (String) eDynamicGet(AgentPackage.ENGINE_INSTANCE_STATUS__UUID, AgentPackage.Literals.ENGINE_INSTANCE_STATUS__UUID, true, true);
	}

	public void setUuid(String newValue) {
		eDynamicSet(AgentPackage.ENGINE_INSTANCE_STATUS__UUID, AgentPackage.Literals.ENGINE_INSTANCE_STATUS__UUID, newValue);
	}

	/**
	 * Because coreType is true, this returns the EMap itself, not a java.util.Map view. The map is
	 * created on first access, so callers get a live, modifiable map instead of null.
	 */
	@SuppressWarnings("unchecked")
	public EMap<String, String> getConfigurationMetadata() {
		return (EMap<String, String>) eDynamicGet(AgentPackage.ENGINE_INSTANCE_STATUS__CONFIGURATION_METADATA, AgentPackage.Literals.ENGINE_INSTANCE_STATUS__CONFIGURATION_METADATA, true, true);
	}

	/**
	 * The task list is also created lazily and returned live. There is no setter, so callers add
	 * or remove tasks on the returned list.
	 */
	@SuppressWarnings("unchecked")
	public EList<Task> getTasks() {
		return (EList<Task>) eDynamicGet(AgentPackage.ENGINE_INSTANCE_STATUS__TASKS, AgentPackage.Literals.ENGINE_INSTANCE_STATUS__TASKS, true, true);
	}
}
