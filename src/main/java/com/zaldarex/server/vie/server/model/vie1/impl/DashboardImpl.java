/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Dashboard</b></em>'.
 */
public class DashboardImpl extends MinimalEObjectImpl.Container implements Dashboard {

	protected DashboardImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.DASHBOARD;
	}

	/**
	 * Returning 0 means the class keeps no fields of its own; each feature value lives in
	 * MinimalEObjectImpl's dynamic settings and the Vie1Package feature ID serves directly as its
	 * slot.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Returns the live EList for the feature, so adding or removing components changes the
	 * dashboard itself; the unchecked cast holds only while the model types this feature as
	 * Component.
	 */
	@SuppressWarnings("unchecked")
	public EList<Component> getComponents() {
		return (EList<Component>) eDynamicGet(Vie1Package.DASHBOARD__COMPONENTS, Vie1Package.Literals.DASHBOARD__COMPONENTS, true, true);
	}

	/**
	 * Same pattern as getComponents, for the projects feature.
	 */
	@SuppressWarnings("unchecked")
	public EList<Project> getProjects() {
		return (EList<Project>) eDynamicGet(Vie1Package.DASHBOARD__PROJECTS, Vie1Package.Literals.DASHBOARD__PROJECTS, true, true);
	}

	/**
	 * Same pattern again, for the scenarios feature.
	 */
	@SuppressWarnings("unchecked")
	public EList<Scenario> getScenarios() {
		return (EList<Scenario>) eDynamicGet(Vie1Package.DASHBOARD__SCENARIOS, Vie1Package.Literals.DASHBOARD__SCENARIOS, true, true);
	}
}
