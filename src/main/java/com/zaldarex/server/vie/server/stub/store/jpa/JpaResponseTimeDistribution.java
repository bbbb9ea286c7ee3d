/*
 * Stores a response time distribution, meaning a type name with a value, a minimum and a maximum,
 * as an embeddable whose columns go into the owning row, and implements the OpenJPA
 * PersistenceCapable contract in its own code. The static pcGet and pcSet accessors send each read
 * and write through the attached StateManager when there is one, and use the raw field when there
 * is none. The state manager addresses fields by number, and pcReplaceField, pcProvideField and
 * pcCopyField map each number back to a field through matching switches. The static block
 * registers the field metadata once, when the class loads.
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
 * Embeddable response time of a stub or stub request: the distribution type name and its value,
 * minimum and maximum in milliseconds. It implements PersistenceCapable directly, like the other
 * embeddables of the stub tables.
 */
@Embeddable
public class JpaResponseTimeDistribution implements PersistenceCapable {

    /**
     * STUB_ID is the only column here that holds an identifier rather than a timing value. No
     * public accessor exists for it, so it is reached only through pcGetstubId, pcSetstubId or the
     * state manager.
     */
    @Column(name = "STUB_ID")
    private String stubId;

    @Column(name = "RTD_TYPE")
    private String type;

    /**
     * Value, minimum and maximum are boxed Integers, so null stands for an unset value, and
     * pcClearFields returns all three to null.
     */
    @Column(name = "RTD_VALUE")
    private Integer value;

    @Column(name = "RTD_MIN")
    private Integer min;

    @Column(name = "RTD_MAX")
    private Integer max;

    /**
     * The static block also calls this constructor to build the instance it registers, so anything
     * added here runs at class load as well.
     */
    public JpaResponseTimeDistribution() {
    }

    // ---- OpenJPA enhancement: field numbers follow the alphabetical order of pcFieldNames. ----

    protected transient StateManager pcStateManager;
    /**
     * Marked transient, so default Java serialization skips it. pcSetDetachedState writes it, and
     * pcIsDetached compares it with the DESERIALIZED marker when no manager is attached.
     */
    private transient Object pcDetachedState;
    /**
     * Nothing in this class assigns it, so it stays 0 and each absolute field number equals its
     * switch case: number 3 is case 3, the type field.
     */
    private static int pcInheritedFieldCount;
    /**
     * Positions here are the field numbers, in alphabetical rather than declaration order: max 0,
     * min 1, stubId 2, type 3, value 4. The type and flag arrays below are read at the same
     * positions. Adding a field means inserting it in order in all three arrays, in every switch,
     * and in the count of 5.
     */
    private static final String[] pcFieldNames = { "max", "min", "stubId", "type", "value" };
    private static final Class<?>[] pcFieldTypes = { Integer.class, Integer.class, String.class, String.class, Integer.class };
    private static final byte[] pcFieldFlags = { 26, 26, 26, 26, 26 };

    static {
        // Registers names, types and flags with no superclass and no alias, together with a
        // prototype instance whose pcNewInstance methods produce further instances.
        PCRegistry.register(JpaResponseTimeDistribution.class, pcFieldNames, pcFieldTypes, pcFieldFlags, null, null, new JpaResponseTimeDistribution());
    }

    protected static int pcGetManagedFieldCount() {
        return 5;
    }

    @Override
    public int pcGetEnhancementContractVersion() { return 196634845; }
    /**
     * Nulls all five fields. pcNewInstance calls it only when clearFields is true.
     */
    protected void pcClearFields() { max = null; min = null; stubId = null; type = null; value = null; }
    /**
     * Binds a fresh instance to the given manager. The object id is passed to
     * pcCopyKeyFieldsFromObjectId, which is empty here, so the id has no effect.
     */
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) { JpaResponseTimeDistribution result = new JpaResponseTimeDistribution(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; result.pcCopyKeyFieldsFromObjectId(objectId); return result; }
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) { JpaResponseTimeDistribution result = new JpaResponseTimeDistribution(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; return result; }
    /**
     * Both variants return null, and the key-copying methods below do nothing, because the
     * embeddable has no identity of its own.
     */
    @Override
    public Object pcNewObjectIdInstance() { return null; }
    @Override
    public Object pcNewObjectIdInstance(Object objectId) { return null; }
    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) { }
    @Override
    public void pcCopyKeyFieldsToObjectId(Object objectId) { }
    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) { }
    public void pcCopyKeyFieldsFromObjectId(Object objectId) { }
    @Override
    public Object pcGetGenericContext() { return pcStateManager == null ? null : pcStateManager.getGenericContext(); }
    @Override
    public Object pcFetchObjectId() { return pcStateManager == null ? null : pcStateManager.fetchObjectId(); }
    @Override
    public boolean pcIsDeleted() { return pcStateManager == null ? false : pcStateManager.isDeleted(); }
    /**
     * An unmanaged instance reports false at once. Otherwise RedefinitionHelper.dirtyCheck runs on
     * the manager before isDirty is read.
     */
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
    /**
     * An attached manager picks its own successor through replaceStateManager. Only an unmanaged
     * instance takes the argument as is.
     */
    @Override
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException { if (pcStateManager != null) { pcStateManager = pcStateManager.replaceStateManager(stateManager); } else { pcStateManager = stateManager; } }
    /**
     * Returns the manager's answer when one is attached. Without one, it returns TRUE when
     * detached state is set and is not the DESERIALIZED marker, and null when neither applies.
     */
    @Override
    public Boolean pcIsDetached() { if (pcStateManager != null) { return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE; } if (pcDetachedState != null && pcDetachedState != DESERIALIZED) { return Boolean.TRUE; } return null; }
    @Override
    public Object pcGetDetachedState() { return pcDetachedState; }
    @Override
    public void pcSetDetachedState(Object detachedState) { pcDetachedState = detachedState; }

    @Override
    public void pcReplaceField(int n) {
        // Pulls the new value of field n from the manager. A number outside 0 to 4, such as 5,
        // throws IllegalArgumentException.
        switch (n - pcInheritedFieldCount) {
            case 0: max = (Integer) pcStateManager.replaceObjectField(this, n); break;
            case 1: min = (Integer) pcStateManager.replaceObjectField(this, n); break;
            case 2: stubId = pcStateManager.replaceStringField(this, n); break;
            case 3: type = pcStateManager.replaceStringField(this, n); break;
            case 4: value = (Integer) pcStateManager.replaceObjectField(this, n); break;
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] fieldNumbers) { for (int n : fieldNumbers) { pcReplaceField(n); } }

    @Override
    public void pcProvideField(int n) {
        switch (n - pcInheritedFieldCount) {
            // Pushes the current value of field n to the manager, strings through
            // providedStringField and Integers through providedObjectField.
            case 0: pcStateManager.providedObjectField(this, n, max); break;
            case 1: pcStateManager.providedObjectField(this, n, min); break;
            case 2: pcStateManager.providedStringField(this, n, stubId); break;
            case 3: pcStateManager.providedStringField(this, n, type); break;
            case 4: pcStateManager.providedObjectField(this, n, value); break;
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fieldNumbers) { for (int n : fieldNumbers) { pcProvideField(n); } }

    protected void pcCopyField(JpaResponseTimeDistribution source, int n) {
        switch (n - pcInheritedFieldCount) {
            case 0: max = source.max; break;
            case 1: min = source.min; break;
            case 2: stubId = source.stubId; break;
            case 3: type = source.type; break;
            case 4: value = source.value; break;
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object pcSourceObject, int[] fieldNumbers) {
        JpaResponseTimeDistribution source = (JpaResponseTimeDistribution) pcSourceObject;
        // Both instances must share one manager, and it must not be null. Two unmanaged instances
        // pass the first test and then fail the second with IllegalStateException.
        if (source.pcStateManager != pcStateManager) { throw new IllegalArgumentException(); }
        if (pcStateManager == null) { throw new IllegalStateException(); }
        for (int n : fieldNumbers) { pcCopyField(source, n); }
    }

    /**
     * Reports the read to the manager before returning the raw field, so the manager can load or
     * record it first. An unmanaged instance returns the field directly.
     */
    public static final Integer pcGetmax(JpaResponseTimeDistribution target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        }
        return target.max;
    }

    public static final void pcSetmax(JpaResponseTimeDistribution target, Integer value) {
        if (target.pcStateManager == null) {
            target.max = value;
            return;
        }
        // With a manager attached, the field is not assigned here. The old and new values go to
        // settingObjectField, which is left to store the change.
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 0, target.max, value, 0);
    }

    public static final Integer pcGetmin(JpaResponseTimeDistribution target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        }
        return target.min;
    }

    public static final void pcSetmin(JpaResponseTimeDistribution target, Integer value) {
        if (target.pcStateManager == null) {
            target.min = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 1, target.min, value, 0);
    }

    public static final String pcGetstubId(JpaResponseTimeDistribution target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        }
        return target.stubId;
    }

    public static final void pcSetstubId(JpaResponseTimeDistribution target, String value) {
        if (target.pcStateManager == null) {
            target.stubId = value;
            return;
        }
        // stubId is a String, so it goes through settingStringField, matching String.class at
        // position 2 of pcFieldTypes.
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 2, target.stubId, value, 0);
    }

    public static final String pcGettype(JpaResponseTimeDistribution target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        }
        return target.type;
    }

    public static final void pcSettype(JpaResponseTimeDistribution target, String value) {
        if (target.pcStateManager == null) {
            target.type = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 3, target.type, value, 0);
    }

    public static final Integer pcGetvalue(JpaResponseTimeDistribution target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        }
        return target.value;
    }

    public static final void pcSetvalue(JpaResponseTimeDistribution target, Integer value) {
        if (target.pcStateManager == null) {
            target.value = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 4, target.value, value, 0);
    }

}
