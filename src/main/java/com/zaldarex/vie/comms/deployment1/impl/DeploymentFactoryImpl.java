/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.Behaviour;
import com.zaldarex.vie.comms.deployment1.BehaviourParameter;
import com.zaldarex.vie.comms.deployment1.DatabaseComponent;
import com.zaldarex.vie.comms.deployment1.Domain;
import com.zaldarex.vie.comms.deployment1.Environment;
import com.zaldarex.vie.comms.deployment1.EnvironmentTask;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.Operation;
import com.zaldarex.vie.comms.deployment1.PassThrough;
import com.zaldarex.vie.comms.deployment1.PassThroughBehaviour;
import com.zaldarex.vie.comms.deployment1.PassThroughBehaviourProperties;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms.deployment1.ProjectMetadataContainer;
import com.zaldarex.vie.comms.deployment1.Property;
import com.zaldarex.vie.comms.deployment1.ServiceComponent;
import com.zaldarex.vie.comms.deployment1.Stub;
import com.zaldarex.vie.comms.deployment1.Tag;
import com.zaldarex.vie.comms.deployment1.DeploymentFactory;
import com.zaldarex.vie.comms.deployment1.DeploymentPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class DeploymentFactoryImpl extends EFactoryImpl implements DeploymentFactory {

	/**
	 * Prefers the factory already registered for the package namespace URI, so callers share the
	 * one tied to the registered package; a failed lookup is logged and, like a missing entry,
	 * falls back to a new unregistered factory.
	 */
	public static DeploymentFactory init() {
		try {
			DeploymentFactory theFactory = (DeploymentFactory) EPackage.Registry.INSTANCE.getEFactory(DeploymentPackage.eNS_URI);
			if (theFactory != null) {
				return theFactory;
			}
		}
		catch (Exception exception) {
			// Any exception from the lookup, including a failed cast of a factory of another type,
			// is logged and not rethrown, so the lookup cannot make init fail.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new DeploymentFactoryImpl();
	}

	public DeploymentFactoryImpl() {
		super();
	}

	/**
	 * Maps a classifier's ID to the matching create method; for example an EClass whose ID is
	 * DeploymentPackage.STUB yields a new StubImpl. Classifiers without a case, such as the
	 * abstract Component, fall to the default and throw.
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case DeploymentPackage.PROJECT_METADATA: return createProjectMetadata();
			case DeploymentPackage.PROJECT_METADATA_CONTAINER: return createProjectMetadataContainer();
			case DeploymentPackage.PROJECT_DETAILS: return createProjectDetails();
			case DeploymentPackage.DOMAIN: return createDomain();
			case DeploymentPackage.ENVIRONMENT: return createEnvironment();
			case DeploymentPackage.SERVICE_COMPONENT: return createServiceComponent();
			case DeploymentPackage.DATABASE_COMPONENT: return createDatabaseComponent();
			case DeploymentPackage.OPERATION: return createOperation();
			case DeploymentPackage.STUB: return createStub();
			case DeploymentPackage.TAG: return createTag();
			case DeploymentPackage.PROPERTY: return createProperty();
			case DeploymentPackage.ENVIRONMENT_TASK: return createEnvironmentTask();
			case DeploymentPackage.BEHAVIOUR: return createBehaviour();
			case DeploymentPackage.BEHAVIOUR_PARAMETER: return createBehaviourParameter();
			case DeploymentPackage.EVENT: return createEvent();
			case DeploymentPackage.PASS_THROUGH: return createPassThrough();
			case DeploymentPackage.PASS_THROUGH_BEHAVIOUR_PROPERTIES: return createPassThroughBehaviourProperties();
			default:
				// The message names the class, so a failed creation during loading points at the
				// type that caused it.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * The PassThroughBehaviour enumeration is the only data type this factory builds from text;
	 * any other data type ID throws.
	 */
	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case DeploymentPackage.PASS_THROUGH_BEHAVIOUR: {
				// get returns null for text that matches no enumerator, and that null is turned
				// into an exception rather than returned to the caller.
				PassThroughBehaviour result = PassThroughBehaviour.get(initialValue);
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
	 * Inverse of createFromString: the text produced by toString is what createFromString later
	 * receives, so the two must stay in step for saved values to load back; null maps to null.
	 */
	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case DeploymentPackage.PASS_THROUGH_BEHAVIOUR:
				return instanceValue == null ? null : instanceValue.toString();
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each create method returns a new object with no features set and no container; the protected
	 * constructors are reachable because the implementations share this package.
	 */
	public ProjectMetadata createProjectMetadata() {
		return new ProjectMetadataImpl();
	}

	public ProjectMetadataContainer createProjectMetadataContainer() {
		return new ProjectMetadataContainerImpl();
	}

	public ProjectDetails createProjectDetails() {
		return new ProjectDetailsImpl();
	}

	public Domain createDomain() {
		return new DomainImpl();
	}

	public Environment createEnvironment() {
		return new EnvironmentImpl();
	}

	public ServiceComponent createServiceComponent() {
		return new ServiceComponentImpl();
	}

	public DatabaseComponent createDatabaseComponent() {
		return new DatabaseComponentImpl();
	}

	public Operation createOperation() {
		return new OperationImpl();
	}

	public Stub createStub() {
		return new StubImpl();
	}

	public Tag createTag() {
		return new TagImpl();
	}

	public Property createProperty() {
		return new PropertyImpl();
	}

	public EnvironmentTask createEnvironmentTask() {
		return new EnvironmentTaskImpl();
	}

	public Behaviour createBehaviour() {
		return new BehaviourImpl();
	}

	public BehaviourParameter createBehaviourParameter() {
		return new BehaviourParameterImpl();
	}

	public Event createEvent() {
		return new EventImpl();
	}

	public PassThrough createPassThrough() {
		return new PassThroughImpl();
	}

	public PassThroughBehaviourProperties createPassThroughBehaviourProperties() {
		return new PassThroughBehaviourPropertiesImpl();
	}

	/**
	 * Returns the package this factory is attached to, cast to the model's package type; the
	 * result is null until a package has been attached.
	 */
	public DeploymentPackage getDeploymentPackage() {
		return (DeploymentPackage) getEPackage();
	}

}
