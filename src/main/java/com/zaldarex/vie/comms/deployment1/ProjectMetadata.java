/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>ProjectMetadata</b></em>'.
 */
public interface ProjectMetadata extends EObject {

	ProjectDetails getProjectDetails();

	void setProjectDetails(ProjectDetails value);

	Domain getDomain();

	void setDomain(Domain value);

	EList<Component> getComponents();
}
