/*
 * Holds a stub-id/tag string pair as a JPA embeddable value, together with the OpenJPA
 * PersistenceCapable plumbing that lets the persistence runtime track it. While no StateManager is
 * attached, accessors set and read fields directly and the state queries return null or false.
 * Once pcNewInstance or pcReplaceStateManager attaches a manager, the static pcGet/pcSet helpers
 * report each read and write to it. The manager then moves values in and out with pcReplaceField
 * and pcProvideField, keyed by field index. The static block registers names, types and flags with
 * PCRegistry, and every switch uses the position in pcFieldNames: stubId is 0 and tag is 1.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

/**
 * As an embeddable it has no identity of its own, which is why the object-id factories return null
 * and the key-copy methods do nothing.
 */
@Embeddable
public class JpaAgentTag implements PersistenceCapable {
    /**
     * Mapped to column STUB_ID; index 0 in pcFieldNames and in every switch below.
     */
    @Column(name = "STUB_ID")
    public String stubId;

    /**
     * Mapped to column TAG; index 1 in pcFieldNames and in every switch below.
     */
    @Column(name = "TAG")
    public String tag;

    @Override
    public int pcGetEnhancementContractVersion() { return 196634845; }
    /**
     * Nulls both fields; pcNewInstance calls it only when clearFields is true.
     */
    protected void pcClearFields() { stubId = null; tag = null; }
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) { JpaAgentTag result = new JpaAgentTag(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; result.pcCopyKeyFieldsFromObjectId(objectId); return result; }
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) { JpaAgentTag result = new JpaAgentTag(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; return result; }

    @Override
    public Object pcNewObjectIdInstance() { return null; }
    @Override
    public Object pcNewObjectIdInstance(Object objectId) { return null; }
    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {  }
    @Override
    public void pcCopyKeyFieldsToObjectId(Object objectId) {  }
    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {  }
        public void pcCopyKeyFieldsFromObjectId(Object objectId) {  }
    @Override
    public Object pcGetGenericContext() { return pcStateManager == null ? null : pcStateManager.getGenericContext(); }
    @Override
    public Object pcFetchObjectId() { return pcStateManager == null ? null : pcStateManager.fetchObjectId(); }
    @Override
    public boolean pcIsDeleted() { return pcStateManager == null ? false : pcStateManager.isDeleted(); }
    @Override
    public boolean pcIsDirty() { if (pcStateManager == null) return false; StateManager stateManager = pcStateManager; RedefinitionHelper.dirtyCheck(stateManager); return stateManager.isDirty(); }
    @Override
    public boolean pcIsNew() { return pcStateManager == null ? false : pcStateManager.isNew(); }
    @Override
    public boolean pcIsPersistent() { return pcStateManager == null ? false : pcStateManager.isPersistent(); }
    @Override
    public boolean pcIsTransactional() { return pcStateManager == null ? false : pcStateManager.isTransactional(); }
        public boolean pcSerializing() { return pcStateManager == null ? false : pcStateManager.serializing(); }
    @Override
    public void pcDirty(String fieldName) { if (pcStateManager == null) return; pcStateManager.dirty(fieldName); }
    @Override
    public StateManager pcGetStateManager() { return pcStateManager; }
    @Override
    public Object pcGetVersion() { return pcStateManager == null ? null : pcStateManager.getVersion(); }
    @Override
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException { if (pcStateManager != null) { pcStateManager = pcStateManager.replaceStateManager(stateManager); } else { pcStateManager = stateManager; } }
    @Override
    public Boolean pcIsDetached() { if (pcStateManager != null) { return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE; } if (pcGetDetachedState() != null && pcGetDetachedState() != DESERIALIZED) { return Boolean.TRUE; } if (! pcisDetachedStateDefinitive()) { return null; } return Boolean.FALSE; }
    @Override
    public Object pcGetDetachedState() { return pcDetachedState; }
    @Override
    public void pcSetDetachedState(Object detachedState) { pcDetachedState = detachedState; }

    /**
     * Null until a manager is attached; transient, so Java serialization does not carry it.
     */
    protected transient StateManager pcStateManager;
    /**
     * Class cache, filled on first use by class$ inside the static block.
     */
    static Class class$com$zaldarex$server$vie$server$stub$store$jpa$JpaAgentTag;
    static Class class$java$lang$String;
    /**
     * Never assigned here, so it stays 0 and an absolute index n selects switch case n directly.
     */
    private static int pcInheritedFieldCount;
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    
    static {
        // This order fixes each field's index; reordering it means changing every case in the
        // switches and the index passed by each pcGet/pcSet helper.
        pcFieldNames = new String[] { "stubId", "tag" };
        // Both entries resolve to String.class through the class$ cache.
        pcFieldTypes = new Class[] { (JpaAgentTag.class$java$lang$String != null) ? JpaAgentTag.class$java$lang$String : (JpaAgentTag.class$java$lang$String = class$("java.lang.String")), (JpaAgentTag.class$java$lang$String != null) ? JpaAgentTag.class$java$lang$String : (JpaAgentTag.class$java$lang$String = class$("java.lang.String")) };
        pcFieldFlags = new byte[] { 26, 26 };
        // Runs once at class initialization. It passes a null superclass, since pcPCSuperclass is
        // never set, plus a new prototype instance.
        PCRegistry.register((JpaAgentTag.class$com$zaldarex$server$vie$server$stub$store$jpa$JpaAgentTag != null) ? JpaAgentTag.class$com$zaldarex$server$vie$server$stub$store$jpa$JpaAgentTag : (JpaAgentTag.class$com$zaldarex$server$vie$server$stub$store$jpa$JpaAgentTag = class$("com.zaldarex.server.vie.server.stub.store.jpa.JpaAgentTag")), JpaAgentTag.pcFieldNames, JpaAgentTag.pcFieldTypes, JpaAgentTag.pcFieldFlags, JpaAgentTag.pcPCSuperclass, null, new JpaAgentTag());
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class surfaces as an
     * Error while the static block runs.
     */
    static Class class$(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    protected static int pcGetManagedFieldCount() {
        // Must equal the length of pcFieldNames and the number of cases in each switch.
        return 2;
    }
    
    @Override
    public void pcReplaceField(final int n) {
        switch (n - JpaAgentTag.pcInheritedFieldCount) {
            case 0: {
                this.stubId = this.pcStateManager.replaceStringField(this, n);
                break;
            }
            case 1: {
                this.tag = this.pcStateManager.replaceStringField(this, n);
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    @Override
    public void pcReplaceFields(final int[] array) {
        for (int i = 0; i < array.length; ++i) {
            this.pcReplaceField(array[i]);
        }
    }
    
    @Override
    public void pcProvideField(final int n) {
        switch (n - JpaAgentTag.pcInheritedFieldCount) {
            case 0: {
                this.pcStateManager.providedStringField(this, n, this.stubId);
                break;
            }
            case 1: {
                this.pcStateManager.providedStringField(this, n, this.tag);
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    @Override
    public void pcProvideFields(final int[] array) {
        for (int i = 0; i < array.length; ++i) {
            this.pcProvideField(array[i]);
        }
    }
    
    /**
     * Copies one field straight from source without notifying the manager.
     */
    protected void pcCopyField(final JpaAgentTag source, final int n) {
        switch (n - JpaAgentTag.pcInheritedFieldCount) {
            case 0: {
                this.stubId = source.stubId;
                break;
            }
            case 1: {
                this.tag = source.tag;
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    @Override
    public void pcCopyFields(final Object pcSourceObject, final int[] array) {
        final JpaAgentTag source = (JpaAgentTag)pcSourceObject;
        if (source.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < array.length; ++i) {
            this.pcCopyField(source, array[i]);
        }
    }
    
    public static final String pcGetstubId(final JpaAgentTag target) {
        // Without a manager this returns the field directly; with one, it first reports access to
        // index 0.
        if (target.pcStateManager == null) {
            return target.stubId;
        }
        target.pcStateManager.accessingField(JpaAgentTag.pcInheritedFieldCount + 0);
        return target.stubId;
    }
    
    public static final void pcSetstubId(final JpaAgentTag target, final String value) {
        // With a manager attached, the old and new values go to settingStringField and this method
        // does not assign the field itself.
        if (target.pcStateManager == null) {
            target.stubId = value;
            return;
        }
        target.pcStateManager.settingStringField(target, JpaAgentTag.pcInheritedFieldCount + 0, target.stubId, value, 0);
    }
    
    public static final String pcGettag(final JpaAgentTag target) {
        // Same pattern as pcGetstubId, reporting index 1.
        if (target.pcStateManager == null) {
            return target.tag;
        }
        target.pcStateManager.accessingField(JpaAgentTag.pcInheritedFieldCount + 1);
        return target.tag;
    }
    
    public static final void pcSettag(final JpaAgentTag target, final String value) {
        // Same pattern as pcSetstubId for index 1: the field is assigned directly only when no
        // manager is attached.
        if (target.pcStateManager == null) {
            target.tag = value;
            return;
        }
        target.pcStateManager.settingStringField(target, JpaAgentTag.pcInheritedFieldCount + 1, target.tag, value, 0);
    }
    
    /**
     * Read by pcIsDetached and written only by pcSetDetachedState; transient like the manager
     * field.
     */
    private transient Object pcDetachedState;
    /**
     * Returns false, so pcIsDetached yields null instead of FALSE when neither a manager nor a
     * detached state decides.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }
}
