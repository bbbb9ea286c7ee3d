/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.Component;
import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.Domain;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>ProjectMetadata</b></em>'.
 */
public class ProjectMetadataImpl extends MinimalEObjectImpl.Container implements ProjectMetadata {

	protected ProjectMetadataImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.PROJECT_METADATA;
	}

	@Override
	protected int eStaticFeatureCount() {
		// With no static features, the details, domain and components slots are all dynamic and
		// indexed by their package feature IDs.
		return 0;
	}

	public ProjectDetails getProjectDetails() {
		// Resolves a proxy before returning, so a referenced details object is loaded on access;
		// returns null while unset.
		return (ProjectDetails) eDynamicGet(DeploymentPackage.PROJECT_METADATA__PROJECT_DETAILS, DeploymentPackage.Literals.PROJECT_METADATA__PROJECT_DETAILS, true, true);
	}

	public void setProjectDetails(ProjectDetails newValue) {
		// Replaces the previous details and notifies attached adapters; passing null leaves the
		// slot empty.
		eDynamicSet(DeploymentPackage.PROJECT_METADATA__PROJECT_DETAILS, DeploymentPackage.Literals.PROJECT_METADATA__PROJECT_DETAILS, newValue);
	}

	public Domain getDomain() {
		return (Domain) eDynamicGet(DeploymentPackage.PROJECT_METADATA__DOMAIN, DeploymentPackage.Literals.PROJECT_METADATA__DOMAIN, true, true);
	}

	public void setDomain(Domain newValue) {
		// Behaves like setProjectDetails, for the domain reference.
		eDynamicSet(DeploymentPackage.PROJECT_METADATA__DOMAIN, DeploymentPackage.Literals.PROJECT_METADATA__DOMAIN, newValue);
	}

	@SuppressWarnings("unchecked")
	public EList<Component> getComponents() {
		// The components list is live and has no setter; it accepts any Component subtype, such as
		// service or database components.
		return (EList<Component>) eDynamicGet(DeploymentPackage.PROJECT_METADATA__COMPONENTS, DeploymentPackage.Literals.PROJECT_METADATA__COMPONENTS, true, true);
	}
}
