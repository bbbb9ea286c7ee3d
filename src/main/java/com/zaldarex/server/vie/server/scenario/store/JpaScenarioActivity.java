/*
 * Holds one activity record of a scenario (scenario id, type, by and at) as a JPA embeddable, and
 * implements OpenJPA's PersistenceCapable contract so that a StateManager can track it. Each
 * managed field has a fixed index (at 0, by 1, scenarioId 2, type 3), and that index is shared by
 * the metadata registered with PCRegistry, the replace, provide and copy switches, and the static
 * accessor pairs. While no StateManager is attached, the object acts as a plain value holder:
 * accessors read and write fields directly and the status queries return false or null. Once a
 * manager is attached, reads and writes go through it.
 */
package com.zaldarex.server.vie.server.scenario.store;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

/**
 * As an embeddable it declares no id field, which is why the object-id methods below do nothing.
 */
@Embeddable
public class JpaScenarioActivity implements PersistenceCapable {

    @Column(name = "SCENARIO_ID")
    public String scenarioId;

    @Column(name = "TYPE")
    public String type;

    @Column(name = "BY")
    public String by;

    /**
     * Boxed, so it can be null, and the state manager handles it as an object field rather than as
     * a string field.
     */
    @Column(name = "AT")
    public Long at;
    /*
     * State and methods added by the OpenJPA enhancer.
     */
    private static int pcInheritedFieldCount;
    /**
     * These arrays are indexed by field number, filled once in the static initializer and passed
     * to PCRegistry.
     */
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    /**
     * Null while the instance is unmanaged; every status method and accessor branches on it. It is
     * transient, so it is not serialized with the values.
     */
    protected transient StateManager pcStateManager;
    /**
     * Class objects are cached here and loaded lazily through loadClass, so each name is resolved
     * only once.
     */
    static Class longClass;
    static Class stringClass;
    static Class entityClass;
    /**
     * Transient; pcIsDetached reads it when no state manager is attached.
     */
    private transient Object pcDetachedState;

    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * method can be called inside the static initializer's field expressions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sets every managed field to null; both pcNewInstance variants call it when clearFields is
     * true.
     */
    protected void pcClearFields() {
        this.at = null;
        this.by = null;
        this.scenarioId = null;
        this.type = null;
    }

    /**
     * Creates a blank instance bound to the given manager. The object id goes to
     * pcCopyKeyFieldsFromObjectId, which has an empty body, so the id has no effect on the new
     * instance.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        JpaScenarioActivity instance = new JpaScenarioActivity();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(objectId);
        return instance;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        JpaScenarioActivity instance = new JpaScenarioActivity();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * Must equal the length of the metadata arrays built in the static initializer and the number
     * of cases in each field switch.
     */
    protected static int pcGetManagedFieldCount() {
        return 4;
    }

    /**
     * Asks the state manager for the new value of one field and stores it. The absolute index is
     * reduced by pcInheritedFieldCount (0 here), so field 2 maps to scenarioId; a negative index
     * or one above 3 throws IllegalArgumentException. A non-null state manager is required.
     */
    public void pcReplaceField(int field) {
        int i = field - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                this.at = ((Long) this.pcStateManager.replaceObjectField(this, field));
                return;
            case 1:
                this.by = this.pcStateManager.replaceStringField(this, field);
                return;
            case 2:
                this.scenarioId = this.pcStateManager.replaceStringField(this, field);
                return;
            case 3:
                this.type = this.pcStateManager.replaceStringField(this, field);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Applies pcReplaceField in array order; an invalid index stops the loop partway, and the
     * fields before it stay replaced.
     */
    public void pcReplaceFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcReplaceField(fields[i]);
        }
    }

    /**
     * Works in the reverse direction of pcReplaceField: it passes the current value of one field
     * to the state manager, with the same index mapping and the same errors.
     */
    public void pcProvideField(int field) {
        int i = field - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                this.pcStateManager.providedObjectField(this, field, this.at);
                return;
            case 1:
                this.pcStateManager.providedStringField(this, field, this.by);
                return;
            case 2:
                this.pcStateManager.providedStringField(this, field, this.scenarioId);
                return;
            case 3:
                this.pcStateManager.providedStringField(this, field, this.type);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fields) {
        for (int i = 0; i < fields.length; i++) {
            pcProvideField(fields[i]);
        }
    }

    /**
     * Copies one field from another instance without involving the state manager; the index rules
     * are the same as in pcReplaceField.
     */
    protected void pcCopyField(JpaScenarioActivity activity, int field) {
        int i = field - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                this.at = activity.at;
                return;
            case 1:
                this.by = activity.by;
                return;
            case 2:
                this.scenarioId = activity.scenarioId;
                return;
            case 3:
                this.type = activity.type;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both instances must share the same manager, and that manager must be non-null. Two unmanaged
     * instances pass the first check and then fail with IllegalStateException. A source of any
     * other type fails the cast with ClassCastException.
     */
    public void pcCopyFields(Object source, int[] fields) {
        JpaScenarioActivity activity = (JpaScenarioActivity) source;
        if (activity.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fields.length; i++) {
            pcCopyField(activity, fields[i]);
        }
    }

    /**
     * This and the status queries below give a neutral answer (null or false) when the instance is
     * unmanaged, and otherwise ask the manager.
     */
    public Object pcGetGenericContext() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isDeleted();
    }

    /**
     * Calls RedefinitionHelper.dirtyCheck on the manager before asking isDirty, so the answer
     * takes that check into account.
     */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        }
        StateManager stateManager = this.pcStateManager;
        RedefinitionHelper.dirtyCheck(stateManager);
        return stateManager.isDirty();
    }

    public boolean pcIsNew() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.serializing();
    }

    /**
     * An unmanaged instance ignores the call, so marking a field dirty has no effect before a
     * manager is attached.
     */
    public void pcDirty(String fieldName) {
        if (this.pcStateManager == null) {
            return;
        }
        this.pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getVersion();
    }

    /**
     * If a manager is already attached, that manager decides what replaces it and its return value
     * is stored; only an unmanaged instance takes the argument directly.
     */
    public void pcReplaceStateManager(StateManager stateManager)
            throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
            return;
        }
        this.pcStateManager = stateManager;
    }

    /**
     * No key fields exist, so this method and the other three object-id copy methods do nothing.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
    }

    public void pcCopyKeyFieldsToObjectId(Object objectId) {
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    }

    /**
     * With no id class there is no object-id instance to create, so both variants return null.
     */
    public Object pcNewObjectIdInstance() {
        return null;
    }

    public Object pcNewObjectIdInstance(Object key) {
        return null;
    }

    /**
     * The four getters share one pattern: an unmanaged instance reads the field directly, while a
     * managed one first calls accessingField with the field's index, so the manager can act before
     * the value is read.
     */
    public static final Long pcGetat(JpaScenarioActivity activity) {
        if (activity.pcStateManager == null) {
            return activity.at;
        }
        int i = pcInheritedFieldCount + 0;
        activity.pcStateManager.accessingField(i);
        return activity.at;
    }

    /**
     * The setters follow the same split. Without a manager the field is assigned directly. With
     * one, the old and new values go to settingObjectField or settingStringField, and this method
     * does not assign the field itself.
     */
    public static final void pcSetat(JpaScenarioActivity activity, Long at) {
        if (activity.pcStateManager == null) {
            activity.at = at;
            return;
        }
        activity.pcStateManager.settingObjectField(activity, pcInheritedFieldCount + 0, activity.at, at, 0);
    }

    public static final String pcGetby(JpaScenarioActivity activity) {
        if (activity.pcStateManager == null) {
            return activity.by;
        }
        int i = pcInheritedFieldCount + 1;
        activity.pcStateManager.accessingField(i);
        return activity.by;
    }

    public static final void pcSetby(JpaScenarioActivity activity, String by) {
        if (activity.pcStateManager == null) {
            activity.by = by;
            return;
        }
        activity.pcStateManager.settingStringField(activity, pcInheritedFieldCount + 1, activity.by, by, 0);
    }

    public static final String pcGetscenarioId(JpaScenarioActivity activity) {
        if (activity.pcStateManager == null) {
            return activity.scenarioId;
        }
        int i = pcInheritedFieldCount + 2;
        activity.pcStateManager.accessingField(i);
        return activity.scenarioId;
    }

    public static final void pcSetscenarioId(JpaScenarioActivity activity, String scenarioId) {
        if (activity.pcStateManager == null) {
            activity.scenarioId = scenarioId;
            return;
        }
        activity.pcStateManager.settingStringField(activity, pcInheritedFieldCount + 2, activity.scenarioId, scenarioId, 0);
    }

    public static final String pcGettype(JpaScenarioActivity activity) {
        if (activity.pcStateManager == null) {
            return activity.type;
        }
        int i = pcInheritedFieldCount + 3;
        activity.pcStateManager.accessingField(i);
        return activity.type;
    }

    public static final void pcSettype(JpaScenarioActivity activity, String type) {
        if (activity.pcStateManager == null) {
            activity.type = type;
            return;
        }
        activity.pcStateManager.settingStringField(activity, pcInheritedFieldCount + 3, activity.type, type, 0);
    }

    /**
     * Gives a three-way answer. With a manager attached, its isDetached decides. Without one, a
     * null or DESERIALIZED detached state returns null, because pcisDetachedStateDefinitive
     * returns false; any other detached state returns TRUE. For example, an unmanaged instance
     * after pcSetDetachedState(someObject) reports TRUE.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            if (this.pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        if ((pcGetDetachedState() == null) || (pcGetDetachedState() == PersistenceCapable.DESERIALIZED)) {
            if (!pcisDetachedStateDefinitive()) {
                return null;
            }
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Returns false in every case, so pcIsDetached never reports FALSE for an unmanaged instance.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    /**
     * The value is only stored here; pcIsDetached reads it when no manager is attached.
     */
    public void pcSetDetachedState(Object detachedState) {
        this.pcDetachedState = detachedState;
    }

    static {
        // Runs once when the class loads: it builds the field metadata and registers the class
        // with PCRegistry. No fields are inherited, so the indexes start at 0.
        JpaScenarioActivity.pcInheritedFieldCount = 0;
        String[] fieldNames = new String[4];
        fieldNames[0] = "at";
        fieldNames[1] = "by";
        fieldNames[2] = "scenarioId";
        fieldNames[3] = "type";
        JpaScenarioActivity.pcFieldNames = fieldNames;
        Class[] fieldTypes = new Class[4];
        // Long is loaded for at; String is loaded once for index 1 and reused for indexes 2 and 3
        // through the cached field.
        fieldTypes[0] = (JpaScenarioActivity.longClass != null ? JpaScenarioActivity.longClass : (JpaScenarioActivity.longClass = loadClass("java.lang.Long")));
        fieldTypes[1] = ((JpaScenarioActivity.stringClass != null) ? JpaScenarioActivity.stringClass : (JpaScenarioActivity.stringClass = loadClass("java.lang.String")));
        fieldTypes[2] = ((JpaScenarioActivity.stringClass != null) ? JpaScenarioActivity.stringClass : (JpaScenarioActivity.stringClass = loadClass("java.lang.String")));
        fieldTypes[3] = ((JpaScenarioActivity.stringClass != null) ? JpaScenarioActivity.stringClass : (JpaScenarioActivity.stringClass = loadClass("java.lang.String")));
        JpaScenarioActivity.pcFieldTypes = fieldTypes;
        byte[] fieldFlags = new byte[4];
        fieldFlags[0] = 26;
        fieldFlags[1] = 26;
        fieldFlags[2] = 26;
        fieldFlags[3] = 26;
        JpaScenarioActivity.pcFieldFlags = fieldFlags;
        // Registers the names, types and flags together with a blank instance; pcPCSuperclass is
        // never assigned, so null is passed as the superclass.
        PCRegistry.register((entityClass != null) ? entityClass : (entityClass = loadClass("com.zaldarex.server.vie.server.scenario.store.JpaScenarioActivity")), JpaScenarioActivity.pcFieldNames, JpaScenarioActivity.pcFieldTypes, JpaScenarioActivity.pcFieldFlags, JpaScenarioActivity.pcPCSuperclass, null, new JpaScenarioActivity());
    }
}
