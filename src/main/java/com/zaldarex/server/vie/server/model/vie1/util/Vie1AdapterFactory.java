package com.zaldarex.server.vie.server.model.vie1.util;

import com.zaldarex.server.vie.server.model.vie1.Agent;
import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.ProjectEntity;
import com.zaldarex.server.vie.server.model.vie1.ProjectLink;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.StubConfiguration;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.Stubbable;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Adapter Factory</b> for the model. It provides
 * an adapter <code>createXXX</code> method for each class of the model. <!--
 * end-user-doc -->
 * @see com.zaldarex.server.vie.server.model.vie1.Vie1Package
 * @generated
 */
public class Vie1AdapterFactory extends AdapterFactoryImpl
{
	/**
	 * The cached model package. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected static Vie1Package modelPackage;

	/**
	 * Creates an instance of the adapter factory. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public Vie1AdapterFactory()
	{
		if (modelPackage == null)
		{
			modelPackage = Vie1Package.eINSTANCE;
		}
	}

	/**
	 * Returns whether this factory is applicable for the type of the object.
	 * <!-- begin-user-doc --> This implementation returns <code>true</code> if
	 * the object is either the model's package or is an instance object of the
	 * model. <!-- end-user-doc -->
	 * @return whether this factory is applicable for the type of the object.
	 * @generated
	 */
	public boolean isFactoryForType(final Object object)
	{
		if (object == modelPackage)
		{
			return true;
		}
		if (object instanceof EObject)
		{
			return ((EObject) object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * The switch that delegates to the <code>createXXX</code> methods. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected Vie1Switch<Adapter> modelSwitch = new Vie1Switch<Adapter>()
	{
		@Override
		public Adapter caseDashboard(final Dashboard object)
		{
			return createDashboardAdapter();
		}

		@Override
		public Adapter caseProjectEntity(final ProjectEntity object)
		{
			return createProjectEntityAdapter();
		}

		@Override
		public Adapter caseProjectLink(final ProjectLink object)
		{
			return createProjectLinkAdapter();
		}

		@Override
		public Adapter caseStubbable(final Stubbable object)
		{
			return createStubbableAdapter();
		}

		@Override
		public Adapter caseStubDefinition(final StubDefinition object)
		{
			return createStubDefinitionAdapter();
		}

		@Override
		public Adapter caseComponent(final Component object)
		{
			return createComponentAdapter();
		}

		@Override
		public Adapter caseOperation(final Operation object)
		{
			return createOperationAdapter();
		}

		@Override
		public Adapter caseStubInstance(final StubInstance object)
		{
			return createStubInstanceAdapter();
		}

		@Override
		public Adapter caseProject(final Project object)
		{
			return createProjectAdapter();
		}

		@Override
		public Adapter caseStubLink(final StubLink object)
		{
			return createStubLinkAdapter();
		}

		@Override
		public Adapter caseAgent(final Agent object)
		{
			return createAgentAdapter();
		}

		@Override
		public Adapter caseEngine(final Engine object)
		{
			return createEngineAdapter();
		}

		@Override
		public Adapter caseStubConfiguration(final StubConfiguration object)
		{
			return createStubConfigurationAdapter();
		}

		@Override
		public Adapter caseScenario(final Scenario object)
		{
			return createScenarioAdapter();
		}

		@Override
		public Adapter defaultCase(final EObject object)
		{
			return createEObjectAdapter();
		}
	};

	/**
	 * Creates an adapter for the <code>target</code>. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param target
	 *            the object to adapt.
	 * @return the adapter for the <code>target</code>.
	 * @generated
	 */
	public Adapter createAdapter(final Notifier target)
	{
		return modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.Dashboard <em>Dashboard</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.Dashboard
	 * @generated
	 */
	public Adapter createDashboardAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.ProjectEntity <em>Project Entity</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.ProjectEntity
	 * @generated
	 */
	public Adapter createProjectEntityAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.ProjectLink <em>Project Link</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.ProjectLink
	 * @generated
	 */
	public Adapter createProjectLinkAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.Stubbable <em>Stubbable</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.Stubbable
	 * @generated
	 */
	public Adapter createStubbableAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.StubDefinition <em>Stub Definition</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.StubDefinition
	 * @generated
	 */
	public Adapter createStubDefinitionAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.Component <em>Component</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.Component
	 * @generated
	 */
	public Adapter createComponentAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.Operation <em>Operation</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.Operation
	 * @generated
	 */
	public Adapter createOperationAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.StubInstance <em>Stub Instance</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.StubInstance
	 * @generated
	 */
	public Adapter createStubInstanceAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.Project <em>Project</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.Project
	 * @generated
	 */
	public Adapter createProjectAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.StubLink <em>Stub Link</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.StubLink
	 * @generated
	 */
	public Adapter createStubLinkAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.Agent <em>Agent</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.Agent
	 * @generated
	 */
	public Adapter createAgentAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.Engine <em>Engine</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.Engine
	 * @generated
	 */
	public Adapter createEngineAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.StubConfiguration <em>Stub Configuration</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.StubConfiguration
	 * @generated
	 */
	public Adapter createStubConfigurationAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for an object of class '{@link com.zaldarex.server.vie.server.model.vie1.Scenario <em>Scenario</em>}'.
	 * <!-- begin-user-doc --> This default implementation returns null so that
	 * we can easily ignore cases; it's useful to ignore a case when inheritance
	 * will catch all the cases anyway. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @see com.zaldarex.server.vie.server.model.vie1.Scenario
	 * @generated
	 */
	public Adapter createScenarioAdapter()
	{
		return null;
	}

	/**
	 * Creates a new adapter for the default case. <!-- begin-user-doc --> This
	 * default implementation returns null. <!-- end-user-doc -->
	 * 
	 * @return the new adapter.
	 * @generated
	 */
	public Adapter createEObjectAdapter()
	{
		return null;
	}

} //Vie1AdapterFactory
