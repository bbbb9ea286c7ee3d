/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain.impl;

import com.zaldarex.vie.comms1.domain.CreateDomainCommand;
import com.zaldarex.vie.comms1.domain.CreateDomainResult;
import com.zaldarex.vie.comms1.domain.Domain;
import com.zaldarex.vie.comms1.domain.DomainList;
import com.zaldarex.vie.comms1.domain.Environment;
import com.zaldarex.vie.comms1.domain.EnvironmentContainer;
import com.zaldarex.vie.comms1.domain.DomainFactory;
import com.zaldarex.vie.comms1.domain.DomainPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class DomainFactoryImpl extends EFactoryImpl implements DomainFactory {

	/**
	 * Prefers a factory already registered under the package's namespace URI, so callers share
	 * that instance. If the lookup throws, the exception is logged and, like a missing entry,
	 * leads to a fresh DomainFactoryImpl.
	 */
	public static DomainFactory init() {
		try {
			DomainFactory theFactory = (DomainFactory) EPackage.Registry.INSTANCE.getEFactory(DomainPackage.eNS_URI);
			if (theFactory != null) {
				return theFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DomainFactoryImpl();
	}

	public DomainFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Dispatches on the classifier ID of the requested class, so reflective creation yields
		// the same implementation classes as the typed methods below. A class with any other ID is
		// refused with an IllegalArgumentException.
		switch (eClass.getClassifierID()) {
			case DomainPackage.DOMAIN: return createDomain();
			case DomainPackage.ENVIRONMENT: return createEnvironment();
			case DomainPackage.DOMAIN_LIST: return createDomainList();
			case DomainPackage.ENVIRONMENT_CONTAINER: return createEnvironmentContainer();
			case DomainPackage.CREATE_DOMAIN_COMMAND: return createCreateDomainCommand();
			case DomainPackage.CREATE_DOMAIN_RESULT: return createCreateDomainResult();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each typed method constructs the matching implementation directly. Their constructors are
	 * protected, so this same-package factory is how other packages get instances.
	 */
	public Domain createDomain() {
		return new DomainImpl();
	}

	public Environment createEnvironment() {
		return new EnvironmentImpl();
	}

	public DomainList createDomainList() {
		return new DomainListImpl();
	}

	public EnvironmentContainer createEnvironmentContainer() {
		return new EnvironmentContainerImpl();
	}

	public CreateDomainCommand createCreateDomainCommand() {
		return new CreateDomainCommandImpl();
	}

	public CreateDomainResult createCreateDomainResult() {
		return new CreateDomainResultImpl();
	}

	public DomainPackage getDomainPackage() {
		// Casts the package this factory belongs to; a factory attached to a package of another
		// type fails here with a ClassCastException.
		return (DomainPackage) getEPackage();
	}

}
