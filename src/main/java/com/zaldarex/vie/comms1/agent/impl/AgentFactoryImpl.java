/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentError;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.AgentStatusContainer;
import com.zaldarex.vie.comms1.agent.BehaviourParameter;
import com.zaldarex.vie.comms1.agent.CloseProject;
import com.zaldarex.vie.comms1.agent.CloseWorkspace;
import com.zaldarex.vie.comms1.agent.CreateNewInstance;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.EngineStatusContainer;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.InstanceError;
import com.zaldarex.vie.comms1.agent.Instruction;
import com.zaldarex.vie.comms1.agent.Metric;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.PropertyType;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.RegistrationEnvironment;
import com.zaldarex.vie.comms1.agent.ResetMetrics;
import com.zaldarex.vie.comms1.agent.RunProject;
import com.zaldarex.vie.comms1.agent.SetProperties;
import com.zaldarex.vie.comms1.agent.StartTask;
import com.zaldarex.vie.comms1.agent.State;
import com.zaldarex.vie.comms1.agent.StopTask;
import com.zaldarex.vie.comms1.agent.SystemStats;
import com.zaldarex.vie.comms1.agent.Task;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class AgentFactoryImpl extends EFactoryImpl implements AgentFactory {

	/**
	 * Returns the factory already registered for the package namespace URI when there is one, so
	 * callers share the instance the registry holds; otherwise, including when the lookup throws,
	 * it falls back to a new unregistered AgentFactoryImpl.
	 */
	public static AgentFactory init() {
		try {
			// The cast throws ClassCastException if a different factory type is registered under
			// this URI; the catch below absorbs that along with any other exception.
			AgentFactory theFactory = (AgentFactory) EPackage.Registry.INSTANCE.getEFactory(AgentPackage.eNS_URI);
			if (theFactory != null) {
				return theFactory;
			}
		}
		catch (Exception exception) {
			// Logged and then passed over, so a lookup failure ends in a fresh factory rather than
			// stopping package setup.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new AgentFactoryImpl();
	}

	public AgentFactoryImpl() {
		super();
	}

	/**
	 * Dispatches on the classifier ID that AgentPackage defines for each class, and each case
	 * builds the matching Impl through its create method; Command has no case here, so an EClass
	 * for it reaches the default and throws.
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case AgentPackage.AGENT_STATUS: return createAgentStatus();
			case AgentPackage.AGENT_STATUS_CONTAINER: return createAgentStatusContainer();
			case AgentPackage.ENGINE_INSTANCE_STATUS: return createEngineInstanceStatus();
			case AgentPackage.ENGINE_STATUS_CONTAINER: return createEngineStatusContainer();
			case AgentPackage.INSTANCE: return createInstance();
			case AgentPackage.DEPLOYED_PROJECT: return createDeployedProject();
			case AgentPackage.REGISTRATION_DOMAIN: return createRegistrationDomain();
			case AgentPackage.REGISTRATION_ENVIRONMENT: return createRegistrationEnvironment();
			case AgentPackage.SYSTEM_STATS: return createSystemStats();
			case AgentPackage.TASK: return createTask();
			case AgentPackage.METRIC: return createMetric();
			case AgentPackage.PROPERTY: return createProperty();
			case AgentPackage.BEHAVIOUR_PARAMETER: return createBehaviourParameter();
			case AgentPackage.AGENT_ERROR: return createAgentError();
			case AgentPackage.INSTANCE_ERROR: return createInstanceError();
			case AgentPackage.INSTRUCTION: return createInstruction();
			case AgentPackage.CREATE_NEW_INSTANCE: return createCreateNewInstance();
			case AgentPackage.CLOSE_WORKSPACE: return createCloseWorkspace();
			case AgentPackage.CLOSE_PROJECT: return createCloseProject();
			case AgentPackage.DEPLOY_PROJECT: return createDeployProject();
			case AgentPackage.RUN_PROJECT: return createRunProject();
			case AgentPackage.START_TASK: return createStartTask();
			case AgentPackage.STOP_TASK: return createStopTask();
			case AgentPackage.SET_PROPERTIES: return createSetProperties();
			case AgentPackage.RESET_METRICS: return createResetMetrics();
			// The message carries eClass.getName(), for example: The class 'Command' is not a
			// valid classifier.
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Parses the two enum data types from their literal form and throws for any other data type;
	 * for PROPERTY_TYPE the string INTEGER gives PropertyType.INTEGER, while integer in lower case
	 * gets null from get and so throws, since matching is exact and case-sensitive.
	 */
	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case AgentPackage.PROPERTY_TYPE: {
				// PropertyType.get(String) compares against literals, not names; for each of the
				// three literals the two spellings are the same.
				PropertyType result = PropertyType.get(initialValue);
				if (result == null) {
					throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
				}
				return result;
			}
			// Same pattern for State: an unlisted literal such as UNKNOWN throws instead of
			// returning null.
			case AgentPackage.STATE: {
				State result = State.get(initialValue);
				if (result == null) {
					throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
				}
				return result;
			}
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Inverse of createFromString for the two enums; they share one branch because each enum's
	 * toString returns its literal, and a null value maps to null instead of throwing.
	 */
	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case AgentPackage.PROPERTY_TYPE:
			case AgentPackage.STATE:
				return instanceValue == null ? null : instanceValue.toString();
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each create method builds a new object on every call; create(EClass) routes to these by
	 * classifier ID, so adding a model class needs both a method here and a case there.
	 */
	public AgentStatus createAgentStatus() {
		return new AgentStatusImpl();
	}

	public AgentStatusContainer createAgentStatusContainer() {
		return new AgentStatusContainerImpl();
	}

	public EngineInstanceStatus createEngineInstanceStatus() {
		return new EngineInstanceStatusImpl();
	}

	public EngineStatusContainer createEngineStatusContainer() {
		return new EngineStatusContainerImpl();
	}

	public Instance createInstance() {
		return new InstanceImpl();
	}

	public DeployedProject createDeployedProject() {
		return new DeployedProjectImpl();
	}

	public RegistrationDomain createRegistrationDomain() {
		return new RegistrationDomainImpl();
	}

	public RegistrationEnvironment createRegistrationEnvironment() {
		return new RegistrationEnvironmentImpl();
	}

	public SystemStats createSystemStats() {
		return new SystemStatsImpl();
	}

	public Task createTask() {
		return new TaskImpl();
	}

	public Metric createMetric() {
		return new MetricImpl();
	}

	public Property createProperty() {
		return new PropertyImpl();
	}

	public BehaviourParameter createBehaviourParameter() {
		return new BehaviourParameterImpl();
	}

	/**
	 * AgentErrorImpl's constructor is protected, so outside this package this method is how an
	 * AgentError is made.
	 */
	public AgentError createAgentError() {
		return new AgentErrorImpl();
	}

	public InstanceError createInstanceError() {
		return new InstanceErrorImpl();
	}

	public Instruction createInstruction() {
		return new InstructionImpl();
	}

	public CreateNewInstance createCreateNewInstance() {
		return new CreateNewInstanceImpl();
	}

	public CloseWorkspace createCloseWorkspace() {
		return new CloseWorkspaceImpl();
	}

	public CloseProject createCloseProject() {
		return new CloseProjectImpl();
	}

	public DeployProject createDeployProject() {
		return new DeployProjectImpl();
	}

	public RunProject createRunProject() {
		return new RunProjectImpl();
	}

	public StartTask createStartTask() {
		return new StartTaskImpl();
	}

	public StopTask createStopTask() {
		return new StopTaskImpl();
	}

	public SetProperties createSetProperties() {
		return new SetPropertiesImpl();
	}

	public ResetMetrics createResetMetrics() {
		return new ResetMetricsImpl();
	}

	/**
	 * Returns the package this factory belongs to, cast to AgentPackage; the AgentPackageImpl
	 * constructor hands AgentFactory.eINSTANCE to its superclass, which is what pairs the two.
	 */
	public AgentPackage getAgentPackage() {
		return (AgentPackage) getEPackage();
	}

}
