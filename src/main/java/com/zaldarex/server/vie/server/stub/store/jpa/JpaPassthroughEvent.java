/*
 * Holds the six string columns of a passthrough event embedded in a persisted entity and
 * implements OpenJPA's PersistenceCapable contract so the persistence runtime can track it. The
 * public getters and setters go through private static accessors. These touch the fields directly
 * while no StateManager is attached, and otherwise report each read or write to the manager by
 * field index. The manager pushes and pulls values through pcReplaceField and pcProvideField,
 * using the index order of pcFieldNames, which is registered with PCRegistry when the class loads.
 * Lifecycle queries delegate to the attached manager and return null or false when there is none.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;
import jakarta.persistence.Lob;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

/**
 * A JPA compatible VIE passthrough event that is embedded in a persisted entity.
 *
 */

@Embeddable
public class JpaPassthroughEvent implements PersistenceCapable {
    @Column(name = "STUB_ID")
    private String stubId;

    @Column(name = "NAME")
    private String name;

    @Column(name = "UUID")
    private String uuid;

    @Column(name = "TRANSPORT_TYPE")
    private String transportType;

    @Column(name = "BEHAVIOUR")
    private String behaviour;

    /**
     * Mapped as a large object, so the stored text is not held to an ordinary column length.
     */
    @Column(name = "PROPERTIES")
    @Lob
    private String properties;

    /**
     * Each getter calls its pcGet accessor rather than reading the field, so a managed instance
     * tells its StateManager about the access before the value is returned.
     */
    public String getStubId() {
        return pcGetstubId(this);
    }

    /**
     * Each setter calls its pcSet accessor, so a managed instance hands the old and new values to
     * the StateManager instead of assigning silently.
     */
    public void setStubId(String stubId) {
        pcSetstubId(this, stubId);
    }

    public String getName() {
        return pcGetname(this);
    }

    public void setName(String name) {
        pcSetname(this, name);
    }

    public String getUuid() {
        return pcGetuuid(this);
    }

    public void setUuid(String uuid) {
        pcSetuuid(this, uuid);
    }

    public String getTransportType() {
        return pcGettransportType(this);
    }

    public void setTransportType(String transportType) {
        pcSettransportType(this,transportType);
    }


    public String getBehaviour() {
        return pcGetbehaviour(this);
    }

    public void setBehaviour(String behaviour) {
        pcSetbehaviour(this, behaviour);
    }

    public String getProperties() {
        return pcGetproperties(this);
    }

    public void setProperties(String properties) {
        pcSetproperties(this, properties);
    }

    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the static field
     * initializers and the static block can call it without a try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Nulls all six fields, giving a blank instance for the manager to fill.
     */
    protected void pcClearFields() {
        behaviour = null;
        name = null;
        properties = null;
        stubId = null;
        transportType = null;
        uuid = null;
    }

    /**
     * Builds a fresh instance bound to the given manager. The object id goes to
     * pcCopyKeyFieldsFromObjectId, whose body is empty, so the id leaves the new instance
     * unchanged.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        JpaPassthroughEvent event = new JpaPassthroughEvent();
        if (clearFields)
            event.pcClearFields();
        event.pcStateManager = stateManager;
        event.pcCopyKeyFieldsFromObjectId(objectId);
        return event;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        JpaPassthroughEvent event = new JpaPassthroughEvent();
        if (clearFields)
            event.pcClearFields();
        event.pcStateManager = stateManager;
        return event;
    }

    /**
     * Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags, which is six each.
     */
    protected static int pcGetManagedFieldCount() {
        return 6;
    }

    /**
     * Subtracts the inherited count, which is 0, to get this class's own slot, then asks the
     * manager for that field's new value. For example, index 3 maps to stubId. A negative index,
     * or any index of 6 or more, throws IllegalArgumentException.
     */
    public void pcReplaceField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0)
            throw new IllegalArgumentException();
        switch (relativeIndex) {
            case 0:
                behaviour = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 1:
                name = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 2:
                properties = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 3:
                stubId = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 4:
                transportType = pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 5:
                uuid = pcStateManager.replaceStringField(this, fieldIndex);
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Replaces the fields one at a time in array order, so a bad index stops the loop after the
     * earlier fields have already changed.
     */
    public void pcReplaceFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++)
            pcReplaceField(fieldIndices[i]);
    }

    /**
     * Sends the current value of the indexed field to the manager, using the same slot order as
     * pcReplaceField. An index outside 0 to 5 throws.
     */
    public void pcProvideField(int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0)
            throw new IllegalArgumentException();
        switch (relativeIndex) {
            case 0:
                pcStateManager.providedStringField(this, fieldIndex, behaviour);
                return;
            case 1:
                pcStateManager.providedStringField(this, fieldIndex, name);
                return;
            case 2:
                pcStateManager.providedStringField(this, fieldIndex, properties);
                return;
            case 3:
                pcStateManager.providedStringField(this, fieldIndex, stubId);
                return;
            case 4:
                pcStateManager.providedStringField(this, fieldIndex, transportType);
                return;
            case 5:
                pcStateManager.providedStringField(this, fieldIndex, uuid);
                return;
        }
        throw new IllegalArgumentException();
    }

    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++)
            pcProvideField(fieldIndices[i]);
    }

    /**
     * Copies the value straight from the other instance's field, bypassing both state managers.
     */
    protected void pcCopyField(JpaPassthroughEvent event, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0)
            throw new IllegalArgumentException();
        switch (relativeIndex) {
            case 0:
                behaviour = event.behaviour;
                return;
            case 1:
                name = event.name;
                return;
            case 2:
                properties = event.properties;
                return;
            case 3:
                stubId = event.stubId;
                return;
            case 4:
                transportType = event.transportType;
                return;
            case 5:
                uuid = event.uuid;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * A source that is not this type fails the cast. Both instances must share the same non-null
     * manager, or the method throws before any field is copied.
     */
    public void pcCopyFields(Object source, int[] fieldIndices) {
        JpaPassthroughEvent event = (JpaPassthroughEvent) source;
        if (event.pcStateManager != pcStateManager)
            throw new IllegalArgumentException();
        if (pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < fieldIndices.length; i++)
            pcCopyField(event, fieldIndices[i]);
    }

    public Object pcGetGenericContext() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isDeleted();
    }

    /**
     * Runs RedefinitionHelper.dirtyCheck against the manager before asking isDirty, so the answer
     * reflects any pending check. An unmanaged instance reports false.
     */
    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        StateManager stateManager = pcStateManager;
        RedefinitionHelper.dirtyCheck(stateManager);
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

    public void pcDirty(String fieldName) {
        if (pcStateManager == null)
            return;
        pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getVersion();
    }

    /**
     * When a manager is already attached, that manager decides which one to keep through
     * replaceStateManager. Only an unmanaged instance takes the argument directly.
     */
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(stateManager);
            return;
        }
        pcStateManager = stateManager;
    }

    /**
     * The key-field copy methods have empty bodies and the object-id factories return null, so
     * this embedded value carries no identity of its own.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) {
    }

    public void pcCopyKeyFieldsToObjectId(Object objectId) {
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    }

    public Object pcNewObjectIdInstance() {
        return null;
    }

    public Object pcNewObjectIdInstance(Object key) {
        return null;
    }

    // OpenJPA enhancement metadata, registered with PCRegistry on class load
    private static int pcInheritedFieldCount = 0;
    /**
     * The position of each name is its field index, in alphabetical order. The switch cases, the
     * pcGet/pcSet offsets and pcFieldTypes must all follow this same order.
     */
    private static String[] pcFieldNames = new String[]{"behaviour", "name", "properties", "stubId", "transportType", "uuid"};
    /**
     * Each entry reuses the cached stringClass and loads java.lang.String only while the cache is
     * still null.
     */
    private static Class[] pcFieldTypes = new Class[]{(JpaPassthroughEvent.stringClass != null) ? JpaPassthroughEvent.stringClass : (JpaPassthroughEvent.stringClass = loadClass("java.lang.String")), (JpaPassthroughEvent.stringClass != null) ? JpaPassthroughEvent.stringClass : (JpaPassthroughEvent.stringClass = loadClass("java.lang.String")), (JpaPassthroughEvent.stringClass != null) ? JpaPassthroughEvent.stringClass : (JpaPassthroughEvent.stringClass = loadClass("java.lang.String")), (JpaPassthroughEvent.stringClass != null) ? JpaPassthroughEvent.stringClass : (JpaPassthroughEvent.stringClass = loadClass("java.lang.String")), (JpaPassthroughEvent.stringClass != null) ? JpaPassthroughEvent.stringClass : (JpaPassthroughEvent.stringClass = loadClass("java.lang.String")), (JpaPassthroughEvent.stringClass != null) ? JpaPassthroughEvent.stringClass : (JpaPassthroughEvent.stringClass = loadClass("java.lang.String"))};
    private static byte[] pcFieldFlags = new byte[]{26, 26, 26, 26, 26, 26};
    private static Class pcPCSuperclass = null;
    /**
     * Transient, so a deserialized copy has no manager and its accessors fall back to direct field
     * access.
     */
    protected transient StateManager pcStateManager;
    static Class stringClass;
    static Class jpaPassthroughEventClass;

    static {
        // Runs after the field initializers declared above it, so the registered names, types and
        // flags are already set. A prototype instance is passed along with them.
        PCRegistry.register((jpaPassthroughEventClass != null) ? jpaPassthroughEventClass : (jpaPassthroughEventClass = loadClass("com.zaldarex.server.vie.server.stub.store.jpa.JpaPassthroughEvent")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, null, new JpaPassthroughEvent());
    }

    /**
     * With no manager the field is returned as is. Otherwise accessingField(0 + inherited count)
     * is called first, so the manager can load the value before it is read.
     */
    private static final String pcGetbehaviour(JpaPassthroughEvent event) {
        if (event.pcStateManager == null)
            return event.behaviour;
        int i = pcInheritedFieldCount + 0;
        event.pcStateManager.accessingField(i);
        return event.behaviour;
    }

    /**
     * With no manager the value is stored directly. Otherwise settingStringField receives slot 0
     * with the current and new values and performs the assignment itself.
     */
    private static final void pcSetbehaviour(JpaPassthroughEvent event, String value) {
        if (event.pcStateManager == null) {
            event.behaviour = value;
            return;
        }
        event.pcStateManager.settingStringField(event, pcInheritedFieldCount + 0, event.behaviour, value, 0);
    }

    private static final String pcGetname(JpaPassthroughEvent event) {
        if (event.pcStateManager == null)
            return event.name;
        int i = pcInheritedFieldCount + 1;
        event.pcStateManager.accessingField(i);
        return event.name;
    }

    private static final void pcSetname(JpaPassthroughEvent event, String value) {
        if (event.pcStateManager == null) {
            event.name = value;
            return;
        }
        event.pcStateManager.settingStringField(event, pcInheritedFieldCount + 1, event.name, value, 0);
    }

    private static final String pcGetproperties(JpaPassthroughEvent event) {
        if (event.pcStateManager == null)
            return event.properties;
        int i = pcInheritedFieldCount + 2;
        event.pcStateManager.accessingField(i);
        return event.properties;
    }

    private static final void pcSetproperties(JpaPassthroughEvent event, String value) {
        if (event.pcStateManager == null) {
            event.properties = value;
            return;
        }
        event.pcStateManager.settingStringField(event, pcInheritedFieldCount + 2, event.properties, value, 0);
    }

    private static final String pcGetstubId(JpaPassthroughEvent event) {
        if (event.pcStateManager == null)
            return event.stubId;
        int i = pcInheritedFieldCount + 3;
        event.pcStateManager.accessingField(i);
        return event.stubId;
    }

    private static final void pcSetstubId(JpaPassthroughEvent event, String value) {
        if (event.pcStateManager == null) {
            event.stubId = value;
            return;
        }
        event.pcStateManager.settingStringField(event, pcInheritedFieldCount + 3, event.stubId, value, 0);
    }

    private static final String pcGettransportType(JpaPassthroughEvent event) {
        if (event.pcStateManager == null)
            return event.transportType;
        int i = pcInheritedFieldCount + 4;
        event.pcStateManager.accessingField(i);
        return event.transportType;
    }

    private static final void pcSettransportType(JpaPassthroughEvent event, String value) {
        if (event.pcStateManager == null) {
            event.transportType = value;
            return;
        }
        event.pcStateManager.settingStringField(event, pcInheritedFieldCount + 4, event.transportType, value, 0);
    }

    private static final String pcGetuuid(JpaPassthroughEvent event) {
        if (event.pcStateManager == null)
            return event.uuid;
        int i = pcInheritedFieldCount + 5;
        event.pcStateManager.accessingField(i);
        return event.uuid;
    }

    private static final void pcSetuuid(JpaPassthroughEvent event, String value) {
        if (event.pcStateManager == null) {
            event.uuid = value;
            return;
        }
        event.pcStateManager.settingStringField(event, pcInheritedFieldCount + 5, event.uuid, value, 0);
    }

    /**
     * A manager gives a definite answer. Without one, a detached state of null or DESERIALIZED
     * yields null, meaning unknown, because pcisDetachedStateDefinitive is always false. Any other
     * detached state yields TRUE.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        }
        if ((this.pcGetDetachedState() == null) || (this.pcGetDetachedState() == PersistenceCapable.DESERIALIZED)) {
            if (!this.pcisDetachedStateDefinitive()) {
                return null;
            }
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object detachedState) {
        this.pcDetachedState = detachedState;
    }

    /**
     * Transient, like pcStateManager, so Java serialization does not write it and a deserialized
     * copy starts with it null.
     */
    private transient Object pcDetachedState;
}
