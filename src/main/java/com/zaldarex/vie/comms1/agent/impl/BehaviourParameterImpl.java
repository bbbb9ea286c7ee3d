/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.BehaviourParameter;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>BehaviourParameter</b></em>'.
 */
public class BehaviourParameterImpl extends MinimalEObjectImpl.Container implements BehaviourParameter {

	protected BehaviourParameterImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.BEHAVIOUR_PARAMETER;
	}

	/**
	 * A count of 0 keeps all three string features in dynamic settings, addressed directly by
	 * their BEHAVIOUR_PARAMETER__ IDs.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * The behaviour name is a plain string slot; nothing in this class checks that a behaviour by
	 * that name exists.
	 */
	public String getBehaviourName() {
		return (String) eDynamicGet(AgentPackage.BEHAVIOUR_PARAMETER__BEHAVIOUR_NAME, AgentPackage.Literals.BEHAVIOUR_PARAMETER__BEHAVIOUR_NAME, true, true);
	}

	public void setBehaviourName(String newValue) {
		eDynamicSet(AgentPackage.BEHAVIOUR_PARAMETER__BEHAVIOUR_NAME, AgentPackage.Literals.BEHAVIOUR_PARAMETER__BEHAVIOUR_NAME, newValue);
	}

	/**
	 * Parameter name and value are stored in separate slots, and nothing here ties a value to a
	 * name or validates either string.
	 */
	public String getParameterName() {
		return (String) eDynamicGet(AgentPackage.BEHAVIOUR_PARAMETER__PARAMETER_NAME, AgentPackage.Literals.BEHAVIOUR_PARAMETER__PARAMETER_NAME, true, true);
	}

	public void setParameterName(String newValue) {
		eDynamicSet(AgentPackage.BEHAVIOUR_PARAMETER__PARAMETER_NAME, AgentPackage.Literals.BEHAVIOUR_PARAMETER__PARAMETER_NAME, newValue);
	}

	/**
	 * Returned exactly as stored, as a String; any parsing into another type has to happen where
	 * the value is used.
	 */
	public String getParameterValue() {
		return (String) eDynamicGet(AgentPackage.BEHAVIOUR_PARAMETER__PARAMETER_VALUE, AgentPackage.Literals.BEHAVIOUR_PARAMETER__PARAMETER_VALUE, true, true);
	}

	/**
	 * The string is stored as given, with no conversion or check on set.
	 */
	public void setParameterValue(String newValue) {
		eDynamicSet(AgentPackage.BEHAVIOUR_PARAMETER__PARAMETER_VALUE, AgentPackage.Literals.BEHAVIOUR_PARAMETER__PARAMETER_VALUE, newValue);
	}
}
