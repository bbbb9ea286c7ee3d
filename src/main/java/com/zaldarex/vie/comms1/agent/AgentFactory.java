/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import com.zaldarex.vie.comms1.agent.impl.AgentFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model. It provides a create method for each non-abstract class of the model.
 */
public interface AgentFactory extends EFactory {

	/**
	 * The one shared factory, set when this interface is first initialised, from
	 * AgentFactoryImpl.init().
	 */
	AgentFactory eINSTANCE = AgentFactoryImpl.init();

	/**
	 * Each create method returns a new object of one model class. Its fields are then filled
	 * through that class's setters and lists.
	 */
	AgentStatus createAgentStatus();

	AgentStatusContainer createAgentStatusContainer();

	EngineInstanceStatus createEngineInstanceStatus();

	EngineStatusContainer createEngineStatusContainer();

	Instance createInstance();

	DeployedProject createDeployedProject();

	RegistrationDomain createRegistrationDomain();

	RegistrationEnvironment createRegistrationEnvironment();

	SystemStats createSystemStats();

	Task createTask();

	Metric createMetric();

	Property createProperty();

	BehaviourParameter createBehaviourParameter();

	AgentError createAgentError();

	InstanceError createInstanceError();

	Instruction createInstruction();

	/**
	 * From here on, each method makes one kind of command. Command itself has no create method.
	 */
	CreateNewInstance createCreateNewInstance();

	CloseWorkspace createCloseWorkspace();

	CloseProject createCloseProject();

	DeployProject createDeployProject();

	RunProject createRunProject();

	StartTask createStartTask();

	StopTask createStopTask();

	SetProperties createSetProperties();

	ResetMetrics createResetMetrics();


	/**
	 * Gives the package of meta objects that describes the classes these methods create.
	 */
	AgentPackage getAgentPackage();

}
