/*
 * An embeddable JPA value that holds four strings: a stub id, a name, a value and the applicable
 * versions. It implements OpenJPA's PersistenceCapable contract so that an attached StateManager
 * can see every field read and write. The static initializer registers the field names in index
 * order: applicableVersions is 0, name is 1, stubId is 2 and value is 3. Every index switch below
 * depends on that order. While pcStateManager is null, the accessors read and write the fields
 * directly. Once a manager is attached by pcNewInstance or pcReplaceStateManager, getters report
 * the access first and setters hand the change to the manager.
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

@Embeddable
public class JpaInput implements org.apache.openjpa.enhance.PersistenceCapable{

	/**
	 * Managed field index 2 in the registered order.
	 */
	@Column(name = "STUB_ID")
	public String stubId;
	@Column(name = "NAME")
	public String name;
	/**
	 * Managed field index 3, capped at 4096 characters in the column; getValue and setValue route
	 * through pcGetvalue and pcSetvalue so an attached manager is notified.
	 */
	@Column(name = "VALUE_NAME", length = 4096 )
	private String value;
	/**
	 * Stored as a LOB, so it has no length cap like VALUE_NAME; it is index 0 because the
	 * registered names are in alphabetical order.
	 */
	@Column(name = "APPLICABLE_ARTIFACT_IDS")
    @Lob
	private String applicableVersions;
	/**
	 * This class never assigns it, so it keeps its default 0, and each switch's n minus this count
	 * equals n; for example, pcReplaceField(3) lands on case 3, value.
	 */
	private static int pcInheritedFieldCount;
	private static String[] pcFieldNames;
	private static Class[] pcFieldTypes;
	private static byte[] pcFieldFlags;
	/**
	 * This class never assigns it, so PCRegistry.register receives null here.
	 */
	private static Class pcPCSuperclass;
	/**
	 * Null while the object is unmanaged; every pc method checks it before delegating.
	 */
	protected transient org.apache.openjpa.enhance.StateManager pcStateManager;
	/**
	 * Lazily cached String class, filled by the first classForName call in the static initializer
	 * and reused by the later array entries.
	 */
	static Class stringClass;
	static Class jpaInputClass;
	/**
	 * Opaque detached-state token read by pcIsDetached; it is transient, so Java serialization
	 * drops it.
	 */
	private transient Object pcDetachedState;
    
	/**
	 * Goes through pcGetvalue rather than the field so that a managed instance reports the read to
	 * its StateManager.
	 */
	public String getValue() {
        return pcGetvalue(this);
    }
    public void setValue(String value) {
        pcSetvalue(this, value);
    }
    public String getApplicableVersions() {
        return pcGetapplicableVersions(this);
    }
    public void setApplicableVersions(String applicableVersions) {
        pcSetapplicableVersions(this, applicableVersions);
    }
    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be called
     * inside static-initializer expressions; only the message is kept, not the cause.
     */
    static Class classForName(final String s) {
        Class forName = null;
        try {
            forName = Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        return forName;
    }
    /**
     * The no-argument constructor is needed by both pcNewInstance overloads and by the prototype
     * passed to PCRegistry.register.
     */
    public JpaInput() {
        super();
    }
    
    /**
     * Resets all four fields to null; pcNewInstance calls it only when its boolean flag is true.
     */
    protected void pcClearFields() {
        this.applicableVersions = null;
        this.name = null;
        this.stubId = null;
        this.value = null;
    }
    /**
     * Builds a fresh instance, optionally cleared, attaches the given manager, then copies key
     * fields from the id o, which is a no-op here because pcCopyKeyFieldsFromObjectId is empty.
     */
    public PersistenceCapable pcNewInstance(final org.apache.openjpa.enhance.StateManager stateManager, final Object o, final boolean b) {
        final JpaInput input = new JpaInput();
        if (b) {
            input.pcClearFields();
        }
        input.pcStateManager = stateManager;
        input.pcCopyKeyFieldsFromObjectId(o);
        return input;
    }
    public PersistenceCapable pcNewInstance(final org.apache.openjpa.enhance.StateManager stateManager, final boolean b) {
        final JpaInput input = new JpaInput();
        if (b) {
            input.pcClearFields();
        }
        input.pcStateManager = stateManager;
        return input;
    }
    // Registers the field metadata of this class with OpenJPA
    static {
    	// This array order defines the field indices used by pcReplaceField, pcProvideField,
    	// pcCopyField and the static accessors.
    	JpaInput.pcFieldNames = new String[] { "applicableVersions", "name", "stubId", "value" };
    	// Each ternary fills stringClass only on first use, so classForName runs once and the
    	// other three entries reuse the cached class.
    	JpaInput.pcFieldTypes = new Class[] { (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) };
    	JpaInput.pcFieldFlags = new byte[] { 26, 26, 26, 26 };
    	// Passes the metadata together with a prototype instance so the registry can create new
    	// instances later through pcNewInstance.
    	PCRegistry.register((jpaInputClass != null) ? jpaInputClass : (jpaInputClass = classForName("com.zaldarex.server.vie.server.stub.store.jpa.JpaInput")), JpaInput.pcFieldNames, JpaInput.pcFieldTypes, JpaInput.pcFieldFlags, JpaInput.pcPCSuperclass, null, new JpaInput());
    }
    protected static int pcGetManagedFieldCount() {
        return 4;
    }
    /**
     * Pulls a fresh value for field n from the manager and stores it; an index outside 0..3 throws
     * IllegalArgumentException, and a null manager would fail on the call.
     */
    public void pcReplaceField(final int n) {
        switch (n - JpaInput.pcInheritedFieldCount) {
        case 0: {
            this.applicableVersions = this.pcStateManager.replaceStringField((PersistenceCapable)this, n);
            return;
        }
        case 1: {
            this.name = this.pcStateManager.replaceStringField((PersistenceCapable)this, n);
            return;
        }
        case 2: {
            this.stubId = this.pcStateManager.replaceStringField((PersistenceCapable)this, n);
            return;
        }
        case 3: {
            this.value = this.pcStateManager.replaceStringField((PersistenceCapable)this, n);
            return;
        }
        default: {
            throw new IllegalArgumentException();
        }
        }
    }
    /**
     * Replaces fields in array order; a bad index throws partway through, and the fields before it
     * stay replaced.
     */
    public void pcReplaceFields(final int[] array) {
        int i = 0;
        while (i < array.length) {
            this.pcReplaceField(array[i]);
            ++i;
        }
    }
    /**
     * The reverse of pcReplaceField: hands the current value of field n to the manager.
     */
    public void pcProvideField(final int n) {
        switch (n - JpaInput.pcInheritedFieldCount) {
        case 0: {
            this.pcStateManager.providedStringField((PersistenceCapable)this, n, this.applicableVersions);
            return;
        }
        case 1: {
            this.pcStateManager.providedStringField((PersistenceCapable)this, n, this.name);
            return;
        }
        case 2: {
            this.pcStateManager.providedStringField((PersistenceCapable)this, n, this.stubId);
            return;
        }
        case 3: {
            this.pcStateManager.providedStringField((PersistenceCapable)this, n, this.value);
            return;
        }
        default: {
            throw new IllegalArgumentException();
        }
        }
    }
    public void pcProvideFields(final int[] array) {
        int i = 0;
        while (i < array.length) {
            this.pcProvideField(array[i]);
            ++i;
        }
    }
    /**
     * Copies the raw field from another instance without notifying any manager; only pcCopyFields
     * calls it after its checks.
     */
    protected void pcCopyField(final JpaInput input, final int n) {
        switch (n - JpaInput.pcInheritedFieldCount) {
        case 0: {
            this.applicableVersions = input.applicableVersions;
            return;
        }
        case 1: {
            this.name = input.name;
            return;
        }
        case 2: {
            this.stubId = input.stubId;
            return;
        }
        case 3: {
            this.value = input.value;
            return;
        }
        default: {
            throw new IllegalArgumentException();
        }
        }
    }
    /**
     * Requires both instances to share one non-null manager; different managers throw
     * IllegalArgumentException, and when both are null the equality check passes, so
     * IllegalStateException is thrown instead.
     */
    public void pcCopyFields(final Object o, final int[] array) {
        final JpaInput input = (JpaInput)o;
        if (input.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        int i = 0;
        while (i < array.length) {
            this.pcCopyField(input, array[i]);
            ++i;
        }
    }
    /**
     * This method and the state queries below return null or false for an unmanaged instance
     * instead of throwing.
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
     * Keeps a local copy so that the dirtyCheck call and the isDirty read both act on the same
     * manager.
     */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        }
        final org.apache.openjpa.enhance.StateManager pcStateManager = this.pcStateManager;
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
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
     * Silently ignores the request when unmanaged.
     */
    public void pcDirty(final String s) {
        if (this.pcStateManager == null) {
            return;
        }
        this.pcStateManager.dirty(s);
    }
    public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
        return this.pcStateManager;
    }
    public Object pcGetVersion() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getVersion();
    }
    /**
     * An attached manager decides its own replacement and may return itself or a new one; only an
     * unmanaged instance takes the argument directly.
     */
    public void pcReplaceStateManager(final org.apache.openjpa.enhance.StateManager stateManager) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
            return;
        }
        this.pcStateManager = stateManager;
    }
    /**
     * The key and object-id methods do nothing or return null; this class registers no key fields.
     */
    public void pcCopyKeyFieldsToObjectId(final FieldSupplier fieldSupplier, final Object o) {
    }
    public void pcCopyKeyFieldsToObjectId(final Object o) {
    }
    public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fieldConsumer, final Object o) {
    }
    public void pcCopyKeyFieldsFromObjectId(final Object o) {
    }
    public Object pcNewObjectIdInstance() {
        return null;
    }
    public Object pcNewObjectIdInstance(final Object o) {
        return null;
    }
    /**
     * Pattern shared by all four getters: read the field directly when unmanaged, otherwise report
     * the access by absolute index first, then return the field.
     */
    private static final String pcGetapplicableVersions(final JpaInput input) {
        if (input.pcStateManager == null) {
            return input.applicableVersions;
        }
        input.pcStateManager.accessingField(JpaInput.pcInheritedFieldCount + 0);
        return input.applicableVersions;
    }
    /**
     * Pattern shared by all four setters: when managed, this method does not assign the field
     * itself; it gives the manager the index, the old value and the new value.
     */
    private static final void pcSetapplicableVersions(final JpaInput input, final String applicableVersions) {
        if (input.pcStateManager == null) {
            input.applicableVersions = applicableVersions;
            return;
        }
        input.pcStateManager.settingStringField((PersistenceCapable)input, JpaInput.pcInheritedFieldCount + 0, input.applicableVersions, applicableVersions, 0);
    }
    /**
     * Unlike the value and applicableVersions accessors, the name and stubId accessors are public.
     */
    public static final String pcGetname(final JpaInput input) {
        if (input.pcStateManager == null) {
            return input.name;
        }
        input.pcStateManager.accessingField(JpaInput.pcInheritedFieldCount + 1);
        return input.name;
    }
    public static final void pcSetname(final JpaInput input, final String name) {
        if (input.pcStateManager == null) {
            input.name = name;
            return;
        }
        input.pcStateManager.settingStringField((PersistenceCapable)input, JpaInput.pcInheritedFieldCount + 1, input.name, name, 0);
    }
    public static final String pcGetstubId(final JpaInput input) {
        if (input.pcStateManager == null) {
            return input.stubId;
        }
        input.pcStateManager.accessingField(JpaInput.pcInheritedFieldCount + 2);
        return input.stubId;
    }
    public static final void pcSetstubId(final JpaInput input, final String stubId) {
        if (input.pcStateManager == null) {
            input.stubId = stubId;
            return;
        }
        input.pcStateManager.settingStringField((PersistenceCapable)input, JpaInput.pcInheritedFieldCount + 2, input.stubId, stubId, 0);
    }
    private static final String pcGetvalue(final JpaInput input) {
        if (input.pcStateManager == null) {
            return input.value;
        }
        input.pcStateManager.accessingField(JpaInput.pcInheritedFieldCount + 3);
        return input.value;
    }
    private static final void pcSetvalue(final JpaInput input, final String value) {
        if (input.pcStateManager == null) {
            input.value = value;
            return;
        }
        input.pcStateManager.settingStringField((PersistenceCapable)input, JpaInput.pcInheritedFieldCount + 3, input.value, value, 0);
    }
    /**
     * Returns a three-state answer. A managed instance gets the manager's verdict. An unmanaged
     * one with a detached-state token other than the DESERIALIZED marker gets TRUE. Otherwise the
     * result is null, meaning unknown.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        }
        if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        return this.pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
    }
    /**
     * Always false, so the last branch of pcIsDetached yields null rather than FALSE.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }
    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }
    public void pcSetDetachedState(final Object pcDetachedState) {
        this.pcDetachedState = pcDetachedState;
    }
}
