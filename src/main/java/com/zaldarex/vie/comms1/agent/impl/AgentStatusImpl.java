/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.State;
import com.zaldarex.vie.comms1.agent.SystemStats;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>AgentStatus</b></em>'.
 */
public class AgentStatusImpl extends MinimalEObjectImpl.Container implements AgentStatus {

	/**
	 * Protected, so only subclasses and code in this package can create an instance; every feature
	 * slot starts empty.
	 */
	protected AgentStatusImpl() {
		super();
	}

	/**
	 * eClass() reports this EClass unless another class has been set on the object.
	 */
	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.AGENT_STATUS;
	}

	/**
	 * With a static feature count of 0, each AGENT_STATUS__ constant below is used directly as the
	 * index of its dynamic slot.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Each accessor passes resolve true, so a proxy value is resolved before it is returned, and
	 * coreType true, so the stored form comes back as is.
	 */
	public String getId() {
		return (String) eDynamicGet(AgentPackage.AGENT_STATUS__ID, AgentPackage.Literals.AGENT_STATUS__ID, true, true);
	}

	public void setId(String newValue) {
		eDynamicSet(AgentPackage.AGENT_STATUS__ID, AgentPackage.Literals.AGENT_STATUS__ID, newValue);
	}

	public String getHost() {
		return (String) eDynamicGet(AgentPackage.AGENT_STATUS__HOST, AgentPackage.Literals.AGENT_STATUS__HOST, true, true);
	}

	public void setHost(String newValue) {
		eDynamicSet(AgentPackage.AGENT_STATUS__HOST, AgentPackage.Literals.AGENT_STATUS__HOST, newValue);
	}

	/**
	 * The Integer cast is unboxed to int, so the slot must hold a non-null Integer or this throws
	 * NullPointerException.
	 */
	public int getHttpPort() {
		return (Integer) eDynamicGet(AgentPackage.AGENT_STATUS__HTTP_PORT, AgentPackage.Literals.AGENT_STATUS__HTTP_PORT, true, true);
	}

	/**
	 * The int is autoboxed to Integer before it is stored, and getHttpPort unboxes it again.
	 */
	public void setHttpPort(int newValue) {
		eDynamicSet(AgentPackage.AGENT_STATUS__HTTP_PORT, AgentPackage.Literals.AGENT_STATUS__HTTP_PORT, newValue);
	}

	public String getIdentifierName() {
		return (String) eDynamicGet(AgentPackage.AGENT_STATUS__IDENTIFIER_NAME, AgentPackage.Literals.AGENT_STATUS__IDENTIFIER_NAME, true, true);
	}

	public void setIdentifierName(String newValue) {
		eDynamicSet(AgentPackage.AGENT_STATUS__IDENTIFIER_NAME, AgentPackage.Literals.AGENT_STATUS__IDENTIFIER_NAME, newValue);
	}

	public String getVersion() {
		return (String) eDynamicGet(AgentPackage.AGENT_STATUS__VERSION, AgentPackage.Literals.AGENT_STATUS__VERSION, true, true);
	}

	public void setVersion(String newValue) {
		eDynamicSet(AgentPackage.AGENT_STATUS__VERSION, AgentPackage.Literals.AGENT_STATUS__VERSION, newValue);
	}

	public String getConfigurationLocation() {
		return (String) eDynamicGet(AgentPackage.AGENT_STATUS__CONFIGURATION_LOCATION, AgentPackage.Literals.AGENT_STATUS__CONFIGURATION_LOCATION, true, true);
	}

	public void setConfigurationLocation(String newValue) {
		eDynamicSet(AgentPackage.AGENT_STATUS__CONFIGURATION_LOCATION, AgentPackage.Literals.AGENT_STATUS__CONFIGURATION_LOCATION, newValue);
	}

	/**
	 * With coreType true this returns the EMap itself rather than a java.util.Map view, and since
	 * there is no setter, entries are changed through this map.
	 */
	@SuppressWarnings("unchecked")
	public EMap<String, String> getConfigurationMetadata() {
		return (EMap<String, String>) eDynamicGet(AgentPackage.AGENT_STATUS__CONFIGURATION_METADATA, AgentPackage.Literals.AGENT_STATUS__CONFIGURATION_METADATA, true, true);
	}

	/**
	 * Like the other list features of this class, tags have no setter and are changed directly on
	 * the returned list.
	 */
	@SuppressWarnings("unchecked")
	public EList<String> getAgentTags() {
		return (EList<String>) eDynamicGet(AgentPackage.AGENT_STATUS__AGENT_TAGS, AgentPackage.Literals.AGENT_STATUS__AGENT_TAGS, true, true);
	}

	@SuppressWarnings("unchecked")
	public EList<String> getCapabilities() {
		return (EList<String>) eDynamicGet(AgentPackage.AGENT_STATUS__CAPABILITIES, AgentPackage.Literals.AGENT_STATUS__CAPABILITIES, true, true);
	}

	/**
	 * The value is cast to State, so anything stored in this slot through reflective set must be a
	 * State.
	 */
	public State getAgentState() {
		return (State) eDynamicGet(AgentPackage.AGENT_STATUS__AGENT_STATE, AgentPackage.Literals.AGENT_STATUS__AGENT_STATE, true, true);
	}

	public void setAgentState(State newValue) {
		eDynamicSet(AgentPackage.AGENT_STATUS__AGENT_STATE, AgentPackage.Literals.AGENT_STATUS__AGENT_STATE, newValue);
	}

	/**
	 * Domains and instances are lists of model objects, and resolve true lets proxy elements
	 * resolve as they are read.
	 */
	@SuppressWarnings("unchecked")
	public EList<RegistrationDomain> getDomains() {
		return (EList<RegistrationDomain>) eDynamicGet(AgentPackage.AGENT_STATUS__DOMAINS, AgentPackage.Literals.AGENT_STATUS__DOMAINS, true, true);
	}

	@SuppressWarnings("unchecked")
	public EList<Instance> getInstances() {
		return (EList<Instance>) eDynamicGet(AgentPackage.AGENT_STATUS__INSTANCES, AgentPackage.Literals.AGENT_STATUS__INSTANCES, true, true);
	}

	/**
	 * Instance names are kept as their own string list, separate from getInstances, and nothing
	 * here keeps the two in step.
	 */
	@SuppressWarnings("unchecked")
	public EList<String> getInstanceNames() {
		return (EList<String>) eDynamicGet(AgentPackage.AGENT_STATUS__INSTANCE_NAMES, AgentPackage.Literals.AGENT_STATUS__INSTANCE_NAMES, true, true);
	}

	public SystemStats getSystemStats() {
		return (SystemStats) eDynamicGet(AgentPackage.AGENT_STATUS__SYSTEM_STATS, AgentPackage.Literals.AGENT_STATUS__SYSTEM_STATS, true, true);
	}

	/**
	 * Replaces the whole SystemStats value in its single slot; getSystemStats returns the value
	 * most recently passed here.
	 */
	public void setSystemStats(SystemStats newValue) {
		eDynamicSet(AgentPackage.AGENT_STATUS__SYSTEM_STATS, AgentPackage.Literals.AGENT_STATUS__SYSTEM_STATS, newValue);
	}
}
