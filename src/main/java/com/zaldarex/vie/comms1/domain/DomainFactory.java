/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain;

import com.zaldarex.vie.comms1.domain.impl.DomainFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model. It provides a create method for each non-abstract class of the model.
 */
public interface DomainFactory extends EFactory {

	DomainFactory eINSTANCE = DomainFactoryImpl.init();

	Domain createDomain();

	Environment createEnvironment();

	DomainList createDomainList();

	EnvironmentContainer createEnvironmentContainer();

	CreateDomainCommand createCreateDomainCommand();

	CreateDomainResult createCreateDomainResult();


	DomainPackage getDomainPackage();

}
