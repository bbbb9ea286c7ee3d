/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain.impl;

import com.zaldarex.vie.comms1.domain.CreateDomainResult;
import com.zaldarex.vie.comms1.domain.DomainPackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>CreateDomainResult</b></em>'.
 */
public class CreateDomainResultImpl extends MinimalEObjectImpl.Container implements CreateDomainResult {

	/**
	 * Protected like the other model classes, so outside this package a result is made through the
	 * factory's createCreateDomainResult.
	 */
	protected CreateDomainResultImpl() {
		super();
	}

	/**
	 * Binds the object to the CreateDomainResult class of the package loaded from domain.ecore.
	 * The dynamic accessors below read and write that class's features.
	 */
	@Override
	protected EClass eStaticClass() {
		return DomainPackage.Literals.CREATE_DOMAIN_RESULT;
	}

	@Override
	protected int eStaticFeatureCount() {
		// With zero static features, each feature ID maps straight to a dynamic setting slot.
		return 0;
	}

	public boolean isSuccess() {
		// The value is stored as a Boolean and unboxed by this cast; setSuccess boxes its argument
		// on the way in.
		return (Boolean) eDynamicGet(DomainPackage.CREATE_DOMAIN_RESULT__SUCCESS, DomainPackage.Literals.CREATE_DOMAIN_RESULT__SUCCESS, true, true);
	}

	public void setSuccess(boolean newValue) {
		eDynamicSet(DomainPackage.CREATE_DOMAIN_RESULT__SUCCESS, DomainPackage.Literals.CREATE_DOMAIN_RESULT__SUCCESS, newValue);
	}

	/**
	 * The success flag and this message are separate features, and nothing in this class keeps
	 * them in step.
	 */
	public String getFailureMessage() {
		return (String) eDynamicGet(DomainPackage.CREATE_DOMAIN_RESULT__FAILURE_MESSAGE, DomainPackage.Literals.CREATE_DOMAIN_RESULT__FAILURE_MESSAGE, true, true);
	}

	public void setFailureMessage(String newValue) {
		eDynamicSet(DomainPackage.CREATE_DOMAIN_RESULT__FAILURE_MESSAGE, DomainPackage.Literals.CREATE_DOMAIN_RESULT__FAILURE_MESSAGE, newValue);
	}
}
