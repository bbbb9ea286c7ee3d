/*
 * Holds one named environment as a JPA embeddable and implements OpenJPA's PersistenceCapable
 * contract itself. Ten persistent fields are indexed in alphabetical order in pcFieldNames. When
 * no StateManager is attached, the public accessors touch the raw fields directly; when one is
 * attached, they report the read or the change to it. The StateManager moves values through
 * pcReplaceField and pcProvideField using those same indices. The tag map is not a managed field:
 * it is persisted as a properties XML string through tagOverridesXml, serialized on each read and
 * parsed on each write, and equality rests on the name alone.
 */
package com.zaldarex.server.container.server.datamodel;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;
import jakarta.persistence.Lob;
import jakarta.persistence.Transient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

@Embeddable
public class Environment implements PersistenceCapable {
    /**
     * Shared logger used by the tag XML conversion to report serialization and parsing failures
     * instead of throwing them.
     */
    private static Logger log = Logger.getLogger(Environment.class.getName());

    private String name;
    private String baseEnvironmentName;
    private String description;
    /**
     * Live tag map, absent from pcFieldNames, so the provider sees it only as the XML built by
     * pcgetTagOverridesXml and rebuilt by pcsetTagOverridesXml; it starts empty rather than null.
     */
    private Map<String, String> tags = new HashMap<String, String>();

    /**
     * Lock bookkeeping: these six fields are persisted and managed, occupying indices 2 to 7 in
     * pcFieldNames.
     */
    private boolean locked;
    private String lockedBy;
    private Long lockedAt;
    private Long expectedLockDuration;
    private String lockReason;
    private String lastUnlockedBy;

    /**
     * Not listed in pcFieldNames and marked transient on its getter, so it lives only in memory
     * and is never written, reloaded or cleared by the provider.
     */
    private boolean pendingDelete;

    /**
     * For internal use only. Required by JPA.
     */
    Environment() {
    }

    /**
     * Sets only the name; every other field keeps its default of null, false or an empty tag map.
     */
    public Environment(String name) {
        this.name = name;
    }

    // Managed accessors notify the state manager, when attached, using the field's index in pcFieldNames.
    @Column(name = "NAME")
    public String getName() {
        if (pcStateManager == null) {
            return pcgetName();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return pcgetName();
    }

    /**
     * When attached, the field is not written here: old and new values for index 8 go to the state
     * manager, which records the change and performs the write.
     */
    public void setName(String name) {
        if (pcStateManager == null) {
            pcsetName(name);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 8, pcgetName(), name, 0);
    }

    /**
     * Bypasses the state manager entirely; reads and writes go straight to the field whether
     * attached or not.
     */
    @Transient
    public boolean isPendingDelete() {
        return pendingDelete;
    }

    public void setPendingDelete(final boolean pendingDelete) {
        this.pendingDelete = pendingDelete;
    }

    /**
     * Field index 0, the first name in the alphabetical pcFieldNames list; each accessor's offset
     * must match its field's position there.
     */
    @Column(name = "BASE_ENVIRONMENT_NAME")
    public String getBaseEnvironmentName() {
        if (pcStateManager == null) {
            return pcgetBaseEnvironmentName();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return pcgetBaseEnvironmentName();
    }

    public void setBaseEnvironmentName(String baseEnvironmentName) {
        if (pcStateManager == null) {
            pcsetBaseEnvironmentName(baseEnvironmentName);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetBaseEnvironmentName(),
                baseEnvironmentName, 0);
    }

    public void setDescription(String description) {
        if (pcStateManager == null) {
            pcsetDescription(description);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetDescription(), description, 0);
    }

    @Column(name = "DESCRIPTION")
    public String getDescription() {
        if (pcStateManager == null) {
            return pcgetDescription();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return pcgetDescription();
    }

    /**
     * Replaces the whole tag map through pcsetTagOverridesXml; the old value handed to the state
     * manager is XML freshly serialized from the current map.
     */
    public void setTagOverridesXml(String tagsString) {
        if (pcStateManager == null) {
            pcsetTagOverridesXml(tagsString);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 9, pcgetTagOverridesXml(), tagsString, 0);
    }

    /**
     * Persisted tag column, stored as a large object because the XML grows with the number of
     * tags; each read serializes the current map, so it reflects changes made through
     * setTagOverrides.
     */
    @Column(name = "TAGS")
    @Lob
    public String getTagOverridesXml() {
        if (pcStateManager == null) {
            return pcgetTagOverridesXml();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return pcgetTagOverridesXml();
    }

    /**
     * Swaps the map reference without notifying the state manager, since the map is not a managed
     * field; a null map later serializes to an empty string.
     */
    public void setTagOverrides(Map<String, String> tags) {
        this.tags = tags;
    }

    /**
     * Returns the live map, not a copy, so edits made by the caller change what the next XML read
     * produces.
     */
    @Transient
    public Map<String, String> getTagOverrides() {
        return tags;
    }

    @Column(name = "LOCKED")
    public boolean isLocked() {
        if (pcStateManager == null) {
            return pcisLocked();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return pcisLocked();
    }

    /**
     * Uses the boolean variant because locked is the only primitive field, listed as Boolean.TYPE
     * in pcFieldTypes.
     */
    public void setLocked(boolean locked) {
        if (pcStateManager == null) {
            pcsetLocked(locked);
            return;
        }
        pcStateManager.settingBooleanField(this, pcInheritedFieldCount + 5, pcisLocked(), locked, 0);
    }

    @Column(name = "LOCKEDBY")
    public String getLockedBy() {
        if (pcStateManager == null) {
            return pcgetLockedBy();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return pcgetLockedBy();
    }

    public void setLockedBy(String lockedBy) {
        if (pcStateManager == null) {
            pcsetLockedBy(lockedBy);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 7, pcgetLockedBy(), lockedBy, 0);
    }

    @Column(name = "LOCKEDAT")
    public Long getLockedAt() {
        if (pcStateManager == null) {
            return pcgetLockedAt();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return pcgetLockedAt();
    }

    /**
     * Long fields go through the object variant, matching providedObjectField and
     * replaceObjectField for indices 2 and 6.
     */
    public void setLockedAt(Long lockedAt) {
        if (pcStateManager == null) {
            pcsetLockedAt(lockedAt);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, pcgetLockedAt(), lockedAt, 0);
    }

    @Column(name = "EXPECTEDLOCKDURATION")
    public Long getExpectedLockDuration() {
        if (pcStateManager == null) {
            return pcgetExpectedLockDuration();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return pcgetExpectedLockDuration();
    }

    public void setExpectedLockDuration(Long expectedLockDuration) {
        if (pcStateManager == null) {
            pcsetExpectedLockDuration(expectedLockDuration);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetExpectedLockDuration(),
                expectedLockDuration, 0);
    }

    @Column(name = "LOCKREASON")
    public String getLockReason() {
        if (pcStateManager == null) {
            return pcgetLockReason();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return pcgetLockReason();
    }

    public void setLockReason(String lockReason) {
        if (pcStateManager == null) {
            pcsetLockReason(lockReason);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 4, pcgetLockReason(), lockReason, 0);
    }

    @Column(name = "LASTUNLOCKEDBY")
    public String getLastUnlockedBy() {
        if (pcStateManager == null) {
            return pcgetLastUnlockedBy();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return pcgetLastUnlockedBy();
    }

    public void setLastUnlockedBy(String lastUnlockedBy) {
        if (pcStateManager == null) {
            pcsetLastUnlockedBy(lastUnlockedBy);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 3, pcgetLastUnlockedBy(), lastUnlockedBy, 0);
    }

    /**
     * Hash uses only the name, matching equals: 31 * 1 + name.hashCode(), or 31 when the name is
     * null; going through getName lets an attached instance load the name first.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
        return result;
    }

    /**
     * Equal when the exact classes match and the names are equal or both null; for example, two
     * instances named qa with different descriptions or lock states are equal, so a Set keeps only
     * one of them.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Environment other = (Environment) obj;
        if (getName() == null) {
            if (other.getName() != null)
                return false;
        } else if (!getName().equals(other.getName()))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Environment [name=" + getName() + ", description=" + getDescription() + "]";
    }

    // ----------------------------------------------------------------
    // OpenJPA PersistenceCapable support
    // ----------------------------------------------------------------
    @Override
    public int pcGetEnhancementContractVersion() {
        // Constant reported to OpenJPA as the enhancement contract this class implements.
        return 196634845;
    }

    /**
     * A field's position here is the local index used by every switch and state-manager call
     * below, so reordering this array means renumbering all of them.
     */
    private static String[] pcFieldNames;
    /**
     * Parallel to pcFieldNames: each entry is the type of the field at the same position.
     */
    private static Class[] pcFieldTypes;
    /**
     * One flag byte per managed field, all the same value, passed to the registry alongside the
     * names and types.
     */
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass = null;
    /**
     * Zero because there is no persistent superclass (pcPCSuperclass is null); subtracting it from
     * an absolute index gives the local index used in the switches.
     */
    private static int pcInheritedFieldCount = 0;
    /**
     * Null while the instance is unmanaged; most accessors and pc methods test it first and fall
     * back to raw field access or default answers.
     */
    protected transient StateManager pcStateManager;
    /**
     * Detached-state token, accessed only through pcSetDetachedState and pcGetDetachedState; being
     * transient, Java serialization does not carry it.
     */
    private transient Object pcDetachedState;

    /**
     * Caches for Class objects looked up by name, filled lazily during static initialization.
     */
    static Class environmentClass;
    static Class stringClass;
    static Class longClass;

    static {
        // The names, types and flags arrays must stay aligned index by index and hold exactly ten
        // entries.
        pcFieldNames =
                new String[]{"baseEnvironmentName", "description", "expectedLockDuration", "lastUnlockedBy",
                        "lockReason", "locked", "lockedAt", "lockedBy", "name", "tagOverridesXml"};
        // Each ternary fills stringClass or longClass on first use and reuses it afterwards.
        pcFieldTypes =
                new Class[]{
                        (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),
                        (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),
                        (longClass != null ? longClass : (longClass = classForName("java.lang.Long"))),
                        (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),
                        (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),
                        Boolean.TYPE,
                        (longClass != null ? longClass : (longClass = classForName("java.lang.Long"))),
                        (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),
                        (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))),
                        (stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")))};
        pcFieldFlags = new byte[]{26, 26, 26, 26, 26, 26, 26, 26, 26, 26};
        // Registers the class at class load, passing an instance built through the package-private
        // constructor as the prototype on which the registry can call pcNewInstance.
        PCRegistry.register(
                (environmentClass != null ? environmentClass : (environmentClass =
                        classForName("com.zaldarex.server.container.server.datamodel.Environment"))), pcFieldNames,
                pcFieldTypes, pcFieldFlags, pcPCSuperclass, null, new Environment());
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so a failure inside the
     * static initializer aborts class loading without needing a checked catch.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets each managed field to its Java default; the tag XML setter receives null, which
     * counts as blank, so tags becomes a new empty map rather than null, while pendingDelete is
     * left untouched.
     */
    protected void pcClearFields() {
        pcsetBaseEnvironmentName(null);
        pcsetDescription(null);
        pcsetExpectedLockDuration(null);
        pcsetLastUnlockedBy(null);
        pcsetLockReason(null);
        pcsetLocked(false);
        pcsetLockedAt(null);
        pcsetLockedBy(null);
        pcsetName(null);
        pcsetTagOverridesXml(null);
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
        Environment instance = new Environment();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        instance.pcCopyKeyFieldsFromObjectId(objectId);
        return instance;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
        Environment instance = new Environment();
        if (clearFields) {
            instance.pcClearFields();
        }
        instance.pcStateManager = stateManager;
        return instance;
    }

    /**
     * Must equal the length of pcFieldNames; the switches cover local indices 0 to 9.
     */
    protected static int pcGetManagedFieldCount() {
        return 10;
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                pcsetBaseEnvironmentName(pcStateManager.replaceStringField(this, fieldIndex));
                return;
            case 1:
                pcsetDescription(pcStateManager.replaceStringField(this, fieldIndex));
                return;
            case 2:
                // The object variant returns Object, so Long fields are cast back.
                pcsetExpectedLockDuration((Long) pcStateManager.replaceObjectField(this, fieldIndex));
                return;
            case 3:
                pcsetLastUnlockedBy(pcStateManager.replaceStringField(this, fieldIndex));
                return;
            case 4:
                pcsetLockReason(pcStateManager.replaceStringField(this, fieldIndex));
                return;
            case 5:
                pcsetLocked(pcStateManager.replaceBooleanField(this, fieldIndex));
                return;
            case 6:
                pcsetLockedAt((Long) pcStateManager.replaceObjectField(this, fieldIndex));
                return;
            case 7:
                pcsetLockedBy(pcStateManager.replaceStringField(this, fieldIndex));
                return;
            case 8:
                pcsetName(pcStateManager.replaceStringField(this, fieldIndex));
                return;
            case 9:
                pcsetTagOverridesXml(pcStateManager.replaceStringField(this, fieldIndex));
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] fieldIndices) {
        int i = 0;
        while (i < fieldIndices.length) {
            pcReplaceField(fieldIndices[i]);
            ++i;
        }
    }

    @Override
    public void pcProvideField(int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                pcStateManager.providedStringField(this, fieldIndex, pcgetBaseEnvironmentName());
                return;
            case 1:
                pcStateManager.providedStringField(this, fieldIndex, pcgetDescription());
                return;
            case 2:
                pcStateManager.providedObjectField(this, fieldIndex, pcgetExpectedLockDuration());
                return;
            case 3:
                pcStateManager.providedStringField(this, fieldIndex, pcgetLastUnlockedBy());
                return;
            case 4:
                pcStateManager.providedStringField(this, fieldIndex, pcgetLockReason());
                return;
            case 5:
                pcStateManager.providedBooleanField(this, fieldIndex, pcisLocked());
                return;
            case 6:
                pcStateManager.providedObjectField(this, fieldIndex, pcgetLockedAt());
                return;
            case 7:
                pcStateManager.providedStringField(this, fieldIndex, pcgetLockedBy());
                return;
            case 8:
                pcStateManager.providedStringField(this, fieldIndex, pcgetName());
                return;
            case 9:
                pcStateManager.providedStringField(this, fieldIndex, pcgetTagOverridesXml());
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fieldIndices) {
        int i = 0;
        while (i < fieldIndices.length) {
            pcProvideField(fieldIndices[i]);
            ++i;
        }
    }

    /**
     * Copies a raw value from another instance without notifying any state manager; an index
     * outside 0 to 9 falls out of the switch and reaches the throw.
     */
    protected void pcCopyField(Environment source, int fieldIndex) {
        int i = fieldIndex - pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0:
                pcsetBaseEnvironmentName(source.pcgetBaseEnvironmentName());
                return;
            case 1:
                pcsetDescription(source.pcgetDescription());
                return;
            case 2:
                pcsetExpectedLockDuration(source.pcgetExpectedLockDuration());
                return;
            case 3:
                pcsetLastUnlockedBy(source.pcgetLastUnlockedBy());
                return;
            case 4:
                pcsetLockReason(source.pcgetLockReason());
                return;
            case 5:
                pcsetLocked(source.pcisLocked());
                return;
            case 6:
                pcsetLockedAt(source.pcgetLockedAt());
                return;
            case 7:
                pcsetLockedBy(source.pcgetLockedBy());
                return;
            case 8:
                pcsetName(source.pcgetName());
                return;
            case 9:
                pcsetTagOverridesXml(source.pcgetTagOverridesXml());
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcCopyFields(Object sourceObject, int[] fieldIndices) {
        Environment source = (Environment) sourceObject;
        if (source.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        int i = 0;
        while (i < fieldIndices.length) {
            pcCopyField(source, fieldIndices[i]);
            ++i;
        }
    }

    /**
     * The lifecycle queries from here on answer from the state manager when attached and give a
     * neutral default, null or false, when not.
     */
    @Override
    public Object pcGetGenericContext() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getGenericContext();
    }

    @Override
    public Object pcFetchObjectId() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.fetchObjectId();
    }

    @Override
    public boolean pcIsDeleted() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isDeleted();
    }

    @Override
    public boolean pcIsDirty() {
        if (pcStateManager == null) {
            return false;
        }
        // Runs the redefinition helper's dirty check against the state manager before asking it
        // whether the instance is dirty.
        StateManager stateManager = pcStateManager;
        RedefinitionHelper.dirtyCheck(stateManager);
        return pcStateManager.isDirty();
    }

    @Override
    public boolean pcIsNew() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isNew();
    }

    @Override
    public boolean pcIsPersistent() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isPersistent();
    }

    @Override
    public boolean pcIsTransactional() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null) {
            return false;
        }
        return pcStateManager.serializing();
    }

    /**
     * Marks a field dirty by name; silently ignored when unmanaged.
     */
    @Override
    public void pcDirty(String fieldName) {
        if (pcStateManager == null) {
            return;
        }
        pcStateManager.dirty(fieldName);
    }

    @Override
    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    @Override
    public Object pcGetVersion() {
        if (pcStateManager == null) {
            return null;
        }
        return pcStateManager.getVersion();
    }

    @Override
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(stateManager);
        } else {
            pcStateManager = stateManager;
        }
    }

    /**
     * The four key-copy methods are empty and both object-id factories return null because the
     * class has no primary-key fields.
     */
    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object objectId) {
    }

    @Override
    public void pcCopyKeyFieldsToObjectId(Object objectId) {
    }

    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object objectId) {
    }

    public void pcCopyKeyFieldsFromObjectId(Object objectId) {
    }

    @Override
    public Object pcNewObjectIdInstance() {
        return null;
    }

    @Override
    public Object pcNewObjectIdInstance(Object objectId) {
        return null;
    }

    /**
     * The raw pc accessors below bypass the state manager; the managed getters and setters and the
     * replace, provide and copy switches all rely on them.
     */
    protected String pcgetBaseEnvironmentName() {
        return baseEnvironmentName;
    }

    protected void pcsetBaseEnvironmentName(String name) {
        baseEnvironmentName = name;
    }

    protected String pcgetDescription() {
        return description;
    }

    protected void pcsetDescription(String description) {
        this.description = description;
    }

    protected Long pcgetExpectedLockDuration() {
        return expectedLockDuration;
    }

    protected void pcsetExpectedLockDuration(Long expectedLockDuration) {
        this.expectedLockDuration = expectedLockDuration;
    }

    protected String pcgetLastUnlockedBy() {
        return lastUnlockedBy;
    }

    protected void pcsetLastUnlockedBy(String lastUnlockedBy) {
        this.lastUnlockedBy = lastUnlockedBy;
    }

    protected String pcgetLockReason() {
        return lockReason;
    }

    protected void pcsetLockReason(String lockReason) {
        this.lockReason = lockReason;
    }

    protected boolean pcisLocked() {
        return locked;
    }

    protected void pcsetLocked(boolean locked) {
        this.locked = locked;
    }

    protected Long pcgetLockedAt() {
        return lockedAt;
    }

    protected void pcsetLockedAt(Long lockedAt) {
        this.lockedAt = lockedAt;
    }

    protected String pcgetLockedBy() {
        return lockedBy;
    }

    protected void pcsetLockedBy(String lockedBy) {
        this.lockedBy = lockedBy;
    }

    protected String pcgetName() {
        return name;
    }

    protected void pcsetName(String name) {
        this.name = name;
    }

    /**
     * Builds the stored form of the tags on every call: a non-empty map is copied into Properties,
     * written as a properties XML document, and decoded as UTF-8, the encoding storeToXML uses by
     * default. A null or empty map gives the empty string. Example: tags {os=linux} yield an XML
     * document with one entry keyed os.
     */
    protected String pcgetTagOverridesXml() {
        if (tags != null && !tags.isEmpty()) {
            Properties properties = new Properties();
            properties.putAll(tags);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // A write failure is only logged; execution continues and returns whatever bytes
                // reached the buffer.
                properties.storeToXML(out, null);
            } catch (IOException e) {
                log.log(Level.SEVERE, "Could not persist environment tags for " + getName() + ": " + tags, e);
            }
            try {
                // Returns null only if the UTF-8 charset name is rejected.
                return out.toString("utf-8");
            } catch (UnsupportedEncodingException e) {
                log.log(Level.SEVERE, "Could not encode environment tags for " + getName() + ": " + tags, e);
                return null;
            }
        } else {
            return "";
        }
    }

    /**
     * Rebuilds the tag map from stored XML, always assigning a new map instance. Null, empty or
     * whitespace-only text gives an empty map, so the empty string written for an empty map reads
     * back as an empty map.
     */
    protected void pcsetTagOverridesXml(String tagOverridesXml) {
        if (StringUtils.isBlank(tagOverridesXml)) {
            this.tags = new HashMap<String, String>();
        } else {
            final Properties properties = new Properties();
            try {
                byte[] bytes;
                bytes = tagOverridesXml.getBytes("utf-8");
                // Encodes as UTF-8 to match the encoding used when the XML was produced.
                properties.loadFromXML(new ByteArrayInputStream(bytes, 0, bytes.length));
            } catch (InvalidPropertiesFormatException e) {
                log.log(Level.SEVERE, "Could not read environment tags for " + getName() + ": " + tags, e);
            } catch (IOException e) {
                log.log(Level.SEVERE, "Could not read environment tags for " + getName() + ": " + tags, e);
            }
            // The raw cast copies whatever entries Properties holds, which may be none after a
            // failed parse; properties loaded from XML have string keys and values, so the copy
            // fits Map<String, String>.
            this.tags = new HashMap<String, String>((Map) properties);
        }
    }

    @Override
    public Boolean pcIsDetached() {
        if (pcStateManager != null) {
            if (pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;
        if (!pcisDetachedStateDefinitive()) {
            return null;
        }
        return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    @Override
    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    @Override
    public void pcSetDetachedState(Object detachedState) {
        this.pcDetachedState = detachedState;
    }
}
