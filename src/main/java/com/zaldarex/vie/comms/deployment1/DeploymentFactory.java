/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import com.zaldarex.vie.comms.deployment1.impl.DeploymentFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model. It provides a create method for each non-abstract class of the model.
 */
public interface DeploymentFactory extends EFactory {

	DeploymentFactory eINSTANCE = DeploymentFactoryImpl.init();

	ProjectMetadata createProjectMetadata();

	ProjectMetadataContainer createProjectMetadataContainer();

	ProjectDetails createProjectDetails();

	Domain createDomain();

	Environment createEnvironment();

	ServiceComponent createServiceComponent();

	DatabaseComponent createDatabaseComponent();

	Operation createOperation();

	Stub createStub();

	Tag createTag();

	Property createProperty();

	EnvironmentTask createEnvironmentTask();

	Behaviour createBehaviour();

	BehaviourParameter createBehaviourParameter();

	Event createEvent();

	PassThrough createPassThrough();

	PassThroughBehaviourProperties createPassThroughBehaviourProperties();


	DeploymentPackage getDeploymentPackage();

}
