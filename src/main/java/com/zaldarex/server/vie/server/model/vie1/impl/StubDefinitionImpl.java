package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.ProjectLink;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.Stub;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EObjectWithInverseResolvingEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Stub Definition</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getProjectLinks <em>Project Links</em>}</li>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getUuid <em>Uuid</em>}</li>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getName <em>Name</em>}</li>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getVersion <em>Version</em>}</li>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getStubReference <em>Stub Reference</em>}</li>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getUniqueProjectIdentifier <em>Unique Project Identifier</em>}</li>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getInstances <em>Instances</em>}</li>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getProject <em>Project</em>}</li>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getStubLinks <em>Stub Links</em>}</li>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getOperationIds <em>Operation Ids</em>}</li>
 *   <li>{@code com.zaldarex.server.vie.server.model.vie1.impl.StubDefinitionImpl#getEvents <em>Events</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class StubDefinitionImpl extends EObjectImpl implements StubDefinition {
	/**
	 * The cached value of the '{@link #getProjectLinks() <em>Project Links</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProjectLinks()
	 * @generated
	 * @ordered
	 */
	protected EList<ProjectLink> projectLinks;

	/**
	 * The default value of the '{@link #getUuid() <em>Uuid</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUuid()
	 * @generated
	 * @ordered
	 */
	protected static final String UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUuid() <em>Uuid</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUuid()
	 * @generated
	 * @ordered
	 */
	protected String uuid = UUID_EDEFAULT;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getVersion()
	 * @generated
	 * @ordered
	 */
	protected static final String VERSION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getVersion()
	 * @generated
	 * @ordered
	 */
	protected String version = VERSION_EDEFAULT;

	/**
	 * The cached value of the '{@link #getStubReference() <em>Stub Reference</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStubReference()
	 * @generated
	 * @ordered
	 */
	protected Stub stubReference;

	/**
	 * The default value of the '{@link #getUniqueProjectIdentifier() <em>Unique Project Identifier</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUniqueProjectIdentifier()
	 * @generated
	 * @ordered
	 */
	protected static final String UNIQUE_PROJECT_IDENTIFIER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUniqueProjectIdentifier() <em>Unique Project Identifier</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUniqueProjectIdentifier()
	 * @generated
	 * @ordered
	 */
	protected String uniqueProjectIdentifier = UNIQUE_PROJECT_IDENTIFIER_EDEFAULT;

	/**
	 * The cached value of the '{@link #getInstances() <em>Instances</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInstances()
	 * @generated
	 * @ordered
	 */
	protected EList<StubInstance> instances;

	/**
	 * The cached value of the '{@link #getStubLinks() <em>Stub Links</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStubLinks()
	 * @generated
	 * @ordered
	 */
	protected EList<StubLink> stubLinks;

	/**
	 * The cached value of the '{@link #getOperationIds() <em>Operation Ids</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOperationIds()
	 * @generated
	 * @ordered
	 */
	protected EList<String> operationIds;

	/**
	 * The cached value of the '{@link #getEvents() <em>Events</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getEvents()
	 * @generated
	 * @ordered
	 */
	protected EList<Event> events;

	protected StubDefinitionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.STUB_DEFINITION;
	}

	public EList<ProjectLink> getProjectLinks() {
		if (projectLinks == null) {
			projectLinks = new EObjectWithInverseResolvingEList<ProjectLink>(ProjectLink.class, this, Vie1Package.STUB_DEFINITION__PROJECT_LINKS, Vie1Package.PROJECT_LINK__PROJECT_ENTITY);
		}
		return projectLinks;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(final String newUuid) {
		final String oldUuid = uuid;
		uuid = newUuid;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_DEFINITION__UUID, oldUuid, uuid));
		}
	}

	public String getName() {
		return name;
	}

	public void setName(final String newName) {
		final String oldName = name;
		name = newName;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_DEFINITION__NAME, oldName, name));
		}
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(final String newVersion) {
		final String oldVersion = version;
		version = newVersion;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_DEFINITION__VERSION, oldVersion, version));
		}
	}

	public Stub getStubReference() {
		if ((stubReference != null) && stubReference.eIsProxy()) {
			final InternalEObject oldStubReference = (InternalEObject)stubReference;
			stubReference = (Stub)eResolveProxy(oldStubReference);
			if ((stubReference != oldStubReference) && eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, Vie1Package.STUB_DEFINITION__STUB_REFERENCE, oldStubReference, stubReference));
			}
		}
		return stubReference;
	}

	public Stub basicGetStubReference() {
		return stubReference;
	}

	public void setStubReference(final Stub newStubReference) {
		final Stub oldStubReference = stubReference;
		stubReference = newStubReference;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_DEFINITION__STUB_REFERENCE, oldStubReference, stubReference));
		}
	}

	public String getUniqueProjectIdentifier() {
		return uniqueProjectIdentifier;
	}

	public void setUniqueProjectIdentifier(final String newUniqueProjectIdentifier) {
		final String oldUniqueProjectIdentifier = uniqueProjectIdentifier;
		uniqueProjectIdentifier = newUniqueProjectIdentifier;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_DEFINITION__UNIQUE_PROJECT_IDENTIFIER, oldUniqueProjectIdentifier, uniqueProjectIdentifier));
		}
	}

	public EList<StubInstance> getInstances() {
		if (instances == null) {
			instances = new EObjectContainmentWithInverseEList<StubInstance>(StubInstance.class, this, Vie1Package.STUB_DEFINITION__INSTANCES, Vie1Package.STUB_INSTANCE__STUB_DEFINITION);
		}
		return instances;
	}

	public Project getProject() {
		if (eContainerFeatureID() != Vie1Package.STUB_DEFINITION__PROJECT) {
			return null;
		}
		return (Project)eContainer();
	}

	public NotificationChain basicSetProject(final Project newProject, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject)newProject, Vie1Package.STUB_DEFINITION__PROJECT, msgs);
		return msgs;
	}

	public void setProject(final Project newProject) {
		if ((newProject != eInternalContainer()) || ((eContainerFeatureID() != Vie1Package.STUB_DEFINITION__PROJECT) && (newProject != null))) {
			if (EcoreUtil.isAncestor(this, newProject)) {
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			}
			NotificationChain msgs = null;
			if (eInternalContainer() != null) {
				msgs = eBasicRemoveFromContainer(msgs);
			}
			if (newProject != null) {
				msgs = ((InternalEObject)newProject).eInverseAdd(this, Vie1Package.PROJECT__STUB_DEFINITIONS, Project.class, msgs);
			}
			msgs = basicSetProject(newProject, msgs);
			if (msgs != null) {
				msgs.dispatch();
			}
		}
		else if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_DEFINITION__PROJECT, newProject, newProject));
		}
	}

	public EList<StubLink> getStubLinks() {
		if (stubLinks == null) {
			stubLinks = new EObjectContainmentWithInverseEList<StubLink>(StubLink.class, this, Vie1Package.STUB_DEFINITION__STUB_LINKS, Vie1Package.STUB_LINK__STUB_DEFINITION);
		}
		return stubLinks;
	}

	public EList<String> getOperationIds() {
		if (operationIds == null) {
			operationIds = new EDataTypeUniqueEList<String>(String.class, this, Vie1Package.STUB_DEFINITION__OPERATION_IDS);
		}
		return operationIds;
	}

	public EList<Event> getEvents() {
		if (events == null) {
			events = new EObjectResolvingEList<Event>(Event.class, this, Vie1Package.STUB_DEFINITION__EVENTS);
		}
		return events;
	}

	@Override
	public NotificationChain eInverseAdd(final InternalEObject otherEnd, final int featureID, NotificationChain msgs) {
		switch (featureID) {
			case Vie1Package.STUB_DEFINITION__PROJECT_LINKS:
				return ((InternalEList<InternalEObject>)(InternalEList<?>)getProjectLinks()).basicAdd(otherEnd, msgs);
			case Vie1Package.STUB_DEFINITION__INSTANCES:
				return ((InternalEList<InternalEObject>)(InternalEList<?>)getInstances()).basicAdd(otherEnd, msgs);
			case Vie1Package.STUB_DEFINITION__PROJECT:
				if (eInternalContainer() != null) {
					msgs = eBasicRemoveFromContainer(msgs);
				}
				return basicSetProject((Project)otherEnd, msgs);
			case Vie1Package.STUB_DEFINITION__STUB_LINKS:
				return ((InternalEList<InternalEObject>)(InternalEList<?>)getStubLinks()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(final InternalEObject otherEnd, final int featureID, final NotificationChain msgs) {
		switch (featureID) {
			case Vie1Package.STUB_DEFINITION__PROJECT_LINKS:
				return ((InternalEList<?>)getProjectLinks()).basicRemove(otherEnd, msgs);
			case Vie1Package.STUB_DEFINITION__INSTANCES:
				return ((InternalEList<?>)getInstances()).basicRemove(otherEnd, msgs);
			case Vie1Package.STUB_DEFINITION__PROJECT:
				return basicSetProject(null, msgs);
			case Vie1Package.STUB_DEFINITION__STUB_LINKS:
				return ((InternalEList<?>)getStubLinks()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(final NotificationChain msgs) {
		switch (eContainerFeatureID()) {
			case Vie1Package.STUB_DEFINITION__PROJECT:
				return eInternalContainer().eInverseRemove(this, Vie1Package.PROJECT__STUB_DEFINITIONS, Project.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
		// feature IDs follow the order of the features listed in the class documentation
		switch (featureID) {
			case Vie1Package.STUB_DEFINITION__PROJECT_LINKS:
				return getProjectLinks();
			case Vie1Package.STUB_DEFINITION__UUID:
				return getUuid();
			case Vie1Package.STUB_DEFINITION__NAME:
				return getName();
			case Vie1Package.STUB_DEFINITION__VERSION:
				return getVersion();
			case Vie1Package.STUB_DEFINITION__STUB_REFERENCE:
				if (resolve) {
					return getStubReference();
				}
				return basicGetStubReference();
			case Vie1Package.STUB_DEFINITION__UNIQUE_PROJECT_IDENTIFIER:
				return getUniqueProjectIdentifier();
			case Vie1Package.STUB_DEFINITION__INSTANCES:
				return getInstances();
			case Vie1Package.STUB_DEFINITION__PROJECT:
				return getProject();
			case Vie1Package.STUB_DEFINITION__STUB_LINKS:
				return getStubLinks();
			case Vie1Package.STUB_DEFINITION__OPERATION_IDS:
				return getOperationIds();
			case Vie1Package.STUB_DEFINITION__EVENTS:
				return getEvents();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(final int featureID, final Object newValue) {
		switch (featureID) {
			case Vie1Package.STUB_DEFINITION__PROJECT_LINKS:
				getProjectLinks().clear();
				getProjectLinks().addAll((Collection<? extends ProjectLink>)newValue);
				return;
			case Vie1Package.STUB_DEFINITION__UUID:
				setUuid((String)newValue);
				return;
			case Vie1Package.STUB_DEFINITION__NAME:
				setName((String)newValue);
				return;
			case Vie1Package.STUB_DEFINITION__VERSION:
				setVersion((String)newValue);
				return;
			case Vie1Package.STUB_DEFINITION__STUB_REFERENCE:
				setStubReference((Stub)newValue);
				return;
			case Vie1Package.STUB_DEFINITION__UNIQUE_PROJECT_IDENTIFIER:
				setUniqueProjectIdentifier((String)newValue);
				return;
			case Vie1Package.STUB_DEFINITION__INSTANCES:
				getInstances().clear();
				getInstances().addAll((Collection<? extends StubInstance>)newValue);
				return;
			case Vie1Package.STUB_DEFINITION__PROJECT:
				setProject((Project)newValue);
				return;
			case Vie1Package.STUB_DEFINITION__STUB_LINKS:
				getStubLinks().clear();
				getStubLinks().addAll((Collection<? extends StubLink>)newValue);
				return;
			case Vie1Package.STUB_DEFINITION__OPERATION_IDS:
				getOperationIds().clear();
				getOperationIds().addAll((Collection<? extends String>)newValue);
				return;
			case Vie1Package.STUB_DEFINITION__EVENTS:
				getEvents().clear();
				getEvents().addAll((Collection<? extends Event>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(final int featureID) {
		switch (featureID) {
			case Vie1Package.STUB_DEFINITION__PROJECT_LINKS:
				getProjectLinks().clear();
				return;
			case Vie1Package.STUB_DEFINITION__UUID:
				setUuid(UUID_EDEFAULT);
				return;
			case Vie1Package.STUB_DEFINITION__NAME:
				setName(NAME_EDEFAULT);
				return;
			case Vie1Package.STUB_DEFINITION__VERSION:
				setVersion(VERSION_EDEFAULT);
				return;
			case Vie1Package.STUB_DEFINITION__STUB_REFERENCE:
				setStubReference((Stub)null);
				return;
			case Vie1Package.STUB_DEFINITION__UNIQUE_PROJECT_IDENTIFIER:
				setUniqueProjectIdentifier(UNIQUE_PROJECT_IDENTIFIER_EDEFAULT);
				return;
			case Vie1Package.STUB_DEFINITION__INSTANCES:
				getInstances().clear();
				return;
			case Vie1Package.STUB_DEFINITION__PROJECT:
				setProject((Project)null);
				return;
			case Vie1Package.STUB_DEFINITION__STUB_LINKS:
				getStubLinks().clear();
				return;
			case Vie1Package.STUB_DEFINITION__OPERATION_IDS:
				getOperationIds().clear();
				return;
			case Vie1Package.STUB_DEFINITION__EVENTS:
				getEvents().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(final int featureID) {
		switch (featureID) {
			case Vie1Package.STUB_DEFINITION__PROJECT_LINKS:
				return (projectLinks != null) && !projectLinks.isEmpty();
			case Vie1Package.STUB_DEFINITION__UUID:
				return (UUID_EDEFAULT == null) ? (uuid != null) : !UUID_EDEFAULT.equals(uuid);
			case Vie1Package.STUB_DEFINITION__NAME:
				return (NAME_EDEFAULT == null) ? (name != null) : !NAME_EDEFAULT.equals(name);
			case Vie1Package.STUB_DEFINITION__VERSION:
				return (VERSION_EDEFAULT == null) ? (version != null) : !VERSION_EDEFAULT.equals(version);
			case Vie1Package.STUB_DEFINITION__STUB_REFERENCE:
				return stubReference != null;
			case Vie1Package.STUB_DEFINITION__UNIQUE_PROJECT_IDENTIFIER:
				return (UNIQUE_PROJECT_IDENTIFIER_EDEFAULT == null) ? (uniqueProjectIdentifier != null) : !UNIQUE_PROJECT_IDENTIFIER_EDEFAULT.equals(uniqueProjectIdentifier);
			case Vie1Package.STUB_DEFINITION__INSTANCES:
				return (instances != null) && !instances.isEmpty();
			case Vie1Package.STUB_DEFINITION__PROJECT:
				return getProject() != null;
			case Vie1Package.STUB_DEFINITION__STUB_LINKS:
				return (stubLinks != null) && !stubLinks.isEmpty();
			case Vie1Package.STUB_DEFINITION__OPERATION_IDS:
				return (operationIds != null) && !operationIds.isEmpty();
			case Vie1Package.STUB_DEFINITION__EVENTS:
				return (events != null) && !events.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) {
			return super.toString();
		}

		final StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uuid: ");
		result.append(uuid);
		result.append(", name: ");
		result.append(name);
		result.append(", version: ");
		result.append(version);
		result.append(", uniqueProjectIdentifier: ");
		result.append(uniqueProjectIdentifier);
		result.append(", operationIds: ");
		result.append(operationIds);
		result.append(')');
		return result.toString();
	}

	/**
	 * Compares StubDefinitions to see if they refer to the same stub definition
	 */
	@Override
	public int compareTo(final StubDefinition stubDef) {
		
		int result = compareNullable(this.getUuid(), stubDef.getUuid());
		if(result == 0)
			result = compareNullable(this.getVersion(), stubDef.getVersion());
		if(result == 0)
			result = compareNullable(this.getUniqueProjectIdentifier(),
								stubDef.getUniqueProjectIdentifier());
		return result;
	}

	private static int compareNullable(final String a, final String b) {
		if (a == null) {
			return (b == null) ? 0 : -1;
		}
		return (b == null) ? 1 : a.compareTo(b);
	}

} //StubDefinitionImpl
