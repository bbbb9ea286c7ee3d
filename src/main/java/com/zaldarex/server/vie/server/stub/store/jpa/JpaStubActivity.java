/*
 * An embeddable value with four nullable columns (stub id, type, by, at) that also implements
 * OpenJPA's PersistenceCapable, so a StateManager can read and write its fields by number. The
 * fields are numbered 0 to 3 in the order of pcFieldNames (at, by, stubId, type). The replace,
 * provide, copy and static get/set methods each pick a field by that number minus
 * pcInheritedFieldCount. While pcStateManager is null, the accessors touch the fields directly and
 * the status queries answer false or null. Once a manager is attached, reads call accessingField
 * and writes go through the manager's setting methods. The static block registers the field
 * metadata and a template instance with PCRegistry when the class loads.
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
 * As an embeddable the class has no identity of its own, which is why the key-copy methods below
 * are empty and the object-id factories return null.
 */
@Embeddable
public class JpaStubActivity implements PersistenceCapable {

    /**
     * The public fields can be assigned directly, but only the static pcSet methods route a change
     * through the state manager's setting methods.
     */
    @Column(name = "STUB_ID")
    public String stubId;

    @Column(name = "TYPE")
    public String type;

    @Column(name = "BY")
    public String by;

    @Column(name = "AT")
    public Long at;

    // The following members and methods are added automatically by OpenJPA when the class is enhanced.

    /* added by OpenJPA */
    private static int pcInheritedFieldCount = 0;
    /* added by OpenJPA */
    private static String[] pcFieldNames = new String[]{"at", "by", "stubId", "type"};
    /* added by OpenJPA */
    private static Class[] pcFieldTypes = new Class[]{(JpaStubActivity.longClass != null) ? JpaStubActivity.longClass : (JpaStubActivity.longClass = JpaStubActivity.class$("java.lang.Long")), (JpaStubActivity.stringClass != null) ? JpaStubActivity.stringClass : (JpaStubActivity.stringClass = JpaStubActivity.class$("java.lang.String")), (JpaStubActivity.stringClass != null) ? JpaStubActivity.stringClass : (JpaStubActivity.stringClass = JpaStubActivity.class$("java.lang.String")), (JpaStubActivity.stringClass != null) ? JpaStubActivity.stringClass : (JpaStubActivity.stringClass = JpaStubActivity.class$("java.lang.String"))};
    /* added by OpenJPA */
    private static byte[] pcFieldFlags = new byte[]{26, 26, 26, 26};
    /* added by OpenJPA */
    private static Class pcPCSuperclass = null;
    /* added by OpenJPA */
    protected transient StateManager pcStateManager;

    /* added by OpenJPA */
    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    /* added by OpenJPA */
    static Class class$(String className) {
        try {
            // A missing class becomes a NoClassDefFoundError, an unchecked Error, so the static
            // field initializers that call this need no try block.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /* added by OpenJPA */
    protected void pcClearFields() {
        this.at = null;
        this.by = null;
        this.stubId = null;
        this.type = null;
    }

    /* added by OpenJPA */
    public PersistenceCapable pcNewInstance(StateManager state, Object obj, boolean clear) {
        JpaStubActivity result = new JpaStubActivity();
        if (clear) result.pcClearFields();
        // The manager is stored directly rather than through pcReplaceStateManager, so no earlier
        // manager is consulted. Because pcCopyKeyFieldsFromObjectId has an empty body, obj has no
        // effect on the result.
        result.pcStateManager = state;
        result.pcCopyKeyFieldsFromObjectId(obj);
        return result;
    }

    /* added by OpenJPA */
    public PersistenceCapable pcNewInstance(StateManager state, boolean clear) {
        JpaStubActivity result = new JpaStubActivity();
        if (clear) result.pcClearFields();
        result.pcStateManager = state;
        return result;
    }

    /* added by OpenJPA */
    protected static int pcGetManagedFieldCount() {
        // Must equal the length of pcFieldNames and the number of cases in each switch, which is
        // 4.
        return 4;
    }

    /* added by OpenJPA */
    public void pcReplaceField(int index) {
        // Requires a non-null pcStateManager, otherwise a NullPointerException follows. Example:
        // index 3 gives 3 - 0 = 3, and type takes the manager's string. Any index outside 0 to 3
        // throws IllegalArgumentException.
        switch (index - JpaStubActivity.pcInheritedFieldCount) {
            // Long has no dedicated replace method, so the object variant is used and its result
            // is cast.
            case 0 -> this.at = (Long)pcStateManager.replaceObjectField(this, index);
            case 1 -> this.by = pcStateManager.replaceStringField(this, index);
            case 2 -> this.stubId = pcStateManager.replaceStringField(this, index);
            case 3 -> this.type = pcStateManager.replaceStringField(this, index);
            default -> throw new IllegalArgumentException();
        }
    }

    /* added by OpenJPA */
    public void pcReplaceFields(int[] fields) {
        // Indexes are applied in array order; a repeated index is simply replaced again, and a
        // null array throws NullPointerException.
        int length = fields.length;
        for (int i = 0; i < length; ++i)
            pcReplaceField(fields[i]);

    }

    /* added by OpenJPA */
    public void pcProvideField(int index) {
        // This is the reverse of pcReplaceField: the current value of the chosen field is handed
        // to the manager, which must be non-null.
        switch (index - JpaStubActivity.pcInheritedFieldCount) {
            case 0 -> pcStateManager.providedObjectField(this, index, this.at);

            case 1 -> pcStateManager.providedStringField(this, index, this.by);

            case 2 -> pcStateManager.providedStringField(this, index, this.stubId);

            case 3 -> pcStateManager.providedStringField(this, index, this.type);

            default -> throw new IllegalArgumentException();
        }
    }

    /* added by OpenJPA */
    public void pcProvideFields(int[] fields) {
        int length = fields.length;
        for (int i = 0; i < length; ++i)
            pcProvideField(fields[i]);

    }

    /* added by OpenJPA */
    protected void pcCopyField(JpaStubActivity obj, int index) {
        // The parameter itself is shifted by the inherited count. Values are copied straight from
        // obj without notifying any manager.
        switch (index -= JpaStubActivity.pcInheritedFieldCount) {
            case 0 -> this.at = obj.at;
            case 1 -> this.by = obj.by;
            case 2 -> this.stubId = obj.stubId;
            case 3 -> this.type = obj.type;
            default -> throw new IllegalArgumentException();
        }
    }

    /* added by OpenJPA */
    public void pcCopyFields(Object obj, int[] fields) {
        JpaStubActivity o = (JpaStubActivity)obj;
        // The checks run in this order. Two instances with different managers give
        // IllegalArgumentException. Two unmanaged instances pass this test and then fail the null
        // check with IllegalStateException. An obj of another class has already failed the cast
        // with ClassCastException.
        if (o.pcStateManager != this.pcStateManager) throw new IllegalArgumentException();
        if (this.pcStateManager == null) throw new IllegalStateException();
        int length = fields.length;
        for (int i = 0; i < length; ++i)
            pcCopyField(o, fields[i]);

    }

    /* added by OpenJPA */
    public Object pcGetGenericContext() {
        // This and the status queries that follow share one pattern: with no manager they return
        // null or false, otherwise they forward to the manager.
        if (this.pcStateManager == null) return null;
        return pcStateManager.getGenericContext();
    }

    /* added by OpenJPA */
    public Object pcFetchObjectId() {
        if (this.pcStateManager == null) return null;
        return pcStateManager.fetchObjectId();
    }

    /* added by OpenJPA */
    public boolean pcIsDeleted() {
        if (this.pcStateManager == null) return false;
        return pcStateManager.isDeleted();
    }

    /* added by OpenJPA */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) return false;
        StateManager sm = this.pcStateManager;
        // The dirty check on the manager runs before isDirty is read, so the answer reflects
        // whatever that check records.
        RedefinitionHelper.dirtyCheck(sm);
        return pcStateManager.isDirty();
    }

    /* added by OpenJPA */
    public boolean pcIsNew() {
        if (this.pcStateManager == null) return false;
        return pcStateManager.isNew();
    }

    /* added by OpenJPA */
    public boolean pcIsPersistent() {
        if (this.pcStateManager == null) return false;
        return pcStateManager.isPersistent();
    }

    /* added by OpenJPA */
    public boolean pcIsTransactional() {
        if (this.pcStateManager == null) return false;
        return pcStateManager.isTransactional();
    }

    /* added by OpenJPA */
    public boolean pcSerializing() {
        if (this.pcStateManager == null) return false;
        return pcStateManager.serializing();
    }

    /* added by OpenJPA */
    public void pcDirty(String fieldName) {
        if (this.pcStateManager == null) return;
        pcStateManager.dirty(fieldName);
    }

    /* added by OpenJPA */
    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    /* added by OpenJPA */
    public Object pcGetVersion() {
        if (this.pcStateManager == null) return null;
        return pcStateManager.getVersion();
    }

    /* added by OpenJPA */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (this.pcStateManager != null) {
            // With a manager already attached, the old manager's replaceStateManager decides what
            // is stored; only an unmanaged instance takes sm as given.
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        } else this.pcStateManager = sm;
    }

    /* added by OpenJPA */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object o) {
    }

    /* added by OpenJPA */
    public void pcCopyKeyFieldsToObjectId(Object o) {
    }

    /* added by OpenJPA */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object o) {
    }

    /* added by OpenJPA */
    public void pcCopyKeyFieldsFromObjectId(Object o) {
    }

    /* added by OpenJPA */
    public Object pcNewObjectIdInstance() {
        // There is no object-id class for this type, so both factories return null.
        return null;
    }

    /* added by OpenJPA */
    public Object pcNewObjectIdInstance(Object o) {
        return null;
    }

    /* added by OpenJPA */
    public static final Long pcGetat(JpaStubActivity instance) {
        // Unmanaged reads skip the manager. Managed reads first report absolute index 0 through
        // accessingField and then return the field.
        if (instance.pcStateManager == null) return instance.at;
        instance.pcStateManager.accessingField((JpaStubActivity.pcInheritedFieldCount + 0));
        return instance.at;
    }

    /* added by OpenJPA */
    public static final void pcSetat(JpaStubActivity instance, Long newValue) {
        if (instance.pcStateManager == null) {
            instance.at = newValue;
            return;
        }
        // Old and new values go to the manager with index 0. This method does not assign the field
        // itself when a manager is attached.
        instance.pcStateManager.settingObjectField(instance, (JpaStubActivity.pcInheritedFieldCount + 0), instance.at, newValue, 0);
    }

    /* added by OpenJPA */
    public static final String pcGetby(JpaStubActivity instance) {
        if (instance.pcStateManager == null) return instance.by;
        // Index 1 corresponds to by in pcFieldNames.
        instance.pcStateManager.accessingField((JpaStubActivity.pcInheritedFieldCount + 1));
        return instance.by;
    }

    /* added by OpenJPA */
    public static final void pcSetby(JpaStubActivity instance, String newValue) {
        if (instance.pcStateManager == null) {
            instance.by = newValue;
            return;
        }
        instance.pcStateManager.settingStringField(instance, (JpaStubActivity.pcInheritedFieldCount + 1), instance.by, newValue, 0);
    }

    /* added by OpenJPA */
    public static final String pcGetstubId(JpaStubActivity instance) {
        if (instance.pcStateManager == null) return instance.stubId;
        // Index 2 corresponds to stubId.
        instance.pcStateManager.accessingField((JpaStubActivity.pcInheritedFieldCount + 2));
        return instance.stubId;
    }

    /* added by OpenJPA */
    public static final void pcSetstubId(JpaStubActivity instance, String newValue) {
        if (instance.pcStateManager == null) {
            instance.stubId = newValue;
            return;
        }
        instance.pcStateManager.settingStringField(instance, (JpaStubActivity.pcInheritedFieldCount + 2), instance.stubId, newValue, 0);
    }

    /* added by OpenJPA */
    public static final String pcGettype(JpaStubActivity instance) {
        if (instance.pcStateManager == null) return instance.type;
        // Index 3 corresponds to type.
        instance.pcStateManager.accessingField((JpaStubActivity.pcInheritedFieldCount + 3));
        return instance.type;
    }

    /* added by OpenJPA */
    public static final void pcSettype(JpaStubActivity instance, String newValue) {
        if (instance.pcStateManager == null) {
            instance.type = newValue;
            return;
        }
        // As with the other setters, a managed write only hands the old and new values to the
        // manager.
        instance.pcStateManager.settingStringField(instance, (JpaStubActivity.pcInheritedFieldCount + 3), instance.type, newValue, 0);
    }

    /* added by OpenJPA */
    public Boolean pcIsDetached() {
        // Three-valued result. With a manager it is that manager's isDetached. Without one, it is
        // TRUE when a detached state is stored and is not the DESERIALIZED marker. Otherwise it is
        // null, because pcisDetachedStateDefinitive returns false. For example, a freshly
        // constructed instance yields null.
        return (this.pcStateManager != null)?
                        (pcStateManager.isDetached())
                                                     ?Boolean.TRUE
                                                     :Boolean.FALSE
                        :((pcGetDetachedState() != null &&
                                pcGetDetachedState() !=
                                        PersistenceCapable.DESERIALIZED))
                         ?Boolean.TRUE
                         :(pcisDetachedStateDefinitive())
                         ?Boolean.FALSE
                         :null;
    }

    /* added by OpenJPA */
    private boolean pcisDetachedStateDefinitive() {
        // Always false, so the unmanaged branch of pcIsDetached never answers FALSE.
        return false;
    }

    /* added by OpenJPA */
    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    /* added by OpenJPA */
    public void pcSetDetachedState(Object state) {
        this.pcDetachedState = state;
    }

    /* added by OpenJPA */
    static {
        // This block must stay below the pc* array fields, since static initializers run in
        // textual order and the arrays would still be null if it came first. It caches the class
        // in jpaStubActivityClass and registers a template instance built with the no-argument
        // constructor.
        PCRegistry.register(
                (JpaStubActivity.jpaStubActivityClass !=
                        null)
                ?
                JpaStubActivity.jpaStubActivityClass
                : (JpaStubActivity.jpaStubActivityClass =
                        class$(
                                "com.zaldarex.server.vie.server.stub.store.jpa.JpaStubActivity")),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, null,
                new JpaStubActivity());
    }

    /* added by OpenJPA */
    private transient Object pcDetachedState;
    /* added by OpenJPA */
    static Class longClass;
    /* added by OpenJPA */
    static Class stringClass;
    /* added by OpenJPA */
    static Class jpaStubActivityClass;
}
