/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain.impl;

import com.zaldarex.vie.comms1.domain.DomainFactory;
import com.zaldarex.vie.comms1.domain.DomainPackage;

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
 * <code>domain.ecore</code>.
 */
public class DomainPackageImpl extends EPackageImpl implements DomainPackage {

	/**
	 * The leading slash makes the path absolute, so getResource looks it up from the classpath
	 * root rather than beside this class.
	 */
	protected String packageFilename = "/model/domain.ecore";

	/**
	 * Static, so init does its work once per loaded class; later calls return the package from the
	 * registry.
	 */
	private static boolean isInited = false;

	/**
	 * isLoaded and isFixed turn a second call of loadPackage or fixPackageContents into a no-op.
	 */
	private boolean isLoaded = false;

	private boolean isFixed = false;

	private DomainPackageImpl() {
		super(eNS_URI, DomainFactory.eINSTANCE);
	}

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it
	 * depends.
	 */
	public static DomainPackage init() {
		if (isInited) {
			return (DomainPackage) EPackage.Registry.INSTANCE.getEPackage(DomainPackage.eNS_URI);
		}
		Object registeredPackage = EPackage.Registry.INSTANCE.get(eNS_URI);
		// Reuses an instance already registered under the URI, or else constructs one. isInited is
		// set before loading, so a nested init call during loading takes the early return instead
		// of loading again.
		DomainPackageImpl thePackage = registeredPackage instanceof DomainPackageImpl ? (DomainPackageImpl) registeredPackage : new DomainPackageImpl();
		isInited = true;
		thePackage.loadPackage();
		thePackage.fixPackageContents();
		// Classifiers exist only after loading, so fixing their instance classes must come second.
		// Freezing follows once the contents are complete, and only then is the package published
		// in the registry.
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(DomainPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getDomain() {
		// Classifiers and features are fetched by position, so these indexes follow the order in
		// domain.ecore: Domain 0, Environment 1, DomainList 2, EnvironmentContainer 3,
		// CreateDomainCommand 4, CreateDomainResult 5. Reordering the model file changes what they
		// return.
		return (EClass) getEClassifiers().get(0);
	}

	public EAttribute getDomain_Id() {
		return (EAttribute) getDomain().getEStructuralFeatures().get(0);
	}

	public EAttribute getDomain_Name() {
		return (EAttribute) getDomain().getEStructuralFeatures().get(1);
	}

	public EClass getEnvironment() {
		return (EClass) getEClassifiers().get(1);
	}

	public EAttribute getEnvironment_Name() {
		return (EAttribute) getEnvironment().getEStructuralFeatures().get(0);
	}

	public EClass getDomainList() {
		return (EClass) getEClassifiers().get(2);
	}

	public EReference getDomainList_Domains() {
		return (EReference) getDomainList().getEStructuralFeatures().get(0);
	}

	public EAttribute getDomainList_IsDomainCreationAvailable() {
		return (EAttribute) getDomainList().getEStructuralFeatures().get(1);
	}

	public EClass getEnvironmentContainer() {
		return (EClass) getEClassifiers().get(3);
	}

	public EReference getEnvironmentContainer_Environments() {
		return (EReference) getEnvironmentContainer().getEStructuralFeatures().get(0);
	}

	public EClass getCreateDomainCommand() {
		return (EClass) getEClassifiers().get(4);
	}

	public EReference getCreateDomainCommand_Domain() {
		return (EReference) getCreateDomainCommand().getEStructuralFeatures().get(0);
	}

	public EClass getCreateDomainResult() {
		return (EClass) getEClassifiers().get(5);
	}

	public EAttribute getCreateDomainResult_Success() {
		return (EAttribute) getCreateDomainResult().getEStructuralFeatures().get(0);
	}

	public EAttribute getCreateDomainResult_FailureMessage() {
		return (EAttribute) getCreateDomainResult().getEStructuralFeatures().get(1);
	}

	public DomainFactory getDomainFactory() {
		return (DomainFactory) getEFactoryInstance();
	}

	/**
	 * Laods the package and any sub-packages from their serialized form.
	 */
	public void loadPackage() {
		if (isLoaded) {
			return;
		}
		// The flag is set before the resource is looked up, so a load that throws is not retried
		// by a later call.
		isLoaded = true;
		URL url = getClass().getResource(packageFilename);
		if (url == null) {
			throw new RuntimeException("Missing serialized package: " + packageFilename);
		}
		// An Ecore XMI resource is made for the URL and read with default options. An IOException
		// is rethrown as the unchecked WrappedException.
		Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(url.toString()));
		try {
			resource.load(null);
		}
		catch (IOException exception) {
			throw new WrappedException(exception);
		}
		// Copies the first root of the loaded resource, the serialized package, into this
		// instance, then gives this package a resource named by its namespace URI.
		initializeFromLoadedEPackage(this, (EPackage) resource.getContents().get(0));
		createResource(eNS_URI);
	}

	/**
	 * Completes the package by setting the instance classes of the loaded classifiers.
	 */
	public void fixPackageContents() {
		if (isFixed) {
			return;
		}
		isFixed = true;
		fixEClassifiers();
	}

	@Override
	protected void fixInstanceClass(EClassifier eClassifier) {
		// Only classifiers without an instance class name get one. For example, a classifier named
		// Domain becomes com.zaldarex.vie.comms1.domain.Domain, which ties the loaded class to the
		// interface of that name.
		if (eClassifier.getInstanceClassName() == null) {
			eClassifier.setInstanceClassName("com.zaldarex.vie.comms1.domain." + eClassifier.getName());
			setGeneratedClassName(eClassifier);
		}
	}

}
