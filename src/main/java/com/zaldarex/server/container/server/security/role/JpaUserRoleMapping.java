/*
 * Maps one user's role set within one domain to a row of USER_ROLE_MAPPING, storing the roles in a
 * single comma-joined column. getRoles parses that column into Role values, while addRole,
 * removeRole and clearRoles read the current set, change it and write it back through
 * serializeRoleSet. The role methods and updateFrom read and write persistent fields only through
 * the static pcGet/pcSet accessors, so an attached OpenJPA StateManager is told of each access and
 * change; without one the fields are used directly. The remaining pc* methods implement the
 * PersistenceCapable contract through which OpenJPA creates instances, moves field values in and
 * out by index and reports lifecycle state.
 */
package com.zaldarex.server.container.server.security.role;

import com.zaldarex.server.container.shared.datamodel.Role;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

@Entity
@Table(name = JpaUserRoleMapping.TABLE_NAME)
@NamedQueries({
        // The by-user query binds :user_id, but the domain-and-user query and the delete query
        // bind :userId, so callers must use the parameter name of the query they run.
        @NamedQuery(name = JpaUserRoleMapping.FIND_BY_DOMAINID_QUERY_NAME,
                query = "select s from JpaUserRoleMapping s where s.domainId = :domain_id"),
        @NamedQuery(name = JpaUserRoleMapping.FIND_BY_USERID_QUERY_NAME,
        query = "select s from JpaUserRoleMapping s where s.userId = :user_id"),
        @NamedQuery(name = JpaUserRoleMapping.FIND_BY_DOMAINID_AND_USERID_QUERY_NAME,
                query = "select s from JpaUserRoleMapping s where s.domainId = :domain_id " +
                        "AND s.userId = :userId"),
        @NamedQuery(name = JpaUserRoleMapping.DELETE_QUERY_NAME,
                query = "delete from JpaUserRoleMapping s where s.domainId = :domain_id " +
                        "AND s.userId = :userId")
        })
public class JpaUserRoleMapping implements PersistenceCapable {
    public static final String TABLE_NAME = "USER_ROLE_MAPPING";
    public static final String ENTITY_NAME = "JpaUserRoleMapping";
    // Query names are the table name plus a suffix, e.g. "USER_ROLE_MAPPING.findByDomainId"; they
    // must stay compile-time constants because the annotations above use them.
    public static final String FIND_BY_DOMAINID_QUERY_NAME = TABLE_NAME + ".findByDomainId";
    public static final String FIND_BY_DOMAINID_AND_USERID_QUERY_NAME = TABLE_NAME + ".findByDomainIdAndUsername";
    public static final String FIND_BY_USERID_QUERY_NAME = TABLE_NAME + ".findByUserId";
    public static final String DELETE_QUERY_NAME = TABLE_NAME + ".delete";

    // Filled from USER_ROLE_MAPPING_SEQUENCE when the row is persisted and null before that;
    // pcIsDetached treats a non-null id on an unmanaged instance as detached.
    @Id
    @SequenceGenerator(name = TABLE_NAME + "SEQUENCE", sequenceName = TABLE_NAME + "_SEQUENCE")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = TABLE_NAME + "SEQUENCE")
    @Column(name = "ID")
    public Long id;

    @Column(name = "DOMAINID")
    public Long domainId;

    @Column(name = "USERID")
    public String userId;

    // Role ids joined by commas with no trailing comma, as written by serializeRoleSet; null until
    // roles are first written, and an empty string after clearRoles.
    @Column(name = "ROLENAMES")
    public String roleNames;

    // Builds a new LinkedHashSet on each call, so changing the result leaves the entity untouched.
    // It keeps column order and drops repeats: "A,B,A" gives A then B if Role.fromString
    // recognises both. Entries for which fromString returns null are skipped.
    @Transient
    public Set<Role> getRoles() {
        Set<Role> roles = new LinkedHashSet<>();
        // A null column yields an empty set.
        if (pcGetroleNames(this) != null) {
            String[] rolesSplit = pcGetroleNames(this).split(",");
            for(String roleName : rolesSplit) {
                Role role = Role.fromString(roleName);
                if (role != null) {
                    roles.add(role);
                }
            }
        }
        return roles;
    }

    // Read, modify and write back: a role already present leaves the content unchanged, and a new
    // one is appended last. A null role fails in serializeRoleSet when getId is called on it.
    @Transient
    public void addRole(Role roleToAdd) {
        Set<Role> roles = getRoles();
        roles.add(roleToAdd);
        serializeRoleSet(roles);
    }

    // Removing an absent role still rewrites the column with the same content.
    @Transient
    public void removeRole(Role roleToRemove) {
        Set<Role> roles = getRoles();
        roles.remove(roleToRemove);
        serializeRoleSet(roles);
    }

    // Stores an empty string, not null.
    @Transient
    public void clearRoles() {
        serializeRoleSet(Collections.emptySet());
    }

    // Puts a comma only between items, so ids A and B become "A,B" and an empty set becomes "".
    // The write goes through pcSetroleNames so a managing StateManager records the change.
    private void serializeRoleSet(Set<Role> roles) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<Role> it = roles.iterator(); it.hasNext(); ) {
            Role role = it.next();
            builder.append(role.getId());
            if (it.hasNext()) {
                builder.append(",");
            }
        }
        pcSetroleNames(this, builder.toString());
    }

    // Copies the three data fields but not id, so this row keeps its identity. The source is read
    // through its accessors so that any of its unloaded fields are fetched first.
    public void updateFrom(JpaUserRoleMapping roleMapping) {
        pcSetdomainId(this, pcGetdomainId(roleMapping));
        pcSetuserId(this, pcGetuserId(roleMapping));
        pcSetroleNames(this, pcGetroleNames(roleMapping));
    }

    // Assigning the fields directly is equivalent to the setters here, because a new instance has
    // no StateManager yet; roleNames stays null.
    public JpaUserRoleMapping(Long domainId, String userId) {
        this.domainId = domainId;
        this.userId = userId;
    }
    // Used for the prototype registered with PCRegistry and by both pcNewInstance methods.
    public JpaUserRoleMapping() {super();}

    /* Enhanced */
    private static int pcInheritedFieldCount;
    // The position of each name is its field index (domainId 0, id 1, roleNames 2, userId 3). The
    // switches and accessors below hard-code the same numbers, so they must change together.
    private static String[] pcFieldNames = {
    "domainId","id","roleNames","userId",
    };
    // Types in the same order as pcFieldNames, resolved once through the lazily filled class
    // caches.
    private static Class[] pcFieldTypes = {
    (JpaUserRoleMapping.cachedLongClass != null ? JpaUserRoleMapping.cachedLongClass : (JpaUserRoleMapping.cachedLongClass = loadClass("java.lang.Long"))),(JpaUserRoleMapping.cachedLongClass != null ? JpaUserRoleMapping.cachedLongClass : (JpaUserRoleMapping.cachedLongClass = loadClass("java.lang.Long"))),(JpaUserRoleMapping.cachedStringClass != null ? JpaUserRoleMapping.cachedStringClass : (JpaUserRoleMapping.cachedStringClass = loadClass("java.lang.String"))),(JpaUserRoleMapping.cachedStringClass != null ? JpaUserRoleMapping.cachedStringClass : (JpaUserRoleMapping.cachedStringClass = loadClass("java.lang.String"))),
    };
    private static byte[] pcFieldFlags = {
    26,26,26,26,
    };
    // Null, so this entity has no persistent superclass.
    private static Class pcPCSuperclass;
    // Null while the instance is unmanaged; every accessor and status method checks it before
    // delegating.
    protected transient StateManager pcStateManager;
    static {
    // Runs when the class is initialised and hands OpenJPA the field metadata together with a
    // prototype instance.
    PCRegistry.register(
    (JpaUserRoleMapping.cachedJpaUserRoleMappingClass != null ? JpaUserRoleMapping.cachedJpaUserRoleMappingClass : (JpaUserRoleMapping.cachedJpaUserRoleMappingClass = loadClass("com.zaldarex.server.container.server.security.role.JpaUserRoleMapping"))),
    pcFieldNames,
    pcFieldTypes,
    pcFieldFlags,
    pcPCSuperclass,
    "JpaUserRoleMapping",
    new JpaUserRoleMapping()
    );
    }

    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    // Opaque state kept for OpenJPA across detachment; transient, so it is left out of Java
    // serialisation.
    private transient Object pcDetachedState;

    static Class cachedLongClass;
    static Class cachedStringClass;
    static Class cachedJpaUserRoleMappingClass;
    // Turns a ClassNotFoundException into NoClassDefFoundError, so a failed lookup during static
    // initialisation surfaces as an Error.
    static Class loadClass(String name) {
        Class c = null;
        try {
            c = Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return c;
    }

    protected void pcClearFields() {
        this.domainId = null;
        this.id = null;
        this.roleNames = null;
        this.userId = null;
    }

    // Creates a blank instance, optionally nulls its fields, attaches sm and sets id from oid,
    // which must be a LongId.
    public PersistenceCapable pcNewInstance(StateManager sm,
        Object oid, boolean clear) {
        JpaUserRoleMapping result = new JpaUserRoleMapping();
        if (clear)
        result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm,
        boolean clear) {
        JpaUserRoleMapping result = new JpaUserRoleMapping();
        if (clear)
        result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    protected static int pcGetManagedFieldCount() {
        return 4;
    }

    // Pulls the value for one absolute index from the StateManager into the field. Any index
    // outside 0 to 3 throws IllegalArgumentException.
    public void pcReplaceField(int index) {
        index -= pcInheritedFieldCount;
        if (index < 0) {
        throw new IllegalArgumentException();
        }

        switch (index) {
        case 0:
        this.domainId = (Long)pcStateManager.replaceObjectField(
        this, index + pcInheritedFieldCount);
        return;
        case 1:
        this.id = (Long)pcStateManager.replaceObjectField(
        this, index + pcInheritedFieldCount);
        return;
        case 2:
        this.roleNames = pcStateManager.replaceStringField(
        this, index + pcInheritedFieldCount);
        return;
        case 3:
        this.userId = pcStateManager.replaceStringField(
        this, index + pcInheritedFieldCount);
        return;

        default:
        throw new IllegalArgumentException();
        }
    }

    public void pcReplaceFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
        pcReplaceField(indexes[i]);
        }
    }

    // The reverse of pcReplaceField: hands the current field value to the StateManager.
    public void pcProvideField(int index) {
        index -= pcInheritedFieldCount;
        if (index < 0) {
        throw new IllegalArgumentException();
        }

        switch (index) {
        case 0:
        pcStateManager.providedObjectField(this, index + pcInheritedFieldCount,
            this.domainId);
        return;
        case 1:
        pcStateManager.providedObjectField(this, index + pcInheritedFieldCount,
            this.id);
        return;
        case 2:
        pcStateManager.providedStringField(this, index + pcInheritedFieldCount,
            this.roleNames);
        return;
        case 3:
        pcStateManager.providedStringField(this, index + pcInheritedFieldCount,
            this.userId);
        return;

        default:
        throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
        pcProvideField(indexes[i]);
        }
    }

    // Copies the raw field from another instance without notifying anyone.
    protected void pcCopyField(JpaUserRoleMapping from, int index) {
        index -= pcInheritedFieldCount;
        if (index < 0) {
        throw new IllegalArgumentException();
        }


        switch (index) {
        case 0:
        this.domainId = from.domainId;
        return;
        case 1:
        this.id = from.id;
        return;
        case 2:
        this.roleNames = from.roleNames;
        return;
        case 3:
        this.userId = from.userId;
        return;

        default:
        throw new IllegalArgumentException();
        }
    }

    // Both instances must share the same non-null StateManager; otherwise IllegalArgumentException
    // or IllegalStateException is thrown before anything is copied.
    public void pcCopyFields(Object fromObject, int[] indexes) {
        JpaUserRoleMapping other = (JpaUserRoleMapping)fromObject;
        if (other.pcStateManager != this.pcStateManager) {
        throw new IllegalArgumentException();
        }

        StateManager sm = pcStateManager;
        if (sm == null) {
        throw new IllegalStateException();
        }

        for (int i = 0; i < indexes.length; i++) {
        pcCopyField(other, indexes[i]);
        }
    }

    // These status methods answer null or false for an unmanaged instance and otherwise delegate
    // to the StateManager.
    public Object pcGetGenericContext() {
        StateManager sm = pcStateManager;
        if (sm == null) {
        return null;
        }

        return sm.getGenericContext();
    }

    public Object pcFetchObjectId() {
        StateManager sm = pcStateManager;
        if (sm == null) {
        return null;
        }

        return sm.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        StateManager sm = pcStateManager;
        if (sm == null) {
        return false;
        }

        return sm.isDeleted();
    }

    public boolean pcIsDirty() {
        StateManager sm = pcStateManager;
        if (sm == null) {
        return false;
        }

        RedefinitionHelper.dirtyCheck(sm);
        return sm.isDirty();
    }

    public boolean pcIsNew() {
        StateManager sm = pcStateManager;
        if (sm == null) {
        return false;
        }

        return sm.isNew();
    }

    public boolean pcIsPersistent() {
        StateManager sm = pcStateManager;
        if (sm == null) {
        return false;
        }

        return sm.isPersistent();
    }

    public boolean pcIsTransactional() {
        StateManager sm = pcStateManager;
        if (sm == null) {
        return false;
        }

        return sm.isTransactional();
    }

    public boolean pcSerializing() {
        StateManager sm = pcStateManager;
        if (sm == null) {
        return false;
        }

        return sm.serializing();
    }

    public void pcDirty(String fieldName) {
        StateManager sm = pcStateManager;
        if (sm == null) {
        return;
        }

        sm.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        StateManager sm = pcStateManager;
        if (sm == null) {
        return null;
        }

        return sm.getVersion();
    }

    // An existing manager decides what replaces it; only an unmanaged instance takes sm directly.
    public void pcReplaceStateManager(StateManager sm)
        throws SecurityException {
        if (pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(sm);
            return;
        }

        pcStateManager = sm;
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier,
        Object o) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object o) {
        throw new InternalException();
    }

    // Unwraps the LongId into a Long and passes it to the consumer as field 1, id.
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer,
        Object o) {
        LongId oid = (LongId)o;
        consumer.storeObjectField(1 + pcInheritedFieldCount,
            new Long(oid.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object o) {
        LongId oid = (LongId)o;
        this.id = new Long(oid.getId());
    }

    // Builds an identity from the key's string form, so o must be a String.
    public Object pcNewObjectIdInstance(Object o) {
        return new LongId((cachedJpaUserRoleMappingClass != null ? cachedJpaUserRoleMappingClass : (cachedJpaUserRoleMappingClass = loadClass("com.zaldarex.server.container.server.security.role.JpaUserRoleMapping"))), (String)o);
    }

    // Builds an identity from the current id value.
    public Object pcNewObjectIdInstance() {
        return new LongId((cachedJpaUserRoleMappingClass != null ? cachedJpaUserRoleMappingClass : (cachedJpaUserRoleMappingClass = loadClass("com.zaldarex.server.container.server.security.role.JpaUserRoleMapping"))), this.id);
    }
    // Each getter reads the field directly when unmanaged. Otherwise it first calls accessingField
    // so the manager can load the value.
    public static final Long pcGetdomainId(JpaUserRoleMapping inst) {
        if (inst.pcStateManager == null)
        return inst.domainId;
        int idx = pcInheritedFieldCount + 0;
    inst.pcStateManager.accessingField(idx);
        return inst.domainId;
    }
    // When managed, the setter leaves the field alone and passes the old and new values to the
    // manager, which performs the write and tracks the change.
    public static final void pcSetdomainId(JpaUserRoleMapping inst,
        Long val) {
        if (inst.pcStateManager == null) {
        inst.domainId = val;
        return;
        }
        inst.pcStateManager.settingObjectField(inst,
        pcInheritedFieldCount + 0, inst.domainId, val, 0);
    }
    public static final Long pcGetid(JpaUserRoleMapping inst) {
        if (inst.pcStateManager == null)
        return inst.id;
        int idx = pcInheritedFieldCount + 1;
    inst.pcStateManager.accessingField(idx);
        return inst.id;
    }
    public static final void pcSetid(JpaUserRoleMapping inst,
        Long val) {
        if (inst.pcStateManager == null) {
        inst.id = val;
        return;
        }
        inst.pcStateManager.settingObjectField(inst,
        pcInheritedFieldCount + 1, inst.id, val, 0);
    }
    public static final String pcGetroleNames(JpaUserRoleMapping inst) {
        if (inst.pcStateManager == null)
        return inst.roleNames;
        int idx = pcInheritedFieldCount + 2;
    inst.pcStateManager.accessingField(idx);
        return inst.roleNames;
    }
    // roleNames is written this way by serializeRoleSet and updateFrom.
    public static final void pcSetroleNames(JpaUserRoleMapping inst,
        String val) {
        if (inst.pcStateManager == null) {
        inst.roleNames = val;
        return;
        }
        inst.pcStateManager.settingStringField(inst,
        pcInheritedFieldCount + 2, inst.roleNames, val, 0);
    }
    public static final String pcGetuserId(JpaUserRoleMapping inst) {
        if (inst.pcStateManager == null)
        return inst.userId;
        int idx = pcInheritedFieldCount + 3;
    inst.pcStateManager.accessingField(idx);
        return inst.userId;
    }
    public static final void pcSetuserId(JpaUserRoleMapping inst,
        String val) {
        if (inst.pcStateManager == null) {
        inst.userId = val;
        return;
        }
        inst.pcStateManager.settingStringField(inst,
        pcInheritedFieldCount + 3, inst.userId, val, 0);
    }

    // The checks run in order: a manager answers first, then a detached state other than
    // DESERIALIZED, then a non-null id. An unmanaged instance with id 5 is reported TRUE. A new
    // unmanaged one with null id gets null, because pcisDetachedStateDefinitive returns false.
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            if (this.pcStateManager.isDetached())
                return Boolean.TRUE;
            return Boolean.FALSE;
        }

        if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;

        if (this.id != null)
            return Boolean.TRUE;

        if (!pcisDetachedStateDefinitive())
            return null;

        return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        this.pcDetachedState = state;
    }

}
