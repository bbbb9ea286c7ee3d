/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent.impl;

import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentPackage;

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
 * <code>agent.ecore</code>.
 */
public class AgentPackageImpl extends EPackageImpl implements AgentPackage {

	/**
	 * Classpath location of the serialized model that loadPackage reads; the field is consulted
	 * only there, once per package object.
	 */
	protected String packageFilename = "/model/agent.ecore";

	/**
	 * Static and set before the package is loaded, so any later init() call, including one made
	 * while loading is still under way, takes the early return instead of building a second
	 * package.
	 */
	private static boolean isInited = false;

	/**
	 * Guards loadPackage so the ecore resource is read at most once per package object.
	 */
	private boolean isLoaded = false;

	/**
	 * Guards fixPackageContents the same way, so fixEClassifiers runs at most once.
	 */
	private boolean isFixed = false;

	/**
	 * Private, so init() is the only path to a package object; the superclass receives the
	 * namespace URI and AgentFactory.eINSTANCE as this package's factory.
	 */
	private AgentPackageImpl() {
		super(eNS_URI, AgentFactory.eINSTANCE);
	}

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it
	 * depends.
	 */
	public static AgentPackage init() {
		if (isInited) {
			// Returns the registry's entry rather than a field, so the result is whatever is
			// registered under eNS_URI, cast to AgentPackage.
			return (AgentPackage) EPackage.Registry.INSTANCE.getEPackage(AgentPackage.eNS_URI);
		}
		// Reuses an AgentPackageImpl already in the registry, so a package object made elsewhere
		// is completed instead of replaced; any other registered value, such as an
		// EPackage.Descriptor, is passed over and a new object is built.
		Object registeredPackage = EPackage.Registry.INSTANCE.get(eNS_URI);
		AgentPackageImpl thePackage = registeredPackage instanceof AgentPackageImpl ? (AgentPackageImpl) registeredPackage : new AgentPackageImpl();
		isInited = true;
		// Touching DeploymentPackage.eINSTANCE makes that package initialise first, so it is ready
		// before this model, whose StartTask events are typed by its Event class, is loaded.
		com.zaldarex.vie.comms.deployment1.DeploymentPackage.eINSTANCE.eClass();
		// Order matters: loadPackage fills in the classifiers from agent.ecore, fixPackageContents
		// then sets their instance classes, and freeze runs last because it marks the finished
		// contents as fixed.
		thePackage.loadPackage();
		thePackage.fixPackageContents();
		thePackage.freeze();
		// Registered under eNS_URI only after freeze, so registry lookups, including the early
		// return above, see a finished package once this line runs.
		EPackage.Registry.INSTANCE.put(AgentPackage.eNS_URI, thePackage);
		return thePackage;
	}

	/**
	 * Every class accessor indexes getEClassifiers() by position, from AgentStatus at 0 to the
	 * State enum at 27, so the classifier order in agent.ecore must match these indices; moving a
	 * class in the model file without changing them makes the casts fail or return the wrong
	 * class.
	 */
	public EClass getAgentStatus() {
		return (EClass) getEClassifiers().get(0);
	}

	/**
	 * Feature accessors index the class's own getEStructuralFeatures(), which leaves out inherited
	 * features; for example getAgentStatus_SystemStats reads feature 13.
	 */
	public EAttribute getAgentStatus_Id() {
		return (EAttribute) getAgentStatus().getEStructuralFeatures().get(0);
	}

	public EAttribute getAgentStatus_Host() {
		return (EAttribute) getAgentStatus().getEStructuralFeatures().get(1);
	}

	public EAttribute getAgentStatus_HttpPort() {
		return (EAttribute) getAgentStatus().getEStructuralFeatures().get(2);
	}

	public EAttribute getAgentStatus_IdentifierName() {
		return (EAttribute) getAgentStatus().getEStructuralFeatures().get(3);
	}

	public EAttribute getAgentStatus_Version() {
		return (EAttribute) getAgentStatus().getEStructuralFeatures().get(4);
	}

	public EAttribute getAgentStatus_ConfigurationLocation() {
		return (EAttribute) getAgentStatus().getEStructuralFeatures().get(5);
	}

	/**
	 * Cast to EReference while its neighbours are EAttributes; each cast must agree with the kind
	 * of feature at that index in agent.ecore, or a ClassCastException results.
	 */
	public EReference getAgentStatus_ConfigurationMetadata() {
		return (EReference) getAgentStatus().getEStructuralFeatures().get(6);
	}

	public EAttribute getAgentStatus_AgentTags() {
		return (EAttribute) getAgentStatus().getEStructuralFeatures().get(7);
	}

	public EAttribute getAgentStatus_Capabilities() {
		return (EAttribute) getAgentStatus().getEStructuralFeatures().get(8);
	}

	public EAttribute getAgentStatus_AgentState() {
		return (EAttribute) getAgentStatus().getEStructuralFeatures().get(9);
	}

	public EReference getAgentStatus_Domains() {
		return (EReference) getAgentStatus().getEStructuralFeatures().get(10);
	}

	public EReference getAgentStatus_Instances() {
		return (EReference) getAgentStatus().getEStructuralFeatures().get(11);
	}

	public EAttribute getAgentStatus_InstanceNames() {
		return (EAttribute) getAgentStatus().getEStructuralFeatures().get(12);
	}

	public EReference getAgentStatus_SystemStats() {
		return (EReference) getAgentStatus().getEStructuralFeatures().get(13);
	}

	public EClass getAgentStatusContainer() {
		return (EClass) getEClassifiers().get(1);
	}

	public EReference getAgentStatusContainer_AgentStatuses() {
		return (EReference) getAgentStatusContainer().getEStructuralFeatures().get(0);
	}

	public EClass getEngineInstanceStatus() {
		return (EClass) getEClassifiers().get(2);
	}

	public EAttribute getEngineInstanceStatus_Name() {
		return (EAttribute) getEngineInstanceStatus().getEStructuralFeatures().get(0);
	}

	public EAttribute getEngineInstanceStatus_Uuid() {
		return (EAttribute) getEngineInstanceStatus().getEStructuralFeatures().get(1);
	}

	/**
	 * EngineInstanceStatus exposes configurationMetadata as an EMap, which EMF models as a
	 * reference to map entries, hence the EReference cast.
	 */
	public EReference getEngineInstanceStatus_ConfigurationMetadata() {
		return (EReference) getEngineInstanceStatus().getEStructuralFeatures().get(2);
	}

	public EReference getEngineInstanceStatus_Tasks() {
		return (EReference) getEngineInstanceStatus().getEStructuralFeatures().get(3);
	}

	public EClass getEngineStatusContainer() {
		return (EClass) getEClassifiers().get(3);
	}

	public EReference getEngineStatusContainer_EngineStatuses() {
		return (EReference) getEngineStatusContainer().getEStructuralFeatures().get(0);
	}

	public EClass getInstance() {
		return (EClass) getEClassifiers().get(4);
	}

	public EAttribute getInstance_Name() {
		return (EAttribute) getInstance().getEStructuralFeatures().get(0);
	}

	public EAttribute getInstance_Uuid() {
		return (EAttribute) getInstance().getEStructuralFeatures().get(1);
	}

	/**
	 * deployedProject is single-valued: Instance has both a getter and a setter for it, unlike the
	 * list features elsewhere.
	 */
	public EReference getInstance_DeployedProject() {
		return (EReference) getInstance().getEStructuralFeatures().get(2);
	}

	public EClass getDeployedProject() {
		return (EClass) getEClassifiers().get(5);
	}

	public EAttribute getDeployedProject_Name() {
		return (EAttribute) getDeployedProject().getEStructuralFeatures().get(0);
	}

	public EAttribute getDeployedProject_Uuid() {
		return (EAttribute) getDeployedProject().getEStructuralFeatures().get(1);
	}

	public EAttribute getDeployedProject_DeployString() {
		return (EAttribute) getDeployedProject().getEStructuralFeatures().get(2);
	}

	public EAttribute getDeployedProject_Domain() {
		return (EAttribute) getDeployedProject().getEStructuralFeatures().get(3);
	}

	public EAttribute getDeployedProject_Environment() {
		return (EAttribute) getDeployedProject().getEStructuralFeatures().get(4);
	}

	public EAttribute getDeployedProject_Version() {
		return (EAttribute) getDeployedProject().getEStructuralFeatures().get(5);
	}

	public EAttribute getDeployedProject_Status() {
		return (EAttribute) getDeployedProject().getEStructuralFeatures().get(6);
	}

	public EAttribute getDeployedProject_DedicatedDeployment() {
		return (EAttribute) getDeployedProject().getEStructuralFeatures().get(7);
	}

	/**
	 * deploymentJvmOptions is a list of strings, so it is a many-valued EAttribute rather than an
	 * EReference; getDeployProject_DeploymentJvmOptions at feature 11 has the same shape.
	 */
	public EAttribute getDeployedProject_DeploymentJvmOptions() {
		return (EAttribute) getDeployedProject().getEStructuralFeatures().get(8);
	}

	public EClass getRegistrationDomain() {
		return (EClass) getEClassifiers().get(6);
	}

	public EAttribute getRegistrationDomain_Name() {
		return (EAttribute) getRegistrationDomain().getEStructuralFeatures().get(0);
	}

	public EReference getRegistrationDomain_Environments() {
		return (EReference) getRegistrationDomain().getEStructuralFeatures().get(1);
	}

	public EClass getRegistrationEnvironment() {
		return (EClass) getEClassifiers().get(7);
	}

	public EAttribute getRegistrationEnvironment_Name() {
		return (EAttribute) getRegistrationEnvironment().getEStructuralFeatures().get(0);
	}

	public EClass getSystemStats() {
		return (EClass) getEClassifiers().get(8);
	}

	public EAttribute getSystemStats_Architecture() {
		return (EAttribute) getSystemStats().getEStructuralFeatures().get(0);
	}

	public EAttribute getSystemStats_OsName() {
		return (EAttribute) getSystemStats().getEStructuralFeatures().get(1);
	}

	public EAttribute getSystemStats_OsVersion() {
		return (EAttribute) getSystemStats().getEStructuralFeatures().get(2);
	}

	public EAttribute getSystemStats_FreeMemory() {
		return (EAttribute) getSystemStats().getEStructuralFeatures().get(3);
	}

	public EAttribute getSystemStats_LoadAverage() {
		return (EAttribute) getSystemStats().getEStructuralFeatures().get(4);
	}

	public EAttribute getSystemStats_Processors() {
		return (EAttribute) getSystemStats().getEStructuralFeatures().get(5);
	}

	public EClass getTask() {
		return (EClass) getEClassifiers().get(9);
	}

	public EAttribute getTask_Uuid() {
		return (EAttribute) getTask().getEStructuralFeatures().get(0);
	}

	public EAttribute getTask_TaskInstanceId() {
		return (EAttribute) getTask().getEStructuralFeatures().get(1);
	}

	public EAttribute getTask_Id() {
		return (EAttribute) getTask().getEStructuralFeatures().get(2);
	}

	public EAttribute getTask_Name() {
		return (EAttribute) getTask().getEStructuralFeatures().get(3);
	}

	public EAttribute getTask_Group() {
		return (EAttribute) getTask().getEStructuralFeatures().get(4);
	}

	public EAttribute getTask_SecurityToken() {
		return (EAttribute) getTask().getEStructuralFeatures().get(5);
	}

	public EReference getTask_Metrics() {
		return (EReference) getTask().getEStructuralFeatures().get(6);
	}

	public EReference getTask_Properties() {
		return (EReference) getTask().getEStructuralFeatures().get(7);
	}

	public EReference getTask_BehaviourParameters() {
		return (EReference) getTask().getEStructuralFeatures().get(8);
	}

	public EClass getMetric() {
		return (EClass) getEClassifiers().get(10);
	}

	public EAttribute getMetric_Name() {
		return (EAttribute) getMetric().getEStructuralFeatures().get(0);
	}

	public EAttribute getMetric_Value() {
		return (EAttribute) getMetric().getEStructuralFeatures().get(1);
	}

	public EClass getProperty() {
		return (EClass) getEClassifiers().get(11);
	}

	public EAttribute getProperty_Name() {
		return (EAttribute) getProperty().getEStructuralFeatures().get(0);
	}

	public EAttribute getProperty_Value() {
		return (EAttribute) getProperty().getEStructuralFeatures().get(1);
	}

	public EAttribute getProperty_Type() {
		return (EAttribute) getProperty().getEStructuralFeatures().get(2);
	}

	public EClass getBehaviourParameter() {
		return (EClass) getEClassifiers().get(12);
	}

	public EAttribute getBehaviourParameter_BehaviourName() {
		return (EAttribute) getBehaviourParameter().getEStructuralFeatures().get(0);
	}

	public EAttribute getBehaviourParameter_ParameterName() {
		return (EAttribute) getBehaviourParameter().getEStructuralFeatures().get(1);
	}

	public EAttribute getBehaviourParameter_ParameterValue() {
		return (EAttribute) getBehaviourParameter().getEStructuralFeatures().get(2);
	}

	public EClass getAgentError() {
		return (EClass) getEClassifiers().get(13);
	}

	public EAttribute getAgentError_InstanceUUID() {
		return (EAttribute) getAgentError().getEStructuralFeatures().get(0);
	}

	public EAttribute getAgentError_ErrorMessage() {
		return (EAttribute) getAgentError().getEStructuralFeatures().get(1);
	}

	public EClass getInstanceError() {
		return (EClass) getEClassifiers().get(14);
	}

	public EAttribute getInstanceError_TaskInstanceId() {
		return (EAttribute) getInstanceError().getEStructuralFeatures().get(0);
	}

	public EAttribute getInstanceError_ErrorMessage() {
		return (EAttribute) getInstanceError().getEStructuralFeatures().get(1);
	}

	public EClass getInstruction() {
		return (EClass) getEClassifiers().get(15);
	}

	public EReference getInstruction_Commands() {
		return (EReference) getInstruction().getEStructuralFeatures().get(0);
	}

	/**
	 * Command at index 16 declares instanceName and instanceUUID; the command classes from 17 to
	 * 25 extend it, so their own feature indices start at 0 rather than 2.
	 */
	public EClass getCommand() {
		return (EClass) getEClassifiers().get(16);
	}

	public EAttribute getCommand_InstanceName() {
		return (EAttribute) getCommand().getEStructuralFeatures().get(0);
	}

	public EAttribute getCommand_InstanceUUID() {
		return (EAttribute) getCommand().getEStructuralFeatures().get(1);
	}

	/**
	 * CreateNewInstance adds no features of its own, so it has only this class accessor.
	 */
	public EClass getCreateNewInstance() {
		return (EClass) getEClassifiers().get(17);
	}

	public EClass getCloseWorkspace() {
		return (EClass) getEClassifiers().get(18);
	}

	public EAttribute getCloseWorkspace_DeployString() {
		return (EAttribute) getCloseWorkspace().getEStructuralFeatures().get(0);
	}

	public EClass getCloseProject() {
		return (EClass) getEClassifiers().get(19);
	}

	public EAttribute getCloseProject_DeployString() {
		return (EAttribute) getCloseProject().getEStructuralFeatures().get(0);
	}

	public EClass getDeployProject() {
		return (EClass) getEClassifiers().get(20);
	}

	public EAttribute getDeployProject_DeployString() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(0);
	}

	public EAttribute getDeployProject_Domain() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(1);
	}

	public EAttribute getDeployProject_Environment() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(2);
	}

	public EAttribute getDeployProject_SourceEnvironment() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(3);
	}

	public EAttribute getDeployProject_ProjectURL() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(4);
	}

	public EAttribute getDeployProject_DedicatedDeployment() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(5);
	}

	public EAttribute getDeployProject_OverrideDbValues() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(6);
	}

	public EAttribute getDeployProject_DbDriver() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(7);
	}

	public EAttribute getDeployProject_DbUrl() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(8);
	}

	public EAttribute getDeployProject_DbUser() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(9);
	}

	public EAttribute getDeployProject_DbPass() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(10);
	}

	public EAttribute getDeployProject_DeploymentJvmOptions() {
		return (EAttribute) getDeployProject().getEStructuralFeatures().get(11);
	}

	public EReference getDeployProject_EnvProperties() {
		return (EReference) getDeployProject().getEStructuralFeatures().get(12);
	}

	public EClass getRunProject() {
		return (EClass) getEClassifiers().get(21);
	}

	public EAttribute getRunProject_DeployString() {
		return (EAttribute) getRunProject().getEStructuralFeatures().get(0);
	}

	public EAttribute getRunProject_ProjectURL() {
		return (EAttribute) getRunProject().getEStructuralFeatures().get(1);
	}

	public EAttribute getRunProject_SecurityToken() {
		return (EAttribute) getRunProject().getEStructuralFeatures().get(2);
	}

	public EClass getStartTask() {
		return (EClass) getEClassifiers().get(22);
	}

	public EAttribute getStartTask_Uuid() {
		return (EAttribute) getStartTask().getEStructuralFeatures().get(0);
	}

	public EAttribute getStartTask_TaskInstanceId() {
		return (EAttribute) getStartTask().getEStructuralFeatures().get(1);
	}

	public EAttribute getStartTask_EngineName() {
		return (EAttribute) getStartTask().getEStructuralFeatures().get(2);
	}

	public EAttribute getStartTask_EnvironmentName() {
		return (EAttribute) getStartTask().getEStructuralFeatures().get(3);
	}

	public EAttribute getStartTask_Group() {
		return (EAttribute) getStartTask().getEStructuralFeatures().get(4);
	}

	public EAttribute getStartTask_SecurityToken() {
		return (EAttribute) getStartTask().getEStructuralFeatures().get(5);
	}

	public EReference getStartTask_Properties() {
		return (EReference) getStartTask().getEStructuralFeatures().get(6);
	}

	public EReference getStartTask_BehaviourParameters() {
		return (EReference) getStartTask().getEStructuralFeatures().get(7);
	}

	public EReference getStartTask_Events() {
		return (EReference) getStartTask().getEStructuralFeatures().get(8);
	}

	public EClass getStopTask() {
		return (EClass) getEClassifiers().get(23);
	}

	public EAttribute getStopTask_EngineName() {
		return (EAttribute) getStopTask().getEStructuralFeatures().get(0);
	}

	public EAttribute getStopTask_Id() {
		return (EAttribute) getStopTask().getEStructuralFeatures().get(1);
	}

	public EClass getSetProperties() {
		return (EClass) getEClassifiers().get(24);
	}

	public EAttribute getSetProperties_EngineName() {
		return (EAttribute) getSetProperties().getEStructuralFeatures().get(0);
	}

	public EAttribute getSetProperties_TaskId() {
		return (EAttribute) getSetProperties().getEStructuralFeatures().get(1);
	}

	public EReference getSetProperties_Properties() {
		return (EReference) getSetProperties().getEStructuralFeatures().get(2);
	}

	public EClass getResetMetrics() {
		return (EClass) getEClassifiers().get(25);
	}

	public EAttribute getResetMetrics_TaskId() {
		return (EAttribute) getResetMetrics().getEStructuralFeatures().get(0);
	}

	public EAttribute getResetMetrics_MetricNames() {
		return (EAttribute) getResetMetrics().getEStructuralFeatures().get(1);
	}

	/**
	 * The two enums sit after all 26 classes, at 26 and 27, and are cast to EEnum;
	 * AgentFactoryImpl handles them in createFromString and convertToString rather than in create.
	 */
	public EEnum getPropertyType() {
		return (EEnum) getEClassifiers().get(26);
	}

	public EEnum getState() {
		return (EEnum) getEClassifiers().get(27);
	}

	/**
	 * Returns the factory set as this package's instance in the constructor, cast to AgentFactory.
	 */
	public AgentFactory getAgentFactory() {
		return (AgentFactory) getEFactoryInstance();
	}

	/**
	 * Laods the package and any sub-packages from their serialized form.
	 */
	public void loadPackage() {
		// Only the first call does any work; because the flag is set before reading, a later call
		// returns here even when the first call threw.
		if (isLoaded) {
			return;
		}
		isLoaded = true;
		// Looked up through this class's loader; the leading slash in packageFilename makes it
		// resolve against the classpath root, so the ecore file must be packaged at
		// /model/agent.ecore.
		URL url = getClass().getResource(packageFilename);
		if (url == null) {
			// A missing file fails at once with an unchecked exception that names the path, before
			// any resource is created.
			throw new RuntimeException("Missing serialized package: " + packageFilename);
		}
		// EcoreResourceFactoryImpl gives an XMI resource that reads .ecore content; the URI comes
		// from the URL string, which may be a file or jar URL depending on packaging.
		Resource resource = new EcoreResourceFactoryImpl().createResource(URI.createURI(url.toString()));
		try {
			// Null options means default load settings.
			resource.load(null);
		}
		catch (IOException exception) {
			// Rethrown as WrappedException, an unchecked EMF wrapper, so init() callers need no
			// checked-exception handling.
			throw new WrappedException(exception);
		}
		// Takes the first root of the loaded resource as the EPackage and fills this object's
		// classifiers and attributes from it, which is why the index-based accessors above work
		// only after this call.
		initializeFromLoadedEPackage(this, (EPackage) resource.getContents().get(0));
		// Creates a resource for this package under its namespace URI, so the package sits in a
		// resource of its own like packages built in code.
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
		// fixEClassifiers visits each loaded classifier and calls fixInstanceClass below for it.
		fixEClassifiers();
	}

	@Override
	protected void fixInstanceClass(EClassifier eClassifier) {
		// A classifier that already names an instance class in agent.ecore is left as it is.
		if (eClassifier.getInstanceClassName() == null) {
			// Builds the interface name from the package prefix plus the classifier name; for
			// example the EClass Task becomes com.zaldarex.vie.comms1.agent.Task, the type that
			// TaskImpl is returned as by AgentFactoryImpl.createTask.
			eClassifier.setInstanceClassName("com.zaldarex.vie.comms1.agent." + eClassifier.getName());
			// Records through EPackageImpl that this instance class name is a generated type for
			// the classifier.
			setGeneratedClassName(eClassifier);
		}
	}

}
