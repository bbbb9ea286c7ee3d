/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.agent.SystemStats;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>SystemStats</b></em>'.
 */
public class SystemStatsImpl extends MinimalEObjectImpl.Container implements SystemStats {

	protected SystemStatsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return AgentPackage.Literals.SYSTEM_STATS;
	}

	/**
	 * A count of 0 means every SYSTEM_STATS feature, including the numeric ones, lives in the
	 * dynamic settings array under its package ID.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Architecture, OS name and OS version are independent String slots, each read back exactly as
	 * it was set.
	 */
	public String getArchitecture() {
		return (String) eDynamicGet(AgentPackage.SYSTEM_STATS__ARCHITECTURE, AgentPackage.Literals.SYSTEM_STATS__ARCHITECTURE, true, true);
	}

	public void setArchitecture(String newValue) {
		eDynamicSet(AgentPackage.SYSTEM_STATS__ARCHITECTURE, AgentPackage.Literals.SYSTEM_STATS__ARCHITECTURE, newValue);
	}

	public String getOsName() {
		return (String) eDynamicGet(AgentPackage.SYSTEM_STATS__OS_NAME, AgentPackage.Literals.SYSTEM_STATS__OS_NAME, true, true);
	}

	public void setOsName(String newValue) {
		eDynamicSet(AgentPackage.SYSTEM_STATS__OS_NAME, AgentPackage.Literals.SYSTEM_STATS__OS_NAME, newValue);
	}

	public String getOsVersion() {
		return (String) eDynamicGet(AgentPackage.SYSTEM_STATS__OS_VERSION, AgentPackage.Literals.SYSTEM_STATS__OS_VERSION, true, true);
	}

	public void setOsVersion(String newValue) {
		eDynamicSet(AgentPackage.SYSTEM_STATS__OS_VERSION, AgentPackage.Literals.SYSTEM_STATS__OS_VERSION, newValue);
	}

	/**
	 * The slot holds a boxed Long that is unboxed here. The unit is whatever the writer used,
	 * since nothing converts it.
	 */
	public long getFreeMemory() {
		return (Long) eDynamicGet(AgentPackage.SYSTEM_STATS__FREE_MEMORY, AgentPackage.Literals.SYSTEM_STATS__FREE_MEMORY, true, true);
	}

	/**
	 * The primitive long is autoboxed before eDynamicSet stores it, and a change notification is
	 * raised when adapters are listening.
	 */
	public void setFreeMemory(long newValue) {
		eDynamicSet(AgentPackage.SYSTEM_STATS__FREE_MEMORY, AgentPackage.Literals.SYSTEM_STATS__FREE_MEMORY, newValue);
	}

	/**
	 * The value is unboxed from Double. A value written as 1.5 by setLoadAverage reads back as
	 * 1.5, with no rounding.
	 */
	public double getLoadAverage() {
		return (Double) eDynamicGet(AgentPackage.SYSTEM_STATS__LOAD_AVERAGE, AgentPackage.Literals.SYSTEM_STATS__LOAD_AVERAGE, true, true);
	}

	public void setLoadAverage(double newValue) {
		eDynamicSet(AgentPackage.SYSTEM_STATS__LOAD_AVERAGE, AgentPackage.Literals.SYSTEM_STATS__LOAD_AVERAGE, newValue);
	}

	/**
	 * The processor count is unboxed from Integer, so the slot must hold a non-null value.
	 */
	public int getProcessors() {
		return (Integer) eDynamicGet(AgentPackage.SYSTEM_STATS__PROCESSORS, AgentPackage.Literals.SYSTEM_STATS__PROCESSORS, true, true);
	}

	/**
	 * The value is stored as given; zero or negative counts are not rejected.
	 */
	public void setProcessors(int newValue) {
		eDynamicSet(AgentPackage.SYSTEM_STATS__PROCESSORS, AgentPackage.Literals.SYSTEM_STATS__PROCESSORS, newValue);
	}
}
