/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain.impl;

import com.zaldarex.vie.comms1.domain.CreateDomainCommand;
import com.zaldarex.vie.comms1.domain.Domain;
import com.zaldarex.vie.comms1.domain.DomainPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>CreateDomainCommand</b></em>'.
 */
public class CreateDomainCommandImpl extends MinimalEObjectImpl.Container implements CreateDomainCommand {

	/**
	 * The constructor is protected, so code outside this package gets instances through the
	 * factory's createCreateDomainCommand.
	 */
	protected CreateDomainCommandImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DomainPackage.Literals.CREATE_DOMAIN_COMMAND;
	}

	/**
	 * Reporting no static features makes every feature dynamic. eDynamicGet and eDynamicSet
	 * subtract this count from the feature ID, so with zero the ID itself picks the stored
	 * setting.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public Domain getDomain() {
		// The true flags ask for proxy resolution and the core type. The Object that comes back is
		// cast to Domain.
		return (Domain) eDynamicGet(DomainPackage.CREATE_DOMAIN_COMMAND__DOMAIN, DomainPackage.Literals.CREATE_DOMAIN_COMMAND__DOMAIN, true, true);
	}

	public void setDomain(Domain newValue) {
		eDynamicSet(DomainPackage.CREATE_DOMAIN_COMMAND__DOMAIN, DomainPackage.Literals.CREATE_DOMAIN_COMMAND__DOMAIN, newValue);
	}
}
