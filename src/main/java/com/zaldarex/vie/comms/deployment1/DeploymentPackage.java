/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import com.zaldarex.vie.comms.deployment1.impl.DeploymentPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model. It contains accessors for the meta objects to represent each class,
 * each feature of each class and each enum.
 */
public interface DeploymentPackage extends EPackage {

	/**
	 * Short name of the package; EMF looks packages up by eNS_URI, not by this name.
	 */
	String eNAME = "deployment1";

	/**
	 * Namespace URI that keys this package in EMF's package registry and is written into saved
	 * model files. Changing it stops files saved with the old URI from resolving to this package.
	 */
	String eNS_URI = "http://www.zaldarex.com/1/deployment";

	/**
	 * Prefix bound to eNS_URI when a model is written as XML.
	 */
	String eNS_PREFIX = "deployment";

	/**
	 * Set once, when this interface is first initialised, from DeploymentPackageImpl.init(). Every
	 * Literals field below is reached through it.
	 */
	DeploymentPackage eINSTANCE = DeploymentPackageImpl.init();

	/**
	 * Class IDs count from 0 in declaration order up to 19. A name with a double underscore is a
	 * feature ID, counted from 0 within its class.
	 */
	int PROJECT_METADATA = 0;
	int PROJECT_METADATA__PROJECT_DETAILS = 0;
	int PROJECT_METADATA__DOMAIN = 1;
	/**
	 * Feature 2 is the list of Component objects that ProjectMetadata.getComponents() returns.
	 */
	int PROJECT_METADATA__COMPONENTS = 2;
	/**
	 * A feature count is one past the highest feature ID of its class, here 3 for IDs 0 to 2, so
	 * adding a feature means raising the count too.
	 */
	int PROJECT_METADATA_FEATURE_COUNT = 3;

	int PROJECT_METADATA_CONTAINER = 1;
	int PROJECT_METADATA_CONTAINER__PROJECT_METADATAS = 0;
	/**
	 * A ProjectMetadataContainer has one feature: the list of project metadata objects, at ID 0.
	 */
	int PROJECT_METADATA_CONTAINER_FEATURE_COUNT = 1;

	int PROJECT_DETAILS = 2;
	int PROJECT_DETAILS__PROJECT_NAME = 0;
	int PROJECT_DETAILS__PROJECT_UUID = 1;
	int PROJECT_DETAILS__PUBLISHED = 2;
	int PROJECT_DETAILS__PUBLISHED_BY = 3;
	int PROJECT_DETAILS__VERSION_MAJOR = 4;
	int PROJECT_DETAILS__VERSION_MINOR = 5;
	int PROJECT_DETAILS__DB_DRIVER = 6;
	int PROJECT_DETAILS__DB_URL = 7;
	int PROJECT_DETAILS__DB_USER = 8;
	int PROJECT_DETAILS__DB_PASS = 9;
	int PROJECT_DETAILS_FEATURE_COUNT = 10;

	int DOMAIN = 3;
	int DOMAIN__NAME = 0;
	/**
	 * Environments is feature 1 of a Domain, after its name at 0, and the count of 2 covers both.
	 */
	int DOMAIN__ENVIRONMENTS = 1;
	int DOMAIN_FEATURE_COUNT = 2;

	int ENVIRONMENT = 4;
	int ENVIRONMENT__NAME = 0;
	int ENVIRONMENT__UUID = 1;
	int ENVIRONMENT_FEATURE_COUNT = 2;

	/**
	 * Stubable contributes the stubs feature to Component and Operation, which is why each of them
	 * also holds stubs at feature ID 0.
	 */
	int STUBABLE = 5;
	int STUBABLE__STUBS = 0;
	int STUBABLE_FEATURE_COUNT = 1;

	int COMPONENT = 6;
	int COMPONENT__STUBS = 0;
	/**
	 * Component's own features start at 1 because the inherited stubs feature keeps ID 0.
	 */
	int COMPONENT__NAME = 1;
	int COMPONENT__UUID = 2;
	int COMPONENT__PARENT = 3;
	/**
	 * Parent and children both refer to Component objects, letting a component point up to one
	 * parent and down to a list of children.
	 */
	int COMPONENT__CHILDREN = 4;
	int COMPONENT_FEATURE_COUNT = 5;

	/**
	 * ServiceComponent repeats Component's IDs 0 to 4 unchanged and adds operations as 5, so its
	 * count is 5 + 1 = 6.
	 */
	int SERVICE_COMPONENT = 7;
	int SERVICE_COMPONENT__STUBS = 0;
	int SERVICE_COMPONENT__NAME = 1;
	int SERVICE_COMPONENT__UUID = 2;
	int SERVICE_COMPONENT__PARENT = 3;
	int SERVICE_COMPONENT__CHILDREN = 4;
	int SERVICE_COMPONENT__OPERATIONS = 5;
	int SERVICE_COMPONENT_FEATURE_COUNT = 6;

	int DATABASE_COMPONENT = 8;
	int DATABASE_COMPONENT__STUBS = 0;
	int DATABASE_COMPONENT__NAME = 1;
	int DATABASE_COMPONENT__UUID = 2;
	int DATABASE_COMPONENT__PARENT = 3;
	int DATABASE_COMPONENT__CHILDREN = 4;
	/**
	 * DatabaseComponent adds no feature of its own, so its count stays 5, the same as
	 * COMPONENT_FEATURE_COUNT.
	 */
	int DATABASE_COMPONENT_FEATURE_COUNT = 5;

	int OPERATION = 9;
	/**
	 * Operation takes stubs from Stubable at 0, with name and uuid after it.
	 */
	int OPERATION__STUBS = 0;
	int OPERATION__NAME = 1;
	int OPERATION__UUID = 2;
	int OPERATION_FEATURE_COUNT = 3;

	/**
	 * Stub has 16 features: IDs 0 to 10 are attributes and 11 to 15 are references, matching the
	 * EAttribute and EReference getters below.
	 */
	int STUB = 10;
	int STUB__UUID = 0;
	int STUB__NAME = 1;
	int STUB__DESCRIPTION = 2;
	int STUB__EXTERNAL_ID = 3;
	int STUB__CREATED = 4;
	int STUB__UPDATED = 5;
	int STUB__PUBLISHED = 6;
	int STUB__CREATED_BY = 7;
	int STUB__UPDATED_BY = 8;
	int STUB__PUBLISHED_BY = 9;
	int STUB__OPERATION_IDS = 10;
	int STUB__INPUT_TAGS = 11;
	int STUB__PROPERTIES = 12;
	int STUB__BEHAVIOURS = 13;
	int STUB__ENVIRONMENT_TASKS = 14;
	/**
	 * Events is the last Stub feature, so STUB_FEATURE_COUNT is 15 + 1 = 16.
	 */
	int STUB__EVENTS = 15;
	int STUB_FEATURE_COUNT = 16;

	int TAG = 11;
	int TAG__NAME = 0;
	int TAG__VALUE = 1;
	int TAG_FEATURE_COUNT = 2;

	int PROPERTY = 12;
	int PROPERTY__NAME = 0;
	int PROPERTY__VALUE = 1;
	int PROPERTY_FEATURE_COUNT = 2;

	int ENVIRONMENT_TASK = 13;
	int ENVIRONMENT_TASK__NAME = 0;
	int ENVIRONMENT_TASK__RESOURCE_ID = 1;
	int ENVIRONMENT_TASK_FEATURE_COUNT = 2;

	int BEHAVIOUR = 14;
	int BEHAVIOUR__NAME = 0;
	int BEHAVIOUR__TYPE = 1;
	int BEHAVIOUR__DESCRIPTION = 2;
	/**
	 * Parameters is Behaviour's only reference, and BehaviourImpl.getParameters reads it by this
	 * ID 3.
	 */
	int BEHAVIOUR__PARAMETERS = 3;
	int BEHAVIOUR_FEATURE_COUNT = 4;

	int BEHAVIOUR_PARAMETER = 15;
	int BEHAVIOUR_PARAMETER__NAME = 0;
	int BEHAVIOUR_PARAMETER__DESCRIPTION = 1;
	int BEHAVIOUR_PARAMETER__DEFAULT_VALUE = 2;
	int BEHAVIOUR_PARAMETER_FEATURE_COUNT = 3;

	int EVENT = 16;
	int EVENT__UUID = 0;
	int EVENT__NAME = 1;
	/**
	 * An event links to at most one PassThrough through this single-valued reference, as the Event
	 * getter and setter show.
	 */
	int EVENT__PASS_THROUGH = 2;
	int EVENT_FEATURE_COUNT = 3;

	int PASS_THROUGH = 17;
	/**
	 * The behaviour feature holds a PassThroughBehaviour enum value, while properties is a list of
	 * PassThroughBehaviourProperties objects.
	 */
	int PASS_THROUGH__BEHAVIOUR = 0;
	int PASS_THROUGH__TRANSPORT_TYPE = 1;
	int PASS_THROUGH__PROPERTIES = 2;
	int PASS_THROUGH_FEATURE_COUNT = 3;

	int PASS_THROUGH_BEHAVIOUR_PROPERTIES = 18;
	/**
	 * Pairs one PassThroughBehaviour value with a list of Property objects, as the
	 * PassThroughBehaviourProperties interface shows.
	 */
	int PASS_THROUGH_BEHAVIOUR_PROPERTIES__BEHAVIOUR = 0;
	int PASS_THROUGH_BEHAVIOUR_PROPERTIES__PROPERTIES = 1;
	int PASS_THROUGH_BEHAVIOUR_PROPERTIES_FEATURE_COUNT = 2;

	/**
	 * ID of the PassThroughBehaviour enum. An enum has no features, so no feature IDs or count
	 * follow.
	 */
	int PASS_THROUGH_BEHAVIOUR = 19;

	/**
	 * Each getter returns a meta object: EClass for a class, EAttribute for a feature holding
	 * plain values, and EReference for a feature holding model objects.
	 */
	EClass getProjectMetadata();

	EReference getProjectMetadata_ProjectDetails();

	EReference getProjectMetadata_Domain();

	EReference getProjectMetadata_Components();

	EClass getProjectMetadataContainer();

	EReference getProjectMetadataContainer_ProjectMetadatas();

	EClass getProjectDetails();

	EAttribute getProjectDetails_ProjectName();

	EAttribute getProjectDetails_ProjectUUID();

	EAttribute getProjectDetails_Published();

	EAttribute getProjectDetails_PublishedBy();

	EAttribute getProjectDetails_VersionMajor();

	EAttribute getProjectDetails_VersionMinor();

	EAttribute getProjectDetails_DbDriver();

	EAttribute getProjectDetails_DbUrl();

	EAttribute getProjectDetails_DbUser();

	EAttribute getProjectDetails_DbPass();

	EClass getDomain();

	EAttribute getDomain_Name();

	EReference getDomain_Environments();

	EClass getEnvironment();

	EAttribute getEnvironment_Name();

	EAttribute getEnvironment_Uuid();

	EClass getStubable();

	/**
	 * The one stubs reference shared by Component, ServiceComponent, DatabaseComponent and
	 * Operation.
	 */
	EReference getStubable_Stubs();

	EClass getComponent();

	EAttribute getComponent_Name();

	EAttribute getComponent_Uuid();

	EReference getComponent_Parent();

	EReference getComponent_Children();

	EClass getServiceComponent();

	EReference getServiceComponent_Operations();

	EClass getDatabaseComponent();

	EClass getOperation();

	EAttribute getOperation_Name();

	EAttribute getOperation_Uuid();

	EClass getStub();

	EAttribute getStub_Uuid();

	EAttribute getStub_Name();

	EAttribute getStub_Description();

	EAttribute getStub_ExternalId();

	EAttribute getStub_Created();

	EAttribute getStub_Updated();

	EAttribute getStub_Published();

	EAttribute getStub_CreatedBy();

	EAttribute getStub_UpdatedBy();

	EAttribute getStub_PublishedBy();

	/**
	 * This is an EAttribute although it holds many values, because its items are strings rather
	 * than model objects.
	 */
	EAttribute getStub_OperationIds();

	EReference getStub_InputTags();

	EReference getStub_Properties();

	EReference getStub_Behaviours();

	EReference getStub_EnvironmentTasks();

	EReference getStub_Events();

	EClass getTag();

	EAttribute getTag_Name();

	EAttribute getTag_Value();

	EClass getProperty();

	EAttribute getProperty_Name();

	EAttribute getProperty_Value();

	EClass getEnvironmentTask();

	EAttribute getEnvironmentTask_Name();

	EAttribute getEnvironmentTask_ResourceId();

	EClass getBehaviour();

	EAttribute getBehaviour_Name();

	EAttribute getBehaviour_Type();

	EAttribute getBehaviour_Description();

	EReference getBehaviour_Parameters();

	EClass getBehaviourParameter();

	EAttribute getBehaviourParameter_Name();

	EAttribute getBehaviourParameter_Description();

	EAttribute getBehaviourParameter_DefaultValue();

	EClass getEvent();

	EAttribute getEvent_Uuid();

	EAttribute getEvent_Name();

	EReference getEvent_PassThrough();

	EClass getPassThrough();

	EAttribute getPassThrough_Behaviour();

	EAttribute getPassThrough_TransportType();

	EReference getPassThrough_Properties();

	EClass getPassThroughBehaviourProperties();

	/**
	 * Returns the attribute that holds a PassThroughBehaviour enum value inside
	 * PassThroughBehaviourProperties.
	 */
	EAttribute getPassThroughBehaviourProperties_Behaviour();

	EReference getPassThroughBehaviourProperties_Properties();

	/**
	 * Returns an EEnum, the meta object for PassThroughBehaviour, rather than an EClass.
	 */
	EEnum getPassThroughBehaviour();

	/**
	 * Gives the factory that creates instances of this package's classes.
	 */
	DeploymentFactory getDeploymentFactory();

	/**
	 * Defines literals for the meta objects that represent each class, each feature of each class and each
	 * enum.
	 */
	interface Literals {

		/**
		 * These fields are filled when Literals is first used, each by one call on eINSTANCE, so
		 * the package must be initialised by then. Implementations such as BehaviourImpl pass
		 * these objects together with the int IDs above.
		 */
		EClass PROJECT_METADATA = eINSTANCE.getProjectMetadata();
		EReference PROJECT_METADATA__PROJECT_DETAILS = eINSTANCE.getProjectMetadata_ProjectDetails();
		EReference PROJECT_METADATA__DOMAIN = eINSTANCE.getProjectMetadata_Domain();
		EReference PROJECT_METADATA__COMPONENTS = eINSTANCE.getProjectMetadata_Components();
		EClass PROJECT_METADATA_CONTAINER = eINSTANCE.getProjectMetadataContainer();
		/**
		 * Field names repeat the int constants above, but these hold meta objects while the ints
		 * hold positions.
		 */
		EReference PROJECT_METADATA_CONTAINER__PROJECT_METADATAS = eINSTANCE.getProjectMetadataContainer_ProjectMetadatas();
		EClass PROJECT_DETAILS = eINSTANCE.getProjectDetails();
		EAttribute PROJECT_DETAILS__PROJECT_NAME = eINSTANCE.getProjectDetails_ProjectName();
		EAttribute PROJECT_DETAILS__PROJECT_UUID = eINSTANCE.getProjectDetails_ProjectUUID();
		EAttribute PROJECT_DETAILS__PUBLISHED = eINSTANCE.getProjectDetails_Published();
		EAttribute PROJECT_DETAILS__PUBLISHED_BY = eINSTANCE.getProjectDetails_PublishedBy();
		EAttribute PROJECT_DETAILS__VERSION_MAJOR = eINSTANCE.getProjectDetails_VersionMajor();
		EAttribute PROJECT_DETAILS__VERSION_MINOR = eINSTANCE.getProjectDetails_VersionMinor();
		EAttribute PROJECT_DETAILS__DB_DRIVER = eINSTANCE.getProjectDetails_DbDriver();
		EAttribute PROJECT_DETAILS__DB_URL = eINSTANCE.getProjectDetails_DbUrl();
		EAttribute PROJECT_DETAILS__DB_USER = eINSTANCE.getProjectDetails_DbUser();
		EAttribute PROJECT_DETAILS__DB_PASS = eINSTANCE.getProjectDetails_DbPass();
		EClass DOMAIN = eINSTANCE.getDomain();
		EAttribute DOMAIN__NAME = eINSTANCE.getDomain_Name();
		EReference DOMAIN__ENVIRONMENTS = eINSTANCE.getDomain_Environments();
		EClass ENVIRONMENT = eINSTANCE.getEnvironment();
		EAttribute ENVIRONMENT__NAME = eINSTANCE.getEnvironment_Name();
		EAttribute ENVIRONMENT__UUID = eINSTANCE.getEnvironment_Uuid();
		EClass STUBABLE = eINSTANCE.getStubable();
		EReference STUBABLE__STUBS = eINSTANCE.getStubable_Stubs();
		EClass COMPONENT = eINSTANCE.getComponent();
		EAttribute COMPONENT__NAME = eINSTANCE.getComponent_Name();
		EAttribute COMPONENT__UUID = eINSTANCE.getComponent_Uuid();
		EReference COMPONENT__PARENT = eINSTANCE.getComponent_Parent();
		EReference COMPONENT__CHILDREN = eINSTANCE.getComponent_Children();
		EClass SERVICE_COMPONENT = eINSTANCE.getServiceComponent();
		EReference SERVICE_COMPONENT__OPERATIONS = eINSTANCE.getServiceComponent_Operations();
		EClass DATABASE_COMPONENT = eINSTANCE.getDatabaseComponent();
		EClass OPERATION = eINSTANCE.getOperation();
		EAttribute OPERATION__NAME = eINSTANCE.getOperation_Name();
		EAttribute OPERATION__UUID = eINSTANCE.getOperation_Uuid();
		EClass STUB = eINSTANCE.getStub();
		EAttribute STUB__UUID = eINSTANCE.getStub_Uuid();
		EAttribute STUB__NAME = eINSTANCE.getStub_Name();
		EAttribute STUB__DESCRIPTION = eINSTANCE.getStub_Description();
		EAttribute STUB__EXTERNAL_ID = eINSTANCE.getStub_ExternalId();
		EAttribute STUB__CREATED = eINSTANCE.getStub_Created();
		EAttribute STUB__UPDATED = eINSTANCE.getStub_Updated();
		EAttribute STUB__PUBLISHED = eINSTANCE.getStub_Published();
		EAttribute STUB__CREATED_BY = eINSTANCE.getStub_CreatedBy();
		EAttribute STUB__UPDATED_BY = eINSTANCE.getStub_UpdatedBy();
		EAttribute STUB__PUBLISHED_BY = eINSTANCE.getStub_PublishedBy();
		EAttribute STUB__OPERATION_IDS = eINSTANCE.getStub_OperationIds();
		EReference STUB__INPUT_TAGS = eINSTANCE.getStub_InputTags();
		/**
		 * Stub properties and PassThroughBehaviourProperties properties both hold Property
		 * objects, but they are separate features with separate literals.
		 */
		EReference STUB__PROPERTIES = eINSTANCE.getStub_Properties();
		EReference STUB__BEHAVIOURS = eINSTANCE.getStub_Behaviours();
		EReference STUB__ENVIRONMENT_TASKS = eINSTANCE.getStub_EnvironmentTasks();
		EReference STUB__EVENTS = eINSTANCE.getStub_Events();
		EClass TAG = eINSTANCE.getTag();
		EAttribute TAG__NAME = eINSTANCE.getTag_Name();
		EAttribute TAG__VALUE = eINSTANCE.getTag_Value();
		EClass PROPERTY = eINSTANCE.getProperty();
		EAttribute PROPERTY__NAME = eINSTANCE.getProperty_Name();
		EAttribute PROPERTY__VALUE = eINSTANCE.getProperty_Value();
		EClass ENVIRONMENT_TASK = eINSTANCE.getEnvironmentTask();
		EAttribute ENVIRONMENT_TASK__NAME = eINSTANCE.getEnvironmentTask_Name();
		EAttribute ENVIRONMENT_TASK__RESOURCE_ID = eINSTANCE.getEnvironmentTask_ResourceId();
		EClass BEHAVIOUR = eINSTANCE.getBehaviour();
		/**
		 * BehaviourImpl pairs this with BEHAVIOUR__NAME, the int ID 0, on every get and set of the
		 * name.
		 */
		EAttribute BEHAVIOUR__NAME = eINSTANCE.getBehaviour_Name();
		EAttribute BEHAVIOUR__TYPE = eINSTANCE.getBehaviour_Type();
		EAttribute BEHAVIOUR__DESCRIPTION = eINSTANCE.getBehaviour_Description();
		EReference BEHAVIOUR__PARAMETERS = eINSTANCE.getBehaviour_Parameters();
		EClass BEHAVIOUR_PARAMETER = eINSTANCE.getBehaviourParameter();
		EAttribute BEHAVIOUR_PARAMETER__NAME = eINSTANCE.getBehaviourParameter_Name();
		EAttribute BEHAVIOUR_PARAMETER__DESCRIPTION = eINSTANCE.getBehaviourParameter_Description();
		EAttribute BEHAVIOUR_PARAMETER__DEFAULT_VALUE = eINSTANCE.getBehaviourParameter_DefaultValue();
		EClass EVENT = eINSTANCE.getEvent();
		EAttribute EVENT__UUID = eINSTANCE.getEvent_Uuid();
		EAttribute EVENT__NAME = eINSTANCE.getEvent_Name();
		EReference EVENT__PASS_THROUGH = eINSTANCE.getEvent_PassThrough();
		EClass PASS_THROUGH = eINSTANCE.getPassThrough();
		EAttribute PASS_THROUGH__BEHAVIOUR = eINSTANCE.getPassThrough_Behaviour();
		EAttribute PASS_THROUGH__TRANSPORT_TYPE = eINSTANCE.getPassThrough_TransportType();
		EReference PASS_THROUGH__PROPERTIES = eINSTANCE.getPassThrough_Properties();
		EClass PASS_THROUGH_BEHAVIOUR_PROPERTIES = eINSTANCE.getPassThroughBehaviourProperties();
		EAttribute PASS_THROUGH_BEHAVIOUR_PROPERTIES__BEHAVIOUR = eINSTANCE.getPassThroughBehaviourProperties_Behaviour();
		EReference PASS_THROUGH_BEHAVIOUR_PROPERTIES__PROPERTIES = eINSTANCE.getPassThroughBehaviourProperties_Properties();
		EEnum PASS_THROUGH_BEHAVIOUR = eINSTANCE.getPassThroughBehaviour();
	}

}
