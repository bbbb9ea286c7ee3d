/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>EnvironmentContainer</b></em>'.
 */
public interface EnvironmentContainer extends EObject {

	EList<Environment> getEnvironments();
}
