/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain.impl;

import com.zaldarex.vie.comms1.domain.DomainPackage;
import com.zaldarex.vie.comms1.domain.Environment;
import com.zaldarex.vie.comms1.domain.EnvironmentContainer;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>EnvironmentContainer</b></em>'.
 */
public class EnvironmentContainerImpl extends MinimalEObjectImpl.Container implements EnvironmentContainer {

	/**
	 * Protected; outside this package, instances come from the factory's
	 * createEnvironmentContainer.
	 */
	protected EnvironmentContainerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DomainPackage.Literals.ENVIRONMENT_CONTAINER;
	}

	@Override
	protected int eStaticFeatureCount() {
		// There are no static features, so the environments feature's ID indexes its dynamic
		// setting directly.
		return 0;
	}

	@SuppressWarnings("unchecked")
	public EList<Environment> getEnvironments() {
		// The cast is unchecked because eDynamicGet returns Object. The list holds the Environment
		// objects of the many-valued environments reference.
		return (EList<Environment>) eDynamicGet(DomainPackage.ENVIRONMENT_CONTAINER__ENVIRONMENTS, DomainPackage.Literals.ENVIRONMENT_CONTAINER__ENVIRONMENTS, true, true);
	}
}
