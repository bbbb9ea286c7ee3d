/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain.impl;

import com.zaldarex.vie.comms1.domain.Domain;
import com.zaldarex.vie.comms1.domain.DomainPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Domain</b></em>'.
 */
public class DomainImpl extends MinimalEObjectImpl.Container implements Domain {

	/**
	 * Protected; outside this package, instances come from the factory's createDomain.
	 */
	protected DomainImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DomainPackage.Literals.DOMAIN;
	}

	@Override
	protected int eStaticFeatureCount() {
		// Zero static features send id and name to dynamic settings indexed by their feature IDs.
		return 0;
	}

	public String getId() {
		// Each accessor passes a feature ID and the matching feature object from DomainPackage;
		// both must name the same attribute.
		return (String) eDynamicGet(DomainPackage.DOMAIN__ID, DomainPackage.Literals.DOMAIN__ID, true, true);
	}

	public void setId(String newValue) {
		eDynamicSet(DomainPackage.DOMAIN__ID, DomainPackage.Literals.DOMAIN__ID, newValue);
	}

	public String getName() {
		return (String) eDynamicGet(DomainPackage.DOMAIN__NAME, DomainPackage.Literals.DOMAIN__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DomainPackage.DOMAIN__NAME, DomainPackage.Literals.DOMAIN__NAME, newValue);
	}
}
