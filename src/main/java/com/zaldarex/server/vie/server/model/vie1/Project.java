/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Project</b></em>'.
 */
public interface Project extends EObject {

	Dashboard getDashboard();

	void setDashboard(Dashboard value);

	EList<StubDefinition> getStubDefinitions();

	String getUniqueProjectIdentifier();

	void setUniqueProjectIdentifier(String value);

	String getVersion();

	void setVersion(String value);

	EList<ProjectLink> getProjectLinks();
}
