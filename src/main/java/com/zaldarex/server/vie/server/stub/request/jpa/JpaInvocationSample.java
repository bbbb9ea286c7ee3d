package com.zaldarex.server.vie.server.stub.request.jpa;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import org.apache.openjpa.enhance.RedefinitionHelper;

/**
 * Embeddable in its OpenJPA-enhanced form; the pc* members implement PersistenceCapable.
 */
@Embeddable
public class JpaInvocationSample
    implements org.apache.openjpa.enhance.PersistenceCapable
{
    /**
     * Private, so outside code changes these only through the setters, and every change reaches an
     * attached StateManager.
     */
    @Column(name = "STUB_REQUEST_ID")
    private String stubId;

    @Column(name = "TIME")
    private Long startTime;

    @Column(name = "COUNT")
    private Integer count;

    @Column(name = "INSTANCE_ID")
    private String instanceId;

    /**
     * Zero with no persistent superclass, so an absolute index needs no offset; index 3 maps
     * straight to case 3, stubId.
     */
    private static int pcInheritedFieldCount = 0;

    /**
     * Alphabetical order fixes the indices: count 0, instanceId 1, startTime 2, stubId 3. This
     * differs from declaration order, and pcFieldTypes, pcFieldFlags and every switch below follow
     * it.
     */
    private static java.lang.String[] pcFieldNames = new java.lang.String[] {
            "count", "instanceId", "startTime", "stubId" };

    static java.lang.Class integerClass;

    static java.lang.Class stringClass;

    static java.lang.Class longClass;

    /**
     * Types in the same order as pcFieldNames. Each Class is loaded once and cached in its static
     * field, and the second String entry reuses stringClass.
     */
    private static java.lang.Class[] pcFieldTypes = new java.lang.Class[] {
            (((integerClass != null) ? integerClass
                            : (integerClass = loadClass("java.lang.Integer")))),
            (((stringClass != null) ? stringClass
                            : (stringClass = loadClass("java.lang.String")))),
            (((longClass != null) ? longClass
                            : (longClass = loadClass("java.lang.Long")))),
            (((stringClass != null) ? stringClass
                            : (stringClass = loadClass("java.lang.String")))) };

    /**
     * One flag per managed field, four in all, matching pcGetManagedFieldCount.
     */
    private static byte[] pcFieldFlags = new byte[] {
            26, 26, 26, 26 };

    private static java.lang.Class pcPCSuperclass = null;

    protected transient org.apache.openjpa.enhance.StateManager pcStateManager;

    /**
     * Reads through pcGetstubId, so an attached StateManager is told of the access before the
     * value is returned.
     */
    public String getStubId() {
        return this.pcGetstubId( this );
    }

    /**
     * When attached, the value goes to the StateManager rather than straight into the field, so
     * the field changes only if the manager writes it back.
     */
    public void setStubId( String stubId ) {
        this.pcSetstubId( this, stubId );
    }

    public Long getStartTime() {
        return this.pcGetstartTime( this );
    }

    public void setStartTime( Long startTime ) {
        this.pcSetstartTime( this, startTime );
    }

    public Integer getCount() {
        return this.pcGetcount( this );
    }

    public void setCount( Integer count ) {
        this.pcSetcount( this, count );
    }

    public String getInstanceId() {
        return this.pcGetinstanceId( this );
    }

    public void setInstanceId( String instanceId ) {
        this.pcSetinstanceId( this, instanceId );
    }

    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so the static type array and static
     * block can call it without handling a checked exception.
     */
    static java.lang.Class loadClass( java.lang.String className ) {
        try {
            return java.lang.Class.forName( className );
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    static java.lang.Class jpaInvocationSampleClass;

    static {
        // Registers the four metadata arrays and a blank instance once, at class initialization.
        // The arrays are declared above it, so they are already set when it runs.
        org.apache.openjpa.enhance.PCRegistry.register(
                ( ( jpaInvocationSampleClass != null ) ? jpaInvocationSampleClass : (jpaInvocationSampleClass = loadClass("com.zaldarex.server.vie.server.stub.request.jpa.JpaInvocationSample"))),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                null, new JpaInvocationSample() );
    }

    protected void pcClearFields() {
        this.count = null;
        this.instanceId = null;
        this.startTime = null;
        this.stubId = null;
    }

    /**
     * Returns a new instance attached to sm, with fields nulled when clear is true. The oid only
     * reaches an empty method, so it does not affect the result.
     */
    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
            org.apache.openjpa.enhance.StateManager sm, java.lang.Object oid,
            boolean clear ) {
        JpaInvocationSample result = new JpaInvocationSample();
        if ( clear )
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId( oid );
        return result;
    }

    public org.apache.openjpa.enhance.PersistenceCapable pcNewInstance(
            org.apache.openjpa.enhance.StateManager sm, boolean clear ) {
        JpaInvocationSample result = new JpaInvocationSample();
        if ( clear )
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 4;
    }

    /**
     * The Integer and Long fields take replaceObjectField's Object result through a cast; for
     * example, index 2 casts to Long for startTime. A value of another type would throw
     * ClassCastException. Indices outside 0 to 3 throw IllegalArgumentException.
     */
    public void pcReplaceField( int index ) {
        int field = index - pcInheritedFieldCount;
        if ( field < 0 )
            throw new IllegalArgumentException();
        switch ( field ) {
        case 0:
            this.count = (java.lang.Integer) pcStateManager
                    .replaceObjectField( this, index );
            break;
        case 1:
            this.instanceId = pcStateManager
                    .replaceStringField( this, index );
            break;
        case 2:
            this.startTime = (java.lang.Long) pcStateManager.replaceObjectField(
                    this, index );
            break;
        case 3:
            this.stubId = pcStateManager.replaceStringField(
                    this, index );
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields( int[] indices ) {
        for ( int i = 0; i < indices.length; i++ )
            pcReplaceField( indices[i] );
    }

    /**
     * Hands the current value at the index to the StateManager, using the object-field call for
     * count and startTime and the string-field call for the rest.
     */
    public void pcProvideField( int index ) {
        int field = index - pcInheritedFieldCount;
        if ( field < 0 )
            throw new IllegalArgumentException();
        switch ( field ) {
        case 0:
            pcStateManager.providedObjectField( this, index, this.count );
            break;
        case 1:
            pcStateManager.providedStringField( this, index, this.instanceId );
            break;
        case 2:
            pcStateManager.providedObjectField( this, index, this.startTime );
            break;
        case 3:
            pcStateManager.providedStringField( this, index, this.stubId );
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields( int[] indices ) {
        for ( int i = 0; i < indices.length; i++ )
            pcProvideField( indices[i] );
    }

    protected void pcCopyField( JpaInvocationSample from, int index ) {
        int field = index - pcInheritedFieldCount;
        if ( field < 0 )
            throw new IllegalArgumentException();
        switch ( field ) {
        case 0:
            this.count = from.count;
            break;
        case 1:
            this.instanceId = from.instanceId;
            break;
        case 2:
            this.startTime = from.startTime;
            break;
        case 3:
            this.stubId = from.stubId;
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * The source must share this instance's StateManager, or IllegalArgumentException is thrown.
     * When both have none, the equality check passes and IllegalStateException follows. Fields are
     * copied directly, without notifying the manager.
     */
    public void pcCopyFields( java.lang.Object fromObject, int[] indices ) {
        JpaInvocationSample other = (JpaInvocationSample) fromObject;
        if ( other.pcStateManager != this.pcStateManager )
            throw new IllegalArgumentException();
        if ( this.pcStateManager == null )
            throw new IllegalStateException();
        for ( int i = 0; i < indices.length; i++ )
            pcCopyField( other, indices[i] );
    }

    public java.lang.Object pcGetGenericContext() {
        if ( pcStateManager == null )
            return null;
        return pcStateManager.getGenericContext();
    }

    public java.lang.Object pcFetchObjectId() {
        if ( pcStateManager == null )
            return null;
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if ( pcStateManager == null )
            return false;
        return pcStateManager.isDeleted();
    }

    /**
     * Unattached instances report not dirty; otherwise the helper's check runs on the manager
     * before its dirty flag is read.
     */
    public boolean pcIsDirty() {
        if ( pcStateManager == null )
            return false;
        RedefinitionHelper.dirtyCheck( pcStateManager );
        return pcStateManager.isDirty();
    }

    public boolean pcIsNew() {
        if ( pcStateManager == null )
            return false;
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if ( pcStateManager == null )
            return false;
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if ( pcStateManager == null )
            return false;
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if ( pcStateManager == null )
            return false;
        return pcStateManager.serializing();
    }

    public void pcDirty( java.lang.String fieldName ) {
        if ( pcStateManager == null )
            return;
        pcStateManager.dirty( fieldName );
    }

    public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public java.lang.Object pcGetVersion() {
        if ( pcStateManager == null )
            return null;
        return pcStateManager.getVersion();
    }

    /**
     * An attached manager chooses its own successor through replaceStateManager; only when none is
     * attached is sm stored as given.
     */
    public void pcReplaceStateManager( org.apache.openjpa.enhance.StateManager sm )
            throws java.lang.SecurityException {
        if ( this.pcStateManager != null )
            this.pcStateManager = this.pcStateManager.replaceStateManager( sm );
        else
            this.pcStateManager = sm;
    }

    /**
     * All four key-field methods are empty, and both pcNewObjectIdInstance overloads return null,
     * since no field here is a key.
     */
    public void pcCopyKeyFieldsToObjectId(
            org.apache.openjpa.enhance.FieldSupplier fs, java.lang.Object oid ) {
    }

    public void pcCopyKeyFieldsToObjectId( java.lang.Object oid ) {
    }

    public void pcCopyKeyFieldsFromObjectId(
            org.apache.openjpa.enhance.FieldConsumer fc, java.lang.Object oid ) {
    }

    public void pcCopyKeyFieldsFromObjectId( java.lang.Object oid ) {
    }

    public java.lang.Object pcNewObjectIdInstance() {
        return null;
    }

    public java.lang.Object pcNewObjectIdInstance( java.lang.Object o ) {
        return null;
    }

    /**
     * Private, so the bean getters and setters above are the only way other classes reach these
     * accessors. The count access is reported as absolute index 0.
     */
    private final static java.lang.Integer pcGetcount(
            JpaInvocationSample inst ) {
        if ( inst.pcStateManager == null )
            return inst.count;
        inst.pcStateManager.accessingField( pcInheritedFieldCount + 0 );
        return inst.count;
    }

    /**
     * Boxed types go through settingObjectField with the old and new value. A null val is passed
     * on like any other value.
     */
    private final static void pcSetcount( JpaInvocationSample inst,
            java.lang.Integer val ) {
        if ( inst.pcStateManager == null ) {
            inst.count = val;
            return;
        }
        inst.pcStateManager.settingObjectField( inst, pcInheritedFieldCount + 0,
                inst.count, val, 0 );
    }

    private final static java.lang.String pcGetinstanceId(
            JpaInvocationSample inst ) {
        if ( inst.pcStateManager == null )
            return inst.instanceId;
        inst.pcStateManager.accessingField( pcInheritedFieldCount + 1 );
        return inst.instanceId;
    }

    private final static void pcSetinstanceId( JpaInvocationSample inst,
            java.lang.String val ) {
        if ( inst.pcStateManager == null ) {
            inst.instanceId = val;
            return;
        }
        inst.pcStateManager.settingStringField( inst, pcInheritedFieldCount + 1,
                inst.instanceId, val, 0 );
    }

    private final static java.lang.Long pcGetstartTime(
            JpaInvocationSample inst ) {
        if ( inst.pcStateManager == null )
            return inst.startTime;
        inst.pcStateManager.accessingField( pcInheritedFieldCount + 2 );
        return inst.startTime;
    }

    private final static void pcSetstartTime( JpaInvocationSample inst,
            java.lang.Long val ) {
        if ( inst.pcStateManager == null ) {
            inst.startTime = val;
            return;
        }
        inst.pcStateManager.settingObjectField( inst, pcInheritedFieldCount + 2,
                inst.startTime, val, 0 );
    }

    private final static java.lang.String pcGetstubId(
            JpaInvocationSample inst ) {
        if ( inst.pcStateManager == null )
            return inst.stubId;
        inst.pcStateManager.accessingField( pcInheritedFieldCount + 3 );
        return inst.stubId;
    }

    private final static void pcSetstubId( JpaInvocationSample inst,
            java.lang.String val ) {
        if ( inst.pcStateManager == null ) {
            inst.stubId = val;
            return;
        }
        inst.pcStateManager.settingStringField( inst, pcInheritedFieldCount + 3,
                inst.stubId, val, 0 );
    }

    private transient java.lang.Object pcDetachedState;

    /**
     * With a StateManager attached, returns its detached flag. Without one, a stored detached
     * state other than null or DESERIALIZED means TRUE. Anything else yields null, not FALSE,
     * because pcisDetachedStateDefinitive returns false.
     */
    public java.lang.Boolean pcIsDetached() {
        if ( pcStateManager != null ) {
            if ( pcStateManager.isDetached() )
                return java.lang.Boolean.TRUE;
            return java.lang.Boolean.FALSE;
        }
        if ( ( pcGetDetachedState() != null )
                && ( pcGetDetachedState() != org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED ) )
            return java.lang.Boolean.TRUE;
        if ( !pcisDetachedStateDefinitive() )
            return null;
        return java.lang.Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public java.lang.Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState( java.lang.Object state ) {
        pcDetachedState = state;
    }
}
