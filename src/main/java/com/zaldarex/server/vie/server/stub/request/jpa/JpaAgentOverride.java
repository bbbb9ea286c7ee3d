package com.zaldarex.server.vie.server.stub.request.jpa;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import org.apache.openjpa.enhance.RedefinitionHelper;

/**
 * Embeddable in its OpenJPA-enhanced form; the pc* members implement PersistenceCapable.
 */
@Embeddable
public class JpaAgentOverride
    implements org.apache.openjpa.enhance.PersistenceCapable
{
    /**
     * Public, so outside code can assign these fields directly. Such writes skip
     * pcSetstubRequestId and the other setters, so an attached StateManager is not told of them.
     */
    @Column(name = "STUB_REQUEST_ID")
    public String stubRequestId;

    @Column(name = "AGENT_ID")
    public String agentId;

    @Column(name = "HOST")
    public String host;

    /**
     * Zero with no persistent superclass (pcPCSuperclass is null), so an absolute field index
     * equals the local index. For example, index 1 minus 0 gives case 1, which is host.
     */
    private static int pcInheritedFieldCount = 0;

    /**
     * The position in this array is the field index used in every switch below: agentId 0, host 1,
     * stubRequestId 2. This is alphabetical, not declaration order, and it must line up entry for
     * entry with pcFieldTypes, pcFieldFlags and the switch cases.
     */
    private static java.lang.String[] pcFieldNames =
        new java.lang.String[] { "agentId", "host", "stubRequestId" };

    /**
     * Filled on first use by the first pcFieldTypes entry; the other two entries then reuse the
     * cached Class instead of loading it again.
     */
    static java.lang.Class stringClass;

    private static java.lang.Class[] pcFieldTypes = new java.lang.Class[] {
            (((stringClass != null) ? stringClass
                            : (stringClass = loadClass("java.lang.String")))),
            (((stringClass != null) ? stringClass
                            : (stringClass = loadClass("java.lang.String")))),
            (((stringClass != null) ? stringClass
                            : (stringClass = loadClass("java.lang.String")))) };

    private static byte[] pcFieldFlags =
        new byte[] { 26, 26, 26 };

    private static java.lang.Class pcPCSuperclass = null;

    protected transient org.apache.openjpa.enhance.StateManager pcStateManager;

    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so field
     * initializers and the static block can call this without a try block.
     */
    static java.lang.Class loadClass(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static java.lang.Class jpaAgentOverrideClass;

    static {
        // Runs once when the class initializes, so the metadata arrays above must already be set.
        // Static initializers run in textual order, which puts this block after them.
        org.apache.openjpa.enhance.PCRegistry
                .register(
                        ((jpaAgentOverrideClass != null) ? jpaAgentOverrideClass
                                        : (jpaAgentOverrideClass = loadClass("com.zaldarex.server.vie.server.stub.request.jpa.JpaAgentOverride"))),
                        pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                        null, new JpaAgentOverride());
    }

    protected void pcClearFields() {
        this.agentId = null;
        this.host = null;
        this.stubRequestId = null;
    }

    /**
     * Builds a fresh instance bound to sm; clear resets all three fields to null first. The oid
     * goes to pcCopyKeyFieldsFromObjectId, whose body is empty, so it has no effect on the result.
     */
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
            org.apache.openjpa.enhance.StateManager sm, java.lang.Object oid,
            boolean clear) {
        JpaAgentOverride result = new JpaAgentOverride();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
            org.apache.openjpa.enhance.StateManager sm, boolean clear) {
        JpaAgentOverride result = new JpaAgentOverride();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 3;
    }

    /**
     * Pulls a value from the StateManager into the field at the given absolute index. For example,
     * index 2 gives field 2, and stubRequestId receives replaceStringField's result. A negative
     * result or an index past 2 throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0)
            throw new IllegalArgumentException();
        switch (field) {
        case 0:
            this.agentId = pcStateManager.replaceStringField(
                    this, index);
            break;
        case 1:
            this.host = pcStateManager.replaceStringField(this,
                    index);
            break;
        case 2:
            this.stubRequestId = pcStateManager
                    .replaceStringField(this, index);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    /**
     * Works in the opposite direction to pcReplaceField: it hands the current value at the index
     * to the StateManager, with the same index mapping and range checks.
     */
    public void pcProvideField(int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0)
            throw new IllegalArgumentException();
        switch (field) {
        case 0:
            pcStateManager.providedStringField(this, index, this.agentId);
            break;
        case 1:
            pcStateManager.providedStringField(this, index, this.host);
            break;
        case 2:
            pcStateManager.providedStringField(this, index, this.stubRequestId);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcProvideField(indices[i]);
    }

    protected void pcCopyField(JpaAgentOverride from, int index) {
        int field = index - pcInheritedFieldCount;
        if (field < 0)
            throw new IllegalArgumentException();
        switch (field) {
        case 0:
            this.agentId = from.agentId;
            break;
        case 1:
            this.host = from.host;
            break;
        case 2:
            this.stubRequestId = from.stubRequestId;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Both objects must share one StateManager, or IllegalArgumentException is thrown. If both
     * have none, the first check passes because null equals null, and the second throws
     * IllegalStateException. A non-JpaAgentOverride argument fails at the cast with
     * ClassCastException.
     */
    public void pcCopyFields(java.lang.Object fromObject, int[] indices) {
        JpaAgentOverride other = (JpaAgentOverride) fromObject;
        if (other.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(other, indices[i]);
    }

    /**
     * This and the status queries below return null or false when no StateManager is attached,
     * instead of failing.
     */
    public java.lang.Object pcGetGenericContext() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getGenericContext();
    }

    public java.lang.Object pcFetchObjectId() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.serializing();
    }

    public void pcDirty(java.lang.String fieldName) {
        if (pcStateManager == null)
            return;
        pcStateManager.dirty(fieldName);
    }

    public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public java.lang.Object pcGetVersion() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getVersion();
    }

    /**
     * When a manager is already attached, that manager decides what replaces it and may return
     * itself or sm. Only an unattached instance takes sm as given.
     */
    public void pcReplaceStateManager(
            org.apache.openjpa.enhance.StateManager sm)
            throws java.lang.SecurityException {
        if (this.pcStateManager != null)
            this.pcStateManager = this.pcStateManager
                    .replaceStateManager(sm);
        else
            this.pcStateManager = sm;
    }

    /**
     * These four key-field methods are empty, and both pcNewObjectIdInstance overloads return
     * null, since no field here is a key.
     */
    public void pcCopyKeyFieldsToObjectId(
            org.apache.openjpa.enhance.FieldSupplier fs, java.lang.Object oid) {
    }

    public void pcCopyKeyFieldsToObjectId(java.lang.Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(
            org.apache.openjpa.enhance.FieldConsumer fc, java.lang.Object oid) {
    }

    public void pcCopyKeyFieldsFromObjectId(java.lang.Object oid) {
    }

    public java.lang.Object pcNewObjectIdInstance() {
        return null;
    }

    public java.lang.Object pcNewObjectIdInstance(java.lang.Object o) {
        return null;
    }

    /**
     * When attached, the access is reported by absolute index (0 for agentId) before the field is
     * read, so the StateManager can act first. When unattached, the field is read directly.
     */
    public final static java.lang.String pcGetagentId(
            JpaAgentOverride inst) {
        if (inst.pcStateManager == null)
            return inst.agentId;
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return inst.agentId;
    }

    /**
     * When unattached, the field is assigned directly. When attached, the old and new values go to
     * settingStringField and the field is not assigned here; it changes only if the StateManager
     * writes it back.
     */
    public final static void pcSetagentId(
            JpaAgentOverride inst, java.lang.String val) {
        if (inst.pcStateManager == null) {
            inst.agentId = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 0,
                inst.agentId, val, 0);
    }

    public final static java.lang.String pcGethost(
            JpaAgentOverride inst) {
        if (inst.pcStateManager == null)
            return inst.host;
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return inst.host;
    }

    public final static void pcSethost(
            JpaAgentOverride inst, java.lang.String val) {
        if (inst.pcStateManager == null) {
            inst.host = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 1,
                inst.host, val, 0);
    }

    public final static java.lang.String pcGetstubRequestId(
            JpaAgentOverride inst) {
        if (inst.pcStateManager == null)
            return inst.stubRequestId;
        inst.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return inst.stubRequestId;
    }

    public final static void pcSetstubRequestId(
            JpaAgentOverride inst, java.lang.String val) {
        if (inst.pcStateManager == null) {
            inst.stubRequestId = val;
            return;
        }
        inst.pcStateManager.settingStringField(inst, pcInheritedFieldCount + 2,
                inst.stubRequestId, val, 0);
    }

    /**
     * Transient, so JPA does not map it as a column.
     */
    private transient java.lang.Object pcDetachedState;

    /**
     * Three-valued: with a StateManager it reports that manager's answer. Without one, a detached
     * state other than null or DESERIALIZED gives TRUE. Otherwise it returns null (unknown),
     * because pcisDetachedStateDefinitive always returns false, so FALSE is never reached without
     * a manager.
     */
    public java.lang.Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached())
                return java.lang.Boolean.TRUE;
            return java.lang.Boolean.FALSE;
        }
        if (pcGetDetachedState() != null
                && pcGetDetachedState() != org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED)
            return java.lang.Boolean.TRUE;
        if (!pcisDetachedStateDefinitive())
            return null;
        return java.lang.Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public java.lang.Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(java.lang.Object state) {
        pcDetachedState = state;
    }
}
