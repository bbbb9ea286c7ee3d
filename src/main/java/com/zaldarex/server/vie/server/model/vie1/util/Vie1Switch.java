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

import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> The <b>Switch</b> for the model's inheritance
 * hierarchy. It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object and proceeding up the inheritance
 * hierarchy until a non-null result is returned, which is the result of the
 * switch. <!-- end-user-doc -->
 * @see com.zaldarex.server.vie.server.model.vie1.Vie1Package
 * @generated
 */
public class Vie1Switch<T>
{
	/**
	 * The cached model package <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected static Vie1Package modelPackage;

	/**
	 * Creates an instance of the switch. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	public Vie1Switch()
	{
		if (modelPackage == null)
		{
			modelPackage = Vie1Package.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns
	 * a non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	public T doSwitch(final EObject theEObject)
	{
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns
	 * a non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected T doSwitch(final EClass theEClass, final EObject theEObject)
	{
		if (theEClass.eContainer() == modelPackage)
		{
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else
		{
			final List<EClass> eSuperTypes = theEClass.getESuperTypes();
			return eSuperTypes.isEmpty() ? defaultCase(theEObject) : doSwitch(
					eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns
	 * a non null result; it yields that result. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 * @generated
	 */
	protected T doSwitch(final int classifierID, final EObject theEObject)
	{
		switch (classifierID)
		{
			case Vie1Package.DASHBOARD:
			{
				final Dashboard dashboard = (Dashboard) theEObject;
				T result = caseDashboard(dashboard);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.PROJECT_ENTITY:
			{
				final ProjectEntity projectEntity = (ProjectEntity) theEObject;
				T result = caseProjectEntity(projectEntity);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.PROJECT_LINK:
			{
				final ProjectLink projectLink = (ProjectLink) theEObject;
				T result = caseProjectLink(projectLink);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.STUBBABLE:
			{
				final Stubbable stubbable = (Stubbable) theEObject;
				T result = caseStubbable(stubbable);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.STUB_DEFINITION:
			{
				final StubDefinition stubDefinition = (StubDefinition) theEObject;
				T result = caseStubDefinition(stubDefinition);
				if (result == null)
				{
					result = caseProjectEntity(stubDefinition);
				}
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.COMPONENT:
			{
				final Component component = (Component) theEObject;
				T result = caseComponent(component);
				if (result == null)
				{
					result = caseStubbable(component);
				}
				if (result == null)
				{
					result = caseProjectEntity(component);
				}
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.OPERATION:
			{
				final Operation operation = (Operation) theEObject;
				T result = caseOperation(operation);
				if (result == null)
				{
					result = caseStubbable(operation);
				}
				if (result == null)
				{
					result = caseProjectEntity(operation);
				}
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.STUB_INSTANCE:
			{
				final StubInstance stubInstance = (StubInstance) theEObject;
				T result = caseStubInstance(stubInstance);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.PROJECT:
			{
				final Project project = (Project) theEObject;
				T result = caseProject(project);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.STUB_LINK:
			{
				final StubLink stubLink = (StubLink) theEObject;
				T result = caseStubLink(stubLink);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.AGENT:
			{
				final Agent agent = (Agent) theEObject;
				T result = caseAgent(agent);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.ENGINE:
			{
				final Engine engine = (Engine) theEObject;
				T result = caseEngine(engine);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.STUB_CONFIGURATION:
			{
				final StubConfiguration stubConfiguration = (StubConfiguration) theEObject;
				T result = caseStubConfiguration(stubConfiguration);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			case Vie1Package.SCENARIO:
			{
				final Scenario scenario = (Scenario) theEObject;
				T result = caseScenario(scenario);
				if (result == null)
				{
					result = defaultCase(theEObject);
				}
				return result;
			}
			default:
				return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.Dashboard <em>Dashboard</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Dashboard</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseDashboard(final Dashboard object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.ProjectEntity <em>Project Entity</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Project Entity</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseProjectEntity(final ProjectEntity object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.ProjectLink <em>Project Link</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Project Link</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseProjectLink(final ProjectLink object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.Stubbable <em>Stubbable</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Stubbable</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseStubbable(final Stubbable object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.StubDefinition <em>Stub Definition</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Stub Definition</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseStubDefinition(final StubDefinition object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.Component <em>Component</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Component</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseComponent(final Component object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.Operation <em>Operation</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Operation</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseOperation(final Operation object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.StubInstance <em>Stub Instance</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Stub Instance</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseStubInstance(final StubInstance object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.Project <em>Project</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Project</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseProject(final Project object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.StubLink <em>Stub Link</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Stub Link</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseStubLink(final StubLink object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.Agent <em>Agent</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Agent</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseAgent(final Agent object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.Engine <em>Engine</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Engine</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseEngine(final Engine object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.StubConfiguration <em>Stub Configuration</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Stub Configuration</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseStubConfiguration(final StubConfiguration object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '{@link com.zaldarex.server.vie.server.model.vie1.Scenario <em>Scenario</em>}'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * 
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Scenario</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T caseScenario(final Scenario object)
	{
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * <!-- begin-user-doc --> This implementation returns null; returning a
	 * non-null result will terminate the switch. <!-- end-user-doc -->
	 * @param object
	 *            the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 * @generated
	 */
	public T defaultCase(final EObject object)
	{
		return null;
	}

} //Vie1Switch
