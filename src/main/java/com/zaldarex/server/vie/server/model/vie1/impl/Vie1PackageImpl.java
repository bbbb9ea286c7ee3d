/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;

import java.io.IOException;
import java.net.URL;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;

/**
 * An implementation of the model <b>Package</b>, initialised by loading the serialized model
 * <code>vie1.ecore</code>.
 */
public class Vie1PackageImpl extends EPackageImpl implements Vie1Package {

	/**
	 * Path of the serialized model; because it starts with a slash, getClass().getResource looks
	 * it up from the classpath root rather than from this class's package directory.
	 */
	protected String packageFilename = "/model/vie1.ecore";

	/**
	 * Static, so it guards init() for the whole class: after the first call, init() returns the
	 * registered package instead of building another.
	 */
	private static boolean isInited = false;

	/**
	 * Per-instance guard so loadPackage reads the model file at most once for this package object.
	 */
	private boolean isLoaded = false;

	/**
	 * Per-instance guard so fixPackageContents sets instance classes at most once.
	 */
	private boolean isFixed = false;

	/**
	 * Private, so instances come only from init(); passes the namespace URI and the factory
	 * instance to EPackageImpl.
	 */
	private Vie1PackageImpl() {
		super(eNS_URI, Vie1Factory.eINSTANCE);
	}

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it
	 * depends.
	 */
	public static Vie1Package init() {
		// Repeat calls go straight to the registry, which by then holds the instance stored at the
		// end of the first call.
		if (isInited) {
			return (Vie1Package) EPackage.Registry.INSTANCE.getEPackage(Vie1Package.eNS_URI);
		}
		// The registry may already hold an entry for this URI that is not a Vie1PackageImpl, such
		// as an EPackage.Descriptor; then a new instance is built and later replaces it.
		Object registeredPackage = EPackage.Registry.INSTANCE.get(eNS_URI);
		Vie1PackageImpl thePackage = registeredPackage instanceof Vie1PackageImpl ? (Vie1PackageImpl) registeredPackage : new Vie1PackageImpl();
		// Set before the dependent packages and the load run, so a call to init() made during
		// those steps takes the early return instead of starting a second build.
		isInited = true;
		// Calling eClass() on these instances makes the agent and deployment packages initialize
		// first, since this model uses their types, such as Task, Stub and Event, and they must be
		// resolvable while vie1.ecore loads.
		com.zaldarex.vie.comms1.agent.AgentPackage.eINSTANCE.eClass();
		com.zaldarex.vie.comms.deployment1.DeploymentPackage.eINSTANCE.eClass();
		// Order matters: loading fills in the classifiers, fixing then sets their instance
		// classes, and freeze comes last so it sees the finished package.
		thePackage.loadPackage();
		thePackage.fixPackageContents();
		thePackage.freeze();
		// Registered last, replacing any earlier entry for the URI with the prepared package.
		EPackage.Registry.INSTANCE.put(Vie1Package.eNS_URI, thePackage);
		return thePackage;
	}

	/**
	 * The classifier accessors pick by position in getEClassifiers(), so they rely on vie1.ecore
	 * listing classifiers in this order, Dashboard at 0 through ScenarioStatus at 18; reordering
	 * the file makes these casts fail or return the wrong classifier.
	 */
	public EClass getDashboard() {
		return (EClass) getEClassifiers().get(0);
	}

	/**
	 * Feature accessors likewise pick by position within one class's feature list, e.g.
	 * Dashboard's components at 0, projects at 1, scenarios at 2; these positions are separate
	 * from the Vie1Package feature ID constants.
	 */
	public EReference getDashboard_Components() {
		return (EReference) getDashboard().getEStructuralFeatures().get(0);
	}

	public EReference getDashboard_Projects() {
		return (EReference) getDashboard().getEStructuralFeatures().get(1);
	}

	public EReference getDashboard_Scenarios() {
		return (EReference) getDashboard().getEStructuralFeatures().get(2);
	}

	public EClass getProjectEntity() {
		return (EClass) getEClassifiers().get(1);
	}

	public EReference getProjectEntity_ProjectLinks() {
		return (EReference) getProjectEntity().getEStructuralFeatures().get(0);
	}

	public EClass getProjectLink() {
		return (EClass) getEClassifiers().get(2);
	}

	public EReference getProjectLink_Project() {
		return (EReference) getProjectLink().getEStructuralFeatures().get(0);
	}

	public EReference getProjectLink_ProjectEntity() {
		return (EReference) getProjectLink().getEStructuralFeatures().get(1);
	}

	public EClass getStubbable() {
		return (EClass) getEClassifiers().get(3);
	}

	public EReference getStubbable_StubLinks() {
		return (EReference) getStubbable().getEStructuralFeatures().get(0);
	}

	public EClass getStubDefinition() {
		return (EClass) getEClassifiers().get(4);
	}

	/**
	 * getEStructuralFeatures holds only features a class declares itself, not inherited ones, so
	 * uuid is StubDefinition's first entry at 0.
	 */
	public EAttribute getStubDefinition_Uuid() {
		return (EAttribute) getStubDefinition().getEStructuralFeatures().get(0);
	}

	public EAttribute getStubDefinition_Name() {
		return (EAttribute) getStubDefinition().getEStructuralFeatures().get(1);
	}

	public EAttribute getStubDefinition_Version() {
		return (EAttribute) getStubDefinition().getEStructuralFeatures().get(2);
	}

	public EReference getStubDefinition_StubReference() {
		return (EReference) getStubDefinition().getEStructuralFeatures().get(3);
	}

	public EAttribute getStubDefinition_UniqueProjectIdentifier() {
		return (EAttribute) getStubDefinition().getEStructuralFeatures().get(4);
	}

	public EReference getStubDefinition_Instances() {
		return (EReference) getStubDefinition().getEStructuralFeatures().get(5);
	}

	public EReference getStubDefinition_Project() {
		return (EReference) getStubDefinition().getEStructuralFeatures().get(6);
	}

	public EReference getStubDefinition_StubLinks() {
		return (EReference) getStubDefinition().getEStructuralFeatures().get(7);
	}

	/**
	 * operationIds is an attribute, a list of strings, unlike the references around it, so it is
	 * cast to EAttribute.
	 */
	public EAttribute getStubDefinition_OperationIds() {
		return (EAttribute) getStubDefinition().getEStructuralFeatures().get(8);
	}

	public EReference getStubDefinition_Events() {
		return (EReference) getStubDefinition().getEStructuralFeatures().get(9);
	}

	public EClass getComponent() {
		return (EClass) getEClassifiers().get(5);
	}

	public EAttribute getComponent_Type() {
		return (EAttribute) getComponent().getEStructuralFeatures().get(0);
	}

	public EAttribute getComponent_Name() {
		return (EAttribute) getComponent().getEStructuralFeatures().get(1);
	}

	public EReference getComponent_Parent() {
		return (EReference) getComponent().getEStructuralFeatures().get(2);
	}

	public EReference getComponent_Operations() {
		return (EReference) getComponent().getEStructuralFeatures().get(3);
	}

	public EClass getOperation() {
		return (EClass) getEClassifiers().get(6);
	}

	public EAttribute getOperation_Type() {
		return (EAttribute) getOperation().getEStructuralFeatures().get(0);
	}

	public EAttribute getOperation_Name() {
		return (EAttribute) getOperation().getEStructuralFeatures().get(1);
	}

	public EReference getOperation_Parent() {
		return (EReference) getOperation().getEStructuralFeatures().get(2);
	}

	public EClass getStubInstance() {
		return (EClass) getEClassifiers().get(7);
	}

	/**
	 * StubInstance declares ten features, from status at 0 to errorMessage at 9.
	 */
	public EAttribute getStubInstance_Status() {
		return (EAttribute) getStubInstance().getEStructuralFeatures().get(0);
	}

	public EAttribute getStubInstance_GroupName() {
		return (EAttribute) getStubInstance().getEStructuralFeatures().get(1);
	}

	public EAttribute getStubInstance_UniqueProjectString() {
		return (EAttribute) getStubInstance().getEStructuralFeatures().get(2);
	}

	public EAttribute getStubInstance_StubInstanceUUID() {
		return (EAttribute) getStubInstance().getEStructuralFeatures().get(3);
	}

	public EReference getStubInstance_TaskReference() {
		return (EReference) getStubInstance().getEStructuralFeatures().get(4);
	}

	public EReference getStubInstance_StubDefinition() {
		return (EReference) getStubInstance().getEStructuralFeatures().get(5);
	}

	public EReference getStubInstance_Scenario() {
		return (EReference) getStubInstance().getEStructuralFeatures().get(6);
	}

	public EAttribute getStubInstance_AgentId() {
		return (EAttribute) getStubInstance().getEStructuralFeatures().get(7);
	}

	public EAttribute getStubInstance_InstanceId() {
		return (EAttribute) getStubInstance().getEStructuralFeatures().get(8);
	}

	public EAttribute getStubInstance_ErrorMessage() {
		return (EAttribute) getStubInstance().getEStructuralFeatures().get(9);
	}

	public EClass getProject() {
		return (EClass) getEClassifiers().get(8);
	}

	public EReference getProject_Dashboard() {
		return (EReference) getProject().getEStructuralFeatures().get(0);
	}

	public EReference getProject_StubDefinitions() {
		return (EReference) getProject().getEStructuralFeatures().get(1);
	}

	public EAttribute getProject_UniqueProjectIdentifier() {
		return (EAttribute) getProject().getEStructuralFeatures().get(2);
	}

	public EAttribute getProject_Version() {
		return (EAttribute) getProject().getEStructuralFeatures().get(3);
	}

	/**
	 * Project's own projectLinks at position 4, separate from the ProjectEntity feature that
	 * components and operations use.
	 */
	public EReference getProject_ProjectLinks() {
		return (EReference) getProject().getEStructuralFeatures().get(4);
	}

	public EClass getStubLink() {
		return (EClass) getEClassifiers().get(9);
	}

	public EReference getStubLink_StubDefinition() {
		return (EReference) getStubLink().getEStructuralFeatures().get(0);
	}

	public EReference getStubLink_Stubbable() {
		return (EReference) getStubLink().getEStructuralFeatures().get(1);
	}

	public EClass getAgent() {
		return (EClass) getEClassifiers().get(10);
	}

	public EAttribute getAgent_Uuid() {
		return (EAttribute) getAgent().getEStructuralFeatures().get(0);
	}

	public EReference getAgent_Engines() {
		return (EReference) getAgent().getEStructuralFeatures().get(1);
	}

	public EAttribute getAgent_Capabilities() {
		return (EAttribute) getAgent().getEStructuralFeatures().get(2);
	}

	public EClass getEngine() {
		return (EClass) getEClassifiers().get(11);
	}

	public EAttribute getEngine_Uuid() {
		return (EAttribute) getEngine().getEStructuralFeatures().get(0);
	}

	public EAttribute getEngine_Name() {
		return (EAttribute) getEngine().getEStructuralFeatures().get(1);
	}

	public EReference getEngine_Agent() {
		return (EReference) getEngine().getEStructuralFeatures().get(2);
	}

	public EAttribute getEngine_Status() {
		return (EAttribute) getEngine().getEStructuralFeatures().get(3);
	}

	public EAttribute getEngine_DeployedProjectString() {
		return (EAttribute) getEngine().getEStructuralFeatures().get(4);
	}

	public EClass getStubConfiguration() {
		return (EClass) getEClassifiers().get(12);
	}

	public EReference getStubConfiguration_Task() {
		return (EReference) getStubConfiguration().getEStructuralFeatures().get(0);
	}

	public EAttribute getStubConfiguration_UniqueProjectIdentifier() {
		return (EAttribute) getStubConfiguration().getEStructuralFeatures().get(1);
	}

	public EClass getScenario() {
		return (EClass) getEClassifiers().get(13);
	}

	public EAttribute getScenario_Id() {
		return (EAttribute) getScenario().getEStructuralFeatures().get(0);
	}

	public EReference getScenario_Dashboard() {
		return (EReference) getScenario().getEStructuralFeatures().get(1);
	}

	public EAttribute getScenario_Name() {
		return (EAttribute) getScenario().getEStructuralFeatures().get(2);
	}

	public EAttribute getScenario_Owner() {
		return (EAttribute) getScenario().getEStructuralFeatures().get(3);
	}

	public EReference getScenario_StubConfigurations() {
		return (EReference) getScenario().getEStructuralFeatures().get(4);
	}

	public EReference getScenario_StubInstances() {
		return (EReference) getScenario().getEStructuralFeatures().get(5);
	}

	public EAttribute getScenario_Status() {
		return (EAttribute) getScenario().getEStructuralFeatures().get(6);
	}

	/**
	 * The enum classifiers follow all fourteen classes, at positions 14 to 18, and are cast to
	 * EEnum.
	 */
	public EEnum getComponentType() {
		return (EEnum) getEClassifiers().get(14);
	}

	public EEnum getOperationType() {
		return (EEnum) getEClassifiers().get(15);
	}

	public EEnum getStubInstanceStatus() {
		return (EEnum) getEClassifiers().get(16);
	}

	public EEnum getEngineStatus() {
		return (EEnum) getEClassifiers().get(17);
	}

	public EEnum getScenarioStatus() {
		return (EEnum) getEClassifiers().get(18);
	}

	/**
	 * Returns the factory given to the constructor, cast to Vie1Factory.
	 */
	public Vie1Factory getVie1Factory() {
		return (Vie1Factory) getEFactoryInstance();
	}

	/**
	 * Laods the package and any sub-packages from their serialized form.
	 */
	public void loadPackage() {
		// Repeat calls return here; init() also relies on this when it reuses an instance that is
		// already registered.
		if (isLoaded) {
			return;
		}
		isLoaded = true;
		// Found through this class's class loader; a null result means the file is not on the
		// classpath and is reported as a RuntimeException naming the path.
		URL url = getClass().getResource(packageFilename);
		if (url == null) {
			throw new RuntimeException("Missing serialized package: " + packageFilename);
		}
		// An Ecore resource is made straight from its factory, so no resource set or
		// file-extension registration is needed for the load.
		Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(url.toString()));
		try {
			// An IOException is wrapped in EMF's unchecked WrappedException, so callers of init()
			// see a runtime exception.
			resource.load(null);
		}
		catch (IOException exception) {
			throw new WrappedException(exception);
		}
		// Copies the contents of the first root object of the loaded resource into this package;
		// the file must hold an EPackage as its first root, or the cast throws ClassCastException.
		initializeFromLoadedEPackage(this, (EPackage) resource.getContents().get(0));
		// Places this package in a resource named by its namespace URI, so references to its
		// classifiers are identified by that URI rather than by the classpath URL the file came
		// from.
		createResource(eNS_URI);
	}

	/**
	 * Completes the package by setting the instance classes of the loaded classifiers.
	 */
	public void fixPackageContents() {
		// Guard so instance classes are set only once per package object.
		if (isFixed) {
			return;
		}
		isFixed = true;
		// fixEClassifiers invokes the fixInstanceClass hook below for the loaded classifiers.
		fixEClassifiers();
	}

	@Override
	protected void fixInstanceClass(EClassifier eClassifier) {
		// Only classifiers with no instance class name are changed; any that the model file
		// already binds to a Java type keep it.
		if (eClassifier.getInstanceClassName() == null) {
			// Builds the name from the interface package plus the classifier name, e.g. Component
			// becomes com.zaldarex.server.vie.server.model.vie1.Component, so a classifier renamed
			// in the model needs an interface or enum of the new name in that package.
			eClassifier.setInstanceClassName("com.zaldarex.server.vie.server.model.vie1." + eClassifier.getName());
			setGeneratedClassName(eClassifier);
		}
	}

}
