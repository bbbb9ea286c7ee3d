package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.StubConfiguration;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import com.zaldarex.vie.comms1.agent.Task;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Stub Configuration</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubConfigurationImpl#getTask <em>Task</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubConfigurationImpl#getUniqueProjectIdentifier <em>Unique Project Identifier</em>}</li>
 * </ul>
 *
 * @generated
 */
public class StubConfigurationImpl extends EObjectImpl implements StubConfiguration {
	/**
	 * The cached value of the '{@link #getTask() <em>Task</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTask()
	 * @generated
	 * @ordered
	 */
	protected Task task;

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

	protected StubConfigurationImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.STUB_CONFIGURATION;
	}

	@Override
	public Task getTask() {
		return task;
	}

	public NotificationChain basicSetTask(final Task newTask, NotificationChain msgs) {
		final Task oldTask = task;
		task = newTask;
		if (eNotificationRequired()) {
			final ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_CONFIGURATION__TASK, oldTask, newTask);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}

	@Override
	public void setTask(final Task newTask) {
		if (newTask != task) {
			NotificationChain msgs = null;
			if (task != null) {
				msgs = ((InternalEObject)task).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - Vie1Package.STUB_CONFIGURATION__TASK, null, msgs);
			}
			if (newTask != null) {
				msgs = ((InternalEObject)newTask).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - Vie1Package.STUB_CONFIGURATION__TASK, null, msgs);
			}
			msgs = basicSetTask(newTask, msgs);
			if (msgs != null) {
				msgs.dispatch();
			}
		} else if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_CONFIGURATION__TASK, newTask, newTask));
		}
	}

	@Override
	public String getUniqueProjectIdentifier() {
		return uniqueProjectIdentifier;
	}

	@Override
	public void setUniqueProjectIdentifier(final String newUniqueProjectIdentifier) {
		final String oldUniqueProjectIdentifier = uniqueProjectIdentifier;
		uniqueProjectIdentifier = newUniqueProjectIdentifier;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_CONFIGURATION__UNIQUE_PROJECT_IDENTIFIER, oldUniqueProjectIdentifier, uniqueProjectIdentifier));
		}
	}

	@Override
	public NotificationChain eInverseRemove(final InternalEObject otherEnd, final int featureID, final NotificationChain msgs) {
		switch (featureID) {
			case Vie1Package.STUB_CONFIGURATION__TASK:
				return basicSetTask(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
		switch (featureID) {
			case Vie1Package.STUB_CONFIGURATION__TASK:
				return getTask();
			case Vie1Package.STUB_CONFIGURATION__UNIQUE_PROJECT_IDENTIFIER:
				return getUniqueProjectIdentifier();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(final int featureID, final Object newValue) {
		switch (featureID) {
			case Vie1Package.STUB_CONFIGURATION__TASK:
				setTask((Task)newValue);
				return;
			case Vie1Package.STUB_CONFIGURATION__UNIQUE_PROJECT_IDENTIFIER:
				setUniqueProjectIdentifier((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(final int featureID) {
		switch (featureID) {
			case Vie1Package.STUB_CONFIGURATION__TASK:
				setTask((Task)null);
				return;
			case Vie1Package.STUB_CONFIGURATION__UNIQUE_PROJECT_IDENTIFIER:
				setUniqueProjectIdentifier(UNIQUE_PROJECT_IDENTIFIER_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(final int featureID) {
		switch (featureID) {
			case Vie1Package.STUB_CONFIGURATION__TASK:
				return task != null;
			case Vie1Package.STUB_CONFIGURATION__UNIQUE_PROJECT_IDENTIFIER:
				return UNIQUE_PROJECT_IDENTIFIER_EDEFAULT == null ? uniqueProjectIdentifier != null : !UNIQUE_PROJECT_IDENTIFIER_EDEFAULT.equals(uniqueProjectIdentifier);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) {
			return super.toString();
		}

		final StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uniqueProjectIdentifier: ");
		result.append(uniqueProjectIdentifier);
		result.append(')');
		return result.toString();
	}

} //StubConfigurationImpl
