/*
 * Holds two strings and two nullable Integer version numbers as a JPA embeddable value, together
 * with OpenJPA PersistenceCapable plumbing. Reads and writes go straight to the fields until a
 * StateManager is attached. After that, the static pcGet/pcSet helpers report them to the manager,
 * which moves values with pcReplaceField and pcProvideField by index. Indexes follow pcFieldNames,
 * which is alphabetical rather than in declaration order: artifactId 0, stubId 1, versionMajor 2,
 * versionMinor 3.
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
 * As an embeddable it has no identity of its own, so the object-id factories return null and the
 * key-copy methods do nothing.
 */
@Embeddable
public class JpaAvailableVersion implements PersistenceCapable {
    /**
     * Mapped to column STUB_ID; although declared first, it is index 1 in pcFieldNames.
     */
    @Column(name = "STUB_ID")
    public String stubId;

    /**
     * Mapped to column ARTIFACT_ID; index 0, because it sorts first in pcFieldNames.
     */
    @Column(name = "ARTIFACT_ID")
    public String artifactId;
    
    
    /**
     * Boxed Integer, so null stands for an unset major number; index 2, handled with the
     * object-field calls rather than the string ones.
     */
    @Column(name = "VERSION_MAJOR")
    public Integer versionMajor;
    
    /**
     * Boxed Integer, index 3; like versionMajor, it travels through replaceObjectField and
     * providedObjectField.
     */
    @Column(name = "VERSION_MINOR")
    public Integer versionMinor;

    @Override
    public int pcGetEnhancementContractVersion() { return 196634845; }
    /**
     * Nulls all four fields; pcNewInstance calls it only when clearFields is true.
     */
    protected void pcClearFields() { artifactId = null; stubId = null; versionMajor = null; versionMinor = null; }
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) { JpaAvailableVersion result = new JpaAvailableVersion(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; result.pcCopyKeyFieldsFromObjectId(objectId); return result; }
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) { JpaAvailableVersion result = new JpaAvailableVersion(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; return result; }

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

    protected transient StateManager pcStateManager;
    /**
     * Class caches for this class, String and Integer, each filled on first use by class$.
     */
    static Class class$com$zaldarex$server$vie$server$stub$store$jpa$JpaAvailableVersion;
    static Class class$java$lang$String;
    /**
     * Never assigned, so it stays 0 and absolute index n equals switch case n.
     */
    private static int pcInheritedFieldCount;
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;
    
    static Class class$java$lang$Integer;
    
    static {
        // This order, not the declaration order above, defines the indexes used by every switch
        // and accessor. Adding a field means updating this array, pcFieldTypes, pcFieldFlags,
        // pcGetManagedFieldCount and each switch together.
        pcFieldNames = new String[] { "artifactId", "stubId", "versionMajor", "versionMinor" };
        // Position by position this yields String, String, Integer, Integer, lining up with the
        // names in the previous array.
        pcFieldTypes = new Class[] { (JpaAvailableVersion.class$java$lang$String != null) ? JpaAvailableVersion.class$java$lang$String : (JpaAvailableVersion.class$java$lang$String = class$("java.lang.String")), (JpaAvailableVersion.class$java$lang$String != null) ? JpaAvailableVersion.class$java$lang$String : (JpaAvailableVersion.class$java$lang$String = class$("java.lang.String")), (JpaAvailableVersion.class$java$lang$Integer != null) ? JpaAvailableVersion.class$java$lang$Integer : (JpaAvailableVersion.class$java$lang$Integer = class$("java.lang.Integer")), (JpaAvailableVersion.class$java$lang$Integer != null) ? JpaAvailableVersion.class$java$lang$Integer : (JpaAvailableVersion.class$java$lang$Integer = class$("java.lang.Integer")) };
        pcFieldFlags = new byte[] { 26, 26, 26, 26 };
        // Registers this metadata once at class initialization with a null superclass, since
        // pcPCSuperclass is never set, and a prototype instance.
        PCRegistry.register((JpaAvailableVersion.class$com$zaldarex$server$vie$server$stub$store$jpa$JpaAvailableVersion != null) ? JpaAvailableVersion.class$com$zaldarex$server$vie$server$stub$store$jpa$JpaAvailableVersion : (JpaAvailableVersion.class$com$zaldarex$server$vie$server$stub$store$jpa$JpaAvailableVersion = class$("com.zaldarex.server.vie.server.stub.store.jpa.JpaAvailableVersion")), JpaAvailableVersion.pcFieldNames, JpaAvailableVersion.pcFieldTypes, JpaAvailableVersion.pcFieldFlags, JpaAvailableVersion.pcPCSuperclass, null, new JpaAvailableVersion());
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class fails the static
     * block with an Error.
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
        // Equals the four entries in pcFieldNames and the four cases in each switch.
        return 4;
    }
    
    @Override
    public void pcReplaceField(final int n) {
        switch (n - JpaAvailableVersion.pcInheritedFieldCount) {
            case 0: {
                this.artifactId = this.pcStateManager.replaceStringField(this, n);
                break;
            }
            case 1: {
                this.stubId = this.pcStateManager.replaceStringField(this, n);
                break;
            }
            case 2: {
                this.versionMajor = (Integer)this.pcStateManager.replaceObjectField(this, n);
                break;
            }
            case 3: {
                this.versionMinor = (Integer)this.pcStateManager.replaceObjectField(this, n);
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
        switch (n - JpaAvailableVersion.pcInheritedFieldCount) {
            case 0: {
                this.pcStateManager.providedStringField(this, n, this.artifactId);
                break;
            }
            case 1: {
                this.pcStateManager.providedStringField(this, n, this.stubId);
                break;
            }
            case 2: {
                this.pcStateManager.providedObjectField(this, n, this.versionMajor);
                break;
            }
            case 3: {
                this.pcStateManager.providedObjectField(this, n, this.versionMinor);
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
     * Copies one field directly from source with no manager notification.
     */
    protected void pcCopyField(final JpaAvailableVersion source, final int n) {
        switch (n - JpaAvailableVersion.pcInheritedFieldCount) {
            case 0: {
                this.artifactId = source.artifactId;
                break;
            }
            case 1: {
                this.stubId = source.stubId;
                break;
            }
            case 2: {
                this.versionMajor = source.versionMajor;
                break;
            }
            case 3: {
                this.versionMinor = source.versionMinor;
                break;
            }
            default: {
                throw new IllegalArgumentException();
            }
        }
    }
    
    @Override
    public void pcCopyFields(final Object pcSourceObject, final int[] array) {
        final JpaAvailableVersion source = (JpaAvailableVersion)pcSourceObject;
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
    
    /**
     * Tracked read: with a manager attached, it first reports access to index 0.
     */
    public static final String pcGetartifactId(final JpaAvailableVersion target) {
        if (target.pcStateManager == null) {
            return target.artifactId;
        }
        target.pcStateManager.accessingField(JpaAvailableVersion.pcInheritedFieldCount + 0);
        return target.artifactId;
    }
    
    /**
     * With a manager attached, the old and new values go to settingStringField and the field is
     * not assigned here.
     */
    public static final void pcSetartifactId(final JpaAvailableVersion target, final String value) {
        if (target.pcStateManager == null) {
            target.artifactId = value;
            return;
        }
        target.pcStateManager.settingStringField(target, JpaAvailableVersion.pcInheritedFieldCount + 0, target.artifactId, value, 0);
    }
    
    /**
     * Reports index 1, matching stubId's position in pcFieldNames rather than its declaration
     * order.
     */
    public static final String pcGetstubId(final JpaAvailableVersion target) {
        if (target.pcStateManager == null) {
            return target.stubId;
        }
        target.pcStateManager.accessingField(JpaAvailableVersion.pcInheritedFieldCount + 1);
        return target.stubId;
    }
    
    public static final void pcSetstubId(final JpaAvailableVersion target, final String value) {
        if (target.pcStateManager == null) {
            target.stubId = value;
            return;
        }
        target.pcStateManager.settingStringField(target, JpaAvailableVersion.pcInheritedFieldCount + 1, target.stubId, value, 0);
    }
    
    /**
     * Reports index 2 before returning the boxed value, which may be null.
     */
    public static final Integer pcGetversionMajor(final JpaAvailableVersion target) {
        if (target.pcStateManager == null) {
            return target.versionMajor;
        }
        target.pcStateManager.accessingField(JpaAvailableVersion.pcInheritedFieldCount + 2);
        return target.versionMajor;
    }
    
    /**
     * Uses settingObjectField because the field is a boxed Integer; direct assignment happens only
     * with no manager attached.
     */
    public static final void pcSetversionMajor(final JpaAvailableVersion target, final Integer value) {
        if (target.pcStateManager == null) {
            target.versionMajor = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, JpaAvailableVersion.pcInheritedFieldCount + 2, target.versionMajor, value, 0);
    }
    
    /**
     * Reports index 3 before returning the boxed value.
     */
    public static final Integer pcGetversionMinor(final JpaAvailableVersion target) {
        if (target.pcStateManager == null) {
            return target.versionMinor;
        }
        target.pcStateManager.accessingField(JpaAvailableVersion.pcInheritedFieldCount + 3);
        return target.versionMinor;
    }
    
    /**
     * Same object-field pattern as pcSetversionMajor, for index 3.
     */
    public static final void pcSetversionMinor(final JpaAvailableVersion target, final Integer value) {
        if (target.pcStateManager == null) {
            target.versionMinor = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, JpaAvailableVersion.pcInheritedFieldCount + 3, target.versionMinor, value, 0);
    }
    
    /**
     * Only pcSetDetachedState writes it; pcIsDetached compares it with DESERIALIZED.
     */
    private transient Object pcDetachedState;
    /**
     * Returns false, so pcIsDetached falls through to null instead of FALSE.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }
}
