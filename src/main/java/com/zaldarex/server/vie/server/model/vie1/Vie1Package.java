/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import com.zaldarex.server.vie.server.model.vie1.impl.Vie1PackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model. It contains accessors for the meta objects to represent each class,
 * each feature of each class and each enum.
 */
public interface Vie1Package extends EPackage {

	/**
	 * The name of this EPackage; with eNS_URI and eNS_PREFIX it identifies the model when it is
	 * registered and when model files are saved or read.
	 */
	String eNAME = "vie1";

	/**
	 * The namespace URI is the key under which EMF registries find this package, and it is written
	 * into serialized model files, so changing it stops existing files from resolving to these
	 * classes.
	 */
	String eNS_URI = "http://www.zaldarex.com/1/vie";

	/**
	 * Used as the XML namespace prefix when instances are serialized.
	 */
	String eNS_PREFIX = "vie1";

	/**
	 * The single package instance, built by Vie1PackageImpl.init(); every getter below and every
	 * field of Literals is read from it.
	 */
	Vie1Package eINSTANCE = Vie1PackageImpl.init();

	/**
	 * Class IDs run from 0 to 13 and enum IDs from 14 to 18, one per classifier. Each feature ID
	 * is that feature's index within its own class, so IDs repeat across classes, and each
	 * FEATURE_COUNT equals the number of feature IDs listed for that class.
	 */
	int DASHBOARD = 0;
	int DASHBOARD__COMPONENTS = 0;
	int DASHBOARD__PROJECTS = 1;
	int DASHBOARD__SCENARIOS = 2;
	/**
	 * Three features, indices 0 to 2, matching the three lists on Dashboard: components, projects
	 * and scenarios.
	 */
	int DASHBOARD_FEATURE_COUNT = 3;

	/**
	 * A classifier with a single feature, project links at index 0. Other classes give their
	 * project-links feature the same or a nearby low index.
	 */
	int PROJECT_ENTITY = 1;
	int PROJECT_ENTITY__PROJECT_LINKS = 0;
	/**
	 * Equals one because project links is the only feature at this level.
	 */
	int PROJECT_ENTITY_FEATURE_COUNT = 1;

	/**
	 * Holds two references, one toward a Project and one toward the entity on the other side, at
	 * indices 0 and 1.
	 */
	int PROJECT_LINK = 2;
	int PROJECT_LINK__PROJECT = 0;
	int PROJECT_LINK__PROJECT_ENTITY = 1;
	int PROJECT_LINK_FEATURE_COUNT = 2;

	/**
	 * Stub links sit at index 0 here, and COMPONENT and OPERATION also number their stub links 0.
	 */
	int STUBBABLE = 3;
	int STUBBABLE__STUB_LINKS = 0;
	int STUBBABLE_FEATURE_COUNT = 1;

	/**
	 * Eleven features, 0 to 10. Project links comes first at index 0, the same index as in
	 * PROJECT_ENTITY, and the rest follow in declaration order.
	 */
	int STUB_DEFINITION = 4;
	int STUB_DEFINITION__PROJECT_LINKS = 0;
	int STUB_DEFINITION__UUID = 1;
	int STUB_DEFINITION__NAME = 2;
	int STUB_DEFINITION__VERSION = 3;
	int STUB_DEFINITION__STUB_REFERENCE = 4;
	int STUB_DEFINITION__UNIQUE_PROJECT_IDENTIFIER = 5;
	int STUB_DEFINITION__INSTANCES = 6;
	int STUB_DEFINITION__PROJECT = 7;
	/**
	 * Stub links sits at 8 here, not 0 as in STUBBABLE, so code must not assume one index for stub
	 * links across every class.
	 */
	int STUB_DEFINITION__STUB_LINKS = 8;
	int STUB_DEFINITION__OPERATION_IDS = 9;
	int STUB_DEFINITION__EVENTS = 10;
	/**
	 * Set one past the last index, 10, so it equals the feature count; adding a feature means
	 * updating this count and any index after it.
	 */
	int STUB_DEFINITION_FEATURE_COUNT = 11;

	/**
	 * Stub links at 0 and project links at 1 match the indices in STUBBABLE and PROJECT_ENTITY.
	 * The component's own features start at 2.
	 */
	int COMPONENT = 5;
	int COMPONENT__STUB_LINKS = 0;
	int COMPONENT__PROJECT_LINKS = 1;
	int COMPONENT__TYPE = 2;
	int COMPONENT__NAME = 3;
	int COMPONENT__PARENT = 4;
	int COMPONENT__OPERATIONS = 5;
	int COMPONENT_FEATURE_COUNT = 6;

	/**
	 * Laid out like COMPONENT for indices 0 to 4, but without a child list, so the count stops at
	 * 5.
	 */
	int OPERATION = 6;
	int OPERATION__STUB_LINKS = 0;
	int OPERATION__PROJECT_LINKS = 1;
	int OPERATION__TYPE = 2;
	int OPERATION__NAME = 3;
	int OPERATION__PARENT = 4;
	int OPERATION_FEATURE_COUNT = 5;

	/**
	 * Ten features with no project-links or stub-links entry, so the numbering starts directly
	 * with status at 0.
	 */
	int STUB_INSTANCE = 7;
	int STUB_INSTANCE__STATUS = 0;
	int STUB_INSTANCE__GROUP_NAME = 1;
	int STUB_INSTANCE__UNIQUE_PROJECT_STRING = 2;
	int STUB_INSTANCE__STUB_INSTANCE_UUID = 3;
	int STUB_INSTANCE__TASK_REFERENCE = 4;
	int STUB_INSTANCE__STUB_DEFINITION = 5;
	int STUB_INSTANCE__SCENARIO = 6;
	/**
	 * Agent and instance identifiers sit at 7 and 8, after the references to task, definition and
	 * scenario.
	 */
	int STUB_INSTANCE__AGENT_ID = 7;
	int STUB_INSTANCE__INSTANCE_ID = 8;
	int STUB_INSTANCE__ERROR_MESSAGE = 9;
	/**
	 * Ten, one past the error-message index 9.
	 */
	int STUB_INSTANCE_FEATURE_COUNT = 10;

	/**
	 * The dashboard reference is at 0. It is the counterpart of DASHBOARD__PROJECTS, and the
	 * project's own project links come last at 4.
	 */
	int PROJECT = 8;
	int PROJECT__DASHBOARD = 0;
	int PROJECT__STUB_DEFINITIONS = 1;
	int PROJECT__UNIQUE_PROJECT_IDENTIFIER = 2;
	int PROJECT__VERSION = 3;
	int PROJECT__PROJECT_LINKS = 4;
	int PROJECT_FEATURE_COUNT = 5;

	/**
	 * A link joins a stub definition, at 0, and the stubbable element it applies to, at 1.
	 */
	int STUB_LINK = 9;
	int STUB_LINK__STUB_DEFINITION = 0;
	int STUB_LINK__STUBBABLE = 1;
	int STUB_LINK_FEATURE_COUNT = 2;

	/**
	 * The engines list at 1 pairs with ENGINE__AGENT at 2 in the ENGINE class.
	 */
	int AGENT = 10;
	int AGENT__UUID = 0;
	int AGENT__ENGINES = 1;
	int AGENT__CAPABILITIES = 2;
	int AGENT_FEATURE_COUNT = 3;

	/**
	 * Five features; the status at 3 is typed by the enum with ID ENGINE_STATUS.
	 */
	int ENGINE = 11;
	int ENGINE__UUID = 0;
	int ENGINE__NAME = 1;
	int ENGINE__AGENT = 2;
	int ENGINE__STATUS = 3;
	int ENGINE__DEPLOYED_PROJECT_STRING = 4;
	int ENGINE_FEATURE_COUNT = 5;

	/**
	 * Only a task reference and a project identifier, indices 0 and 1.
	 */
	int STUB_CONFIGURATION = 12;
	int STUB_CONFIGURATION__TASK = 0;
	int STUB_CONFIGURATION__UNIQUE_PROJECT_IDENTIFIER = 1;
	int STUB_CONFIGURATION_FEATURE_COUNT = 2;

	/**
	 * The dashboard reference at 1 pairs with DASHBOARD__SCENARIOS. Stub configurations and stub
	 * instances are indices 4 and 5.
	 */
	int SCENARIO = 13;
	int SCENARIO__ID = 0;
	int SCENARIO__DASHBOARD = 1;
	int SCENARIO__NAME = 2;
	int SCENARIO__OWNER = 3;
	int SCENARIO__STUB_CONFIGURATIONS = 4;
	int SCENARIO__STUB_INSTANCES = 5;
	int SCENARIO__STATUS = 6;
	/**
	 * Seven, one past the status index 6.
	 */
	int SCENARIO_FEATURE_COUNT = 7;

	/**
	 * The enum IDs continue after the last class ID, 13, so every classifier in the package has a
	 * distinct ID from 0 to 18.
	 */
	int COMPONENT_TYPE = 14;
	int OPERATION_TYPE = 15;
	int STUB_INSTANCE_STATUS = 16;
	int ENGINE_STATUS = 17;
	int SCENARIO_STATUS = 18;

	/**
	 * Each getter returns the metadata object for a class, reference, attribute or enum of the
	 * model, for use where EMF takes a feature, such as eGet, eSet or notification filtering.
	 */
	EClass getDashboard();

	EReference getDashboard_Components();

	EReference getDashboard_Projects();

	EReference getDashboard_Scenarios();

	EClass getProjectEntity();

	EReference getProjectEntity_ProjectLinks();

	EClass getProjectLink();

	EReference getProjectLink_Project();

	EReference getProjectLink_ProjectEntity();

	EClass getStubbable();

	EReference getStubbable_StubLinks();

	/**
	 * StubDefinition mixes attributes (EAttribute) and references (EReference). The return type
	 * tells which kind each feature is, and reflective code often checks that kind before handling
	 * the value.
	 */
	EClass getStubDefinition();

	EAttribute getStubDefinition_Uuid();

	EAttribute getStubDefinition_Name();

	EAttribute getStubDefinition_Version();

	EReference getStubDefinition_StubReference();

	EAttribute getStubDefinition_UniqueProjectIdentifier();

	EReference getStubDefinition_Instances();

	EReference getStubDefinition_Project();

	EReference getStubDefinition_StubLinks();

	EAttribute getStubDefinition_OperationIds();

	EReference getStubDefinition_Events();

	EClass getComponent();

	EAttribute getComponent_Type();

	EAttribute getComponent_Name();

	EReference getComponent_Parent();

	EReference getComponent_Operations();

	EClass getOperation();

	EAttribute getOperation_Type();

	EAttribute getOperation_Name();

	EReference getOperation_Parent();

	/**
	 * The status getter here and the one for Engine are attributes typed by their own enums, so
	 * their values are literals of those enums.
	 */
	EClass getStubInstance();

	EAttribute getStubInstance_Status();

	EAttribute getStubInstance_GroupName();

	EAttribute getStubInstance_UniqueProjectString();

	EAttribute getStubInstance_StubInstanceUUID();

	EReference getStubInstance_TaskReference();

	EReference getStubInstance_StubDefinition();

	EReference getStubInstance_Scenario();

	EAttribute getStubInstance_AgentId();

	EAttribute getStubInstance_InstanceId();

	EAttribute getStubInstance_ErrorMessage();

	EClass getProject();

	EReference getProject_Dashboard();

	EReference getProject_StubDefinitions();

	EAttribute getProject_UniqueProjectIdentifier();

	EAttribute getProject_Version();

	EReference getProject_ProjectLinks();

	EClass getStubLink();

	EReference getStubLink_StubDefinition();

	EReference getStubLink_Stubbable();

	EClass getAgent();

	EAttribute getAgent_Uuid();

	EReference getAgent_Engines();

	EAttribute getAgent_Capabilities();

	EClass getEngine();

	EAttribute getEngine_Uuid();

	EAttribute getEngine_Name();

	EReference getEngine_Agent();

	EAttribute getEngine_Status();

	EAttribute getEngine_DeployedProjectString();

	EClass getStubConfiguration();

	EReference getStubConfiguration_Task();

	EAttribute getStubConfiguration_UniqueProjectIdentifier();

	EClass getScenario();

	EAttribute getScenario_Id();

	EReference getScenario_Dashboard();

	EAttribute getScenario_Name();

	EAttribute getScenario_Owner();

	EReference getScenario_StubConfigurations();

	EReference getScenario_StubInstances();

	EAttribute getScenario_Status();

	/**
	 * The five enum getters map to classifier IDs 14 to 18 in the order declared above.
	 */
	EEnum getComponentType();

	EEnum getOperationType();

	EEnum getStubInstanceStatus();

	EEnum getEngineStatus();

	EEnum getScenarioStatus();

	/**
	 * Gives the factory tied to this package, the same role served by Vie1Factory.eINSTANCE.
	 */
	Vie1Factory getVie1Factory();

	/**
	 * Defines literals for the meta objects that represent each class, each feature of each class and each
	 * enum.
	 */
	interface Literals {

		/**
		 * These fields are not compile-time constants, so the first read of any of them
		 * initializes Literals, and that reads eINSTANCE and runs Vie1PackageImpl.init(). The int
		 * IDs above are constants inlined at compile time, so using them alone does not trigger
		 * that initialization.
		 */
		EClass DASHBOARD = eINSTANCE.getDashboard();
		EReference DASHBOARD__COMPONENTS = eINSTANCE.getDashboard_Components();
		EReference DASHBOARD__PROJECTS = eINSTANCE.getDashboard_Projects();
		EReference DASHBOARD__SCENARIOS = eINSTANCE.getDashboard_Scenarios();
		EClass PROJECT_ENTITY = eINSTANCE.getProjectEntity();
		EReference PROJECT_ENTITY__PROJECT_LINKS = eINSTANCE.getProjectEntity_ProjectLinks();
		EClass PROJECT_LINK = eINSTANCE.getProjectLink();
		EReference PROJECT_LINK__PROJECT = eINSTANCE.getProjectLink_Project();
		EReference PROJECT_LINK__PROJECT_ENTITY = eINSTANCE.getProjectLink_ProjectEntity();
		EClass STUBBABLE = eINSTANCE.getStubbable();
		EReference STUBBABLE__STUB_LINKS = eINSTANCE.getStubbable_StubLinks();
		EClass STUB_DEFINITION = eINSTANCE.getStubDefinition();
		EAttribute STUB_DEFINITION__UUID = eINSTANCE.getStubDefinition_Uuid();
		EAttribute STUB_DEFINITION__NAME = eINSTANCE.getStubDefinition_Name();
		EAttribute STUB_DEFINITION__VERSION = eINSTANCE.getStubDefinition_Version();
		/**
		 * Stub reference and events are listed here as references, not attributes, the same kinds
		 * the getters above return.
		 */
		EReference STUB_DEFINITION__STUB_REFERENCE = eINSTANCE.getStubDefinition_StubReference();
		EAttribute STUB_DEFINITION__UNIQUE_PROJECT_IDENTIFIER = eINSTANCE.getStubDefinition_UniqueProjectIdentifier();
		EReference STUB_DEFINITION__INSTANCES = eINSTANCE.getStubDefinition_Instances();
		EReference STUB_DEFINITION__PROJECT = eINSTANCE.getStubDefinition_Project();
		EReference STUB_DEFINITION__STUB_LINKS = eINSTANCE.getStubDefinition_StubLinks();
		EAttribute STUB_DEFINITION__OPERATION_IDS = eINSTANCE.getStubDefinition_OperationIds();
		EReference STUB_DEFINITION__EVENTS = eINSTANCE.getStubDefinition_Events();
		EClass COMPONENT = eINSTANCE.getComponent();
		EAttribute COMPONENT__TYPE = eINSTANCE.getComponent_Type();
		EAttribute COMPONENT__NAME = eINSTANCE.getComponent_Name();
		EReference COMPONENT__PARENT = eINSTANCE.getComponent_Parent();
		EReference COMPONENT__OPERATIONS = eINSTANCE.getComponent_Operations();
		EClass OPERATION = eINSTANCE.getOperation();
		EAttribute OPERATION__TYPE = eINSTANCE.getOperation_Type();
		EAttribute OPERATION__NAME = eINSTANCE.getOperation_Name();
		EReference OPERATION__PARENT = eINSTANCE.getOperation_Parent();
		EClass STUB_INSTANCE = eINSTANCE.getStubInstance();
		EAttribute STUB_INSTANCE__STATUS = eINSTANCE.getStubInstance_Status();
		EAttribute STUB_INSTANCE__GROUP_NAME = eINSTANCE.getStubInstance_GroupName();
		EAttribute STUB_INSTANCE__UNIQUE_PROJECT_STRING = eINSTANCE.getStubInstance_UniqueProjectString();
		EAttribute STUB_INSTANCE__STUB_INSTANCE_UUID = eINSTANCE.getStubInstance_StubInstanceUUID();
		EReference STUB_INSTANCE__TASK_REFERENCE = eINSTANCE.getStubInstance_TaskReference();
		EReference STUB_INSTANCE__STUB_DEFINITION = eINSTANCE.getStubInstance_StubDefinition();
		EReference STUB_INSTANCE__SCENARIO = eINSTANCE.getStubInstance_Scenario();
		EAttribute STUB_INSTANCE__AGENT_ID = eINSTANCE.getStubInstance_AgentId();
		EAttribute STUB_INSTANCE__INSTANCE_ID = eINSTANCE.getStubInstance_InstanceId();
		EAttribute STUB_INSTANCE__ERROR_MESSAGE = eINSTANCE.getStubInstance_ErrorMessage();
		EClass PROJECT = eINSTANCE.getProject();
		EReference PROJECT__DASHBOARD = eINSTANCE.getProject_Dashboard();
		EReference PROJECT__STUB_DEFINITIONS = eINSTANCE.getProject_StubDefinitions();
		EAttribute PROJECT__UNIQUE_PROJECT_IDENTIFIER = eINSTANCE.getProject_UniqueProjectIdentifier();
		EAttribute PROJECT__VERSION = eINSTANCE.getProject_Version();
		EReference PROJECT__PROJECT_LINKS = eINSTANCE.getProject_ProjectLinks();
		EClass STUB_LINK = eINSTANCE.getStubLink();
		EReference STUB_LINK__STUB_DEFINITION = eINSTANCE.getStubLink_StubDefinition();
		EReference STUB_LINK__STUBBABLE = eINSTANCE.getStubLink_Stubbable();
		EClass AGENT = eINSTANCE.getAgent();
		EAttribute AGENT__UUID = eINSTANCE.getAgent_Uuid();
		EReference AGENT__ENGINES = eINSTANCE.getAgent_Engines();
		EAttribute AGENT__CAPABILITIES = eINSTANCE.getAgent_Capabilities();
		EClass ENGINE = eINSTANCE.getEngine();
		EAttribute ENGINE__UUID = eINSTANCE.getEngine_Uuid();
		EAttribute ENGINE__NAME = eINSTANCE.getEngine_Name();
		EReference ENGINE__AGENT = eINSTANCE.getEngine_Agent();
		EAttribute ENGINE__STATUS = eINSTANCE.getEngine_Status();
		EAttribute ENGINE__DEPLOYED_PROJECT_STRING = eINSTANCE.getEngine_DeployedProjectString();
		EClass STUB_CONFIGURATION = eINSTANCE.getStubConfiguration();
		EReference STUB_CONFIGURATION__TASK = eINSTANCE.getStubConfiguration_Task();
		EAttribute STUB_CONFIGURATION__UNIQUE_PROJECT_IDENTIFIER = eINSTANCE.getStubConfiguration_UniqueProjectIdentifier();
		EClass SCENARIO = eINSTANCE.getScenario();
		EAttribute SCENARIO__ID = eINSTANCE.getScenario_Id();
		EReference SCENARIO__DASHBOARD = eINSTANCE.getScenario_Dashboard();
		EAttribute SCENARIO__NAME = eINSTANCE.getScenario_Name();
		EAttribute SCENARIO__OWNER = eINSTANCE.getScenario_Owner();
		EReference SCENARIO__STUB_CONFIGURATIONS = eINSTANCE.getScenario_StubConfigurations();
		EReference SCENARIO__STUB_INSTANCES = eINSTANCE.getScenario_StubInstances();
		EAttribute SCENARIO__STATUS = eINSTANCE.getScenario_Status();
		/**
		 * The enum literals come last, matching the ordering of the classifier IDs above.
		 */
		EEnum COMPONENT_TYPE = eINSTANCE.getComponentType();
		EEnum OPERATION_TYPE = eINSTANCE.getOperationType();
		EEnum STUB_INSTANCE_STATUS = eINSTANCE.getStubInstanceStatus();
		EEnum ENGINE_STATUS = eINSTANCE.getEngineStatus();
		EEnum SCENARIO_STATUS = eINSTANCE.getScenarioStatus();
	}

}
