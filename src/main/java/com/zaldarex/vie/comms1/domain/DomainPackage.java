/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain;

import com.zaldarex.vie.comms1.domain.impl.DomainPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model. It contains accessors for the meta objects to represent each class,
 * each feature of each class and each enum.
 */
public interface DomainPackage extends EPackage {

	/**
	 * The package name, namespace URI and prefix identify this EPackage when models are registered
	 * and serialized.
	 */
	String eNAME = "domain";

	String eNS_URI = "http://www.zaldarex.com/1/comms/domain";

	String eNS_PREFIX = "domain";

	/**
	 * Reading this field runs DomainPackageImpl.init once, when the interface is initialized. The
	 * Literals below depend on it.
	 */
	DomainPackage eINSTANCE = DomainPackageImpl.init();

	/**
	 * Classifier IDs 0 to 5 number the six classes in declaration order: Domain, Environment,
	 * DomainList, EnvironmentContainer, CreateDomainCommand and CreateDomainResult.
	 */
	int DOMAIN = 0;
	/**
	 * Feature IDs restart at 0 in each class. For Domain, ID is 0 and NAME is 1.
	 */
	int DOMAIN__ID = 0;
	int DOMAIN__NAME = 1;
	/**
	 * Each FEATURE_COUNT equals the last feature ID plus one. Domain has IDs 0 and 1, so its count
	 * is 2.
	 */
	int DOMAIN_FEATURE_COUNT = 2;

	/**
	 * Environment has a single feature, NAME at 0, giving a count of 1.
	 */
	int ENVIRONMENT = 1;
	int ENVIRONMENT__NAME = 0;
	int ENVIRONMENT_FEATURE_COUNT = 1;

	/**
	 * In DomainList, the domains reference takes slot 0 and the creation-available flag takes slot
	 * 1, for a count of 2.
	 */
	int DOMAIN_LIST = 2;
	int DOMAIN_LIST__DOMAINS = 0;
	int DOMAIN_LIST__IS_DOMAIN_CREATION_AVAILABLE = 1;
	int DOMAIN_LIST_FEATURE_COUNT = 2;

	int ENVIRONMENT_CONTAINER = 3;
	int ENVIRONMENT_CONTAINER__ENVIRONMENTS = 0;
	int ENVIRONMENT_CONTAINER_FEATURE_COUNT = 1;

	int CREATE_DOMAIN_COMMAND = 4;
	int CREATE_DOMAIN_COMMAND__DOMAIN = 0;
	int CREATE_DOMAIN_COMMAND_FEATURE_COUNT = 1;

	int CREATE_DOMAIN_RESULT = 5;
	int CREATE_DOMAIN_RESULT__SUCCESS = 0;
	int CREATE_DOMAIN_RESULT__FAILURE_MESSAGE = 1;
	int CREATE_DOMAIN_RESULT_FEATURE_COUNT = 2;


	/**
	 * Each getter returns the meta-object that a Literals constant caches. Attributes are returned
	 * as EAttribute and references (domains, environments, domain) as EReference.
	 */
	EClass getDomain();

	EAttribute getDomain_Id();

	EAttribute getDomain_Name();

	EClass getEnvironment();

	EAttribute getEnvironment_Name();

	EClass getDomainList();

	EReference getDomainList_Domains();

	EAttribute getDomainList_IsDomainCreationAvailable();

	EClass getEnvironmentContainer();

	EReference getEnvironmentContainer_Environments();

	EClass getCreateDomainCommand();

	EReference getCreateDomainCommand_Domain();

	EClass getCreateDomainResult();

	EAttribute getCreateDomainResult_Success();

	EAttribute getCreateDomainResult_FailureMessage();

	/**
	 * Returns the factory that creates instances of this package's classes.
	 */
	DomainFactory getDomainFactory();

	/**
	 * Defines literals for the meta objects that represent each class, each feature of each class and each
	 * enum.
	 */
	interface Literals {

		/**
		 * These constants are filled from eINSTANCE when Literals is first used, so each holds the
		 * same object its getter returns on the initialized package.
		 */
		EClass DOMAIN = eINSTANCE.getDomain();
		EAttribute DOMAIN__ID = eINSTANCE.getDomain_Id();
		EAttribute DOMAIN__NAME = eINSTANCE.getDomain_Name();
		EClass ENVIRONMENT = eINSTANCE.getEnvironment();
		EAttribute ENVIRONMENT__NAME = eINSTANCE.getEnvironment_Name();
		EClass DOMAIN_LIST = eINSTANCE.getDomainList();
		EReference DOMAIN_LIST__DOMAINS = eINSTANCE.getDomainList_Domains();
		EAttribute DOMAIN_LIST__IS_DOMAIN_CREATION_AVAILABLE = eINSTANCE.getDomainList_IsDomainCreationAvailable();
		EClass ENVIRONMENT_CONTAINER = eINSTANCE.getEnvironmentContainer();
		EReference ENVIRONMENT_CONTAINER__ENVIRONMENTS = eINSTANCE.getEnvironmentContainer_Environments();
		EClass CREATE_DOMAIN_COMMAND = eINSTANCE.getCreateDomainCommand();
		EReference CREATE_DOMAIN_COMMAND__DOMAIN = eINSTANCE.getCreateDomainCommand_Domain();
		EClass CREATE_DOMAIN_RESULT = eINSTANCE.getCreateDomainResult();
		EAttribute CREATE_DOMAIN_RESULT__SUCCESS = eINSTANCE.getCreateDomainResult_Success();
		EAttribute CREATE_DOMAIN_RESULT__FAILURE_MESSAGE = eINSTANCE.getCreateDomainResult_FailureMessage();
	}

}
