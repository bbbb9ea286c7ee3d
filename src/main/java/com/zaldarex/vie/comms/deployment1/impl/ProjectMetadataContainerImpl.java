/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms.deployment1.ProjectMetadataContainer;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>ProjectMetadataContainer</b></em>'.
 */
public class ProjectMetadataContainerImpl extends MinimalEObjectImpl.Container implements ProjectMetadataContainer {

	/**
	 * Starts with the list slot empty; the list itself appears when getProjectMetadatas is first
	 * called.
	 */
	protected ProjectMetadataContainerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.PROJECT_METADATA_CONTAINER;
	}

	@Override
	protected int eStaticFeatureCount() {
		// Zero static features, so the project metadata list lives in the dynamic settings array
		// at the slot given by its package feature ID.
		return 0;
	}

	@SuppressWarnings("unchecked")
	public EList<ProjectMetadata> getProjectMetadatas() {
		// No setter exists; the returned list is the live one, so callers add or remove
		// ProjectMetadata objects on it directly.
		return (EList<ProjectMetadata>) eDynamicGet(DeploymentPackage.PROJECT_METADATA_CONTAINER__PROJECT_METADATAS, DeploymentPackage.Literals.PROJECT_METADATA_CONTAINER__PROJECT_METADATAS, true, true);
	}
}
