/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain.impl;

import com.zaldarex.vie.comms1.domain.Domain;
import com.zaldarex.vie.comms1.domain.DomainList;
import com.zaldarex.vie.comms1.domain.DomainPackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>DomainList</b></em>'.
 */
public class DomainListImpl extends MinimalEObjectImpl.Container implements DomainList {

	/**
	 * Protected; outside this package, instances come from the factory's createDomainList.
	 */
	protected DomainListImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DomainPackage.Literals.DOMAIN_LIST;
	}

	@Override
	protected int eStaticFeatureCount() {
		// With zero static features, the domains list and the creation flag both live in dynamic
		// settings keyed by feature ID.
		return 0;
	}

	@SuppressWarnings("unchecked")
	public EList<Domain> getDomains() {
		// The cast is unchecked because eDynamicGet returns Object; the value is the many-valued
		// domains reference as an EList.
		return (EList<Domain>) eDynamicGet(DomainPackage.DOMAIN_LIST__DOMAINS, DomainPackage.Literals.DOMAIN_LIST__DOMAINS, true, true);
	}

	public boolean isIsDomainCreationAvailable() {
		// The flag is stored as a Boolean and unboxed by the cast; setIsDomainCreationAvailable
		// boxes its argument on the way in.
		return (Boolean) eDynamicGet(DomainPackage.DOMAIN_LIST__IS_DOMAIN_CREATION_AVAILABLE, DomainPackage.Literals.DOMAIN_LIST__IS_DOMAIN_CREATION_AVAILABLE, true, true);
	}

	public void setIsDomainCreationAvailable(boolean newValue) {
		eDynamicSet(DomainPackage.DOMAIN_LIST__IS_DOMAIN_CREATION_AVAILABLE, DomainPackage.Literals.DOMAIN_LIST__IS_DOMAIN_CREATION_AVAILABLE, newValue);
	}
}
