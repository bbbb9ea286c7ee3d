/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.ProjectEntity;
import com.zaldarex.server.vie.server.model.vie1.ProjectLink;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>ProjectEntity</b></em>'.
 */
public abstract class ProjectEntityImpl extends MinimalEObjectImpl.Container implements ProjectEntity {

	/**
	 * The class is abstract, so this constructor runs only as part of building a concrete
	 * subclass.
	 */
	protected ProjectEntityImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.PROJECT_ENTITY;
	}

	/**
	 * No static features: projectLinks is kept in the dynamic settings like all other features in
	 * this model.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Here both the ID and the feature object belong to PROJECT_ENTITY; ComponentImpl and
	 * OperationImpl, which do not extend this class, pass their own IDs with the same feature
	 * object.
	 */
	@SuppressWarnings("unchecked")
	public EList<ProjectLink> getProjectLinks() {
		return (EList<ProjectLink>) eDynamicGet(Vie1Package.PROJECT_ENTITY__PROJECT_LINKS, Vie1Package.Literals.PROJECT_ENTITY__PROJECT_LINKS, true, true);
	}
}
