package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.ScenarioStatus;
import com.zaldarex.server.vie.server.model.vie1.StubConfiguration;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectWithInverseResolvingEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scenario</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.ScenarioImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.ScenarioImpl#getDashboard <em>Dashboard</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.ScenarioImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.ScenarioImpl#getOwner <em>Owner</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.ScenarioImpl#getStubConfigurations <em>Stub Configurations</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.ScenarioImpl#getStubInstances <em>Stub Instances</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.ScenarioImpl#getStatus <em>Status</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ScenarioImpl extends EObjectImpl implements Scenario {
	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final long ID_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected long id = ID_EDEFAULT;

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
	 * The default value of the '{@link #getOwner() <em>Owner</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOwner()
	 * @generated
	 * @ordered
	 */
	protected static final String OWNER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOwner() <em>Owner</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOwner()
	 * @generated
	 * @ordered
	 */
	protected String owner = OWNER_EDEFAULT;

	/**
	 * The cached value of the '{@link #getStubConfigurations() <em>Stub Configurations</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStubConfigurations()
	 * @generated
	 * @ordered
	 */
	protected EList<StubConfiguration> stubConfigurations;

	/**
	 * The cached value of the '{@link #getStubInstances() <em>Stub Instances</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStubInstances()
	 * @generated
	 * @ordered
	 */
	protected EList<StubInstance> stubInstances;

	/**
	 * The default value of the '{@link #getStatus() <em>Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStatus()
	 * @generated
	 * @ordered
	 */
	protected static final ScenarioStatus STATUS_EDEFAULT = ScenarioStatus.STOPPED;

	/**
	 * The cached value of the '{@link #getStatus() <em>Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStatus()
	 * @generated
	 * @ordered
	 */
	protected ScenarioStatus status = STATUS_EDEFAULT;

	protected ScenarioImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.SCENARIO;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(final long newId) {
		final long oldId = id;
		id = newId;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.SCENARIO__ID, oldId, id));
		}
	}

	@Override
	public Dashboard getDashboard() {
		if (eContainerFeatureID() != Vie1Package.SCENARIO__DASHBOARD) {
			return null;
		}
		return (Dashboard) eContainer();
	}

	public NotificationChain basicSetDashboard(final Dashboard newDashboard, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject) newDashboard, Vie1Package.SCENARIO__DASHBOARD, msgs);
		return msgs;
	}

	@Override
	public void setDashboard(final Dashboard newDashboard) {
		if (newDashboard == eInternalContainer() && (eContainerFeatureID() == Vie1Package.SCENARIO__DASHBOARD || newDashboard == null)) {
			if (eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.SCENARIO__DASHBOARD, newDashboard, newDashboard));
			}
		} else {
			if (EcoreUtil.isAncestor(this, newDashboard)) {
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			}
			NotificationChain msgs = null;
			if (eInternalContainer() != null) {
				msgs = eBasicRemoveFromContainer(msgs);
			}
			if (newDashboard != null) {
				// 2 is the opposite feature id on the Dashboard side
				msgs = ((InternalEObject) newDashboard).eInverseAdd(this, Vie1Package.DASHBOARD__SCENARIOS, Dashboard.class, msgs);
			}
			msgs = basicSetDashboard(newDashboard, msgs);
			if (msgs != null) {
				msgs.dispatch();
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(final String newName) {
		final String oldName = name;
		name = newName;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.SCENARIO__NAME, oldName, name));
		}
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public void setOwner(final String newOwner) {
		final String oldOwner = owner;
		owner = newOwner;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.SCENARIO__OWNER, oldOwner, owner));
		}
	}

	@Override
	public EList<StubConfiguration> getStubConfigurations() {
		if (stubConfigurations == null) {
			stubConfigurations = new EObjectContainmentEList<StubConfiguration>(StubConfiguration.class, this, Vie1Package.SCENARIO__STUB_CONFIGURATIONS);
		}
		return stubConfigurations;
	}

	@Override
	public EList<StubInstance> getStubInstances() {
		if (stubInstances == null) {
			// 6 is the opposite feature id on the StubInstance side
			stubInstances = new EObjectWithInverseResolvingEList<StubInstance>(StubInstance.class, this, Vie1Package.SCENARIO__STUB_INSTANCES, Vie1Package.STUB_INSTANCE__SCENARIO);
		}
		return stubInstances;
	}

	@Override
	public ScenarioStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(final ScenarioStatus newStatus) {
		final ScenarioStatus oldStatus = status;
		status = newStatus == null ? STATUS_EDEFAULT : newStatus;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.SCENARIO__STATUS, oldStatus, status));
		}
	}

	@Override
	public NotificationChain eInverseAdd(final InternalEObject otherEnd, final int featureID, NotificationChain msgs) {
		switch (featureID) {
			case Vie1Package.SCENARIO__DASHBOARD:
				if (eInternalContainer() != null) {
					msgs = eBasicRemoveFromContainer(msgs);
				}
				return basicSetDashboard((Dashboard) otherEnd, msgs);
			case Vie1Package.SCENARIO__STUB_INSTANCES:
				return ((InternalEList<InternalEObject>)(InternalEList<?>)getStubInstances()).basicAdd(otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(final InternalEObject otherEnd, final int featureID, final NotificationChain msgs) {
		switch (featureID) {
			case Vie1Package.SCENARIO__DASHBOARD:
				return basicSetDashboard(null, msgs);
			case Vie1Package.SCENARIO__STUB_CONFIGURATIONS:
				return ((InternalEList<?>)getStubConfigurations()).basicRemove(otherEnd, msgs);
			case Vie1Package.SCENARIO__STUB_INSTANCES:
				return ((InternalEList<?>)getStubInstances()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(final NotificationChain msgs) {
		switch (eContainerFeatureID()) {
			case Vie1Package.SCENARIO__DASHBOARD:
				return eInternalContainer().eInverseRemove(this, Vie1Package.DASHBOARD__SCENARIOS, Dashboard.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
		switch (featureID) {
			case Vie1Package.SCENARIO__ID:
				return getId();
			case Vie1Package.SCENARIO__DASHBOARD:
				return getDashboard();
			case Vie1Package.SCENARIO__NAME:
				return getName();
			case Vie1Package.SCENARIO__OWNER:
				return getOwner();
			case Vie1Package.SCENARIO__STUB_CONFIGURATIONS:
				return getStubConfigurations();
			case Vie1Package.SCENARIO__STUB_INSTANCES:
				return getStubInstances();
			case Vie1Package.SCENARIO__STATUS:
				return getStatus();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(final int featureID, final Object newValue) {
		switch (featureID) {
			case Vie1Package.SCENARIO__ID:
				setId((Long)newValue);
				return;
			case Vie1Package.SCENARIO__DASHBOARD:
				setDashboard((Dashboard)newValue);
				return;
			case Vie1Package.SCENARIO__NAME:
				setName((String)newValue);
				return;
			case Vie1Package.SCENARIO__OWNER:
				setOwner((String)newValue);
				return;
			case Vie1Package.SCENARIO__STUB_CONFIGURATIONS:
				getStubConfigurations().clear();
				getStubConfigurations().addAll((Collection<? extends StubConfiguration>)newValue);
				return;
			case Vie1Package.SCENARIO__STUB_INSTANCES:
				getStubInstances().clear();
				getStubInstances().addAll((Collection<? extends StubInstance>)newValue);
				return;
			case Vie1Package.SCENARIO__STATUS:
				setStatus((ScenarioStatus)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(final int featureID) {
		switch (featureID) {
			case Vie1Package.SCENARIO__ID:
				setId(ID_EDEFAULT);
				return;
			case Vie1Package.SCENARIO__DASHBOARD:
				setDashboard((Dashboard)null);
				return;
			case Vie1Package.SCENARIO__NAME:
				setName(NAME_EDEFAULT);
				return;
			case Vie1Package.SCENARIO__OWNER:
				setOwner(OWNER_EDEFAULT);
				return;
			case Vie1Package.SCENARIO__STUB_CONFIGURATIONS:
				getStubConfigurations().clear();
				return;
			case Vie1Package.SCENARIO__STUB_INSTANCES:
				getStubInstances().clear();
				return;
			case Vie1Package.SCENARIO__STATUS:
				setStatus(STATUS_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(final int featureID) {
		switch (featureID) {
			case Vie1Package.SCENARIO__ID:
				return id != ID_EDEFAULT;
			case Vie1Package.SCENARIO__DASHBOARD:
				return getDashboard() != null;
			case Vie1Package.SCENARIO__NAME:
				return NAME_EDEFAULT == null ? name != null : !NAME_EDEFAULT.equals(name);
			case Vie1Package.SCENARIO__OWNER:
				return OWNER_EDEFAULT == null ? owner != null : !OWNER_EDEFAULT.equals(owner);
			case Vie1Package.SCENARIO__STUB_CONFIGURATIONS:
				return stubConfigurations != null && !stubConfigurations.isEmpty();
			case Vie1Package.SCENARIO__STUB_INSTANCES:
				return stubInstances != null && !stubInstances.isEmpty();
			case Vie1Package.SCENARIO__STATUS:
				return status != STATUS_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) {
			return super.toString();
		}

		final StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		result.append(id);
		result.append(", name: ");
		result.append(name);
		result.append(", owner: ");
		result.append(owner);
		result.append(", status: ");
		result.append(status);
		result.append(')');
		return result.toString();
	}

	@Override
	public boolean isRunning() {
		return !getStubInstances().isEmpty();
	}

} //ScenarioImpl
