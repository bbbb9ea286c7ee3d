/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.ProjectEntity;
import com.zaldarex.server.vie.server.model.vie1.ProjectLink;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>ProjectLink</b></em>'.
 */
public class ProjectLinkImpl extends MinimalEObjectImpl.Container implements ProjectLink {

	protected ProjectLinkImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.PROJECT_LINK;
	}

	/**
	 * No static features; both ends of the link are kept in the dynamic settings.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * A link joins one Project to one ProjectEntity; this end is the project side.
	 */
	public Project getProject() {
		return (Project) eDynamicGet(Vie1Package.PROJECT_LINK__PROJECT, Vie1Package.Literals.PROJECT_LINK__PROJECT, true, true);
	}

	public void setProject(Project newValue) {
		eDynamicSet(Vie1Package.PROJECT_LINK__PROJECT, Vie1Package.Literals.PROJECT_LINK__PROJECT, newValue);
	}

	/**
	 * The other end, typed as ProjectEntity, so it can point at a component, an operation or a
	 * stub definition.
	 */
	public ProjectEntity getProjectEntity() {
		return (ProjectEntity) eDynamicGet(Vie1Package.PROJECT_LINK__PROJECT_ENTITY, Vie1Package.Literals.PROJECT_LINK__PROJECT_ENTITY, true, true);
	}

	public void setProjectEntity(ProjectEntity newValue) {
		eDynamicSet(Vie1Package.PROJECT_LINK__PROJECT_ENTITY, Vie1Package.Literals.PROJECT_LINK__PROJECT_ENTITY, newValue);
	}
}
