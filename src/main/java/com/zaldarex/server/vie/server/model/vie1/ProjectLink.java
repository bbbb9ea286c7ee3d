/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>ProjectLink</b></em>'.
 */
public interface ProjectLink extends EObject {

	Project getProject();

	void setProject(Project value);

	ProjectEntity getProjectEntity();

	void setProjectEntity(ProjectEntity value);
}
