/*
 * An embeddable value recording a stub id, an instance id, a count and an at time, which
 * implements OpenJPA's PersistenceCapable so a StateManager can move field values by number.
 * Fields are numbered 0 to 3 as at, count, instance, stubId, following pcFieldNames. Every
 * switch-based method and every static accessor maps a number to a field by that scheme. With no
 * manager attached, accessors read and write the fields directly and status queries return false
 * or null. With one attached, reads call accessingField and writes are routed through
 * settingObjectField or settingStringField. Class loading registers the metadata and a template
 * instance with PCRegistry.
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
 * Being embeddable, the type has no identity, so its key-copy methods are empty and its object-id
 * factories return null.
 */
@Embeddable
public class JpaStubInvocationSample implements PersistenceCapable {

    @Column(name = "STUB_ID")
    public String stubId;

    @Column(name = "INSTANCE_ID")
    public String instance;

    /**
     * Integer rather than int, so the column may be null; pcClearFields sets it to null.
     */
    @Column(name = "COUNT")
    public Integer count;

    @Column(name = "AT")
    public Long at;

    /**
     * Zero since there is no persistent superclass (pcPCSuperclass is null); field numbers
     * therefore start at 0.
     */
    private static int pcInheritedFieldCount = 0;
    /**
     * Alphabetical order that defines the field numbers; pcFieldTypes, pcFieldFlags and the
     * switches below must match it entry for entry.
     */
    private static String[] pcFieldNames = new String[]{"at", "count", "instance", "stubId"};
    /**
     * Types in field order: Long, Integer, String, String. Each Class is cached after its first
     * lookup through class$, so the second String entry reuses stringClass.
     */
    private static Class[] pcFieldTypes = new Class[]{(JpaStubInvocationSample.longClass != null) ? JpaStubInvocationSample.longClass : (JpaStubInvocationSample.longClass = JpaStubInvocationSample.class$("java.lang.Long")), (JpaStubInvocationSample.integerClass != null) ? JpaStubInvocationSample.integerClass : (JpaStubInvocationSample.integerClass = JpaStubInvocationSample.class$("java.lang.Integer")), (JpaStubInvocationSample.stringClass != null) ? JpaStubInvocationSample.stringClass : (JpaStubInvocationSample.stringClass = JpaStubInvocationSample.class$("java.lang.String")), (JpaStubInvocationSample.stringClass != null) ? JpaStubInvocationSample.stringClass : (JpaStubInvocationSample.stringClass = JpaStubInvocationSample.class$("java.lang.String"))};
    private static byte[] pcFieldFlags = new byte[]{26, 26, 26, 26};
    private static Class pcPCSuperclass = null;
    /**
     * Null while unmanaged, and transient so it is not serialized.
     */
    protected transient StateManager pcStateManager;

    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so the static initializers using
     * it need no checked handling.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected void pcClearFields() {
        this.at = null;
        this.count = null;
        this.instance = null;
        this.stubId = null;
    }

    public PersistenceCapable pcNewInstance(StateManager state, Object obj, boolean clear) {
        JpaStubInvocationSample result = new JpaStubInvocationSample();
        if (clear)
            result.pcClearFields();
        // Assigned directly, so no earlier manager is asked; the key-copy call below has an empty
        // body, so obj does not change the result.
        result.pcStateManager = state;
        result.pcCopyKeyFieldsFromObjectId(obj);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager state, boolean clear) {
        JpaStubInvocationSample result = new JpaStubInvocationSample();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = state;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        // Must equal pcFieldNames.length and the number of switch cases.
        return 4;
    }

    public void pcReplaceField(int field) {
        // Needs a non-null manager. Example: field 1 gives 1 - 0 = 1, so count takes the manager's
        // value. Numbers outside 0 to 3 throw IllegalArgumentException.
        switch (field - JpaStubInvocationSample.pcInheritedFieldCount) {
            case 0 -> this.at = (Long)pcStateManager.replaceObjectField(this, field);
            // Integer, like Long, uses the object variant with a cast; only the String fields have
            // their own replace method.
            case 1 -> this.count = (Integer)pcStateManager.replaceObjectField(this, field);
            case 2 -> this.instance = pcStateManager.replaceStringField(this, field);
            case 3 -> this.stubId = pcStateManager.replaceStringField(this, field);
            default -> throw new IllegalArgumentException();
        }
    }

    /**
     * Applies each number in array order; repeats are replaced again, and a null array throws
     * NullPointerException.
     */
    public void pcReplaceFields(int[] fields) {
        int length = fields.length;
        for (int i = 0; i < length; ++i)
            pcReplaceField(fields[i]);
    }

    public void pcProvideField(int field) {
        // Hands the chosen field's current value to the manager; the mapping matches
        // pcReplaceField.
        switch (field - JpaStubInvocationSample.pcInheritedFieldCount) {
            case 0 -> pcStateManager.providedObjectField(this, field, this.at);

            case 1 -> pcStateManager.providedObjectField(this, field, this.count);

            case 2 -> pcStateManager.providedStringField(this, field, this.instance);

            case 3 -> pcStateManager.providedStringField(this, field, this.stubId);

            default -> throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] fields) {
        int length = fields.length;
        for (int i = 0; i < length; ++i)
            pcProvideField(fields[i]);
    }

    protected void pcCopyField(JpaStubInvocationSample obj, int field) {
        // Copies the raw value from obj with no manager notification.
        switch (field -= JpaStubInvocationSample.pcInheritedFieldCount) {
            case 0 -> this.at = obj.at;
            case 1 -> this.count = obj.count;
            case 2 -> this.instance = obj.instance;
            case 3 -> this.stubId = obj.stubId;
            default -> throw new IllegalArgumentException();
        }
    }

    public void pcCopyFields(Object obj, int[] fields) {
        JpaStubInvocationSample o = (JpaStubInvocationSample)obj;
        // Different managers are rejected first. Two unmanaged instances pass that test and then
        // hit IllegalStateException. A non-matching obj has already thrown ClassCastException at
        // the cast.
        if (o.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        int length = fields.length;
        for (int i = 0; i < length; ++i)
            pcCopyField(o, fields[i]);
    }

    /**
     * This and the following queries return null or false when unmanaged and otherwise forward to
     * the manager.
     */
    public Object pcGetGenericContext() {
        if (this.pcStateManager == null)
            return null;
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (this.pcStateManager == null)
            return null;
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (this.pcStateManager == null)
            return false;
        return pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if (this.pcStateManager == null)
            return false;
        StateManager sm = this.pcStateManager;
        // The manager's dirty check runs before isDirty is read.
        RedefinitionHelper.dirtyCheck(sm);
        return pcStateManager.isDirty();
    }

    public boolean pcIsNew() {
        if (this.pcStateManager == null)
            return false;
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (this.pcStateManager == null)
            return false;
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (this.pcStateManager == null)
            return false;
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (this.pcStateManager == null)
            return false;
        return pcStateManager.serializing();
    }

    public void pcDirty(String fieldName) {
        if (this.pcStateManager == null)
            return;
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        if (this.pcStateManager == null)
            return null;
        return pcStateManager.getVersion();
    }

    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        // An attached manager chooses its replacement through replaceStateManager; only an
        // unmanaged instance stores sm unchanged.
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        }
        else {
            this.pcStateManager = sm;
        }
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object o) {}

    public void pcCopyKeyFieldsToObjectId(Object o) {}

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object o) {}

    public void pcCopyKeyFieldsFromObjectId(Object o) {}

    public Object pcNewObjectIdInstance() {
        // No object-id class exists for an identity-less embeddable, so null is returned.
        return null;
    }

    public Object pcNewObjectIdInstance(Object o) {
        return null;
    }

    public static final Long pcGetat(JpaStubInvocationSample instance) {
        // Unmanaged reads return the field directly; managed ones report absolute index 0 first.
        if (instance.pcStateManager == null)
            return instance.at;
        instance.pcStateManager.accessingField((JpaStubInvocationSample.pcInheritedFieldCount + 0));
        return instance.at;
    }

    public static final void pcSetat(JpaStubInvocationSample instance, Long newValue) {
        if (instance.pcStateManager == null) {
            instance.at = newValue;
            return;
        }
        // The manager receives index 0 with the old and new values; the field is not assigned here
        // when managed.
        instance.pcStateManager.settingObjectField(instance, (JpaStubInvocationSample.pcInheritedFieldCount + 0), instance.at, newValue, 0);
    }

    public static final Integer pcGetcount(JpaStubInvocationSample instance) {
        if (instance.pcStateManager == null)
            return instance.count;
        // Index 1 is count.
        instance.pcStateManager.accessingField((JpaStubInvocationSample.pcInheritedFieldCount + 1));
        return instance.count;
    }

    public static final void pcSetcount(JpaStubInvocationSample instance, Integer newValue) {
        if (instance.pcStateManager == null) {
            instance.count = newValue;
            return;
        }
        // count goes through the object variant, as at does.
        instance.pcStateManager.settingObjectField(instance, (JpaStubInvocationSample.pcInheritedFieldCount + 1), instance.count, newValue, 0);
    }

    public static final String pcGetinstance(JpaStubInvocationSample instance) {
        if (instance.pcStateManager == null)
            return instance.instance;
        // Index 2 is instance, the INSTANCE_ID column.
        instance.pcStateManager.accessingField((JpaStubInvocationSample.pcInheritedFieldCount + 2));
        return instance.instance;
    }

    public static final void pcSetinstance(JpaStubInvocationSample instance, String newValue) {
        if (instance.pcStateManager == null) {
            instance.instance = newValue;
            return;
        }
        instance.pcStateManager.settingStringField(instance, (JpaStubInvocationSample.pcInheritedFieldCount + 2), instance.instance, newValue, 0);
    }

    public static final String pcGetstubId(JpaStubInvocationSample instance) {
        if (instance.pcStateManager == null)
            return instance.stubId;
        // Index 3 is stubId.
        instance.pcStateManager.accessingField((JpaStubInvocationSample.pcInheritedFieldCount + 3));
        return instance.stubId;
    }

    public static final void pcSetstubId(JpaStubInvocationSample instance, String newValue) {
        if (instance.pcStateManager == null) {
            instance.stubId = newValue;
            return;
        }
        instance.pcStateManager.settingStringField(instance, (JpaStubInvocationSample.pcInheritedFieldCount + 3), instance.stubId, newValue, 0);
    }

    public Boolean pcIsDetached() {
        // With a manager, the result is its isDetached. Without one, it is TRUE for a stored state
        // other than the DESERIALIZED marker, and null otherwise, since the definitive check is
        // false. A new instance therefore gives null.
        return (this.pcStateManager != null) ? (pcStateManager.isDetached())
                                                 ? Boolean.TRUE : Boolean.FALSE
                                             : (pcGetDetachedState() != null &&
                                                         pcGetDetachedState() !=
                                                                 PersistenceCapable.DESERIALIZED)
                                               ? Boolean.TRUE
                                               : (pcisDetachedStateDefinitive())
                                                 ? Boolean.FALSE
                                                 : null;
    }

    private boolean pcisDetachedStateDefinitive() {
        // Always false, so the unmanaged branch never yields FALSE.
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        this.pcDetachedState = state;
    }

    static {
        // Must follow the pc* array initializers, which run first in textual order; it caches the
        // class and registers a template built with the default constructor.
        PCRegistry.register(
                (JpaStubInvocationSample.jpaStubInvocationSampleClass !=
                        null)
                        ? JpaStubInvocationSample.jpaStubInvocationSampleClass
                        : (JpaStubInvocationSample.jpaStubInvocationSampleClass = class$(
                        "com.zaldarex.server.vie.server.stub.store.jpa.JpaStubInvocationSample")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, null,
                new JpaStubInvocationSample());
    }

    /**
     * Holds what pcSetDetachedState stores; transient, so Java serialization skips it.
     */
    private transient Object pcDetachedState;
    /**
     * No initializers here, so values cached earlier during static initialization remain.
     */
    static Class longClass;
    static Class integerClass;
    static Class stringClass;
    static Class jpaStubInvocationSampleClass;
}
