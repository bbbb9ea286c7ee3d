/*
 * Defines the JPA entity for a named domain that carries a description, optional database
 * connection overrides with an encrypted password, agent tags and an eagerly loaded set of
 * embedded environments. Public getters and setters go through an OpenJPA state manager when one
 * is attached. A getter first reports the field index through accessingField, and a setter hands
 * the old and new values to the manager. With no manager, both read or write the field directly
 * through the pcget and pcset helpers. The manager in turn reads and writes fields by index
 * through pcProvideField and pcReplaceField, whose indices follow the alphabetical order of
 * pcFieldNames. A static initializer registers the class, its field metadata and a template
 * instance with PCRegistry, and identity is a LongId built from the generated id.
 */
package com.zaldarex.server.container.server.datamodel;

import com.zaldarex.server.container.server.security.util.password.Password;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;

import java.util.HashSet;
import java.util.Set;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * Equality and hashing use only the id. The ten managed fields are indexed 0 to 9 in the
 * alphabetical order of pcFieldNames, from agentTags at 0 to usingDatabaseOverrides at 9.
 */
@Entity
@Table(name = Domain.TABLE_NAME)
public class Domain implements PersistenceCapable {

    /**
     * TABLE_NAME feeds the table annotation and NAME_COLUMN the name column; both are public,
     * while the description column name stays private to this class.
     */
    public static final String TABLE_NAME = "Domain";
    public static final String NAME_COLUMN = "name";

    private static final String DESCRIPTION_COLUMN = "description";

    /**
     * Backing fields of the ten managed properties. The public accessors reach them only through
     * the pcget and pcset helpers, and only those accessors tell an attached state manager about a
     * read or write.
     */
    private Long id;
    private String name;
    private String description;
    /**
     * Maps to a column declared BOOLEAN DEFAULT FALSE and not nullable, and being primitive it is
     * reset to false rather than null when fields are cleared.
     */
    private boolean isUsingDatabaseOverrides;
    private String databaseDriverClass;
    private String databaseUrl;
    private String databaseUsername;
    /**
     * Holds the output of Password encryption, not the plain text; setDatabasePassword fills it,
     * and it maps to the DatabasePassword column.
     */
    private String encryptedDatabasePassword;
    private String agentTags;
    /**
     * Starts as an empty set so a new domain returns a non-null set; pcClearFields and
     * setEnvironments(null) can make it null.
     */
    private Set<Environment> environments = new HashSet<Environment>();

    /**
     * The one-argument factory stores an empty description rather than leaving it null, so
     * toString then prints description= with nothing after it.
     */
    public final static Domain create(String name) {

        Domain domain = new Domain();
        domain.setName(name);
        domain.setDescription("");
        return domain;
    }

    /**
     * Same as the one-argument factory but keeps the given description, null included.
     */
    public final static Domain create(String name, String description) {

        Domain domain = new Domain();
        domain.setName(name);
        domain.setDescription(description);
        return domain;
    }

    /**
     * No-argument constructor used by both pcNewInstance variants and by the static registration
     * for its template instance.
     */
    public Domain() {

    }

    /**
     * Assigns id and name straight to the fields, and no manager is told because pcStateManager is
     * still null here. An instance built this way has a non-null id, so pcIsDetached reports TRUE
     * for it.
     */
    public Domain(long idvalue, String namevalue) {

        this.id = idvalue;
        this.name = namevalue;
    }

    /**
     * Identity comes from the database through the IDENTITY strategy; this is index 7 in
     * pcFieldNames, and pcCopyKeyFieldsFromObjectId writes the LongId value into it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getId() {

        // With no manager the field is returned as is; otherwise accessingField runs first so the
        // manager learns of the read before the value is returned.
        if (this.pcStateManager == null) {
            return this.pcgetId();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return this.pcgetId();
    }

    public void setId(Long id) {

        if (this.pcStateManager == null) {
            this.pcsetId(id);
            return;
        }
        // The manager receives the old and new id, and no assignment happens in this branch; the
        // trailing 0 is passed by every setter in this class.
        this.pcStateManager.settingObjectField(this, pcInheritedFieldCount + 7, this.pcgetId(), id, 0);
    }

    /**
     * Index 8 in pcFieldNames, stored in the column named by NAME_COLUMN.
     */
    @Column(name = NAME_COLUMN)
    public String getName() {

        if (this.pcStateManager == null) {
            return this.pcgetName();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return this.pcgetName();
    }

    public void setName(String name) {

        if (this.pcStateManager == null) {
            this.pcsetName(name);
            return;
        }
        this.pcStateManager.settingStringField(this, pcInheritedFieldCount + 8, this.pcgetName(), name, 0);
    }

    /**
     * Index 4, the fifth entry in pcFieldNames.
     */
    @Column(name = DESCRIPTION_COLUMN)
    public String getDescription() {

        if (this.pcStateManager == null) {
            return this.pcgetDescription();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return this.pcgetDescription();
    }

    public void setDescription(String description) {

        if (this.pcStateManager == null) {
            this.pcsetDescription(description);
            return;
        }
        this.pcStateManager.settingStringField(this, pcInheritedFieldCount + 4, this.pcgetDescription(), description,
                0);
    }

    @Column(columnDefinition = "BOOLEAN DEFAULT FALSE", nullable = false)
    public boolean isUsingDatabaseOverrides() {

        if (this.pcStateManager == null) {
            return this.pcisUsingDatabaseOverrides();
        }
        // Index 9, the last entry in pcFieldNames, and the only field that uses the boolean
        // variants of the manager calls.
        this.pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return this.pcisUsingDatabaseOverrides();
    }

    public void setUsingDatabaseOverrides(boolean isUsingDatabaseOverrides) {

        if (this.pcStateManager == null) {
            this.pcsetUsingDatabaseOverrides(isUsingDatabaseOverrides);
            return;
        }
        this.pcStateManager.settingBooleanField(this, pcInheritedFieldCount + 9, this.pcisUsingDatabaseOverrides(),
                isUsingDatabaseOverrides, 0);
    }

    /**
     * Driver class, URL and username carry no Column annotation, so JPA maps them under default
     * column names; they are indices 1, 2 and 3.
     */
    public String getDatabaseDriverClass() {

        if (this.pcStateManager == null) {
            return this.pcgetDatabaseDriverClass();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return this.pcgetDatabaseDriverClass();
    }

    public void setDatabaseDriverClass(String databaseDriverClass) {

        if (this.pcStateManager == null) {
            this.pcsetDatabaseDriverClass(databaseDriverClass);
            return;
        }
        this.pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, this.pcgetDatabaseDriverClass(),
                databaseDriverClass, 0);
    }

    public String getDatabaseUrl() {

        if (this.pcStateManager == null) {
            return this.pcgetDatabaseUrl();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return this.pcgetDatabaseUrl();
    }

    public void setDatabaseUrl(String databaseUrl) {

        if (this.pcStateManager == null) {
            this.pcsetDatabaseUrl(databaseUrl);
            return;
        }
        this.pcStateManager.settingStringField(this, pcInheritedFieldCount + 2, this.pcgetDatabaseUrl(), databaseUrl,
                0);
    }

    public String getDatabaseUsername() {

        if (this.pcStateManager == null) {
            return this.pcgetDatabaseUsername();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return this.pcgetDatabaseUsername();
    }

    public void setDatabaseUsername(String databaseUsername) {

        if (this.pcStateManager == null) {
            this.pcsetDatabaseUsername(databaseUsername);
            return;
        }
        this.pcStateManager.settingStringField(this, pcInheritedFieldCount + 3, this.pcgetDatabaseUsername(),
                databaseUsername, 0);
    }

    /**
     * Returns the encrypted string; no getter gives back the plain password. Index 5.
     */
    @Column(name = "DatabasePassword")
    public String getEncryptedDatabasePassword() {

        if (this.pcStateManager == null) {
            return this.pcgetEncryptedDatabasePassword();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return this.pcgetEncryptedDatabasePassword();
    }

    public void setEncryptedDatabasePassword(String encryptedDatabasePassword) {

        if (this.pcStateManager == null) {
            this.pcsetEncryptedDatabasePassword(encryptedDatabasePassword);
            return;
        }
        this.pcStateManager.settingStringField(this, pcInheritedFieldCount + 5, this.pcgetEncryptedDatabasePassword(),
                encryptedDatabasePassword, 0);
    }

    /**
     * Index 0, the first entry in pcFieldNames.
     */
    public String getAgentTags() {

        if (this.pcStateManager == null) {
            return this.pcgetAgentTags();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return this.pcgetAgentTags();
    }

    public void setAgentTags(String agentTags) {

        if (this.pcStateManager == null) {
            this.pcsetAgentTags(agentTags);
            return;
        }
        this.pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, this.pcgetAgentTags(), agentTags, 0);
    }

    /**
     * Environments are embedded values kept in DOMAIN_ENVIRONMENTS, joined on DOMAIN_ID and loaded
     * together with the domain. Index 6, handled through the object-field manager calls.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "DOMAIN_ENVIRONMENTS", joinColumns = @JoinColumn(name = "DOMAIN_ID"))
    public Set<Environment> getEnvironments() {

        if (this.pcStateManager == null) {
            return this.pcgetEnvironments();
        }
        this.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return this.pcgetEnvironments();
    }

    public void setEnvironments(Set<Environment> environments) {

        if (this.pcStateManager == null) {
            this.pcsetEnvironments(environments);
            return;
        }
        this.pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, this.pcgetEnvironments(), environments, 0);
    }

    /**
     * Takes the plain password and stores only its encrypted form, through
     * setEncryptedDatabasePassword so an attached manager sees the change. Null clears the stored
     * value without encrypting, and when encryption fails the exception leaves the previously
     * stored value unchanged.
     */
    public void setDatabasePassword(String databasePassword) {

        if (databasePassword == null) {
            setEncryptedDatabasePassword(null);
        } else {
            Password password = new Password();
            password.setPassword(databasePassword);
            try {
                setEncryptedDatabasePassword(password.getEncryptedPassword());
            } catch (UnknownAlgorithmException e) {
                // If the password can't be encrypted it is not stored.
                throw new IllegalStateException("Unable to encrypt the database password", e);
            }
        }
    }

    /**
     * Copies every managed property from the given domain except id, so the target keeps its own
     * identity. Each copy goes through the public setters, so an attached manager records each
     * change, and a null argument throws NullPointerException at the first getter call.
     */
    public void updateFrom(Domain domain) {

        this.setName(domain.getName());
        this.setDescription(domain.getDescription());
        this.setUsingDatabaseOverrides(domain.isUsingDatabaseOverrides());
        this.setDatabaseDriverClass(domain.getDatabaseDriverClass());
        this.setDatabaseUrl(domain.getDatabaseUrl());
        this.setDatabaseUsername(domain.getDatabaseUsername());
        this.setEncryptedDatabasePassword(domain.getEncryptedDatabasePassword());
        this.setAgentTags(domain.getAgentTags());
        // The set returned by the other domain's getter is passed on as is; this method makes no
        // copy of it.
        this.setEnvironments(domain.getEnvironments());
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {

        // The hash depends only on id. Example: a null id gives 31 * 1 + 0 = 31, and id 5 gives 31
        // * 1 + 5 = 36.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.getId() == null) ? 0 : this.getId().hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a Domain.
        if (getClass() != obj.getClass())
            return false;
        Domain other = (Domain) obj;
        // Two domains whose ids are both null count as equal, whatever their names or other fields
        // hold.
        if (this.getId() == null) {
            if (other.getId() != null)
                return false;
        } else if (!this.getId().equals(other.getId()))
            return false;
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // Built through the public getters, so with a manager attached each of the three reads is
        // reported to it.
        return "Domain [id=" + this.getId() + ", name=" + this.getName() + ", description=" + this.getDescription()
                + "]";
    }

    @Override
    public int pcGetEnhancementContractVersion() {

        return 1055128;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
     * initializer and the object-id factories can call it without a catch.
     */
    static Class<?> classForName(String name) {

        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * Resets each managed field to its default, null for references and false for the boolean.
     * Environments are included, so a cleared instance has a null set rather than an empty one.
     */
    protected void pcClearFields() {

        this.pcsetAgentTags(null);
        this.pcsetDatabaseDriverClass(null);
        this.pcsetDatabaseUrl(null);
        this.pcsetDatabaseUsername(null);
        this.pcsetDescription(null);
        this.pcsetEncryptedDatabasePassword(null);
        this.pcsetEnvironments(null);
        this.pcsetId(null);
        this.pcsetName(null);
        this.pcsetUsingDatabaseOverrides(false);
    }

    /**
     * Builds a fresh instance for the manager. Fields are cleared when asked, the manager is
     * attached, and then the id is copied from the object id, which must be a LongId.
     */
    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {

        Domain instance = new Domain();
        if (clear) {
            instance.pcClearFields();
        }
        instance.pcStateManager = sm;
        // Runs after the manager is set but writes through pcsetId, so the manager is not told of
        // this write.
        instance.pcCopyKeyFieldsFromObjectId(oid);
        return instance;
    }

    /**
     * Same as the variant above without an object id, so id stays null until the caller fills it.
     */
    @Override
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {

        Domain instance = new Domain();
        if (clear) {
            instance.pcClearFields();
        }
        instance.pcStateManager = sm;
        return instance;
    }

    /**
     * Alphabetical order fixes each field's index, and every accessor and switch in this class
     * uses these positions. pcFieldTypes and pcFieldFlags line up with this array entry by entry,
     * and pcGetManagedFieldCount returns its length.
     */
    private static String[] pcFieldNames = new String[] { "agentTags", "databaseDriverClass", "databaseUrl",
            "databaseUsername", "description", "encryptedDatabasePassword", "environments", "id", "name", "usingDatabaseOverrides", };

    /**
     * Types follow the same index; usingDatabaseOverrides is the one primitive and uses
     * Boolean.TYPE.
     */
    private static Class<?>[] pcFieldTypes = new Class[] { String.class, String.class, String.class, String.class, String.class,
            String.class, Set.class, Long.class, String.class, Boolean.TYPE, };

    /**
     * One flag byte per managed field; the array length must match pcFieldNames.
     */
    private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, };

    /**
     * Never assigned, so it stays null and registration records no persistent superclass.
     */
    private static Class<?> pcPCSuperclass;

    /**
     * Must equal the number of entries in pcFieldNames, which is 10.
     */
    protected static int pcGetManagedFieldCount() {

        return 10;
    }

    /**
     * Null while the instance is unmanaged, and every accessor checks it to choose between direct
     * field access and a call to the manager. Being transient, it is skipped by Java
     * serialization.
     */
    protected transient StateManager pcStateManager;

    /**
     * Never assigned, so it stays 0 and an absolute field index equals the local one. Example:
     * name is absolute index 0 + 8 = 8.
     */
    private static int pcInheritedFieldCount;

    /**
     * Asks the manager for a new value of the field at the given absolute index and stores it with
     * the raw pcset helper. This needs a manager, so with pcStateManager null each valid index
     * throws NullPointerException. Indices below 0 or above 9 throw IllegalArgumentException.
     */
    @Override
    public void pcReplaceField(int index) {

        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                this.pcsetAgentTags(this.pcStateManager.replaceStringField(this, index));
                return;
            case 1:
                this.pcsetDatabaseDriverClass(this.pcStateManager.replaceStringField(this, index));
                return;
            case 2:
                this.pcsetDatabaseUrl(this.pcStateManager.replaceStringField(this, index));
                return;
            case 3:
                this.pcsetDatabaseUsername(this.pcStateManager.replaceStringField(this, index));
                return;
            case 4:
                this.pcsetDescription(this.pcStateManager.replaceStringField(this, index));
                return;
            case 5:
                this.pcsetEncryptedDatabasePassword(this.pcStateManager.replaceStringField(this, index));
                return;
            case 6:
                // The manager returns Object for object fields, so the set and the Long id are
                // cast back to their declared types.
                this.pcsetEnvironments((Set<Environment>) this.pcStateManager.replaceObjectField(this, index));
                return;
            case 7:
                this.pcsetId((Long) this.pcStateManager.replaceObjectField(this, index));
                return;
            case 8:
                this.pcsetName(this.pcStateManager.replaceStringField(this, index));
                return;
            case 9:
                this.pcsetUsingDatabaseOverrides(this.pcStateManager.replaceBooleanField(this, index));
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Replaces the fields in array order; an invalid index stops the loop after the earlier fields
     * have already been replaced.
     */
    @Override
    public void pcReplaceFields(int[] indices) {

        for (int i = 0; i < indices.length; i++) {
            this.pcReplaceField(indices[i]);
        }
    }

    /**
     * Works the other way from pcReplaceField: it hands the current raw value at an index to the
     * manager, using the String, Object or boolean variant that matches pcFieldTypes.
     */
    @Override
    public void pcProvideField(int index) {

        int relativeIndex = index - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0:
                this.pcStateManager.providedStringField(this, index, this.pcgetAgentTags());
                return;
            case 1:
                this.pcStateManager.providedStringField(this, index, this.pcgetDatabaseDriverClass());
                return;
            case 2:
                this.pcStateManager.providedStringField(this, index, this.pcgetDatabaseUrl());
                return;
            case 3:
                this.pcStateManager.providedStringField(this, index, this.pcgetDatabaseUsername());
                return;
            case 4:
                this.pcStateManager.providedStringField(this, index, this.pcgetDescription());
                return;
            case 5:
                this.pcStateManager.providedStringField(this, index, this.pcgetEncryptedDatabasePassword());
                return;
            case 6:
                this.pcStateManager.providedObjectField(this, index, this.pcgetEnvironments());
                return;
            case 7:
                this.pcStateManager.providedObjectField(this, index, this.pcgetId());
                return;
            case 8:
                this.pcStateManager.providedStringField(this, index, this.pcgetName());
                return;
            case 9:
                this.pcStateManager.providedBooleanField(this, index, this.pcisUsingDatabaseOverrides());
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] indices) {

        for (int i = 0; i < indices.length; i++) {
            this.pcProvideField(indices[i]);
        }
    }

    /**
     * Copies one raw field from another Domain at the same index without telling any manager; the
     * index parameter is turned into a local index in place.
     */
    protected void pcCopyField(Domain obj, int index) {

        index -= pcInheritedFieldCount;
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        switch (index) {
            case 0:
                this.pcsetAgentTags(obj.pcgetAgentTags());
                return;
            case 1:
                this.pcsetDatabaseDriverClass(obj.pcgetDatabaseDriverClass());
                return;
            case 2:
                this.pcsetDatabaseUrl(obj.pcgetDatabaseUrl());
                return;
            case 3:
                this.pcsetDatabaseUsername(obj.pcgetDatabaseUsername());
                return;
            case 4:
                this.pcsetDescription(obj.pcgetDescription());
                return;
            case 5:
                this.pcsetEncryptedDatabasePassword(obj.pcgetEncryptedDatabasePassword());
                return;
            case 6:
                this.pcsetEnvironments(obj.pcgetEnvironments());
                return;
            case 7:
                this.pcsetId(obj.pcgetId());
                return;
            case 8:
                this.pcsetName(obj.pcgetName());
                return;
            case 9:
                this.pcsetUsingDatabaseOverrides(obj.pcisUsingDatabaseOverrides());
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share the same manager, and it must be non-null. Two unmanaged instances
     * pass the first check and then fail the second with IllegalStateException.
     */
    @Override
    public void pcCopyFields(Object fromObject, int[] indices) {

        Domain other = (Domain) fromObject;
        if (other.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < indices.length; i++) {
            this.pcCopyField(other, indices[i]);
        }
    }

    @Override
    public Object pcGetGenericContext() {

        return (this.pcStateManager == null) ? null : this.pcStateManager.getGenericContext();
    }

    @Override
    public Object pcFetchObjectId() {

        return (this.pcStateManager == null) ? null : this.pcStateManager.fetchObjectId();
    }

    @Override
    public boolean pcIsDeleted() {

        return (this.pcStateManager == null) ? false : this.pcStateManager.isDeleted();
    }

    @Override
    public boolean pcIsDirty() {

        if (this.pcStateManager == null) {
            return false;
        }
        StateManager sm = this.pcStateManager;
        // The dirty check runs before isDirty is read, so its outcome counts in the answer.
        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    @Override
    public boolean pcIsNew() {

        return (this.pcStateManager == null) ? false : this.pcStateManager.isNew();
    }

    @Override
    public boolean pcIsPersistent() {

        return (this.pcStateManager == null) ? false : this.pcStateManager.isPersistent();
    }

    @Override
    public boolean pcIsTransactional() {

        return (this.pcStateManager == null) ? false : this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {

        return (this.pcStateManager == null) ? false : this.pcStateManager.serializing();
    }

    @Override
    public void pcDirty(String fieldName) {

        if (this.pcStateManager == null) {
            return;
        }
        this.pcStateManager.dirty(fieldName);
    }

    @Override
    public StateManager pcGetStateManager() {

        return this.pcStateManager;
    }

    @Override
    public Object pcGetVersion() {

        return (this.pcStateManager == null) ? null : this.pcStateManager.getVersion();
    }

    /**
     * Synchronized, so concurrent replacements on one instance run one at a time. An existing
     * manager chooses its successor and returns it; only an unmanaged instance takes the argument
     * directly.
     */
    @Override
    public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {

        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        } else {
            this.pcStateManager = sm;
        }
    }

    /**
     * Both variants that would write key fields into an object id throw InternalException instead
     * of copying.
     */
    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object in) {

        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsToObjectId(Object in) {

        throw new InternalException();
    }

    /**
     * Reads the long out of a LongId and hands it to the consumer as a Long at the id's absolute
     * index 7; any other object id type fails the cast.
     */
    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object in) {

        LongId o = (LongId) in;
        fc.storeObjectField(7 + pcInheritedFieldCount, Long.valueOf(o.getId()));
    }

    /**
     * Same copy, written straight into the id field without notifying a manager.
     */
    public void pcCopyKeyFieldsFromObjectId(Object in) {

        LongId o = (LongId) in;
        this.pcsetId(Long.valueOf(o.getId()));
    }

    /**
     * Builds a LongId for this class from a String form of the id, and any argument other than a
     * String throws ClassCastException. The Class object is looked up once and then cached in
     * domainClass.
     */
    @Override
    public Object pcNewObjectIdInstance(Object o) {

        return new LongId(Domain.domainClass != null ? Domain.domainClass
                : (Domain.domainClass = Domain.classForName("com.zaldarex.server.container.server.datamodel.Domain")),
                (String) o);
    }

    /**
     * Builds a LongId from the current raw id, bypassing the manager.
     */
    @Override
    public Object pcNewObjectIdInstance() {

        return new LongId(Domain.domainClass != null ? Domain.domainClass
                : (Domain.domainClass = Domain.classForName("com.zaldarex.server.container.server.datamodel.Domain")),
                this.pcgetId());
    }

    /**
     * Caches this class's Class object. It is filled on first use by the conditional expressions
     * in the static block and in the object-id factories.
     */
    static Class domainClass;

    static {
        // Registers the class with PCRegistry along with its field names, types and flags, a null
        // superclass, the alias Domain and a template instance. Java runs static initializers in
        // text order, so the arrays declared above are already assigned when this block runs.
        PCRegistry.register(

                Domain.domainClass != null ? Domain.domainClass
                        : (Domain.domainClass = Domain.classForName("com.zaldarex.server.container.server.datamodel.Domain")),

                Domain.pcFieldNames, Domain.pcFieldTypes, Domain.pcFieldFlags, Domain.pcPCSuperclass, "Domain",
                new Domain());
    }

    /**
     * The raw pc helpers read or write a field directly without notifying any manager, and the
     * public accessors wrap them.
     */
    protected String pcgetAgentTags() {

        return this.agentTags;
    }

    protected void pcsetAgentTags(String val) {

        this.agentTags = val;
    }

    protected Set<Environment> pcgetEnvironments() {

        return this.environments;
    }

    protected void pcsetEnvironments(Set<Environment> val) {

        this.environments = val;
    }

    protected String pcgetDatabaseDriverClass() {

        return this.databaseDriverClass;
    }

    protected void pcsetDatabaseDriverClass(String val) {

        this.databaseDriverClass = val;
    }

    protected String pcgetDatabaseUrl() {

        return this.databaseUrl;
    }

    protected void pcsetDatabaseUrl(String val) {

        this.databaseUrl = val;
    }

    protected String pcgetDatabaseUsername() {

        return this.databaseUsername;
    }

    protected void pcsetDatabaseUsername(String val) {

        this.databaseUsername = val;
    }

    protected String pcgetDescription() {

        return this.description;
    }

    protected void pcsetDescription(String val) {

        this.description = val;
    }

    protected String pcgetEncryptedDatabasePassword() {

        return this.encryptedDatabasePassword;
    }

    protected void pcsetEncryptedDatabasePassword(String val) {

        this.encryptedDatabasePassword = val;
    }

    protected Long pcgetId() {

        return this.id;
    }

    protected void pcsetId(Long val) {

        this.id = val;
    }

    protected String pcgetName() {

        return this.name;
    }

    protected void pcsetName(String val) {

        this.name = val;
    }

    protected boolean pcisUsingDatabaseOverrides() {

        return this.isUsingDatabaseOverrides;
    }

    protected void pcsetUsingDatabaseOverrides(boolean val) {

        this.isUsingDatabaseOverrides = val;
    }

    /**
     * Returns false, so pcIsDetached never reaches its last branch.
     */
    private boolean pcisDetachedStateDefinitive() {

        return false;
    }

    /**
     * Holds the value set through pcSetDetachedState; being transient, it is skipped by Java
     * serialization.
     */
    private transient Object pcDetachedState;

    /**
     * Three-valued. An attached instance asks its manager. Without a manager, a detached state
     * other than DESERIALIZED or a non-null id gives TRUE, and anything else gives null, meaning
     * unknown. Example: new Domain(3, "x") reports TRUE, while Domain.create("x") reports null.
     */
    @Override
    public Boolean pcIsDetached() {

        if (this.pcStateManager != null) {
            if (this.pcStateManager.isDetached()) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        } else if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        } else if (this.pcgetId() != null) {
            return Boolean.TRUE;
        } else if (!this.pcisDetachedStateDefinitive()) {
            return null;
        } else {
            return Boolean.FALSE;
        }
    }

    @Override
    public Object pcGetDetachedState() {

        return this.pcDetachedState;
    }

    @Override
    public void pcSetDetachedState(Object state) {

        this.pcDetachedState = state;
    }
}
