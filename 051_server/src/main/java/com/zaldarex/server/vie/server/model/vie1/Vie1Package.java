package com.zaldarex.server.vie.server.model.vie1;

import com.zaldarex.server.vie.server.model.vie1.impl.Vie1PackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The int constants are fixed IDs. Classifiers are numbered 0..15 across the package. Each class
 * numbers its own features from 0.
 */
public interface Vie1Package extends EPackage {

	String eNAME = "vie1";

	String eNS_URI = "http://www.zaldarex.com/1/vie";

	String eNS_PREFIX = "vie1";

	/**
	 * Built once by Vie1PackageImpl.init() when this interface is first initialized. The Literals
	 * constants below all read from it.
	 */
	Vie1Package eINSTANCE = Vie1PackageImpl.init();

	/**
	 * Classes take IDs 0..11 and enums take 12..15. Inserting a class shifts every later ID.
	 */
	int DASHBOARD = 0;

	/**
	 * Feature IDs are local to their class, so DASHBOARD__COMPONENTS and
	 * PROJECT_ENTITY__PROJECT_LINKS can both be 0.
	 */
	int DASHBOARD__COMPONENTS = 0;

	int DASHBOARD__PROJECTS = 1;

	/**
	 * Each *_FEATURE_COUNT is one past that class's highest feature ID, for example 1 + 1 = 2
	 * here.
	 */
	int DASHBOARD_FEATURE_COUNT = 2;

	int PROJECT_ENTITY = 1;

	int PROJECT_ENTITY__PROJECT_LINKS = 0;

	int PROJECT_ENTITY_FEATURE_COUNT = 1;

	int PROJECT_LINK = 2;

	int PROJECT_LINK__PROJECT = 0;

	int PROJECT_LINK__PROJECT_ENTITY = 1;

	int PROJECT_LINK_FEATURE_COUNT = 2;

	int STUBBABLE = 3;

	int STUBBABLE__STUB_LINKS = 0;

	int STUBBABLE_FEATURE_COUNT = 1;

	int STUB_DEFINITION = 4;

	/**
	 * This has the same ID as PROJECT_ENTITY__PROJECT_LINKS because StubDefinition extends
	 * ProjectEntity. Its own attributes therefore start at 1.
	 */
	int STUB_DEFINITION__PROJECT_LINKS = 0;

	int STUB_DEFINITION__UUID = 1;

	int STUB_DEFINITION__NAME = 2;

	int STUB_DEFINITION__VERSION = 3;

	int STUB_DEFINITION__STUB_REFERENCE = 4;

	int STUB_DEFINITION__UNIQUE_PROJECT_IDENTIFIER = 5;

	int STUB_DEFINITION__INSTANCES = 6;

	int STUB_DEFINITION__PROJECT = 7;

	int STUB_DEFINITION__STUB_LINKS = 8;

	/**
	 * 1 inherited feature plus 8 declared ones (UUID through STUB_LINKS) gives 9.
	 */
	int STUB_DEFINITION_FEATURE_COUNT = 9;

	int COMPONENT = 5;

	/**
	 * Stub links and project links take IDs 0 and 1, ahead of the component's own features.
	 * Changing either one shifts TYPE and everything after it.
	 */
	int COMPONENT__STUB_LINKS = 0;

	int COMPONENT__PROJECT_LINKS = 1;

	int COMPONENT__TYPE = 2;

	int COMPONENT__NAME = 3;

	int COMPONENT__PARENT = 4;

	int COMPONENT__OPERATIONS = 5;

	/**
	 * 2 leading link features plus TYPE, NAME, PARENT and OPERATIONS gives 6.
	 */
	int COMPONENT_FEATURE_COUNT = 6;

	int OPERATION = 6;

	/**
	 * The same leading pair as COMPONENT, so TYPE, NAME and PARENT keep the same IDs, 2..4, in
	 * both classes.
	 */
	int OPERATION__STUB_LINKS = 0;

	int OPERATION__PROJECT_LINKS = 1;

	int OPERATION__TYPE = 2;

	int OPERATION__NAME = 3;

	int OPERATION__PARENT = 4;

	/**
	 * 2 link features plus 3 own features gives 5. Operation has no OPERATIONS list.
	 */
	int OPERATION_FEATURE_COUNT = 5;

	int STUB_INSTANCE = 7;

	int STUB_INSTANCE__STATUS = 0;

	int STUB_INSTANCE__GROUP_NAME = 1;

	int STUB_INSTANCE__UNIQUE_PROJECT_STRING = 2;

	int STUB_INSTANCE__STUB_INSTANCE_UUID = 3;

	int STUB_INSTANCE__TASK_REFERENCE = 4;

	int STUB_INSTANCE__STUB_DEFINITION = 5;

	int STUB_INSTANCE__AGENT_ID = 6;

	int STUB_INSTANCE__INSTANCE_ID = 7;

	int STUB_INSTANCE__ERROR_MESSAGE = 8;

	/**
	 * The nine features, STATUS at 0 through ERROR_MESSAGE at 8, give 9.
	 */
	int STUB_INSTANCE_FEATURE_COUNT = 9;

	int PROJECT = 8;

	int PROJECT__DASHBOARD = 0;

	int PROJECT__STUB_DEFINITIONS = 1;

	int PROJECT__UNIQUE_PROJECT_IDENTIFIER = 2;

	int PROJECT__VERSION = 3;

	int PROJECT__PROJECT_LINKS = 4;

	int PROJECT_FEATURE_COUNT = 5;

	int STUB_LINK = 9;

	int STUB_LINK__STUB_DEFINITION = 0;

	int STUB_LINK__STUBBABLE = 1;

	int STUB_LINK_FEATURE_COUNT = 2;

	int AGENT = 10;

	int AGENT__UUID = 0;

	int AGENT__ENGINES = 1;

	int AGENT__CAPABILITIES = 2;

	int AGENT_FEATURE_COUNT = 3;

	int ENGINE = 11;

	int ENGINE__UUID = 0;

	int ENGINE__NAME = 1;

	int ENGINE__AGENT = 2;

	int ENGINE__STATUS = 3;

	int ENGINE__DEPLOYED_PROJECT_STRING = 4;

	int ENGINE_FEATURE_COUNT = 5;

	/**
	 * Enum IDs continue straight after ENGINE (11), so adding a class means renumbering all four.
	 */
	int COMPONENT_TYPE = 12;

	int OPERATION_TYPE = 13;

	int STUB_INSTANCE_STATUS = 14;

	int ENGINE_STATUS = 15;

	EClass getDashboard();

	EReference getDashboard_Components();

	EReference getDashboard_Projects();

	EClass getProjectEntity();

	EReference getProjectEntity_ProjectLinks();

	EClass getProjectLink();

	EReference getProjectLink_Project();

	EReference getProjectLink_ProjectEntity();

	EClass getStubbable();

	EReference getStubbable_StubLinks();

	EClass getStubDefinition();

	EAttribute getStubDefinition_Uuid();

	EAttribute getStubDefinition_Name();

	EAttribute getStubDefinition_Version();

	EReference getStubDefinition_StubReference();

	EAttribute getStubDefinition_UniqueProjectIdentifier();

	EReference getStubDefinition_Instances();

	EReference getStubDefinition_Project();

	EReference getStubDefinition_StubLinks();

	EClass getComponent();

	EAttribute getComponent_Type();

	EAttribute getComponent_Name();

	EReference getComponent_Parent();

	EReference getComponent_Operations();

	EClass getOperation();

	EAttribute getOperation_Type();

	EAttribute getOperation_Name();

	EReference getOperation_Parent();

	EClass getStubInstance();

	EAttribute getStubInstance_Status();

	EAttribute getStubInstance_GroupName();

	EAttribute getStubInstance_UniqueProjectString();

	EAttribute getStubInstance_StubInstanceUUID();

	EReference getStubInstance_TaskReference();

	EReference getStubInstance_StubDefinition();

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

	EEnum getComponentType();

	EEnum getOperationType();

	EEnum getStubInstanceStatus();

	EEnum getEngineStatus();

	Vie1Factory getVie1Factory();

	/**
	 * Each field here calls into eINSTANCE, so first use of Literals forces package
	 * initialization. Feature names mirror the int constants above.
	 */
	public interface Literals {

		EClass DASHBOARD = eINSTANCE.getDashboard();

		EReference DASHBOARD__COMPONENTS = eINSTANCE.getDashboard_Components();

		EReference DASHBOARD__PROJECTS = eINSTANCE.getDashboard_Projects();

		EClass PROJECT_ENTITY = eINSTANCE.getProjectEntity();

		EReference PROJECT_ENTITY__PROJECT_LINKS = eINSTANCE
				.getProjectEntity_ProjectLinks();

		EClass PROJECT_LINK = eINSTANCE.getProjectLink();

		EReference PROJECT_LINK__PROJECT = eINSTANCE.getProjectLink_Project();

		EReference PROJECT_LINK__PROJECT_ENTITY = eINSTANCE
				.getProjectLink_ProjectEntity();

		EClass STUBBABLE = eINSTANCE.getStubbable();

		EReference STUBBABLE__STUB_LINKS = eINSTANCE.getStubbable_StubLinks();

		EClass STUB_DEFINITION = eINSTANCE.getStubDefinition();

		EAttribute STUB_DEFINITION__UUID = eINSTANCE.getStubDefinition_Uuid();

		EAttribute STUB_DEFINITION__NAME = eINSTANCE.getStubDefinition_Name();

		EAttribute STUB_DEFINITION__VERSION = eINSTANCE
				.getStubDefinition_Version();

		EReference STUB_DEFINITION__STUB_REFERENCE = eINSTANCE
				.getStubDefinition_StubReference();

		EAttribute STUB_DEFINITION__UNIQUE_PROJECT_IDENTIFIER = eINSTANCE
				.getStubDefinition_UniqueProjectIdentifier();

		EReference STUB_DEFINITION__INSTANCES = eINSTANCE
				.getStubDefinition_Instances();

		EReference STUB_DEFINITION__PROJECT = eINSTANCE
				.getStubDefinition_Project();

		EReference STUB_DEFINITION__STUB_LINKS = eINSTANCE
				.getStubDefinition_StubLinks();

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

		EAttribute STUB_INSTANCE__GROUP_NAME = eINSTANCE
				.getStubInstance_GroupName();

		EAttribute STUB_INSTANCE__UNIQUE_PROJECT_STRING = eINSTANCE
				.getStubInstance_UniqueProjectString();

		EAttribute STUB_INSTANCE__STUB_INSTANCE_UUID = eINSTANCE
				.getStubInstance_StubInstanceUUID();

		EReference STUB_INSTANCE__TASK_REFERENCE = eINSTANCE
				.getStubInstance_TaskReference();

		EReference STUB_INSTANCE__STUB_DEFINITION = eINSTANCE
				.getStubInstance_StubDefinition();

		EAttribute STUB_INSTANCE__AGENT_ID = eINSTANCE
				.getStubInstance_AgentId();

		EAttribute STUB_INSTANCE__INSTANCE_ID = eINSTANCE
				.getStubInstance_InstanceId();

		EAttribute STUB_INSTANCE__ERROR_MESSAGE = eINSTANCE
				.getStubInstance_ErrorMessage();

		EClass PROJECT = eINSTANCE.getProject();

		EReference PROJECT__DASHBOARD = eINSTANCE.getProject_Dashboard();

		EReference PROJECT__STUB_DEFINITIONS = eINSTANCE
				.getProject_StubDefinitions();

		EAttribute PROJECT__UNIQUE_PROJECT_IDENTIFIER = eINSTANCE
				.getProject_UniqueProjectIdentifier();

		EAttribute PROJECT__VERSION = eINSTANCE.getProject_Version();

		EReference PROJECT__PROJECT_LINKS = eINSTANCE.getProject_ProjectLinks();

		EClass STUB_LINK = eINSTANCE.getStubLink();

		EReference STUB_LINK__STUB_DEFINITION = eINSTANCE
				.getStubLink_StubDefinition();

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

		EAttribute ENGINE__DEPLOYED_PROJECT_STRING = eINSTANCE
				.getEngine_DeployedProjectString();

		EEnum COMPONENT_TYPE = eINSTANCE.getComponentType();

		EEnum OPERATION_TYPE = eINSTANCE.getOperationType();

		EEnum STUB_INSTANCE_STATUS = eINSTANCE.getStubInstanceStatus();

		/**
		 * The last classifier, matching ENGINE_STATUS = 15.
		 */
		EEnum ENGINE_STATUS = eINSTANCE.getEngineStatus();

	}

}
