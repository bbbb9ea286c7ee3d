/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.util;

import com.zaldarex.vie.comms.deployment1.Behaviour;
import com.zaldarex.vie.comms.deployment1.BehaviourParameter;
import com.zaldarex.vie.comms.deployment1.Component;
import com.zaldarex.vie.comms.deployment1.DatabaseComponent;
import com.zaldarex.vie.comms.deployment1.Domain;
import com.zaldarex.vie.comms.deployment1.Environment;
import com.zaldarex.vie.comms.deployment1.EnvironmentTask;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.Operation;
import com.zaldarex.vie.comms.deployment1.PassThrough;
import com.zaldarex.vie.comms.deployment1.PassThroughBehaviourProperties;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms.deployment1.ProjectMetadataContainer;
import com.zaldarex.vie.comms.deployment1.Property;
import com.zaldarex.vie.comms.deployment1.ServiceComponent;
import com.zaldarex.vie.comms.deployment1.Stub;
import com.zaldarex.vie.comms.deployment1.Stubable;
import com.zaldarex.vie.comms.deployment1.Tag;
import com.zaldarex.vie.comms.deployment1.DeploymentPackage;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy. It supports the call {@link #doSwitch(EObject)
 * doSwitch(object)} to invoke the <code>caseXXX</code> method for each class of the model, starting with the
 * actual class of the object and proceeding up the inheritance hierarchy until a non-null result is returned,
 * which is the result of the switch.
 */
public class DeploymentSwitch<T> extends Switch<T> {

	/**
	 * Static, so every switch instance shares one package reference; the first constructor call
	 * fills it and later ones keep it.
	 */
	protected static DeploymentPackage modelPackage;

	/**
	 * Sets the shared package only while it is still null, so later instances reuse the same
	 * DeploymentPackage.eINSTANCE.
	 */
	public DeploymentSwitch() {
		if (modelPackage == null) {
			modelPackage = DeploymentPackage.eINSTANCE;
		}
	}

	/**
	 * The base Switch calls this with the package of an object's class; on false it retries with
	 * that class's first supertype until one belongs to this exact package instance, or falls to
	 * defaultCase.
	 */
	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		return ePackage == modelPackage;
	}

	/**
	 * Receives the classifier ID of a class from this package, so each cast below matches the
	 * object's type; each branch tries the most specific case first and then more general ones.
	 */
	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case DeploymentPackage.PROJECT_METADATA: {
				ProjectMetadata projectMetadata = (ProjectMetadata) theEObject;
				T result = caseProjectMetadata(projectMetadata);
				// A null result means the case method did not handle the object, so defaultCase
				// gets a chance.
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.PROJECT_METADATA_CONTAINER: {
				ProjectMetadataContainer projectMetadataContainer = (ProjectMetadataContainer) theEObject;
				T result = caseProjectMetadataContainer(projectMetadataContainer);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.PROJECT_DETAILS: {
				ProjectDetails projectDetails = (ProjectDetails) theEObject;
				T result = caseProjectDetails(projectDetails);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.DOMAIN: {
				Domain domain = (Domain) theEObject;
				T result = caseDomain(domain);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.ENVIRONMENT: {
				Environment environment = (Environment) theEObject;
				T result = caseEnvironment(environment);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.STUBABLE: {
				Stubable stubable = (Stubable) theEObject;
				T result = caseStubable(stubable);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.COMPONENT: {
				Component component = (Component) theEObject;
				T result = caseComponent(component);
				// A Component is also handled as a Stubable, so caseStubable is tried before
				// defaultCase.
				if (result == null) result = caseStubable(component);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.SERVICE_COMPONENT: {
				ServiceComponent serviceComponent = (ServiceComponent) theEObject;
				T result = caseServiceComponent(serviceComponent);
				// Example: a subclass overriding only caseComponent gets that result for a
				// ServiceComponent, because caseServiceComponent returns null and the chain moves
				// on.
				if (result == null) result = caseComponent(serviceComponent);
				if (result == null) result = caseStubable(serviceComponent);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.DATABASE_COMPONENT: {
				DatabaseComponent databaseComponent = (DatabaseComponent) theEObject;
				T result = caseDatabaseComponent(databaseComponent);
				if (result == null) result = caseComponent(databaseComponent);
				// Database components follow the same chain as service components: their own case,
				// then component, then stubable.
				if (result == null) result = caseStubable(databaseComponent);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.OPERATION: {
				Operation operation = (Operation) theEObject;
				T result = caseOperation(operation);
				// Operation skips caseComponent and falls back straight to caseStubable, so a
				// caseComponent override never sees operations.
				if (result == null) result = caseStubable(operation);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.STUB: {
				Stub stub = (Stub) theEObject;
				// Stub has no supertype case here; only caseStub and then defaultCase are tried.
				T result = caseStub(stub);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.TAG: {
				Tag tag = (Tag) theEObject;
				T result = caseTag(tag);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.PROPERTY: {
				Property property = (Property) theEObject;
				T result = caseProperty(property);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.ENVIRONMENT_TASK: {
				EnvironmentTask environmentTask = (EnvironmentTask) theEObject;
				T result = caseEnvironmentTask(environmentTask);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.BEHAVIOUR: {
				Behaviour behaviour = (Behaviour) theEObject;
				T result = caseBehaviour(behaviour);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.BEHAVIOUR_PARAMETER: {
				BehaviourParameter behaviourParameter = (BehaviourParameter) theEObject;
				T result = caseBehaviourParameter(behaviourParameter);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.EVENT: {
				Event event = (Event) theEObject;
				T result = caseEvent(event);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.PASS_THROUGH: {
				PassThrough passThrough = (PassThrough) theEObject;
				T result = casePassThrough(passThrough);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case DeploymentPackage.PASS_THROUGH_BEHAVIOUR_PROPERTIES: {
				PassThroughBehaviourProperties passThroughBehaviourProperties = (PassThroughBehaviourProperties) theEObject;
				T result = casePassThroughBehaviourProperties(passThroughBehaviourProperties);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Classifier IDs without a branch go straight to defaultCase.
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns null, meaning not handled, so the switch keeps falling back; subclasses override the
	 * cases they need.
	 */
	public T caseProjectMetadata(ProjectMetadata object) {
		return null;
	}

	public T caseProjectMetadataContainer(ProjectMetadataContainer object) {
		return null;
	}

	public T caseProjectDetails(ProjectDetails object) {
		return null;
	}

	public T caseDomain(Domain object) {
		return null;
	}

	public T caseEnvironment(Environment object) {
		return null;
	}

	/**
	 * Reached for Stubable objects directly and as the last typed fallback for Component,
	 * ServiceComponent, DatabaseComponent and Operation objects.
	 */
	public T caseStubable(Stubable object) {
		return null;
	}

	/**
	 * Also the fallback for service and database components when their own case returns null.
	 */
	public T caseComponent(Component object) {
		return null;
	}

	/**
	 * Called only for ServiceComponent objects; a non-null result here stops the chain before
	 * caseComponent.
	 */
	public T caseServiceComponent(ServiceComponent object) {
		return null;
	}

	public T caseDatabaseComponent(DatabaseComponent object) {
		return null;
	}

	public T caseOperation(Operation object) {
		return null;
	}

	public T caseStub(Stub object) {
		return null;
	}

	public T caseTag(Tag object) {
		return null;
	}

	public T caseProperty(Property object) {
		return null;
	}

	public T caseEnvironmentTask(EnvironmentTask object) {
		return null;
	}

	public T caseBehaviour(Behaviour object) {
		return null;
	}

	public T caseBehaviourParameter(BehaviourParameter object) {
		return null;
	}

	public T caseEvent(Event object) {
		return null;
	}

	public T casePassThrough(PassThrough object) {
		return null;
	}

	public T casePassThroughBehaviourProperties(PassThroughBehaviourProperties object) {
		return null;
	}

	/**
	 * Returning null makes doSwitch return null for any object that no override handled.
	 */
	@Override
	public T defaultCase(EObject object) {
		return null;
	}

}
