/*
 * Model object, as an EMF EObject, exposing live lists of components, projects and scenarios.
 */
package com.zaldarex.server.vie.server.model.vie1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Dashboard extends EObject {

	EList<Component> getComponents();

	EList<Project> getProjects();

	EList<Scenario> getScenarios();

}
