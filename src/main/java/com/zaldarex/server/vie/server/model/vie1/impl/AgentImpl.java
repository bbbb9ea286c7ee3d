package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Agent;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;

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
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Agent</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.AgentImpl#getUuid <em>Uuid</em>}</li>
 * <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.AgentImpl#getEngines <em>Engines</em>}</li>
 * <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.AgentImpl#getCapabilities <em>Capabilities</em>}</li>
 * </ul>
 *
 * @generated
 */
public class AgentImpl extends EObjectImpl implements Agent {
    /**
     * The default value of the '{@link #getUuid() <em>Uuid</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @see #getUuid()
     * @generated
     * @ordered
     */
    protected static final String UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUuid() <em>Uuid</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getUuid()
     * @generated
     * @ordered
     */
    protected String uuid = UUID_EDEFAULT;

    /**
     * The cached value of the '{@link #getEngines() <em>Engines</em>}' containment reference list. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getEngines()
     * @generated
     * @ordered
     */
    protected EList<Engine> engines;

    /**
     * The cached value of the '{@link #getCapabilities() <em>Capabilities</em>}' attribute list. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getCapabilities()
     * @generated
     * @ordered
     */
    protected EList<String> capabilities;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    protected AgentImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return Vie1Package.Literals.AGENT;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public String getUuid() {
        return uuid;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public void setUuid(final String newUuid) {
        final String oldUuid = uuid;
        uuid = newUuid;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.AGENT__UUID, oldUuid, uuid));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public EList<Engine> getEngines() {
        if (engines == null) {
            engines = new EObjectContainmentWithInverseEList<>(Engine.class, this, Vie1Package.AGENT__ENGINES, Vie1Package.ENGINE__AGENT);
        }
        return engines;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public EList<String> getCapabilities() {
        if (capabilities == null) {
            capabilities = new EDataTypeUniqueEList<>(String.class, this, Vie1Package.AGENT__CAPABILITIES);
        }
        return capabilities;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @SuppressWarnings("unchecked")
    @Override
    public NotificationChain eInverseAdd(final InternalEObject otherEnd, final int featureID,
            final NotificationChain msgs) {
        switch (featureID) {
        case Vie1Package.AGENT__ENGINES:
            return ((InternalEList<InternalEObject>) (InternalEList<?>) getEngines()).basicAdd(otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public NotificationChain eInverseRemove(final InternalEObject otherEnd, final int featureID,
            final NotificationChain msgs) {
        switch (featureID) {
        case Vie1Package.AGENT__ENGINES:
            return ((InternalEList<?>) getEngines()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
        switch (featureID) {
        case Vie1Package.AGENT__UUID:
            return getUuid();
        case Vie1Package.AGENT__ENGINES:
            return getEngines();
        case Vie1Package.AGENT__CAPABILITIES:
            return getCapabilities();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @SuppressWarnings("unchecked")
    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID) {
        case Vie1Package.AGENT__UUID:
            setUuid((String) newValue);
            return;
        case Vie1Package.AGENT__ENGINES:
            getEngines().clear();
            getEngines().addAll((Collection<? extends Engine>) newValue);
            return;
        case Vie1Package.AGENT__CAPABILITIES:
            getCapabilities().clear();
            getCapabilities().addAll((Collection<? extends String>) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public void eUnset(final int featureID) {
        switch (featureID) {
        case Vie1Package.AGENT__UUID:
            setUuid(UUID_EDEFAULT);
            return;
        case Vie1Package.AGENT__ENGINES:
            getEngines().clear();
            return;
        case Vie1Package.AGENT__CAPABILITIES:
            getCapabilities().clear();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public boolean eIsSet(final int featureID) {
        switch (featureID) {
        case Vie1Package.AGENT__UUID:
            return UUID_EDEFAULT == null ? uuid != null : !UUID_EDEFAULT.equals(uuid);
        case Vie1Package.AGENT__ENGINES:
            return engines != null && !engines.isEmpty();
        case Vie1Package.AGENT__CAPABILITIES:
            return capabilities != null && !capabilities.isEmpty();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public String toString() {
        if (eIsProxy()) {
            return super.toString();
        }

        final StringBuffer result = new StringBuffer(super.toString());
        result.append(" (uuid: ");
        result.append(uuid);
        result.append(", capabilities: ");
        result.append(capabilities);
        result.append(')');
        return result.toString();
    }

} // AgentImpl
