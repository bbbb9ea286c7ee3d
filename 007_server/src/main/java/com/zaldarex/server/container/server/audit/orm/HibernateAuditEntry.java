/*
 * Maps one audit log record to the AuditLogRecord table and itself implements OpenJPA's
 * PersistenceCapable contract. Each public getter and setter checks pcStateManager: with none
 * attached they read or write the plain field, otherwise they report the read or the change to the
 * state manager under an absolute field index. The state manager moves values in and out through
 * pcReplaceField, pcProvideField and pcCopyFields, which map relative indices 0 to 8 onto the
 * fields in the alphabetical order of pcFieldNames. The static initializer hands that field
 * metadata and a prototype instance to PCRegistry when the class loads. Two named queries list the
 * distinct users and delete every row.
 */
package com.zaldarex.server.container.server.audit.orm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.jdbc.Index;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * Custom JPA mapping class for Audit. The representation of an AuditLogEntry in the database. Will be mapped to the table
 * {@link #TABLE_NAME}.
 */
@Entity
@Table(name = HibernateAuditEntry.TABLE_NAME)
@NamedQueries({
        // The query named here returns each distinct value of the user property once, whatever the
        // number of entries per user.
        @NamedQuery(name = HibernateAuditEntry.FIND_ALL_USERS_QUERY_NAME, query = "select distinct h.user from HibernateAuditEntry h"),
        @NamedQuery(name = HibernateAuditEntry.DELETE_ALL_QUERY_NAME, query = "delete from HibernateAuditEntry h") })
public class HibernateAuditEntry implements PersistenceCapable {

    /***********************************************************
     * constants
     **********************************************************/
    public static final String TABLE_NAME = "AuditLogRecord";
    // Holds the same text as the entity name used in the queries above and the alias passed to
    // PCRegistry in the static block.
    public static final String CLASS_NAME = "HibernateAuditEntry";
    // Serves as the column name "millis" and, with "Index" appended, as the index name
    // "millisIndex"; it also equals the name at relative field index 7.
    public static final String TIMESTAMP_FIELD = "millis";
    // Gives the column "action" and the index "actionIndex", and matches the name at relative
    // field index 0.
    public static final String ACTION_FIELD = "action";
    // Gives the join column "user" and the index "userIndex", and matches the name at relative
    // field index 8.
    public static final String USER_FIELD = "user";

    // Built from the table name, so it resolves to "AuditLogRecord.findAllUsers", which must match
    // the name looked up when the query is created.
    public static final String FIND_ALL_USERS_QUERY_NAME = TABLE_NAME + ".findAllUsers";
    // Resolves to "AuditLogRecord.deleteAll"; the query is a JPQL bulk delete, which removes rows
    // in the database without updating entries already loaded in a persistence context.
    public static final String DELETE_ALL_QUERY_NAME = TABLE_NAME + ".deleteAll";

    /***********************************************************
     * properties
     **********************************************************/
    /** Long identifier of the entry. */
    private long id;
    /** Name of the logger that produced the log entry. */
    private String loggerName;
    /** Timestamp of the log entry in milliseconds. */
    private long millis;
    /** The identifier of the user that produced the log entry. */
    private String user;
    /** Domain from the log entry. */
    private String domain;
    /** Environment from the log entry. */
    private String environment;
    /** The action of the log entry. */
    private String action;
    /** Logging level of the entry. */
    private String level;
    /** The log entry message. */
    private String message;

    public void setId( long id )
    {
        // Without a state manager the field is accessed directly
        if ( pcStateManager == null )
        {
            pcsetId( id );
            return;
        }
        // The field is not written here: the old and new id go to settingLongField under
        // pcInheritedFieldCount + 3, the id slot, and storing the value is left to the state
        // manager.
        pcStateManager.settingLongField( this, pcInheritedFieldCount + 3, pcgetId(), id, 0 );
    }

    // Placing @Id on the getter makes JPA use property access, which is why the other mapping
    // annotations also sit on getters; with IDENTITY the database assigns the id on insert, so a
    // new entry reads 0 until it has been stored.
    @Id
    @GeneratedValue( strategy = GenerationType.IDENTITY )
    public long getId()
    {
        if ( pcStateManager == null )
        {
            return pcgetId();
        }
        // Reported before the raw read so the state manager sees every access to slot 3 before the
        // value is returned.
        pcStateManager.accessingField( pcInheritedFieldCount + 3 );
        return pcgetId();
    }

    public void setLoggerName( String loggerName )
    {
        if ( pcStateManager == null )
        {
            pcsetLoggerName( loggerName );
            return;
        }
        // Slot 5 is loggerName in pcFieldNames; the index must stay in step with that array and
        // with case 5 of the switches below.
        pcStateManager.settingStringField( this, pcInheritedFieldCount + 5, pcgetLoggerName(), loggerName, 0 );
    }

    public String getLoggerName()
    {
        if ( pcStateManager == null )
        {
            return pcgetLoggerName();
        }
        pcStateManager.accessingField( pcInheritedFieldCount + 5 );
        return pcgetLoggerName();
    }

    public void setMillis( long millis )
    {
        if ( pcStateManager == null )
        {
            pcsetMillis( millis );
            return;
        }
        // With pcInheritedFieldCount at 0 the index passed is 7, which is "millis" in pcFieldNames
        // and case 7 in pcReplaceField.
        pcStateManager.settingLongField( this, pcInheritedFieldCount + 7, pcgetMillis(), millis, 0 );
    }

    @Column( name = TIMESTAMP_FIELD )
    @Index( name = TIMESTAMP_FIELD + "Index" )
    public long getMillis()
    {
        if ( pcStateManager == null )
        {
            return pcgetMillis();
        }
        pcStateManager.accessingField( pcInheritedFieldCount + 7 );
        return pcgetMillis();
    }

    public void setDomain( String domain )
    {
        if ( pcStateManager == null )
        {
            pcsetDomain( domain );
            return;
        }
        // Slot 1 is domain; old and new value both go to the state manager, which decides how the
        // change is stored.
        pcStateManager.settingStringField( this, pcInheritedFieldCount + 1, pcgetDomain(), domain, 0 );
    }

    public String getDomain()
    {
        if ( pcStateManager == null )
        {
            return pcgetDomain();
        }
        pcStateManager.accessingField( pcInheritedFieldCount + 1 );
        return pcgetDomain();
    }

    public void setEnvironment( String environment )
    {
        if ( pcStateManager == null )
        {
            pcsetEnvironment( environment );
            return;
        }
        // Slot 2 is environment, as in pcFieldNames.
        pcStateManager.settingStringField( this, pcInheritedFieldCount + 2, pcgetEnvironment(), environment, 0 );
    }

    public String getEnvironment()
    {
        if ( pcStateManager == null )
        {
            return pcgetEnvironment();
        }
        pcStateManager.accessingField( pcInheritedFieldCount + 2 );
        return pcgetEnvironment();
    }

    public void setUser( String user )
    {
        if ( pcStateManager == null )
        {
            pcsetUser( user );
            return;
        }
        // Slot 8 is user, the last of the nine managed fields.
        pcStateManager.settingStringField( this, pcInheritedFieldCount + 8, pcgetUser(), user, 0 );
    }

    @JoinColumn( name = USER_FIELD )
    @Index( name = USER_FIELD + "Index" )
    public String getUser()
    {
        if ( pcStateManager == null )
        {
            return pcgetUser();
        }
        pcStateManager.accessingField( pcInheritedFieldCount + 8 );
        return pcgetUser();
    }

    public void setAction( String action )
    {
        if ( pcStateManager == null )
        {
            pcsetAction( action );
            return;
        }
        // Slot 0 is action, the first name in the alphabetical pcFieldNames.
        pcStateManager.settingStringField( this, pcInheritedFieldCount + 0, pcgetAction(), action, 0 );
    };

    @Column( name = ACTION_FIELD )
    @Index( name = ACTION_FIELD + "Index" )
    public String getAction()
    {
        if ( pcStateManager == null )
        {
            return pcgetAction();
        }
        pcStateManager.accessingField( pcInheritedFieldCount + 0 );
        return pcgetAction();
    }

    public void setLevel( String level )
    {
        if ( pcStateManager == null )
        {
            pcsetLevel( level );
            return;
        }
        // Slot 4 is level.
        pcStateManager.settingStringField( this, pcInheritedFieldCount + 4, pcgetLevel(), level, 0 );
    }

    public String getLevel()
    {
        if ( pcStateManager == null )
        {
            return pcgetLevel();
        }
        pcStateManager.accessingField( pcInheritedFieldCount + 4 );
        return pcgetLevel();
    }

    public void setMessage( String message )
    {
        if ( pcStateManager == null )
        {
            pcsetMessage( message );
            return;
        }
        // Slot 6 is message, the field mapped as a large object.
        pcStateManager.settingStringField( this, pcInheritedFieldCount + 6, pcgetMessage(), message, 0 );
    }

    // @Lob maps the message to a large-object column, so text longer than an ordinary string
    // column allows can be stored.
    @Lob
    public String getMessage()
    {
        if ( pcStateManager == null )
        {
            return pcgetMessage();
        }
        // Reporting the access first gives the state manager the chance to handle this large field
        // before its raw value is read.
        pcStateManager.accessingField( pcInheritedFieldCount + 6 );
        return pcgetMessage();
    }

    @Override
    public int hashCode()
    {
        // Built through the public getters, so on a managed entry every field, the message
        // included, is reported as accessed; since all nine fields take part, the hash changes
        // whenever any of them changes, including when the database assigns the id.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getAction() == null) ? 0 : getAction().hashCode());
        result = prime * result + ((getDomain() == null) ? 0 : getDomain().hashCode());
        result = prime * result + ((getEnvironment() == null) ? 0 : getEnvironment().hashCode());
        // Folds the 64-bit id into an int by XORing its high and low halves: 4294967297
        // (0x100000001) becomes 0x100000000, whose int cast is 0, while an id of 5 stays 5.
        result = prime * result + (int) (getId() ^ (getId() >>> 32));
        result = prime * result + ((getLevel() == null) ? 0 : getLevel().hashCode());
        result = prime * result + ((getLoggerName() == null) ? 0 : getLoggerName().hashCode());
        result = prime * result + ((getMessage() == null) ? 0 : getMessage().hashCode());
        // Same folding for the timestamp, so two values whose high and low 32-bit halves are
        // swapped give the same contribution.
        result = prime * result + (int) (getMillis() ^ (getMillis() >>> 32));
        result = prime * result + ((getUser() == null) ? 0 : getUser().hashCode());
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( obj == null )
        {
            return false;
        }
        // Exact class comparison rather than instanceof, so an instance of any subclass never
        // equals a plain entry even when all field values match.
        if ( getClass() != obj.getClass() )
        {
            return false;
        }
        HibernateAuditEntry other = (HibernateAuditEntry) obj;
        // Each String field is compared null-safely: two nulls match, while null against a value
        // does not.
        if ( getAction() == null )
        {
            if ( other.getAction() != null )
            {
                return false;
            }
        }
        else if ( !getAction().equals( other.getAction() ) )
        {
            return false;
        }
        if ( getDomain() == null )
        {
            if ( other.getDomain() != null )
            {
                return false;
            }
        }
        else if ( !getDomain().equals( other.getDomain() ) )
        {
            return false;
        }
        if ( getEnvironment() == null )
        {
            if ( other.getEnvironment() != null )
            {
                return false;
            }
        }
        else if ( !getEnvironment().equals( other.getEnvironment() ) )
        {
            return false;
        }
        // The primitive long fields compare with !=; two unsaved entries both read id 0, so they
        // are equal if the other fields also match.
        if ( getId() != other.getId() )
        {
            return false;
        }
        if ( getLevel() == null )
        {
            if ( other.getLevel() != null )
            {
                return false;
            }
        }
        else if ( !getLevel().equals( other.getLevel() ) )
        {
            return false;
        }
        if ( getLoggerName() == null )
        {
            if ( other.getLoggerName() != null )
            {
                return false;
            }
        }
        else if ( !getLoggerName().equals( other.getLoggerName() ) )
        {
            return false;
        }
        if ( getMessage() == null )
        {
            if ( other.getMessage() != null )
            {
                return false;
            }
        }
        else if ( !getMessage().equals( other.getMessage() ) )
        {
            return false;
        }
        if ( getMillis() != other.getMillis() )
        {
            return false;
        }
        if ( getUser() == null )
        {
            if ( other.getUser() != null )
            {
                return false;
            }
        }
        else if ( !getUser().equals( other.getUser() ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Reads every field through the getters, so on a managed entry it touches all fields
        // including the message body, and null fields print as the text null.
        return "HibernateAuditEntry [id=" + getId() + ", loggerName=" + getLoggerName() + ", millis=" + getMillis()
                + ", user=" + getUser() + ", domain=" + getDomain() + ", environment=" + getEnvironment() + ", action="
                + getAction() + ", level=" + getLevel() + ", message=" + getMessage() + "]";
    }

    /***********************************************************
     * OpenJPA Generated OpenJPA helper methods.
     **********************************************************/
    private static int pcInheritedFieldCount = 0;
    // The position of each name is its relative field index, used by every switch below and by the
    // offsets in the public accessors; reordering it requires changing pcFieldTypes, pcFieldFlags
    // and all of those indices together.
    private static String[] pcFieldNames = new String[] { "action", "domain", "environment", "id", "level",
            "loggerName", "message", "millis", "user" };
    // Parallel to pcFieldNames: Long.TYPE marks the primitive long fields id at 3 and millis at 7,
    // and the rest are String.
    private static Class[] pcFieldTypes = new Class[] { String.class, String.class, String.class, Long.TYPE,
            String.class, String.class, String.class, Long.TYPE, String.class, };
    // One entry per field, in the same order as pcFieldNames.
    private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26, 26, 26, 26, };
    // With no persistent superclass and pcInheritedFieldCount at 0, absolute and relative field
    // indices are the same number.
    private static Class pcPCSuperclass = null;
    // Null while the entry is unmanaged, and every accessor and status method branches on that.
    protected transient StateManager pcStateManager;
    // Holds the detached-state object set through pcSetDetachedState; pcIsDetached compares it
    // with PersistenceCapable.DESERIALIZED.
    private transient Object pcDetachedState;

    static
    {
        // Runs once when the class is loaded, so the metadata is registered before any entry
        // exists; the new instance passed last serves as a prototype OpenJPA can use to create
        // entries.
        PCRegistry.register( HibernateAuditEntry.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                "HibernateAuditEntry", new HibernateAuditEntry() );
    }

    public int pcGetEnhancementContractVersion()
    {
        return 1055128;
    }

    // Resets each field to its Java default, null or 0, through the raw setters, so no state
    // manager is told of the change.
    protected void pcClearFields()
    {
        pcsetAction( null );
        pcsetDomain( null );
        pcsetEnvironment( null );
        pcsetId( 0 );
        pcsetLevel( null );
        pcsetLoggerName( null );
        pcsetMessage( null );
        pcsetMillis( 0 );
        pcsetUser( null );
    }

    // Builds a fresh entry, optionally cleared, then attaches the given state manager and fills in
    // the key from objectId.
    public PersistenceCapable pcNewInstance( StateManager stateManager, Object objectId, boolean clearFields )
    {
        HibernateAuditEntry entry = new HibernateAuditEntry();
        if ( clearFields )
        {
            entry.pcClearFields();
        }
        entry.pcStateManager = stateManager;
        // objectId must be a LongId or the cast throws ClassCastException; the id is written with
        // the raw setter, so the newly attached manager is not notified.
        entry.pcCopyKeyFieldsFromObjectId( objectId );
        return entry;
    }

    // Same as the overload above, but without an object id the new entry keeps id 0.
    public PersistenceCapable pcNewInstance( StateManager stateManager, boolean clearFields )
    {
        HibernateAuditEntry entry = new HibernateAuditEntry();
        if ( clearFields )
        {
            entry.pcClearFields();
        }
        entry.pcStateManager = stateManager;
        return entry;
    }

    // Nine own fields plus any inherited ones; the result bounds the absolute indices that
    // pcReplaceField and pcProvideField accept.
    protected static int pcGetManagedFieldCount()
    {
        return 9 + pcInheritedFieldCount;
    }

    // Pulls one value from the state manager into the field at an absolute index: subtracting
    // pcInheritedFieldCount selects the case, so 7 stores replaceLongField's result into millis,
    // and a relative index below 0 or above 8 throws IllegalArgumentException.
    public void pcReplaceField( int fieldIndex )
    {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if ( relativeIndex < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( relativeIndex )
        {
        case 0:
            pcsetAction( (String) pcStateManager.replaceStringField( this, fieldIndex ) );
            return;
        case 1:
            pcsetDomain( (String) pcStateManager.replaceStringField( this, fieldIndex ) );
            return;
        case 2:
            pcsetEnvironment( (String) pcStateManager.replaceStringField( this, fieldIndex ) );
            return;
        case 3:
            pcsetId( (long) pcStateManager.replaceLongField( this, fieldIndex ) );
            return;
        case 4:
            pcsetLevel( (String) pcStateManager.replaceStringField( this, fieldIndex ) );
            return;
        case 5:
            pcsetLoggerName( (String) pcStateManager.replaceStringField( this, fieldIndex ) );
            return;
        case 6:
            pcsetMessage( (String) pcStateManager.replaceStringField( this, fieldIndex ) );
            return;
        case 7:
            pcsetMillis( (long) pcStateManager.replaceLongField( this, fieldIndex ) );
            return;
        case 8:
            pcsetUser( (String) pcStateManager.replaceStringField( this, fieldIndex ) );
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Indices are handled in array order, so if one is out of range the fields for earlier indices
    // have already been replaced when the exception is thrown.
    public void pcReplaceFields( int[] fieldIndices )
    {
        for ( int i = 0; i < fieldIndices.length; i++ )
        {
            pcReplaceField( fieldIndices[i] );
        }
    }

    // Reverse of pcReplaceField: hands the current raw value of one field to the state manager,
    // using the same index mapping and throwing IllegalArgumentException for the same out-of-range
    // indices.
    public void pcProvideField( int fieldIndex )
    {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if ( relativeIndex < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( relativeIndex )
        {
        case 0:
            pcStateManager.providedStringField( this, fieldIndex, pcgetAction() );
            return;
        case 1:
            pcStateManager.providedStringField( this, fieldIndex, pcgetDomain() );
            return;
        case 2:
            pcStateManager.providedStringField( this, fieldIndex, pcgetEnvironment() );
            return;
        case 3:
            pcStateManager.providedLongField( this, fieldIndex, pcgetId() );
            return;
        case 4:
            pcStateManager.providedStringField( this, fieldIndex, pcgetLevel() );
            return;
        case 5:
            pcStateManager.providedStringField( this, fieldIndex, pcgetLoggerName() );
            return;
        case 6:
            pcStateManager.providedStringField( this, fieldIndex, pcgetMessage() );
            return;
        case 7:
            pcStateManager.providedLongField( this, fieldIndex, pcgetMillis() );
            return;
        case 8:
            pcStateManager.providedStringField( this, fieldIndex, pcgetUser() );
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Like pcReplaceFields, stops at the first bad index after providing the earlier ones.
    public void pcProvideFields( int[] fieldIndices )
    {
        for ( int i = 0; i < fieldIndices.length; i++ )
        {
            pcProvideField( fieldIndices[i] );
        }
    }

    // Copies one raw value from source with no notification to either state manager; pcCopyFields
    // checks the managers before calling it.
    protected void pcCopyField( HibernateAuditEntry source, int fieldIndex )
    {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if ( relativeIndex < 0 )
        {
            throw new IllegalArgumentException();
        }
        switch ( relativeIndex )
        {
        case 0:
            pcsetAction( source.pcgetAction() );
            return;
        case 1:
            pcsetDomain( source.pcgetDomain() );
            return;
        case 2:
            pcsetEnvironment( source.pcgetEnvironment() );
            return;
        case 3:
            pcsetId( source.pcgetId() );
            return;
        case 4:
            pcsetLevel( source.pcgetLevel() );
            return;
        case 5:
            pcsetLoggerName( source.pcgetLoggerName() );
            return;
        case 6:
            pcsetMessage( source.pcgetMessage() );
            return;
        case 7:
            pcsetMillis( source.pcgetMillis() );
            return;
        case 8:
            pcsetUser( source.pcgetUser() );
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    // Both entries must share one state manager: different managers throw
    // IllegalArgumentException, and if both are null the first check passes and
    // IllegalStateException follows. An argument of another class fails the cast with
    // ClassCastException.
    public void pcCopyFields( Object other, int[] fieldIndices )
    {
        HibernateAuditEntry source = (HibernateAuditEntry) other;
        if ( source.pcStateManager != pcStateManager )
        {
            throw new IllegalArgumentException();
        }
        else if ( pcStateManager == null )
        {
            throw new IllegalStateException();
        }
        else
        {
            for ( int i = 0; i < fieldIndices.length; i++ )
            {
                pcCopyField( source, fieldIndices[i] );
            }
            return;
        }
    }

    // Like the status methods below, returns null or false for an unmanaged entry and otherwise
    // asks the state manager.
    public Object pcGetGenericContext()
    {
        if ( pcStateManager == null )
        {
            return null;
        }
        else
        {
            return pcStateManager.getGenericContext();
        }
    }

    public Object pcFetchObjectId()
    {
        if ( pcStateManager == null )
        {
            return null;
        }
        else
        {
            return pcStateManager.fetchObjectId();
        }
    }

    public boolean pcIsDeleted()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        else
        {
            return pcStateManager.isDeleted();
        }
    }

    public boolean pcIsDirty()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        else
        {
            StateManager stateManager = pcStateManager;
            // A local copy of the reference is used for both calls: RedefinitionHelper.dirtyCheck
            // is run on the manager first, and only then is its dirty flag read.
            RedefinitionHelper.dirtyCheck( stateManager );
            return stateManager.isDirty();
        }
    }

    public boolean pcIsNew()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        else
        {
            return pcStateManager.isNew();
        }
    }

    public boolean pcIsPersistent()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        else
        {
            return pcStateManager.isPersistent();
        }
    }

    public boolean pcIsTransactional()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        else
        {
            return pcStateManager.isTransactional();
        }
    }

    public boolean pcSerializing()
    {
        if ( pcStateManager == null )
        {
            return false;
        }
        else
        {
            return pcStateManager.serializing();
        }
    }

    // Ignored when no state manager is attached, so marking a field dirty on an unmanaged entry
    // has no effect.
    public void pcDirty( String fieldName )
    {
        if ( pcStateManager == null )
        {
            return;
        }
        pcStateManager.dirty( fieldName );
    }

    public StateManager pcGetStateManager()
    {
        return pcStateManager;
    }

    public Object pcGetVersion()
    {
        if ( pcStateManager == null )
        {
            return null;
        }
        else
        {
            return pcStateManager.getVersion();
        }
    }

    // Synchronized so two threads cannot swap managers at the same time; an attached manager
    // decides the outcome through replaceStateManager, which may throw SecurityException, and
    // whatever it returns is stored.
    public synchronized void pcReplaceStateManager( StateManager stateManager )
        throws SecurityException
    {
        if ( pcStateManager != null )
        {
            pcStateManager = pcStateManager.replaceStateManager( stateManager );
        }
        else
        {
            pcStateManager = stateManager;
        }
    }

    // Copying the id out into an object id is not supported by this class: both overloads throw
    // InternalException whenever they are called.
    public void pcCopyKeyFieldsToObjectId( FieldSupplier supplier, Object objectId )
    {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId( Object objectId )
    {
        throw new InternalException();
    }

    // Hands the LongId's value to the consumer at 3 + pcInheritedFieldCount, the id slot, instead
    // of writing the field directly.
    public void pcCopyKeyFieldsFromObjectId( FieldConsumer consumer, Object objectId )
    {
        LongId longId = (LongId) objectId;
        consumer.storeLongField( 3 + pcInheritedFieldCount, longId.getId() );
    }

    // Writes the LongId's value straight into the field through the raw setter; an object id of
    // another type fails the cast.
    public void pcCopyKeyFieldsFromObjectId( Object objectId )
    {
        LongId longId = (LongId) objectId;
        pcsetId( (long) longId.getId() );
    }

    // The key must be a String holding the id in text form; a key of any other type fails the cast
    // with ClassCastException.
    public Object pcNewObjectIdInstance( Object key )
    {
        return new LongId( HibernateAuditEntry.class, (String) key );
    }

    // Uses the current raw id, which is 0 until the database has assigned one.
    public Object pcNewObjectIdInstance()
    {
        return new LongId( HibernateAuditEntry.class, pcgetId() );
    }

    // Raw accessors like this pair read or write the field directly, bypassing the state manager;
    // the public accessors, pcReplaceField, pcProvideField and pcCopyField all work through them.
    protected String pcgetAction()
    {
        return action;
    }

    protected void pcsetAction( String action )
    {
        this.action = action;
    }

    protected String pcgetDomain()
    {
        return domain;
    }

    protected void pcsetDomain( String domain )
    {
        this.domain = domain;
    }

    protected String pcgetEnvironment()
    {
        return environment;
    }

    protected void pcsetEnvironment( String environment )
    {
        this.environment = environment;
    }

    protected long pcgetId()
    {
        return id;
    }

    protected void pcsetId( long id )
    {
        this.id = id;
    }

    protected String pcgetLevel()
    {
        return level;
    }

    protected void pcsetLevel( String level )
    {
        this.level = level;
    }

    protected String pcgetLoggerName()
    {
        return loggerName;
    }

    protected void pcsetLoggerName( String loggerName )
    {
        this.loggerName = loggerName;
    }

    protected String pcgetMessage()
    {
        return message;
    }

    protected void pcsetMessage( String message )
    {
        this.message = message;
    }

    protected long pcgetMillis()
    {
        return millis;
    }

    protected void pcsetMillis( long millis )
    {
        this.millis = millis;
    }

    protected String pcgetUser()
    {
        return user;
    }

    protected void pcsetUser( String user )
    {
        this.user = user;
    }

    // Decides in order: an attached state manager answers directly; otherwise a detached-state
    // object other than DESERIALIZED, or a non-zero id, counts as detached. An unmanaged entry
    // with id 5 and no detached state gives TRUE, while one with id 0 reaches the last check and,
    // since pcisDetachedStateDefinitive returns false, gives null rather than FALSE.
    public Boolean pcIsDetached()
    {
        if ( pcStateManager != null )
        {
            if ( pcStateManager.isDetached() )
            {
                return Boolean.TRUE;
            }
            else
            {
                return Boolean.FALSE;
            }
        }
        else if ( pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED )
        {
            return Boolean.TRUE;
        }
        else if ( pcgetId() != 0 )
        {
            return Boolean.TRUE;
        }
        else if ( !pcisDetachedStateDefinitive() )
        {
            return null;
        }
        else
        {
            return Boolean.FALSE;
        }
    }

    // Returning false makes pcIsDetached report null for an unmanaged entry that has id 0 and no
    // detached state.
    private boolean pcisDetachedStateDefinitive()
    {
        return false;
    }

    public Object pcGetDetachedState()
    {
        return pcDetachedState;
    }

    // Stored as given with no check; pcIsDetached reads it back through pcGetDetachedState.
    public void pcSetDetachedState( Object detachedState )
    {
        pcDetachedState = detachedState;
    }

}
