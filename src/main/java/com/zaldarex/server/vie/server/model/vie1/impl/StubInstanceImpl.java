/*
 * Holds one stub instance as an EMF model object: seven plain attributes, a one-way task
 * reference, a containment link to a stub definition, and a two-way scenario reference mirrored in
 * the scenario's stub-instances feature. Each typed setter stores the new value and fires a SET
 * notification only when eNotificationRequired() is true. Setters for the two-way links first
 * update the opposite end, collect every event in one NotificationChain and dispatch it at the
 * end. The reflective eGet, eSet, eUnset and eIsSet switch on the Vie1Package feature IDs and
 * route to the typed accessors; unknown IDs go to the superclass.
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import com.zaldarex.vie.comms1.agent.Task;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An implementation of the model object '<em><b>Stub Instance</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubInstanceImpl#getStatus <em>Status</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubInstanceImpl#getGroupName <em>Group Name</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubInstanceImpl#getUniqueProjectString <em>Unique Project String</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubInstanceImpl#getStubInstanceUUID <em>Stub Instance UUID</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubInstanceImpl#getTaskReference <em>Task Reference</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubInstanceImpl#getStubDefinition <em>Stub Definition</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubInstanceImpl#getScenario <em>Scenario</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubInstanceImpl#getAgentId <em>Agent Id</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubInstanceImpl#getInstanceId <em>Instance Id</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubInstanceImpl#getErrorMessage <em>Error Message</em>}</li>
 * </ul>
 * </p>
 */
public class StubInstanceImpl extends EObjectImpl implements StubInstance {
    /**
     * The default value of the '{@link #getStatus() <em>Status</em>}' attribute.
     *
     * @see #getStatus()
     */
    protected static final StubInstanceStatus STATUS_EDEFAULT = StubInstanceStatus.RUNNING;

    /**
     * The cached value of the '{@link #getStatus() <em>Status</em>}' attribute.
     *
     * @see #getStatus()
     */
    protected StubInstanceStatus status = STATUS_EDEFAULT;

    /**
     * The default value of the '{@link #getGroupName() <em>Group Name</em>}' attribute.
     *
     * @see #getGroupName()
     */
    protected static final String GROUP_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getGroupName() <em>Group Name</em>}' attribute.
     *
     * @see #getGroupName()
     */
    protected String groupName = GROUP_NAME_EDEFAULT;

    /**
     * The default value of the '{@link #getUniqueProjectString() <em>Unique Project String</em>}' attribute.
     *
     * @see #getUniqueProjectString()
     */
    protected static final String UNIQUE_PROJECT_STRING_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUniqueProjectString() <em>Unique Project String</em>}' attribute.
     *
     * @see #getUniqueProjectString()
     */
    protected String uniqueProjectString = UNIQUE_PROJECT_STRING_EDEFAULT;

    /**
     * The default value of the '{@link #getStubInstanceUUID() <em>Stub Instance UUID</em>}' attribute.
     *
     * @see #getStubInstanceUUID()
     */
    protected static final String STUB_INSTANCE_UUID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getStubInstanceUUID() <em>Stub Instance UUID</em>}' attribute.
     *
     * @see #getStubInstanceUUID()
     */
    protected String stubInstanceUUID = STUB_INSTANCE_UUID_EDEFAULT;

    /**
     * The cached value of the '{@link #getTaskReference() <em>Task Reference</em>}' reference.
     *
     * @see #getTaskReference()
     */
    protected Task taskReference;

    /**
     * The cached value of the '{@link #getScenario() <em>Scenario</em>}' reference.
     *
     * @see #getScenario()
     */
    protected Scenario scenario;

    /**
     * The default value of the '{@link #getAgentId() <em>Agent Id</em>}' attribute.
     *
     * @see #getAgentId()
     */
    protected static final String AGENT_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getAgentId() <em>Agent Id</em>}' attribute.
     *
     * @see #getAgentId()
     */
    protected String agentId = AGENT_ID_EDEFAULT;

    /**
     * The default value of the '{@link #getInstanceId() <em>Instance Id</em>}' attribute.
     *
     * @see #getInstanceId()
     */
    protected static final String INSTANCE_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getInstanceId() <em>Instance Id</em>}' attribute.
     *
     * @see #getInstanceId()
     */
    protected String instanceId = INSTANCE_ID_EDEFAULT;

    /**
     * The default value of the '{@link #getErrorMessage() <em>Error Message</em>}' attribute.
     *
     * @see #getErrorMessage()
     */
    protected static final String ERROR_MESSAGE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getErrorMessage() <em>Error Message</em>}' attribute.
     *
     * @see #getErrorMessage()
     */
    protected String errorMessage = ERROR_MESSAGE_EDEFAULT;

    /**
     * Protected, so only subclasses and code in this package can build an instance. Every field
     * starts at its default: status at RUNNING, the strings and references at null.
     */
    protected StubInstanceImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        // The reflective base class uses this metaclass to map feature IDs, so it must match the
        // Vie1Package feature constants used in the switches below.
        return Vie1Package.Literals.STUB_INSTANCE;
    }

    @Override
    public StubInstanceStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(final StubInstanceStatus newStatus) {
        final StubInstanceStatus oldStatus = status;
        // Null is mapped to STATUS_EDEFAULT, so status is never null. For example, setStatus(null)
        // on an instance holding some other status stores RUNNING, and listeners see that other
        // status change to RUNNING, not to null.
        status = newStatus == null ? STATUS_EDEFAULT : newStatus;
        // The old value is captured before the assignment so the event carries both old and new
        // values. No event is built when nothing listens.
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_INSTANCE__STATUS, oldStatus, status));
        }
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public void setGroupName(final String newGroupName) {
        final String oldGroupName = groupName;
        groupName = newGroupName;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_INSTANCE__GROUP_NAME, oldGroupName,
                    groupName));
        }
    }

    @Override
    public String getUniqueProjectString() {
        return uniqueProjectString;
    }

    @Override
    public void setUniqueProjectString(final String newUniqueProjectString) {
        final String oldUniqueProjectString = uniqueProjectString;
        uniqueProjectString = newUniqueProjectString;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    Vie1Package.STUB_INSTANCE__UNIQUE_PROJECT_STRING, oldUniqueProjectString, uniqueProjectString));
        }
    }

    @Override
    public String getStubInstanceUUID() {
        return stubInstanceUUID;
    }

    @Override
    public void setStubInstanceUUID(final String newStubInstanceUUID) {
        final String oldStubInstanceUUID = stubInstanceUUID;
        stubInstanceUUID = newStubInstanceUUID;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_INSTANCE__STUB_INSTANCE_UUID,
                    oldStubInstanceUUID, stubInstanceUUID));
        }
    }

    @Override
    public Task getTaskReference() {
        // Resolves a proxy lazily on first read and caches the result in the field, so later reads
        // skip resolution. If the proxy cannot be resolved, eResolveProxy returns the same proxy,
        // the identity check fails and no RESOLVE event fires.
        if (taskReference != null && taskReference.eIsProxy()) {
            final InternalEObject oldTaskReference = (InternalEObject) taskReference;
            taskReference = (Task) eResolveProxy(oldTaskReference);
            if (taskReference != oldTaskReference) {
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE,
                            Vie1Package.STUB_INSTANCE__TASK_REFERENCE, oldTaskReference, taskReference));
                }
            }
        }
        return taskReference;
    }

    /**
     * Returns the raw field without resolving. eGet uses it when called with resolve false, so the
     * result may still be a proxy.
     */
    public Task basicGetTaskReference() {
        return taskReference;
    }

    /**
     * This reference has no opposite end, so only the field changes. A SET event fires even when
     * the new task is the same object as the old one.
     */
    @Override
    public void setTaskReference(final Task newTaskReference) {
        final Task oldTaskReference = taskReference;
        taskReference = newTaskReference;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_INSTANCE__TASK_REFERENCE,
                    oldTaskReference, taskReference));
        }
    }

    @Override
    public StubDefinition getStubDefinition() {
        // The object may sit in some container under a different feature. Only containment through
        // the stub-definition feature counts, and anything else returns null.
        if (eContainerFeatureID() != Vie1Package.STUB_INSTANCE__STUB_DEFINITION) {
            return null;
        }
        return (StubDefinition) eContainer();
    }

    /**
     * Changes only this object's container slot and adds the event to msgs. It leaves the
     * definition's instances feature alone, so a caller must update that end itself, as
     * setStubDefinition and eInverseAdd do.
     */
    public NotificationChain basicSetStubDefinition(final StubDefinition newStubDefinition,
            NotificationChain msgs) {
        msgs = eBasicSetContainer((InternalEObject) newStubDefinition, Vie1Package.STUB_INSTANCE__STUB_DEFINITION,
                msgs);
        return msgs;
    }

    @Override
    public void setStubDefinition(final StubDefinition newStubDefinition) {
        // Real work happens when the container object differs, or when it is the same object but
        // holds this under another feature and the new value is not null. Otherwise nothing
        // changes and the else branch fires a touch event whose old and new values are equal.
        if (newStubDefinition != eInternalContainer()
                || eContainerFeatureID() != Vie1Package.STUB_INSTANCE__STUB_DEFINITION && newStubDefinition != null) {
            // Blocks a cycle. If the new definition is this object or lies anywhere inside it,
            // making it the container would close a loop, so the call throws before anything is
            // changed.
            if (EcoreUtil.isAncestor(this, newStubDefinition)) {
                throw new IllegalArgumentException(
                        "Recursive containment not allowed for " + toString());
            }
            NotificationChain msgs = null;
            // Leaves the current container first. That runs eBasicRemoveFromContainerFeature,
            // which asks the old definition to drop this from its instances feature, so the object
            // is never held by two containers.
            if (eInternalContainer() != null) {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            if (newStubDefinition != null) {
                // Asks the new definition to take this into its instances feature. Its events go
                // into the same chain as the removal.
                msgs = ((InternalEObject) newStubDefinition).eInverseAdd(this,
                        Vie1Package.STUB_DEFINITION__INSTANCES, StubDefinition.class, msgs);
            }
            // The container slot is set last, and the whole chain is dispatched once. Listeners
            // are told only after both ends agree.
            msgs = basicSetStubDefinition(newStubDefinition, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        }
        else {
            if (eNotificationRequired()) {
                eNotify(new ENotificationImpl(this, Notification.SET,
                        Vie1Package.STUB_INSTANCE__STUB_DEFINITION, newStubDefinition, newStubDefinition));
            }
        }
    }

    @Override
    public Scenario getScenario() {
        // Same lazy proxy resolution as for the task reference, with a RESOLVE event only when a
        // different object is returned.
        if (scenario != null && scenario.eIsProxy()) {
            final InternalEObject oldScenario = (InternalEObject) scenario;
            scenario = (Scenario) eResolveProxy(oldScenario);
            if (scenario != oldScenario) {
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE,
                            Vie1Package.STUB_INSTANCE__SCENARIO, oldScenario, scenario));
                }
            }
        }
        return scenario;
    }

    public Scenario basicGetScenario() {
        return scenario;
    }

    /**
     * Sets only this end and defers the event. With no chain yet, the notification itself becomes
     * the chain (ENotificationImpl is a NotificationChain). Otherwise it is appended, and the
     * caller dispatches it later.
     */
    public NotificationChain basicSetScenario(final Scenario newScenario, NotificationChain msgs) {
        final Scenario oldScenario = scenario;
        scenario = newScenario;
        if (eNotificationRequired()) {
            final ENotificationImpl notification = new ENotificationImpl(this, Notification.SET,
                    Vie1Package.STUB_INSTANCE__SCENARIO, oldScenario, newScenario);
            if (msgs == null) {
                msgs = notification;
            }
            else {
                msgs.add(notification);
            }
        }
        return msgs;
    }

    @Override
    public void setScenario(final Scenario newScenario) {
        // Compared by identity. Moving from scenario A to B runs A.eInverseRemove(this), then
        // B.eInverseAdd(this), then sets the field to B, and one dispatch delivers all events.
        // With a null argument only the removal from A runs.
        if (newScenario != scenario) {
            NotificationChain msgs = null;
            if (scenario != null) {
                msgs = ((InternalEObject) scenario).eInverseRemove(this, Vie1Package.SCENARIO__STUB_INSTANCES,
                        Scenario.class, msgs);
            }
            if (newScenario != null) {
                msgs = ((InternalEObject) newScenario).eInverseAdd(this, Vie1Package.SCENARIO__STUB_INSTANCES,
                        Scenario.class, msgs);
            }
            msgs = basicSetScenario(newScenario, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        }
        else {
            // Setting the scenario it already has changes nothing on either end but still fires a
            // touch event.
            if (eNotificationRequired()) {
                eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_INSTANCE__SCENARIO, newScenario,
                        newScenario));
            }
        }
    }

    @Override
    public String getAgentId() {
        return agentId;
    }

    @Override
    public void setAgentId(final String newAgentId) {
        final String oldAgentId = agentId;
        agentId = newAgentId;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_INSTANCE__AGENT_ID, oldAgentId,
                    agentId));
        }
    }

    @Override
    public String getInstanceId() {
        return instanceId;
    }

    @Override
    public void setInstanceId(final String newInstanceId) {
        final String oldInstanceId = instanceId;
        instanceId = newInstanceId;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_INSTANCE__INSTANCE_ID, oldInstanceId,
                    instanceId));
        }
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(String newErrorMessage) {
        String oldErrorMessage = errorMessage;
        // No null handling here, unlike status: a null message is stored as is and later counts as
        // unset.
        errorMessage = newErrorMessage;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_INSTANCE__ERROR_MESSAGE, oldErrorMessage, errorMessage));
        }
    }

    /**
     * The opposite end calls this after adding this object to its own list. It must not call back
     * into that end, only detach the old link here and set the new one.
     */
    @Override
    public NotificationChain eInverseAdd(
            final InternalEObject otherEnd,
            final int featureID,
            NotificationChain msgs) {
        switch (featureID) {
        case Vie1Package.STUB_INSTANCE__STUB_DEFINITION:
            // Removing from the previous container first keeps single containment. The old
            // definition's instances feature is told through eBasicRemoveFromContainerFeature.
            if (eInternalContainer() != null) {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            return basicSetStubDefinition((StubDefinition) otherEnd, msgs);
        case Vie1Package.STUB_INSTANCE__SCENARIO:
            // The previous scenario still lists this object, so it is told to drop it. The new
            // scenario already added it, so only basicSetScenario is needed.
            if (scenario != null) {
                msgs = ((InternalEObject) scenario).eInverseRemove(this, Vie1Package.SCENARIO__STUB_INSTANCES,
                        Scenario.class, msgs);
            }
            return basicSetScenario((Scenario) otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    /**
     * The opposite end has already removed this object, so only the local side is cleared. The
     * returned chain carries the events for the caller to dispatch.
     */
    @Override
    public NotificationChain eInverseRemove(
            final InternalEObject otherEnd,
            final int featureID,
            final NotificationChain msgs) {
        switch (featureID) {
        case Vie1Package.STUB_INSTANCE__STUB_DEFINITION:
            return basicSetStubDefinition(null, msgs);
        case Vie1Package.STUB_INSTANCE__SCENARIO:
            return basicSetScenario(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * Runs when this object leaves its container. It tells the definition to remove this from its
     * instances feature, but only when containment was through the stub-definition feature.
     */
    @Override
    public NotificationChain eBasicRemoveFromContainerFeature(final NotificationChain msgs) {
        switch (eContainerFeatureID()) {
        case Vie1Package.STUB_INSTANCE__STUB_DEFINITION:
            return eInternalContainer().eInverseRemove(this, Vie1Package.STUB_DEFINITION__INSTANCES,
                    StubDefinition.class, msgs);
        }
        return super.eBasicRemoveFromContainerFeature(msgs);
    }

    /**
     * The resolve flag chooses between the proxy-resolving getters and the raw basicGet accessors
     * for the two non-containment references. The attributes are returned as stored.
     */
    @Override
    public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
        switch (featureID) {
        case Vie1Package.STUB_INSTANCE__STATUS:
            return getStatus();
        case Vie1Package.STUB_INSTANCE__GROUP_NAME:
            return getGroupName();
        case Vie1Package.STUB_INSTANCE__UNIQUE_PROJECT_STRING:
            return getUniqueProjectString();
        case Vie1Package.STUB_INSTANCE__STUB_INSTANCE_UUID:
            return getStubInstanceUUID();
        case Vie1Package.STUB_INSTANCE__TASK_REFERENCE:
            if (resolve) {
                return getTaskReference();
            }
            return basicGetTaskReference();
        case Vie1Package.STUB_INSTANCE__STUB_DEFINITION:
            return getStubDefinition();
        case Vie1Package.STUB_INSTANCE__SCENARIO:
            if (resolve) {
                return getScenario();
            }
            return basicGetScenario();
        case Vie1Package.STUB_INSTANCE__AGENT_ID:
            return getAgentId();
        case Vie1Package.STUB_INSTANCE__INSTANCE_ID:
            return getInstanceId();
        case Vie1Package.STUB_INSTANCE__ERROR_MESSAGE:
            return getErrorMessage();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Each value is cast to the feature's type, so a value of the wrong type throws
     * ClassCastException. The values then go through the typed setters, so null status still
     * becomes RUNNING and two-way links update both ends.
     */
    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID) {
        case Vie1Package.STUB_INSTANCE__STATUS:
            setStatus((StubInstanceStatus) newValue);
            return;
        case Vie1Package.STUB_INSTANCE__GROUP_NAME:
            setGroupName((String) newValue);
            return;
        case Vie1Package.STUB_INSTANCE__UNIQUE_PROJECT_STRING:
            setUniqueProjectString((String) newValue);
            return;
        case Vie1Package.STUB_INSTANCE__STUB_INSTANCE_UUID:
            setStubInstanceUUID((String) newValue);
            return;
        case Vie1Package.STUB_INSTANCE__TASK_REFERENCE:
            setTaskReference((Task) newValue);
            return;
        case Vie1Package.STUB_INSTANCE__STUB_DEFINITION:
            setStubDefinition((StubDefinition) newValue);
            return;
        case Vie1Package.STUB_INSTANCE__SCENARIO:
            setScenario((Scenario) newValue);
            return;
        case Vie1Package.STUB_INSTANCE__AGENT_ID:
            setAgentId((String) newValue);
            return;
        case Vie1Package.STUB_INSTANCE__INSTANCE_ID:
            setInstanceId((String) newValue);
            return;
        case Vie1Package.STUB_INSTANCE__ERROR_MESSAGE:
            setErrorMessage((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Resets each feature to its default through the setters. Unsetting the stub definition
     * removes this from its container. Unsetting the scenario detaches it from the scenario's list
     * as well.
     */
    @Override
    public void eUnset(final int featureID) {
        switch (featureID) {
        case Vie1Package.STUB_INSTANCE__STATUS:
            setStatus(STATUS_EDEFAULT);
            return;
        case Vie1Package.STUB_INSTANCE__GROUP_NAME:
            setGroupName(GROUP_NAME_EDEFAULT);
            return;
        case Vie1Package.STUB_INSTANCE__UNIQUE_PROJECT_STRING:
            setUniqueProjectString(UNIQUE_PROJECT_STRING_EDEFAULT);
            return;
        case Vie1Package.STUB_INSTANCE__STUB_INSTANCE_UUID:
            setStubInstanceUUID(STUB_INSTANCE_UUID_EDEFAULT);
            return;
        case Vie1Package.STUB_INSTANCE__TASK_REFERENCE:
            setTaskReference((Task) null);
            return;
        case Vie1Package.STUB_INSTANCE__STUB_DEFINITION:
            setStubDefinition((StubDefinition) null);
            return;
        case Vie1Package.STUB_INSTANCE__SCENARIO:
            setScenario((Scenario) null);
            return;
        case Vie1Package.STUB_INSTANCE__AGENT_ID:
            setAgentId(AGENT_ID_EDEFAULT);
            return;
        case Vie1Package.STUB_INSTANCE__INSTANCE_ID:
            setInstanceId(INSTANCE_ID_EDEFAULT);
            return;
        case Vie1Package.STUB_INSTANCE__ERROR_MESSAGE:
            setErrorMessage(ERROR_MESSAGE_EDEFAULT);
            return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(final int featureID) {
        switch (featureID) {
        case Vie1Package.STUB_INSTANCE__STATUS:
            // Compared by identity with RUNNING, so an instance explicitly set to RUNNING reports
            // status as not set.
            return status != STATUS_EDEFAULT;
        case Vie1Package.STUB_INSTANCE__GROUP_NAME:
            // With a null default, this reduces to a non-null check. The equals branch only
            // applies if a default is ever non-null.
            return GROUP_NAME_EDEFAULT == null ? groupName != null : !GROUP_NAME_EDEFAULT.equals(groupName);
        case Vie1Package.STUB_INSTANCE__UNIQUE_PROJECT_STRING:
            return UNIQUE_PROJECT_STRING_EDEFAULT == null ? uniqueProjectString != null
                    : !UNIQUE_PROJECT_STRING_EDEFAULT.equals(uniqueProjectString);
        case Vie1Package.STUB_INSTANCE__STUB_INSTANCE_UUID:
            return STUB_INSTANCE_UUID_EDEFAULT == null ? stubInstanceUUID != null
                    : !STUB_INSTANCE_UUID_EDEFAULT.equals(stubInstanceUUID);
        case Vie1Package.STUB_INSTANCE__TASK_REFERENCE:
            return taskReference != null;
        case Vie1Package.STUB_INSTANCE__STUB_DEFINITION:
            // Uses getStubDefinition, so containment under any other feature reports false even
            // though a container exists.
            return getStubDefinition() != null;
        case Vie1Package.STUB_INSTANCE__SCENARIO:
            return scenario != null;
        case Vie1Package.STUB_INSTANCE__AGENT_ID:
            return AGENT_ID_EDEFAULT == null ? agentId != null : !AGENT_ID_EDEFAULT.equals(agentId);
        case Vie1Package.STUB_INSTANCE__INSTANCE_ID:
            return INSTANCE_ID_EDEFAULT == null ? instanceId != null : !INSTANCE_ID_EDEFAULT.equals(instanceId);
        case Vie1Package.STUB_INSTANCE__ERROR_MESSAGE:
            return ERROR_MESSAGE_EDEFAULT == null ? errorMessage != null : !ERROR_MESSAGE_EDEFAULT.equals(errorMessage);
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        // A proxy prints only the base description, since its attributes are not loaded.
        if (eIsProxy()) {
            return super.toString();
        }

        // Only the attributes are appended, not the references. The result looks like the base
        // text followed by " (status: RUNNING, groupName: null, ...)".
        final StringBuffer result = new StringBuffer(super.toString());
        result.append(" (status: ");
        result.append(status);
        result.append(", groupName: ");
        result.append(groupName);
        result.append(", uniqueProjectString: ");
        result.append(uniqueProjectString);
        result.append(", stubInstanceUUID: ");
        result.append(stubInstanceUUID);
        result.append(", agentId: ");
        result.append(agentId);
        result.append(", instanceId: ");
        result.append(instanceId);
        result.append(", errorMessage: ");
        result.append(errorMessage);
        result.append(')');
        return result.toString();
    }

} //StubInstanceImpl
