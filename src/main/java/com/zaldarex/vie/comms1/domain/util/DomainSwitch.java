/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain.util;

import com.zaldarex.vie.comms1.domain.CreateDomainCommand;
import com.zaldarex.vie.comms1.domain.CreateDomainResult;
import com.zaldarex.vie.comms1.domain.Domain;
import com.zaldarex.vie.comms1.domain.DomainList;
import com.zaldarex.vie.comms1.domain.Environment;
import com.zaldarex.vie.comms1.domain.EnvironmentContainer;
import com.zaldarex.vie.comms1.domain.DomainPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy. It supports the call {@link #doSwitch(EObject)
 * doSwitch(object)} to invoke the <code>caseXXX</code> method for each class of the model, starting with the
 * actual class of the object and proceeding up the inheritance hierarchy until a non-null result is returned,
 * which is the result of the switch.
 */
public class DomainSwitch<T> extends Switch<T> {

	/**
	 * Static and shared by every switch instance. It is filled from DomainPackage.eINSTANCE by the
	 * first constructor call that finds it null.
	 */
	protected static DomainPackage modelPackage;

	public DomainSwitch() {
		if (modelPackage == null) {
			modelPackage = DomainPackage.eINSTANCE;
		}
	}

	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		// This is an identity check, so only objects whose class belongs to this exact package
		// instance are dispatched to the case methods here.
		return ePackage == modelPackage;
	}

	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		// Each branch tries just its own case method and falls back to defaultCase when that
		// returns null. For example, a subclass that overrides only caseDomain to return "d" gets
		// "d" for a Domain and null for an Environment.
		switch (classifierID) {
			case DomainPackage.DOMAIN: {
				Domain domain = (Domain) theEObject;
				T result = caseDomain(domain);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DomainPackage.ENVIRONMENT: {
				Environment environment = (Environment) theEObject;
				T result = caseEnvironment(environment);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DomainPackage.DOMAIN_LIST: {
				DomainList domainList = (DomainList) theEObject;
				T result = caseDomainList(domainList);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DomainPackage.ENVIRONMENT_CONTAINER: {
				EnvironmentContainer environmentContainer = (EnvironmentContainer) theEObject;
				T result = caseEnvironmentContainer(environmentContainer);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DomainPackage.CREATE_DOMAIN_COMMAND: {
				CreateDomainCommand createDomainCommand = (CreateDomainCommand) theEObject;
				T result = caseCreateDomainCommand(createDomainCommand);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DomainPackage.CREATE_DOMAIN_RESULT: {
				CreateDomainResult createDomainResult = (CreateDomainResult) theEObject;
				T result = caseCreateDomainResult(createDomainResult);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// An unknown classifier ID goes straight to defaultCase.
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returning null means not handled, which sends dispatch on to defaultCase; subclasses
	 * override the cases they need.
	 */
	public T caseDomain(Domain object) {
		return null;
	}

	public T caseEnvironment(Environment object) {
		return null;
	}

	public T caseDomainList(DomainList object) {
		return null;
	}

	public T caseEnvironmentContainer(EnvironmentContainer object) {
		return null;
	}

	public T caseCreateDomainCommand(CreateDomainCommand object) {
		return null;
	}

	public T caseCreateDomainResult(CreateDomainResult object) {
		return null;
	}

	@Override
	public T defaultCase(EObject object) {
		// The default also returns null, so an unhandled object yields null from doSwitch unless a
		// subclass overrides this.
		return null;
	}

}
