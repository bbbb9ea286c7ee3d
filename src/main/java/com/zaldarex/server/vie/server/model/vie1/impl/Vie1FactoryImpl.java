package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Agent;
import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.ComponentType;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.OperationType;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.ProjectLink;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.ScenarioStatus;
import com.zaldarex.server.vie.server.model.vie1.StubConfiguration;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.Vie1Factory;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * <!-- begin-user-doc --> An implementation of the model <b>Factory</b>. <!--
 * end-user-doc -->
 * @generated
 */
public class Vie1FactoryImpl extends EFactoryImpl implements Vie1Factory
{
	/**
	 * Creates the default factory implementation. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public static Vie1Factory init()
	{
		try
		{
			Vie1Factory theVie1Factory = (Vie1Factory) EPackage.Registry.INSTANCE
					.getEFactory("http://www.zaldarex.com/1/vie");
			if (theVie1Factory != null)
			{
				return theVie1Factory;
			}
		}
		catch (Exception exception)
		{
			EcorePlugin.INSTANCE.log(exception);
		}
		return new Vie1FactoryImpl();
	}

	/**
	 * Creates an instance of the factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public Vie1FactoryImpl()
	{
		super();
	}

	public EObject create(final EClass eClass)
	{
		switch (eClass.getClassifierID())
		{
			case Vie1Package.DASHBOARD:
				return createDashboard();
			case Vie1Package.PROJECT_LINK:
				return createProjectLink();
			case Vie1Package.STUB_DEFINITION:
				return createStubDefinition();
			case Vie1Package.COMPONENT:
				return createComponent();
			case Vie1Package.OPERATION:
				return createOperation();
			case Vie1Package.STUB_INSTANCE:
				return createStubInstance();
			case Vie1Package.PROJECT:
				return createProject();
			case Vie1Package.STUB_LINK:
				return createStubLink();
			case Vie1Package.AGENT:
				return createAgent();
			case Vie1Package.ENGINE:
				return createEngine();
			case Vie1Package.STUB_CONFIGURATION:
				return createStubConfiguration();
			case Vie1Package.SCENARIO:
				return createScenario();
			default:
				throw new IllegalArgumentException("The class '"
						+ eClass.getName() + "' is not a valid classifier");
		}
	}

	public Object createFromString(final EDataType eDataType,
			final String initialValue)
	{
		switch (eDataType.getClassifierID())
		{
			case Vie1Package.COMPONENT_TYPE:
				return createComponentTypeFromString(eDataType, initialValue);
			case Vie1Package.OPERATION_TYPE:
				return createOperationTypeFromString(eDataType, initialValue);
			case Vie1Package.STUB_INSTANCE_STATUS:
				return createStubInstanceStatusFromString(eDataType,
						initialValue);
			case Vie1Package.ENGINE_STATUS:
				return createEngineStatusFromString(eDataType, initialValue);
			case Vie1Package.SCENARIO_STATUS:
				return createScenarioStatusFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '"
						+ eDataType.getName() + "' is not a valid classifier");
		}
	}

	public String convertToString(final EDataType eDataType,
			final Object instanceValue)
	{
		switch (eDataType.getClassifierID())
		{
			case Vie1Package.COMPONENT_TYPE:
				return convertComponentTypeToString(eDataType, instanceValue);
			case Vie1Package.OPERATION_TYPE:
				return convertOperationTypeToString(eDataType, instanceValue);
			case Vie1Package.STUB_INSTANCE_STATUS:
				return convertStubInstanceStatusToString(eDataType,
						instanceValue);
			case Vie1Package.ENGINE_STATUS:
				return convertEngineStatusToString(eDataType, instanceValue);
			case Vie1Package.SCENARIO_STATUS:
				return convertScenarioStatusToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '"
						+ eDataType.getName() + "' is not a valid classifier");
		}
	}

	public Dashboard createDashboard()
	{
		return new DashboardImpl();
	}

	public ProjectLink createProjectLink()
	{
		return new ProjectLinkImpl();
	}

	public StubDefinition createStubDefinition()
	{
		return new StubDefinitionImpl();
	}

	public Component createComponent()
	{
		return new ComponentImpl();
	}

	public Operation createOperation()
	{
		return new OperationImpl();
	}

	public StubInstance createStubInstance()
	{
		return new StubInstanceImpl();
	}

	public Project createProject()
	{
		return new ProjectImpl();
	}

	public StubLink createStubLink()
	{
		return new StubLinkImpl();
	}

	public Agent createAgent()
	{
		return new AgentImpl();
	}

	public Engine createEngine()
	{
		return new EngineImpl();
	}

	public StubConfiguration createStubConfiguration()
	{
		return new StubConfigurationImpl();
	}

	public Scenario createScenario()
	{
		return new ScenarioImpl();
	}

	public ComponentType createComponentTypeFromString(final EDataType eDataType, final String initialValue)
	{
		ComponentType result = ComponentType.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertComponentTypeToString(final EDataType eDataType, final Object instanceValue)
	{
		return instanceValue == null ? null : instanceValue.toString();
	}

	public OperationType createOperationTypeFromString(final EDataType eDataType, final String initialValue)
	{
		OperationType result = OperationType.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertOperationTypeToString(final EDataType eDataType, final Object instanceValue)
	{
		return instanceValue == null ? null : instanceValue.toString();
	}

	public StubInstanceStatus createStubInstanceStatusFromString(final EDataType eDataType, final String initialValue)
	{
		StubInstanceStatus result = StubInstanceStatus.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertStubInstanceStatusToString(final EDataType eDataType, final Object instanceValue)
	{
		return instanceValue == null ? null : instanceValue.toString();
	}

	public EngineStatus createEngineStatusFromString(final EDataType eDataType, final String initialValue)
	{
		EngineStatus result = EngineStatus.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertEngineStatusToString(final EDataType eDataType, final Object instanceValue)
	{
		return instanceValue == null ? null : instanceValue.toString();
	}

	public ScenarioStatus createScenarioStatusFromString(final EDataType eDataType, final String initialValue)
	{
		ScenarioStatus result = ScenarioStatus.get(initialValue);
		if (result == null)
			throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertScenarioStatusToString(final EDataType eDataType, final Object instanceValue)
	{
		return instanceValue == null ? null : instanceValue.toString();
	}

	public Vie1Package getVie1Package()
	{
		return (Vie1Package) getEPackage();
	}

	@Deprecated
	public static Vie1Package getPackage()
	{
		return Vie1Package.eINSTANCE;
	}

} //Vie1FactoryImpl
