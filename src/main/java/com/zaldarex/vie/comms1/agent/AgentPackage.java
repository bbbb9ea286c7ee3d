/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import com.zaldarex.vie.comms1.agent.impl.AgentPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model. It contains accessors for the meta objects to represent each class,
 * each feature of each class and each enum.
 */
public interface AgentPackage extends EPackage {

	/**
	 * eNAME, eNS_URI and eNS_PREFIX identify the model to EMF. The URI is the key for this package
	 * in the package registry and the namespace written into serialised documents. The prefix is
	 * the XML prefix used with that namespace. If the URI changes, documents carrying the old URI
	 * no longer resolve to this package.
	 */
	String eNAME = "agent";

	String eNS_URI = "http://www.zaldarex.com/1/comms/agent";

	String eNS_PREFIX = "agent";

	/**
	 * The package singleton, built by AgentPackageImpl.init() when this interface is first
	 * initialised. Reading the int constants below does not start that build, because they are
	 * compile-time constants that the compiler copies into the code using them. eINSTANCE and the
	 * Literals fields are not such constants.
	 */
	AgentPackage eINSTANCE = AgentPackageImpl.init();

	/**
	 * Each model class gets a classifier id from 0 to 25 in model order, and the two enums take 26
	 * and 27. Under each class id come its feature ids, counted from 0 within that class, and then
	 * a FEATURE_COUNT equal to the highest feature id plus one. Because these values are inlined
	 * at compile time, a change to any of them reaches only code that is recompiled.
	 */
	int AGENT_STATUS = 0;
	/**
	 * AgentStatus features 0 to 13 follow the same order as the getters in AgentStatus and the
	 * entries in Literals.
	 */
	int AGENT_STATUS__ID = 0;
	int AGENT_STATUS__HOST = 1;
	int AGENT_STATUS__HTTP_PORT = 2;
	int AGENT_STATUS__IDENTIFIER_NAME = 3;
	int AGENT_STATUS__VERSION = 4;
	int AGENT_STATUS__CONFIGURATION_LOCATION = 5;
	/**
	 * This feature is a reference rather than an attribute because AgentStatus exposes it as an
	 * EMap, and EMF models map entries as objects.
	 */
	int AGENT_STATUS__CONFIGURATION_METADATA = 6;
	/**
	 * AGENT_TAGS, CAPABILITIES and INSTANCE_NAMES are string attributes. DOMAINS and INSTANCES are
	 * references to model objects.
	 */
	int AGENT_STATUS__AGENT_TAGS = 7;
	int AGENT_STATUS__CAPABILITIES = 8;
	int AGENT_STATUS__AGENT_STATE = 9;
	int AGENT_STATUS__DOMAINS = 10;
	int AGENT_STATUS__INSTANCES = 11;
	int AGENT_STATUS__INSTANCE_NAMES = 12;
	int AGENT_STATUS__SYSTEM_STATS = 13;
	/**
	 * The last AgentStatus feature id is 13 (SYSTEM_STATS), so the count is 14. Appending a
	 * feature means giving it id 14 and raising this count to 15.
	 */
	int AGENT_STATUS_FEATURE_COUNT = 14;

	/**
	 * Each of the two container classes has a single reference feature at id 0, so its count is 1.
	 */
	int AGENT_STATUS_CONTAINER = 1;
	int AGENT_STATUS_CONTAINER__AGENT_STATUSES = 0;
	int AGENT_STATUS_CONTAINER_FEATURE_COUNT = 1;

	/**
	 * ENGINE_INSTANCE_STATUS and INSTANCE both put NAME at 0 and UUID at 1, but their classifier
	 * ids differ (2 and 4). A feature id only has meaning together with its class, so equal
	 * numbers in different classes are unrelated.
	 */
	int ENGINE_INSTANCE_STATUS = 2;
	int ENGINE_INSTANCE_STATUS__NAME = 0;
	int ENGINE_INSTANCE_STATUS__UUID = 1;
	int ENGINE_INSTANCE_STATUS__CONFIGURATION_METADATA = 2;
	int ENGINE_INSTANCE_STATUS__TASKS = 3;
	int ENGINE_INSTANCE_STATUS_FEATURE_COUNT = 4;

	int ENGINE_STATUS_CONTAINER = 3;
	int ENGINE_STATUS_CONTAINER__ENGINE_STATUSES = 0;
	int ENGINE_STATUS_CONTAINER_FEATURE_COUNT = 1;

	int INSTANCE = 4;
	int INSTANCE__NAME = 0;
	int INSTANCE__UUID = 1;
	int INSTANCE__DEPLOYED_PROJECT = 2;
	int INSTANCE_FEATURE_COUNT = 3;

	/**
	 * All nine DEPLOYED_PROJECT features, ids 0 to 8, are attributes, as the getters below show.
	 */
	int DEPLOYED_PROJECT = 5;
	int DEPLOYED_PROJECT__NAME = 0;
	int DEPLOYED_PROJECT__UUID = 1;
	int DEPLOYED_PROJECT__DEPLOY_STRING = 2;
	int DEPLOYED_PROJECT__DOMAIN = 3;
	int DEPLOYED_PROJECT__ENVIRONMENT = 4;
	int DEPLOYED_PROJECT__VERSION = 5;
	int DEPLOYED_PROJECT__STATUS = 6;
	int DEPLOYED_PROJECT__DEDICATED_DEPLOYMENT = 7;
	int DEPLOYED_PROJECT__DEPLOYMENT_JVM_OPTIONS = 8;
	int DEPLOYED_PROJECT_FEATURE_COUNT = 9;

	/**
	 * A registration domain holds its environments through the ENVIRONMENTS reference, while
	 * REGISTRATION_ENVIRONMENT has only a name.
	 */
	int REGISTRATION_DOMAIN = 6;
	int REGISTRATION_DOMAIN__NAME = 0;
	int REGISTRATION_DOMAIN__ENVIRONMENTS = 1;
	int REGISTRATION_DOMAIN_FEATURE_COUNT = 2;

	int REGISTRATION_ENVIRONMENT = 7;
	int REGISTRATION_ENVIRONMENT__NAME = 0;
	int REGISTRATION_ENVIRONMENT_FEATURE_COUNT = 1;

	/**
	 * All six SystemStats features are attributes. AgentStatus reaches this class through its
	 * SYSTEM_STATS reference.
	 */
	int SYSTEM_STATS = 8;
	int SYSTEM_STATS__ARCHITECTURE = 0;
	int SYSTEM_STATS__OS_NAME = 1;
	int SYSTEM_STATS__OS_VERSION = 2;
	int SYSTEM_STATS__FREE_MEMORY = 3;
	int SYSTEM_STATS__LOAD_AVERAGE = 4;
	int SYSTEM_STATS__PROCESSORS = 5;
	int SYSTEM_STATS_FEATURE_COUNT = 6;

	/**
	 * Task has six attributes at ids 0 to 5, then three references at 6 to 8 for metrics,
	 * properties and behaviour parameters.
	 */
	int TASK = 9;
	int TASK__UUID = 0;
	int TASK__TASK_INSTANCE_ID = 1;
	int TASK__ID = 2;
	int TASK__NAME = 3;
	int TASK__GROUP = 4;
	int TASK__SECURITY_TOKEN = 5;
	int TASK__METRICS = 6;
	int TASK__PROPERTIES = 7;
	int TASK__BEHAVIOUR_PARAMETERS = 8;
	int TASK_FEATURE_COUNT = 9;

	/**
	 * METRIC and PROPERTY both start with NAME at 0 and VALUE at 1, and PROPERTY adds TYPE at 2.
	 */
	int METRIC = 10;
	int METRIC__NAME = 0;
	int METRIC__VALUE = 1;
	int METRIC_FEATURE_COUNT = 2;

	int PROPERTY = 11;
	int PROPERTY__NAME = 0;
	int PROPERTY__VALUE = 1;
	int PROPERTY__TYPE = 2;
	int PROPERTY_FEATURE_COUNT = 3;

	int BEHAVIOUR_PARAMETER = 12;
	int BEHAVIOUR_PARAMETER__BEHAVIOUR_NAME = 0;
	int BEHAVIOUR_PARAMETER__PARAMETER_NAME = 1;
	int BEHAVIOUR_PARAMETER__PARAMETER_VALUE = 2;
	int BEHAVIOUR_PARAMETER_FEATURE_COUNT = 3;

	/**
	 * AGENT_ERROR and INSTANCE_ERROR both put ERROR_MESSAGE at 1. They differ at id 0: an instance
	 * UUID for the agent error, a task instance id for the instance error.
	 */
	int AGENT_ERROR = 13;
	int AGENT_ERROR__INSTANCE_UUID = 0;
	int AGENT_ERROR__ERROR_MESSAGE = 1;
	int AGENT_ERROR_FEATURE_COUNT = 2;

	int INSTANCE_ERROR = 14;
	int INSTANCE_ERROR__TASK_INSTANCE_ID = 0;
	int INSTANCE_ERROR__ERROR_MESSAGE = 1;
	int INSTANCE_ERROR_FEATURE_COUNT = 2;

	/**
	 * An Instruction carries its commands through its single reference at id 0.
	 */
	int INSTRUCTION = 15;
	int INSTRUCTION__COMMANDS = 0;
	int INSTRUCTION_FEATURE_COUNT = 1;

	/**
	 * COMMAND defines INSTANCE_NAME at 0 and INSTANCE_UUID at 1. Each of the nine classes from id
	 * 17 to 25 repeats those two ids and numbers its own features from 2, because EMF numbers a
	 * subclass's inherited features before its own. The getters and Literals below list only the
	 * features each class adds.
	 */
	int COMMAND = 16;
	int COMMAND__INSTANCE_NAME = 0;
	int COMMAND__INSTANCE_UUID = 1;
	int COMMAND_FEATURE_COUNT = 2;

	/**
	 * CREATE_NEW_INSTANCE adds no features, so its count is just the 2 it shares with COMMAND.
	 */
	int CREATE_NEW_INSTANCE = 17;
	int CREATE_NEW_INSTANCE__INSTANCE_NAME = 0;
	int CREATE_NEW_INSTANCE__INSTANCE_UUID = 1;
	int CREATE_NEW_INSTANCE_FEATURE_COUNT = 2;

	/**
	 * CLOSE_WORKSPACE and CLOSE_PROJECT have the same layout, each adding only DEPLOY_STRING at id
	 * 2. They still have separate classifier ids, 18 and 19.
	 */
	int CLOSE_WORKSPACE = 18;
	int CLOSE_WORKSPACE__INSTANCE_NAME = 0;
	int CLOSE_WORKSPACE__INSTANCE_UUID = 1;
	int CLOSE_WORKSPACE__DEPLOY_STRING = 2;
	int CLOSE_WORKSPACE_FEATURE_COUNT = 3;

	int CLOSE_PROJECT = 19;
	int CLOSE_PROJECT__INSTANCE_NAME = 0;
	int CLOSE_PROJECT__INSTANCE_UUID = 1;
	int CLOSE_PROJECT__DEPLOY_STRING = 2;
	int CLOSE_PROJECT_FEATURE_COUNT = 3;

	/**
	 * DEPLOY_PROJECT adds 13 features, ids 2 to 14. All are attributes except ENV_PROPERTIES,
	 * which is a reference. Adding the two shared ids gives the count of 15.
	 */
	int DEPLOY_PROJECT = 20;
	int DEPLOY_PROJECT__INSTANCE_NAME = 0;
	int DEPLOY_PROJECT__INSTANCE_UUID = 1;
	int DEPLOY_PROJECT__DEPLOY_STRING = 2;
	int DEPLOY_PROJECT__DOMAIN = 3;
	int DEPLOY_PROJECT__ENVIRONMENT = 4;
	int DEPLOY_PROJECT__SOURCE_ENVIRONMENT = 5;
	int DEPLOY_PROJECT__PROJECT_URL = 6;
	int DEPLOY_PROJECT__DEDICATED_DEPLOYMENT = 7;
	int DEPLOY_PROJECT__OVERRIDE_DB_VALUES = 8;
	int DEPLOY_PROJECT__DB_DRIVER = 9;
	int DEPLOY_PROJECT__DB_URL = 10;
	int DEPLOY_PROJECT__DB_USER = 11;
	int DEPLOY_PROJECT__DB_PASS = 12;
	int DEPLOY_PROJECT__DEPLOYMENT_JVM_OPTIONS = 13;
	int DEPLOY_PROJECT__ENV_PROPERTIES = 14;
	int DEPLOY_PROJECT_FEATURE_COUNT = 15;

	/**
	 * RUN_PROJECT adds three attributes at ids 2 to 4, so its count is 5.
	 */
	int RUN_PROJECT = 21;
	int RUN_PROJECT__INSTANCE_NAME = 0;
	int RUN_PROJECT__INSTANCE_UUID = 1;
	int RUN_PROJECT__DEPLOY_STRING = 2;
	int RUN_PROJECT__PROJECT_URL = 3;
	int RUN_PROJECT__SECURITY_TOKEN = 4;
	int RUN_PROJECT_FEATURE_COUNT = 5;

	/**
	 * START_TASK adds six attributes at ids 2 to 7, then three references at 8 to 10. Its own UUID
	 * at 2 is a separate feature from the shared INSTANCE_UUID at 1.
	 */
	int START_TASK = 22;
	int START_TASK__INSTANCE_NAME = 0;
	int START_TASK__INSTANCE_UUID = 1;
	int START_TASK__UUID = 2;
	int START_TASK__TASK_INSTANCE_ID = 3;
	int START_TASK__ENGINE_NAME = 4;
	int START_TASK__ENVIRONMENT_NAME = 5;
	int START_TASK__GROUP = 6;
	int START_TASK__SECURITY_TOKEN = 7;
	int START_TASK__PROPERTIES = 8;
	int START_TASK__BEHAVIOUR_PARAMETERS = 9;
	int START_TASK__EVENTS = 10;
	int START_TASK_FEATURE_COUNT = 11;

	int STOP_TASK = 23;
	int STOP_TASK__INSTANCE_NAME = 0;
	int STOP_TASK__INSTANCE_UUID = 1;
	int STOP_TASK__ENGINE_NAME = 2;
	int STOP_TASK__ID = 3;
	int STOP_TASK_FEATURE_COUNT = 4;

	int SET_PROPERTIES = 24;
	int SET_PROPERTIES__INSTANCE_NAME = 0;
	int SET_PROPERTIES__INSTANCE_UUID = 1;
	int SET_PROPERTIES__ENGINE_NAME = 2;
	int SET_PROPERTIES__TASK_ID = 3;
	int SET_PROPERTIES__PROPERTIES = 4;
	int SET_PROPERTIES_FEATURE_COUNT = 5;

	/**
	 * RESET_METRICS adds TASK_ID at 2 and METRIC_NAMES at 3, both attributes.
	 */
	int RESET_METRICS = 25;
	int RESET_METRICS__INSTANCE_NAME = 0;
	int RESET_METRICS__INSTANCE_UUID = 1;
	int RESET_METRICS__TASK_ID = 2;
	int RESET_METRICS__METRIC_NAMES = 3;
	int RESET_METRICS_FEATURE_COUNT = 4;

	/**
	 * The enum ids continue the classifier numbering after RESET_METRICS at 25, so adding a class
	 * before them shifts both.
	 */
	int PROPERTY_TYPE = 26;
	int STATE = 27;

	/**
	 * These getters return the meta objects themselves, not positions. EMF's reflective calls such
	 * as eGet and eSet take these objects, while the ints above are only their positions.
	 */
	EClass getAgentStatus();

	EAttribute getAgentStatus_Id();

	EAttribute getAgentStatus_Host();

	EAttribute getAgentStatus_HttpPort();

	EAttribute getAgentStatus_IdentifierName();

	EAttribute getAgentStatus_Version();

	EAttribute getAgentStatus_ConfigurationLocation();

	EReference getAgentStatus_ConfigurationMetadata();

	EAttribute getAgentStatus_AgentTags();

	EAttribute getAgentStatus_Capabilities();

	EAttribute getAgentStatus_AgentState();

	EReference getAgentStatus_Domains();

	EReference getAgentStatus_Instances();

	EAttribute getAgentStatus_InstanceNames();

	/**
	 * SystemStats is a single-valued reference, matching the getter and setter pair on
	 * AgentStatus.
	 */
	EReference getAgentStatus_SystemStats();

	EClass getAgentStatusContainer();

	EReference getAgentStatusContainer_AgentStatuses();

	EClass getEngineInstanceStatus();

	EAttribute getEngineInstanceStatus_Name();

	EAttribute getEngineInstanceStatus_Uuid();

	EReference getEngineInstanceStatus_ConfigurationMetadata();

	EReference getEngineInstanceStatus_Tasks();

	EClass getEngineStatusContainer();

	EReference getEngineStatusContainer_EngineStatuses();

	EClass getInstance();

	EAttribute getInstance_Name();

	EAttribute getInstance_Uuid();

	EReference getInstance_DeployedProject();

	EClass getDeployedProject();

	EAttribute getDeployedProject_Name();

	EAttribute getDeployedProject_Uuid();

	EAttribute getDeployedProject_DeployString();

	EAttribute getDeployedProject_Domain();

	EAttribute getDeployedProject_Environment();

	EAttribute getDeployedProject_Version();

	EAttribute getDeployedProject_Status();

	EAttribute getDeployedProject_DedicatedDeployment();

	EAttribute getDeployedProject_DeploymentJvmOptions();

	EClass getRegistrationDomain();

	EAttribute getRegistrationDomain_Name();

	EReference getRegistrationDomain_Environments();

	EClass getRegistrationEnvironment();

	EAttribute getRegistrationEnvironment_Name();

	EClass getSystemStats();

	EAttribute getSystemStats_Architecture();

	EAttribute getSystemStats_OsName();

	EAttribute getSystemStats_OsVersion();

	EAttribute getSystemStats_FreeMemory();

	EAttribute getSystemStats_LoadAverage();

	EAttribute getSystemStats_Processors();

	EClass getTask();

	EAttribute getTask_Uuid();

	EAttribute getTask_TaskInstanceId();

	EAttribute getTask_Id();

	EAttribute getTask_Name();

	EAttribute getTask_Group();

	EAttribute getTask_SecurityToken();

	EReference getTask_Metrics();

	EReference getTask_Properties();

	EReference getTask_BehaviourParameters();

	EClass getMetric();

	EAttribute getMetric_Name();

	EAttribute getMetric_Value();

	EClass getProperty();

	EAttribute getProperty_Name();

	EAttribute getProperty_Value();

	EAttribute getProperty_Type();

	EClass getBehaviourParameter();

	EAttribute getBehaviourParameter_BehaviourName();

	EAttribute getBehaviourParameter_ParameterName();

	EAttribute getBehaviourParameter_ParameterValue();

	EClass getAgentError();

	EAttribute getAgentError_InstanceUUID();

	EAttribute getAgentError_ErrorMessage();

	EClass getInstanceError();

	EAttribute getInstanceError_TaskInstanceId();

	EAttribute getInstanceError_ErrorMessage();

	EClass getInstruction();

	EReference getInstruction_Commands();

	EClass getCommand();

	EAttribute getCommand_InstanceName();

	EAttribute getCommand_InstanceUUID();

	/**
	 * Only the class is exposed because CreateNewInstance adds no features. Its instance name and
	 * UUID are reached through getCommand_InstanceName and getCommand_InstanceUUID.
	 */
	EClass getCreateNewInstance();

	EClass getCloseWorkspace();

	EAttribute getCloseWorkspace_DeployString();

	EClass getCloseProject();

	EAttribute getCloseProject_DeployString();

	EClass getDeployProject();

	EAttribute getDeployProject_DeployString();

	EAttribute getDeployProject_Domain();

	EAttribute getDeployProject_Environment();

	EAttribute getDeployProject_SourceEnvironment();

	EAttribute getDeployProject_ProjectURL();

	EAttribute getDeployProject_DedicatedDeployment();

	EAttribute getDeployProject_OverrideDbValues();

	EAttribute getDeployProject_DbDriver();

	EAttribute getDeployProject_DbUrl();

	EAttribute getDeployProject_DbUser();

	EAttribute getDeployProject_DbPass();

	EAttribute getDeployProject_DeploymentJvmOptions();

	EReference getDeployProject_EnvProperties();

	EClass getRunProject();

	EAttribute getRunProject_DeployString();

	EAttribute getRunProject_ProjectURL();

	EAttribute getRunProject_SecurityToken();

	EClass getStartTask();

	EAttribute getStartTask_Uuid();

	EAttribute getStartTask_TaskInstanceId();

	EAttribute getStartTask_EngineName();

	EAttribute getStartTask_EnvironmentName();

	EAttribute getStartTask_Group();

	EAttribute getStartTask_SecurityToken();

	EReference getStartTask_Properties();

	EReference getStartTask_BehaviourParameters();

	EReference getStartTask_Events();

	EClass getStopTask();

	EAttribute getStopTask_EngineName();

	EAttribute getStopTask_Id();

	EClass getSetProperties();

	EAttribute getSetProperties_EngineName();

	EAttribute getSetProperties_TaskId();

	EReference getSetProperties_Properties();

	EClass getResetMetrics();

	EAttribute getResetMetrics_TaskId();

	EAttribute getResetMetrics_MetricNames();

	/**
	 * The two enums have classifier ids 26 and 27 but no feature ids.
	 */
	EEnum getPropertyType();

	EEnum getState();

	/**
	 * Links back to the factory, so code that holds only the package can still create objects.
	 */
	AgentFactory getAgentFactory();

	/**
	 * Defines literals for the meta objects that represent each class, each feature of each class and each
	 * enum.
	 */
	interface Literals {

		/**
		 * Each literal is read from eINSTANCE once, when Literals is first used, so the first
		 * access builds the package if that has not happened yet. After that the literals stay
		 * fixed at what the matching getters returned at that moment.
		 */
		EClass AGENT_STATUS = eINSTANCE.getAgentStatus();
		EAttribute AGENT_STATUS__ID = eINSTANCE.getAgentStatus_Id();
		EAttribute AGENT_STATUS__HOST = eINSTANCE.getAgentStatus_Host();
		EAttribute AGENT_STATUS__HTTP_PORT = eINSTANCE.getAgentStatus_HttpPort();
		EAttribute AGENT_STATUS__IDENTIFIER_NAME = eINSTANCE.getAgentStatus_IdentifierName();
		EAttribute AGENT_STATUS__VERSION = eINSTANCE.getAgentStatus_Version();
		EAttribute AGENT_STATUS__CONFIGURATION_LOCATION = eINSTANCE.getAgentStatus_ConfigurationLocation();
		EReference AGENT_STATUS__CONFIGURATION_METADATA = eINSTANCE.getAgentStatus_ConfigurationMetadata();
		EAttribute AGENT_STATUS__AGENT_TAGS = eINSTANCE.getAgentStatus_AgentTags();
		EAttribute AGENT_STATUS__CAPABILITIES = eINSTANCE.getAgentStatus_Capabilities();
		EAttribute AGENT_STATUS__AGENT_STATE = eINSTANCE.getAgentStatus_AgentState();
		EReference AGENT_STATUS__DOMAINS = eINSTANCE.getAgentStatus_Domains();
		EReference AGENT_STATUS__INSTANCES = eINSTANCE.getAgentStatus_Instances();
		EAttribute AGENT_STATUS__INSTANCE_NAMES = eINSTANCE.getAgentStatus_InstanceNames();
		EReference AGENT_STATUS__SYSTEM_STATS = eINSTANCE.getAgentStatus_SystemStats();
		EClass AGENT_STATUS_CONTAINER = eINSTANCE.getAgentStatusContainer();
		EReference AGENT_STATUS_CONTAINER__AGENT_STATUSES = eINSTANCE.getAgentStatusContainer_AgentStatuses();
		EClass ENGINE_INSTANCE_STATUS = eINSTANCE.getEngineInstanceStatus();
		EAttribute ENGINE_INSTANCE_STATUS__NAME = eINSTANCE.getEngineInstanceStatus_Name();
		EAttribute ENGINE_INSTANCE_STATUS__UUID = eINSTANCE.getEngineInstanceStatus_Uuid();
		EReference ENGINE_INSTANCE_STATUS__CONFIGURATION_METADATA = eINSTANCE.getEngineInstanceStatus_ConfigurationMetadata();
		EReference ENGINE_INSTANCE_STATUS__TASKS = eINSTANCE.getEngineInstanceStatus_Tasks();
		EClass ENGINE_STATUS_CONTAINER = eINSTANCE.getEngineStatusContainer();
		EReference ENGINE_STATUS_CONTAINER__ENGINE_STATUSES = eINSTANCE.getEngineStatusContainer_EngineStatuses();
		EClass INSTANCE = eINSTANCE.getInstance();
		EAttribute INSTANCE__NAME = eINSTANCE.getInstance_Name();
		EAttribute INSTANCE__UUID = eINSTANCE.getInstance_Uuid();
		EReference INSTANCE__DEPLOYED_PROJECT = eINSTANCE.getInstance_DeployedProject();
		EClass DEPLOYED_PROJECT = eINSTANCE.getDeployedProject();
		EAttribute DEPLOYED_PROJECT__NAME = eINSTANCE.getDeployedProject_Name();
		EAttribute DEPLOYED_PROJECT__UUID = eINSTANCE.getDeployedProject_Uuid();
		EAttribute DEPLOYED_PROJECT__DEPLOY_STRING = eINSTANCE.getDeployedProject_DeployString();
		EAttribute DEPLOYED_PROJECT__DOMAIN = eINSTANCE.getDeployedProject_Domain();
		EAttribute DEPLOYED_PROJECT__ENVIRONMENT = eINSTANCE.getDeployedProject_Environment();
		EAttribute DEPLOYED_PROJECT__VERSION = eINSTANCE.getDeployedProject_Version();
		EAttribute DEPLOYED_PROJECT__STATUS = eINSTANCE.getDeployedProject_Status();
		EAttribute DEPLOYED_PROJECT__DEDICATED_DEPLOYMENT = eINSTANCE.getDeployedProject_DedicatedDeployment();
		EAttribute DEPLOYED_PROJECT__DEPLOYMENT_JVM_OPTIONS = eINSTANCE.getDeployedProject_DeploymentJvmOptions();
		EClass REGISTRATION_DOMAIN = eINSTANCE.getRegistrationDomain();
		EAttribute REGISTRATION_DOMAIN__NAME = eINSTANCE.getRegistrationDomain_Name();
		EReference REGISTRATION_DOMAIN__ENVIRONMENTS = eINSTANCE.getRegistrationDomain_Environments();
		EClass REGISTRATION_ENVIRONMENT = eINSTANCE.getRegistrationEnvironment();
		EAttribute REGISTRATION_ENVIRONMENT__NAME = eINSTANCE.getRegistrationEnvironment_Name();
		EClass SYSTEM_STATS = eINSTANCE.getSystemStats();
		EAttribute SYSTEM_STATS__ARCHITECTURE = eINSTANCE.getSystemStats_Architecture();
		EAttribute SYSTEM_STATS__OS_NAME = eINSTANCE.getSystemStats_OsName();
		EAttribute SYSTEM_STATS__OS_VERSION = eINSTANCE.getSystemStats_OsVersion();
		EAttribute SYSTEM_STATS__FREE_MEMORY = eINSTANCE.getSystemStats_FreeMemory();
		EAttribute SYSTEM_STATS__LOAD_AVERAGE = eINSTANCE.getSystemStats_LoadAverage();
		EAttribute SYSTEM_STATS__PROCESSORS = eINSTANCE.getSystemStats_Processors();
		EClass TASK = eINSTANCE.getTask();
		EAttribute TASK__UUID = eINSTANCE.getTask_Uuid();
		EAttribute TASK__TASK_INSTANCE_ID = eINSTANCE.getTask_TaskInstanceId();
		EAttribute TASK__ID = eINSTANCE.getTask_Id();
		EAttribute TASK__NAME = eINSTANCE.getTask_Name();
		EAttribute TASK__GROUP = eINSTANCE.getTask_Group();
		EAttribute TASK__SECURITY_TOKEN = eINSTANCE.getTask_SecurityToken();
		EReference TASK__METRICS = eINSTANCE.getTask_Metrics();
		EReference TASK__PROPERTIES = eINSTANCE.getTask_Properties();
		EReference TASK__BEHAVIOUR_PARAMETERS = eINSTANCE.getTask_BehaviourParameters();
		EClass METRIC = eINSTANCE.getMetric();
		EAttribute METRIC__NAME = eINSTANCE.getMetric_Name();
		EAttribute METRIC__VALUE = eINSTANCE.getMetric_Value();
		EClass PROPERTY = eINSTANCE.getProperty();
		EAttribute PROPERTY__NAME = eINSTANCE.getProperty_Name();
		EAttribute PROPERTY__VALUE = eINSTANCE.getProperty_Value();
		EAttribute PROPERTY__TYPE = eINSTANCE.getProperty_Type();
		EClass BEHAVIOUR_PARAMETER = eINSTANCE.getBehaviourParameter();
		EAttribute BEHAVIOUR_PARAMETER__BEHAVIOUR_NAME = eINSTANCE.getBehaviourParameter_BehaviourName();
		EAttribute BEHAVIOUR_PARAMETER__PARAMETER_NAME = eINSTANCE.getBehaviourParameter_ParameterName();
		EAttribute BEHAVIOUR_PARAMETER__PARAMETER_VALUE = eINSTANCE.getBehaviourParameter_ParameterValue();
		EClass AGENT_ERROR = eINSTANCE.getAgentError();
		EAttribute AGENT_ERROR__INSTANCE_UUID = eINSTANCE.getAgentError_InstanceUUID();
		EAttribute AGENT_ERROR__ERROR_MESSAGE = eINSTANCE.getAgentError_ErrorMessage();
		EClass INSTANCE_ERROR = eINSTANCE.getInstanceError();
		EAttribute INSTANCE_ERROR__TASK_INSTANCE_ID = eINSTANCE.getInstanceError_TaskInstanceId();
		EAttribute INSTANCE_ERROR__ERROR_MESSAGE = eINSTANCE.getInstanceError_ErrorMessage();
		EClass INSTRUCTION = eINSTANCE.getInstruction();
		EReference INSTRUCTION__COMMANDS = eINSTANCE.getInstruction_Commands();
		/**
		 * COMMAND's two literals are the ones to use for the instance name and UUID of every
		 * command class below, since those classes have no literals of their own for them.
		 */
		EClass COMMAND = eINSTANCE.getCommand();
		EAttribute COMMAND__INSTANCE_NAME = eINSTANCE.getCommand_InstanceName();
		EAttribute COMMAND__INSTANCE_UUID = eINSTANCE.getCommand_InstanceUUID();
		EClass CREATE_NEW_INSTANCE = eINSTANCE.getCreateNewInstance();
		EClass CLOSE_WORKSPACE = eINSTANCE.getCloseWorkspace();
		EAttribute CLOSE_WORKSPACE__DEPLOY_STRING = eINSTANCE.getCloseWorkspace_DeployString();
		EClass CLOSE_PROJECT = eINSTANCE.getCloseProject();
		EAttribute CLOSE_PROJECT__DEPLOY_STRING = eINSTANCE.getCloseProject_DeployString();
		EClass DEPLOY_PROJECT = eINSTANCE.getDeployProject();
		EAttribute DEPLOY_PROJECT__DEPLOY_STRING = eINSTANCE.getDeployProject_DeployString();
		EAttribute DEPLOY_PROJECT__DOMAIN = eINSTANCE.getDeployProject_Domain();
		EAttribute DEPLOY_PROJECT__ENVIRONMENT = eINSTANCE.getDeployProject_Environment();
		EAttribute DEPLOY_PROJECT__SOURCE_ENVIRONMENT = eINSTANCE.getDeployProject_SourceEnvironment();
		EAttribute DEPLOY_PROJECT__PROJECT_URL = eINSTANCE.getDeployProject_ProjectURL();
		EAttribute DEPLOY_PROJECT__DEDICATED_DEPLOYMENT = eINSTANCE.getDeployProject_DedicatedDeployment();
		EAttribute DEPLOY_PROJECT__OVERRIDE_DB_VALUES = eINSTANCE.getDeployProject_OverrideDbValues();
		EAttribute DEPLOY_PROJECT__DB_DRIVER = eINSTANCE.getDeployProject_DbDriver();
		EAttribute DEPLOY_PROJECT__DB_URL = eINSTANCE.getDeployProject_DbUrl();
		EAttribute DEPLOY_PROJECT__DB_USER = eINSTANCE.getDeployProject_DbUser();
		EAttribute DEPLOY_PROJECT__DB_PASS = eINSTANCE.getDeployProject_DbPass();
		EAttribute DEPLOY_PROJECT__DEPLOYMENT_JVM_OPTIONS = eINSTANCE.getDeployProject_DeploymentJvmOptions();
		EReference DEPLOY_PROJECT__ENV_PROPERTIES = eINSTANCE.getDeployProject_EnvProperties();
		EClass RUN_PROJECT = eINSTANCE.getRunProject();
		EAttribute RUN_PROJECT__DEPLOY_STRING = eINSTANCE.getRunProject_DeployString();
		EAttribute RUN_PROJECT__PROJECT_URL = eINSTANCE.getRunProject_ProjectURL();
		EAttribute RUN_PROJECT__SECURITY_TOKEN = eINSTANCE.getRunProject_SecurityToken();
		EClass START_TASK = eINSTANCE.getStartTask();
		EAttribute START_TASK__UUID = eINSTANCE.getStartTask_Uuid();
		EAttribute START_TASK__TASK_INSTANCE_ID = eINSTANCE.getStartTask_TaskInstanceId();
		EAttribute START_TASK__ENGINE_NAME = eINSTANCE.getStartTask_EngineName();
		EAttribute START_TASK__ENVIRONMENT_NAME = eINSTANCE.getStartTask_EnvironmentName();
		EAttribute START_TASK__GROUP = eINSTANCE.getStartTask_Group();
		EAttribute START_TASK__SECURITY_TOKEN = eINSTANCE.getStartTask_SecurityToken();
		EReference START_TASK__PROPERTIES = eINSTANCE.getStartTask_Properties();
		EReference START_TASK__BEHAVIOUR_PARAMETERS = eINSTANCE.getStartTask_BehaviourParameters();
		EReference START_TASK__EVENTS = eINSTANCE.getStartTask_Events();
		EClass STOP_TASK = eINSTANCE.getStopTask();
		EAttribute STOP_TASK__ENGINE_NAME = eINSTANCE.getStopTask_EngineName();
		EAttribute STOP_TASK__ID = eINSTANCE.getStopTask_Id();
		EClass SET_PROPERTIES = eINSTANCE.getSetProperties();
		EAttribute SET_PROPERTIES__ENGINE_NAME = eINSTANCE.getSetProperties_EngineName();
		EAttribute SET_PROPERTIES__TASK_ID = eINSTANCE.getSetProperties_TaskId();
		EReference SET_PROPERTIES__PROPERTIES = eINSTANCE.getSetProperties_Properties();
		EClass RESET_METRICS = eINSTANCE.getResetMetrics();
		EAttribute RESET_METRICS__TASK_ID = eINSTANCE.getResetMetrics_TaskId();
		EAttribute RESET_METRICS__METRIC_NAMES = eINSTANCE.getResetMetrics_MetricNames();
		EEnum PROPERTY_TYPE = eINSTANCE.getPropertyType();
		EEnum STATE = eINSTANCE.getState();
	}

}
