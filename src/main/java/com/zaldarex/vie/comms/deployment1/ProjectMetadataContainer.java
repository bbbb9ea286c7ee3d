/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>ProjectMetadataContainer</b></em>'.
 */
public interface ProjectMetadataContainer extends EObject {

	EList<ProjectMetadata> getProjectMetadatas();
}
