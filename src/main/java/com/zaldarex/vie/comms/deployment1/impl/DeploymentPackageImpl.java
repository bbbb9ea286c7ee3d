/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentFactory;
import com.zaldarex.vie.comms.deployment1.DeploymentPackage;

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
 * <code>deployment.ecore</code>.
 */
public class DeploymentPackageImpl extends EPackageImpl implements DeploymentPackage {

	/**
	 * Classpath path of the serialized model; the leading slash makes getResource search from the
	 * classpath root rather than from this class's package.
	 */
	protected String packageFilename = "/model/deployment.ecore";

	/**
	 * Static, so the guard is shared by every instance and init builds the package at most once
	 * per loaded class.
	 */
	private static boolean isInited = false;

	/**
	 * Guards loadPackage so a second call returns without reading the model file again.
	 */
	private boolean isLoaded = false;

	/**
	 * Guards fixPackageContents so instance class names are filled in at most once.
	 */
	private boolean isFixed = false;

	/**
	 * Private, so init is the way to build the package; the factory passed here becomes the
	 * factory instance that getDeploymentFactory returns.
	 */
	private DeploymentPackageImpl() {
		super(eNS_URI, DeploymentFactory.eINSTANCE);
	}

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it
	 * depends.
	 */
	public static DeploymentPackage init() {
		// After the first call the package is fetched from the registry instead of being built
		// again.
		if (isInited) {
			return (DeploymentPackage) EPackage.Registry.INSTANCE.getEPackage(DeploymentPackage.eNS_URI);
		}
		Object registeredPackage = EPackage.Registry.INSTANCE.get(eNS_URI);
		// Reuses a package already placed in the registry under this namespace URI, otherwise
		// creates a fresh one.
		DeploymentPackageImpl thePackage = registeredPackage instanceof DeploymentPackageImpl ? (DeploymentPackageImpl) registeredPackage : new DeploymentPackageImpl();
		// Set before loading, so a call to init made while loading is under way takes the registry
		// branch instead of starting a second load; if loading then throws, the flag stays set.
		isInited = true;
		// Order matters: the model must be loaded before its classifiers can be fixed, and both
		// must finish before freeze and before the package is put in the registry.
		thePackage.loadPackage();
		thePackage.fixPackageContents();
		thePackage.freeze();
		// Registered under the namespace URI last, so lookups through the registry after this
		// point get the loaded, fixed and frozen package.
		EPackage.Registry.INSTANCE.put(DeploymentPackage.eNS_URI, thePackage);
		return thePackage;
	}

	/**
	 * Every getter below works by position: getEClassifiers follows the order in deployment.ecore,
	 * so reordering classifiers or features there changes which element each index reaches and can
	 * make these casts fail.
	 */
	public EClass getProjectMetadata() {
		return (EClass) getEClassifiers().get(0);
	}

	public EReference getProjectMetadata_ProjectDetails() {
		// Feature indexes count from zero over the features declared on that class alone;
		// inherited features are not counted.
		return (EReference) getProjectMetadata().getEStructuralFeatures().get(0);
	}

	public EReference getProjectMetadata_Domain() {
		return (EReference) getProjectMetadata().getEStructuralFeatures().get(1);
	}

	public EReference getProjectMetadata_Components() {
		return (EReference) getProjectMetadata().getEStructuralFeatures().get(2);
	}

	public EClass getProjectMetadataContainer() {
		return (EClass) getEClassifiers().get(1);
	}

	public EReference getProjectMetadataContainer_ProjectMetadatas() {
		return (EReference) getProjectMetadataContainer().getEStructuralFeatures().get(0);
	}

	public EClass getProjectDetails() {
		return (EClass) getEClassifiers().get(2);
	}

	public EAttribute getProjectDetails_ProjectName() {
		return (EAttribute) getProjectDetails().getEStructuralFeatures().get(0);
	}

	public EAttribute getProjectDetails_ProjectUUID() {
		return (EAttribute) getProjectDetails().getEStructuralFeatures().get(1);
	}

	public EAttribute getProjectDetails_Published() {
		return (EAttribute) getProjectDetails().getEStructuralFeatures().get(2);
	}

	public EAttribute getProjectDetails_PublishedBy() {
		return (EAttribute) getProjectDetails().getEStructuralFeatures().get(3);
	}

	public EAttribute getProjectDetails_VersionMajor() {
		return (EAttribute) getProjectDetails().getEStructuralFeatures().get(4);
	}

	public EAttribute getProjectDetails_VersionMinor() {
		return (EAttribute) getProjectDetails().getEStructuralFeatures().get(5);
	}

	public EAttribute getProjectDetails_DbDriver() {
		return (EAttribute) getProjectDetails().getEStructuralFeatures().get(6);
	}

	public EAttribute getProjectDetails_DbUrl() {
		return (EAttribute) getProjectDetails().getEStructuralFeatures().get(7);
	}

	public EAttribute getProjectDetails_DbUser() {
		return (EAttribute) getProjectDetails().getEStructuralFeatures().get(8);
	}

	public EAttribute getProjectDetails_DbPass() {
		return (EAttribute) getProjectDetails().getEStructuralFeatures().get(9);
	}

	public EClass getDomain() {
		return (EClass) getEClassifiers().get(3);
	}

	public EAttribute getDomain_Name() {
		return (EAttribute) getDomain().getEStructuralFeatures().get(0);
	}

	public EReference getDomain_Environments() {
		return (EReference) getDomain().getEStructuralFeatures().get(1);
	}

	public EClass getEnvironment() {
		return (EClass) getEClassifiers().get(4);
	}

	public EAttribute getEnvironment_Name() {
		return (EAttribute) getEnvironment().getEStructuralFeatures().get(0);
	}

	public EAttribute getEnvironment_Uuid() {
		return (EAttribute) getEnvironment().getEStructuralFeatures().get(1);
	}

	public EClass getStubable() {
		return (EClass) getEClassifiers().get(5);
	}

	public EReference getStubable_Stubs() {
		return (EReference) getStubable().getEStructuralFeatures().get(0);
	}

	public EClass getComponent() {
		return (EClass) getEClassifiers().get(6);
	}

	/**
	 * Component declares name before uuid, whereas Stub and Event declare uuid first, so the same
	 * attribute sits at different indexes in different classes.
	 */
	public EAttribute getComponent_Name() {
		return (EAttribute) getComponent().getEStructuralFeatures().get(0);
	}

	public EAttribute getComponent_Uuid() {
		return (EAttribute) getComponent().getEStructuralFeatures().get(1);
	}

	public EReference getComponent_Parent() {
		return (EReference) getComponent().getEStructuralFeatures().get(2);
	}

	public EReference getComponent_Children() {
		return (EReference) getComponent().getEStructuralFeatures().get(3);
	}

	public EClass getServiceComponent() {
		return (EClass) getEClassifiers().get(7);
	}

	public EReference getServiceComponent_Operations() {
		// Operations is at index 0 because only the features ServiceComponent itself declares are
		// counted.
		return (EReference) getServiceComponent().getEStructuralFeatures().get(0);
	}

	public EClass getDatabaseComponent() {
		// DatabaseComponent is exposed only as a classifier; no feature getters follow it.
		return (EClass) getEClassifiers().get(8);
	}

	public EClass getOperation() {
		return (EClass) getEClassifiers().get(9);
	}

	public EAttribute getOperation_Name() {
		return (EAttribute) getOperation().getEStructuralFeatures().get(0);
	}

	public EAttribute getOperation_Uuid() {
		return (EAttribute) getOperation().getEStructuralFeatures().get(1);
	}

	public EClass getStub() {
		return (EClass) getEClassifiers().get(10);
	}

	public EAttribute getStub_Uuid() {
		return (EAttribute) getStub().getEStructuralFeatures().get(0);
	}

	public EAttribute getStub_Name() {
		return (EAttribute) getStub().getEStructuralFeatures().get(1);
	}

	public EAttribute getStub_Description() {
		return (EAttribute) getStub().getEStructuralFeatures().get(2);
	}

	public EAttribute getStub_ExternalId() {
		return (EAttribute) getStub().getEStructuralFeatures().get(3);
	}

	public EAttribute getStub_Created() {
		return (EAttribute) getStub().getEStructuralFeatures().get(4);
	}

	public EAttribute getStub_Updated() {
		return (EAttribute) getStub().getEStructuralFeatures().get(5);
	}

	public EAttribute getStub_Published() {
		return (EAttribute) getStub().getEStructuralFeatures().get(6);
	}

	public EAttribute getStub_CreatedBy() {
		return (EAttribute) getStub().getEStructuralFeatures().get(7);
	}

	public EAttribute getStub_UpdatedBy() {
		return (EAttribute) getStub().getEStructuralFeatures().get(8);
	}

	public EAttribute getStub_PublishedBy() {
		return (EAttribute) getStub().getEStructuralFeatures().get(9);
	}

	public EAttribute getStub_OperationIds() {
		return (EAttribute) getStub().getEStructuralFeatures().get(10);
	}

	public EReference getStub_InputTags() {
		return (EReference) getStub().getEStructuralFeatures().get(11);
	}

	public EReference getStub_Properties() {
		return (EReference) getStub().getEStructuralFeatures().get(12);
	}

	public EReference getStub_Behaviours() {
		return (EReference) getStub().getEStructuralFeatures().get(13);
	}

	public EReference getStub_EnvironmentTasks() {
		return (EReference) getStub().getEStructuralFeatures().get(14);
	}

	public EReference getStub_Events() {
		// Index 15 is the highest used for Stub, after operationIds at 10 and the references
		// inputTags, properties, behaviours and environmentTasks at 11 to 14.
		return (EReference) getStub().getEStructuralFeatures().get(15);
	}

	public EClass getTag() {
		return (EClass) getEClassifiers().get(11);
	}

	public EAttribute getTag_Name() {
		return (EAttribute) getTag().getEStructuralFeatures().get(0);
	}

	public EAttribute getTag_Value() {
		return (EAttribute) getTag().getEStructuralFeatures().get(1);
	}

	public EClass getProperty() {
		return (EClass) getEClassifiers().get(12);
	}

	public EAttribute getProperty_Name() {
		return (EAttribute) getProperty().getEStructuralFeatures().get(0);
	}

	public EAttribute getProperty_Value() {
		return (EAttribute) getProperty().getEStructuralFeatures().get(1);
	}

	public EClass getEnvironmentTask() {
		return (EClass) getEClassifiers().get(13);
	}

	public EAttribute getEnvironmentTask_Name() {
		return (EAttribute) getEnvironmentTask().getEStructuralFeatures().get(0);
	}

	public EAttribute getEnvironmentTask_ResourceId() {
		return (EAttribute) getEnvironmentTask().getEStructuralFeatures().get(1);
	}

	public EClass getBehaviour() {
		return (EClass) getEClassifiers().get(14);
	}

	public EAttribute getBehaviour_Name() {
		return (EAttribute) getBehaviour().getEStructuralFeatures().get(0);
	}

	public EAttribute getBehaviour_Type() {
		return (EAttribute) getBehaviour().getEStructuralFeatures().get(1);
	}

	public EAttribute getBehaviour_Description() {
		return (EAttribute) getBehaviour().getEStructuralFeatures().get(2);
	}

	public EReference getBehaviour_Parameters() {
		return (EReference) getBehaviour().getEStructuralFeatures().get(3);
	}

	public EClass getBehaviourParameter() {
		return (EClass) getEClassifiers().get(15);
	}

	public EAttribute getBehaviourParameter_Name() {
		return (EAttribute) getBehaviourParameter().getEStructuralFeatures().get(0);
	}

	public EAttribute getBehaviourParameter_Description() {
		return (EAttribute) getBehaviourParameter().getEStructuralFeatures().get(1);
	}

	public EAttribute getBehaviourParameter_DefaultValue() {
		return (EAttribute) getBehaviourParameter().getEStructuralFeatures().get(2);
	}

	public EClass getEvent() {
		return (EClass) getEClassifiers().get(16);
	}

	public EAttribute getEvent_Uuid() {
		return (EAttribute) getEvent().getEStructuralFeatures().get(0);
	}

	public EAttribute getEvent_Name() {
		return (EAttribute) getEvent().getEStructuralFeatures().get(1);
	}

	public EReference getEvent_PassThrough() {
		return (EReference) getEvent().getEStructuralFeatures().get(2);
	}

	public EClass getPassThrough() {
		return (EClass) getEClassifiers().get(17);
	}

	public EAttribute getPassThrough_Behaviour() {
		return (EAttribute) getPassThrough().getEStructuralFeatures().get(0);
	}

	public EAttribute getPassThrough_TransportType() {
		return (EAttribute) getPassThrough().getEStructuralFeatures().get(1);
	}

	public EReference getPassThrough_Properties() {
		return (EReference) getPassThrough().getEStructuralFeatures().get(2);
	}

	public EClass getPassThroughBehaviourProperties() {
		return (EClass) getEClassifiers().get(18);
	}

	public EAttribute getPassThroughBehaviourProperties_Behaviour() {
		return (EAttribute) getPassThroughBehaviourProperties().getEStructuralFeatures().get(0);
	}

	public EReference getPassThroughBehaviourProperties_Properties() {
		return (EReference) getPassThroughBehaviourProperties().getEStructuralFeatures().get(1);
	}

	/**
	 * The single enumeration, at classifier 19 after the classes at 0 to 18; DeploymentFactoryImpl
	 * converts its values to and from text.
	 */
	public EEnum getPassThroughBehaviour() {
		return (EEnum) getEClassifiers().get(19);
	}

	/**
	 * Returns the factory given to the constructor; the cast assumes a DeploymentFactory was
	 * passed there.
	 */
	public DeploymentFactory getDeploymentFactory() {
		return (DeploymentFactory) getEFactoryInstance();
	}

	/**
	 * Laods the package and any sub-packages from their serialized form.
	 */
	public void loadPackage() {
		// isLoaded is set before the work, so an exception part way through leaves it set and a
		// later call returns at once.
		if (isLoaded) {
			return;
		}
		isLoaded = true;
		// Resolved through this class's class loader, so the model file must be on the same
		// classpath as this code.
		URL url = getClass().getResource(packageFilename);
		if (url == null) {
			// A missing file is reported with its path as an unchecked exception, which init
			// passes on to its caller.
			throw new RuntimeException("Missing serialized package: " + packageFilename);
		}
		// An Ecore resource factory is used directly, so the .ecore file is read without any
		// resource set or file extension registration.
		Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(url.toString()));
		try {
			// Null options load the resource with its default settings.
			resource.load(null);
		}
		catch (IOException exception) {
			// The IOException is wrapped in the unchecked WrappedException, so loadPackage
			// declares no checked exceptions.
			throw new WrappedException(exception);
		}
		// The first root of the loaded resource must be the EPackage; its contents are taken into
		// this instance, which keeps the identity that init registers and callers cast.
		initializeFromLoadedEPackage(this, (EPackage) resource.getContents().get(0));
		// Places this package in a resource under its namespace URI so references to it by that
		// URI can be resolved.
		createResource(eNS_URI);
	}

	/**
	 * Completes the package by setting the instance classes of the loaded classifiers.
	 */
	public void fixPackageContents() {
		// Same guard pattern as loadPackage: the flag is set first, so a repeat call does nothing.
		if (isFixed) {
			return;
		}
		isFixed = true;
		// fixEClassifiers visits each loaded classifier and calls fixInstanceClass below for it.
		fixEClassifiers();
	}

	@Override
	protected void fixInstanceClass(EClassifier eClassifier) {
		// Only classifiers whose model gives no instance class name are changed; a name set in the
		// ecore file is kept.
		if (eClassifier.getInstanceClassName() == null) {
			// Builds the interface name from the package prefix and the classifier name; for
			// example a classifier named Stub becomes com.zaldarex.vie.comms.deployment1.Stub, the
			// interface that StubImpl implements.
			eClassifier.setInstanceClassName("com.zaldarex.vie.comms.deployment1." + eClassifier.getName());
			// Flags the instance class as generated, as EMF expects for classifiers backed by
			// generated interfaces.
			setGeneratedClassName(eClassifier);
		}
	}

}
