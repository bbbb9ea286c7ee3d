/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.ProjectLink;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Project</b></em>'.
 */
public class ProjectImpl extends MinimalEObjectImpl.Container implements Project {

	protected ProjectImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.PROJECT;
	}

	/**
	 * Zero static features, so each Project value sits in the dynamic settings under its
	 * Vie1Package ID.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * The dashboard this project belongs to; Dashboard.getProjects holds the matching list on the
	 * other side.
	 */
	public Dashboard getDashboard() {
		return (Dashboard) eDynamicGet(Vie1Package.PROJECT__DASHBOARD, Vie1Package.Literals.PROJECT__DASHBOARD, true, true);
	}

	public void setDashboard(Dashboard newValue) {
		eDynamicSet(Vie1Package.PROJECT__DASHBOARD, Vie1Package.Literals.PROJECT__DASHBOARD, newValue);
	}

	/**
	 * Returns the live list of stub definitions, so callers add or remove definitions by changing
	 * this list; there is no setter.
	 */
	@SuppressWarnings("unchecked")
	public EList<StubDefinition> getStubDefinitions() {
		return (EList<StubDefinition>) eDynamicGet(Vie1Package.PROJECT__STUB_DEFINITIONS, Vie1Package.Literals.PROJECT__STUB_DEFINITIONS, true, true);
	}

	/**
	 * Project identifier stored as text; StubDefinition and StubConfiguration carry a field of the
	 * same name.
	 */
	public String getUniqueProjectIdentifier() {
		return (String) eDynamicGet(Vie1Package.PROJECT__UNIQUE_PROJECT_IDENTIFIER, Vie1Package.Literals.PROJECT__UNIQUE_PROJECT_IDENTIFIER, true, true);
	}

	public void setUniqueProjectIdentifier(String newValue) {
		eDynamicSet(Vie1Package.PROJECT__UNIQUE_PROJECT_IDENTIFIER, Vie1Package.Literals.PROJECT__UNIQUE_PROJECT_IDENTIFIER, newValue);
	}

	public String getVersion() {
		return (String) eDynamicGet(Vie1Package.PROJECT__VERSION, Vie1Package.Literals.PROJECT__VERSION, true, true);
	}

	public void setVersion(String newValue) {
		eDynamicSet(Vie1Package.PROJECT__VERSION, Vie1Package.Literals.PROJECT__VERSION, newValue);
	}

	/**
	 * Project declares its own projectLinks feature under PROJECT__PROJECT_LINKS, not the
	 * ProjectEntity one, since Project does not extend ProjectEntity; the package lists it as
	 * Project's fifth feature.
	 */
	@SuppressWarnings("unchecked")
	public EList<ProjectLink> getProjectLinks() {
		return (EList<ProjectLink>) eDynamicGet(Vie1Package.PROJECT__PROJECT_LINKS, Vie1Package.Literals.PROJECT__PROJECT_LINKS, true, true);
	}
}
