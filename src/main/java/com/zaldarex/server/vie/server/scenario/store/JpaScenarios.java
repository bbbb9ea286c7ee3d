/*
 * Maps a scenario row in the SCENARIOS table, with its activities in an ACTIVITY table joined on
 * SCENARIO_ID, and implements OpenJPA's PersistenceCapable so the persistence runtime can track
 * and load it. Each public accessor calls a private static pcGet or pcSet helper. When a state
 * manager is attached, the helper reports the read or write to it; otherwise the helper uses the
 * field directly. Persistent fields are numbered 0 to 9 in name order (activity, description,
 * domainId, environmentName, id, name, revision, startStubsOption, state, stubs), and the same
 * numbering drives the static metadata arrays, pcReplaceField, pcProvideField and pcCopyField.
 * Identity is a StringId built from the id field.
 */
package com.zaldarex.server.vie.server.scenario.store;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

import java.util.HashSet;
import java.util.Set;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

@Entity
@Table(name="SCENARIOS")
@NamedQueries({
    // Loads every scenario row; because activity is fetched eagerly, each result arrives with its
    // activity set populated.
    @NamedQuery(name="scenarios.findAll", query="select s from JpaScenarios s")
    })
public class JpaScenarios implements PersistenceCapable {
    // String primary key; it is field number 4 and is the value wrapped by the StringId object id.
    @Id
    @Column(name="ID")
    private String id;

    @Column(name="REVISION")
    private String revision;

    @Column(name="STATE")
    private String state;

    @Column(name="STUB_OPT")
    private String startStubsOption;

    @Column(name="DOMAIN_ID")
    private Long domainId;

    @Column(name="ENVIRONMENT_NAME")
    private String environmentName;

    @Column(name="NAME")
    private String name;

    // Mapped as a large object column so the text is not held to an ordinary string column length.
    @Column(name="DESCRIPTION")
    @Lob
    private String description;

    @Column(name="STUBS")
    @Lob
    private String stubs;

    // Eager fetch loads activities together with the scenario. The HashSet initializer gives new
    // instances an empty set, but pcClearFields sets this to null, so instances made by
    // pcNewInstance with clear=true hold null until the runtime supplies a value.
    @ElementCollection(fetch=FetchType.EAGER)
    @CollectionTable(name="ACTIVITY",
    joinColumns=@JoinColumn(name="SCENARIO_ID"))
    private Set<JpaScenarioActivity> activity = new HashSet<JpaScenarioActivity>();

    /**
     * @return the id
     */
    public String getId() {
        // Like every getter here, this goes through the pcGet helper so that an attached state
        // manager sees the access before the value is returned.
        return pcGetid(this);
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        // On an attached instance the new id is handed to the state manager as field 4 instead of
        // being stored directly.
        pcSetid(this, id);
    }

    /**
     * @return the revision
     */
    public String getRevision() {
        return pcGetrevision(this);
    }

    /**
     * @param revision the revision to set
     */
    public void setRevision(String revision) {
        pcSetrevision(this, revision);
    }

    /**
     * @return the state
     */
    public String getState() {
        return pcGetstate(this);
    }

    /**
     * @param state the state to set
     */
    public void setState(String state) {
        pcSetstate(this, state);
    }

    /**
     * @return the domainId
     */
    public Long getDomainId() {
        return pcGetdomainId(this);
    }

    /**
     * @param domainId the domainId to set
     */
    public void setDomainId(Long domainId) {
        pcSetdomainId(this, domainId);
    }

    /**
     * @return the environmentName
     */
    public String getEnvironmentName() {
        return pcGetenvironmentName(this);
    }

    /**
     * @param environmentName the environmentName to set
     */
    public void setEnvironmentName(String environmentName) {
        pcSetenvironmentName(this, environmentName);
    }

    /**
     * @return the startStubsOption
     */
    public String getStartStubsOption() {
        return pcGetstartStubsOption(this);
    }

    /**
     * @param startStubsOption the startStubsOption to set
     */
    public void setStartStubsOption(String startStubsOption) {
        pcSetstartStubsOption(this, startStubsOption);
    }

    /**
     * @param activity the activity to set
     */
    public void setActivity(Set<JpaScenarioActivity> activity) {
        // Replaces the whole set reference; an attached state manager is given both the old and
        // the new set as field 0.
        pcSetactivity(this, activity);
    }

    /**
     * @return the activity
     */
    public Set<JpaScenarioActivity> getActivity() {
        return pcGetactivity(this);
    }

    /**
     * @return the name
     */
    public String getName() {
        return pcGetname(this);
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        pcSetname(this, name);
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return pcGetdescription(this);
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        pcSetdescription(this, description);
    }

    /**
     * @return the stubs
     */
    public String getStubs() {
        return pcGetstubs(this);
    }

    /**
     * @param stubs the stubs to set
     */
    public void setStubs(String stubs) {
        pcSetstubs(this, stubs);
    }

    // OpenJPA enhancement contract: field access is routed through the state manager
    protected transient org.apache.openjpa.enhance.StateManager pcStateManager;
public int pcGetEnhancementContractVersion () { return 196634845; }
// These three static arrays are indexed by field number and filled once in the static initializer
// below.
private static java.lang.Class[] pcFieldTypes;
private static java.lang.String[] pcFieldNames;
private static java.lang.Class pcPCSuperclass;
private static byte[] pcFieldFlags;
// Builds a blank instance for the runtime. Clearing happens before the key is copied, so the id
// taken from oid survives; oid must be a StringId or the cast in pcCopyKeyFieldsFromObjectId
// fails.
public PersistenceCapable pcNewInstance (org.apache.openjpa.enhance.StateManager sm, java.lang.Object oid, boolean clear) {
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios result = new com.zaldarex.server.vie.server.scenario.store.JpaScenarios();
    if (clear) {
        result.pcClearFields();
    }
    result.pcStateManager = sm;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
};
// Same as the overload above but leaves the id unset, apart from what clear does.
public PersistenceCapable pcNewInstance (org.apache.openjpa.enhance.StateManager sm, boolean clear) {
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios result = new com.zaldarex.server.vie.server.scenario.store.JpaScenarios();
    if (clear) {
        result.pcClearFields();
    }
    result.pcStateManager = sm;
    return result;
};
static {
// Entry i of the types and names arrays describes field number i. For example, index 2 is domainId
// with type Long, and index 0 is activity with type Set. All other entries are String.
pcFieldTypes = new java.lang.Class[] {__Class("java.util.Set"),__Class("java.lang.String"),__Class("java.lang.Long"),__Class("java.lang.String"),__Class("java.lang.String"),__Class("java.lang.String"),__Class("java.lang.String"),__Class("java.lang.String"),__Class("java.lang.String"),__Class("java.lang.String")};
pcFieldFlags = new byte[] {10,26,26,26,26,26,26,26,26,26};
pcFieldNames = new java.lang.String[] {"activity","description","domainId","environmentName","id","name","revision","startStubsOption","state","stubs"};
// No persistent superclass, so no fields are inherited and field numbers start at 0.
pcPCSuperclass = null;
pcInheritedFieldCount = 
    0;
// Registers this class's metadata, along with a fresh instance, with the OpenJPA registry when the
// class is loaded. A failed lookup in __Class surfaces here as NoClassDefFoundError.
org.apache.openjpa.enhance.PCRegistry.register(__Class("com.zaldarex.server.vie.server.scenario.store.JpaScenarios"),pcFieldNames,pcFieldTypes,pcFieldFlags,pcPCSuperclass,"JpaScenarios",new com.zaldarex.server.vie.server.scenario.store.JpaScenarios());
}
// Nulls all ten persistent fields, including activity, so a cleared instance has no empty set.
protected void pcClearFields() { 
    this.activity = null;
    this.description = null;
    this.domainId = null;
    this.environmentName = null;
    this.id = null;
    this.name = null;
    this.revision = null;
    this.startStubsOption = null;
    this.state = null;
    this.stubs = null;
}
// Stays 0 because there is no persistent superclass, so absolute and local field numbers match;
// for example, pcReplaceField(4) writes id.
private static int pcInheritedFieldCount;
public Object pcGetDetachedState() { return pcDetachedState; }
public void pcSetDetachedState(Object detachedState) { this.pcDetachedState = detachedState; }
// Matches the ten entries in the metadata arrays and the switch cases 0 to 9.
protected static int pcGetManagedFieldCount() {
    return 10;
}
// Pulls a value from the state manager into one field. Strings come from replaceStringField, while
// the Set and Long fields come from replaceObjectField and are cast. Numbers below 0 or above 9
// throw IllegalArgumentException, and a null state manager causes a NullPointerException.
public void pcReplaceField (int fieldIndex) {
    int i = fieldIndex - pcInheritedFieldCount;
    if (i < 0) throw new IllegalArgumentException();
    switch (i) {
case 0: com.zaldarex.server.vie.server.scenario.store.JpaScenarios.this.activity = (java.util.Set) this.pcStateManager.replaceObjectField(this, fieldIndex);
break;
case 1: com.zaldarex.server.vie.server.scenario.store.JpaScenarios.this.description = this.pcStateManager.replaceStringField(this, fieldIndex);
break;
case 2: com.zaldarex.server.vie.server.scenario.store.JpaScenarios.this.domainId = (java.lang.Long) this.pcStateManager.replaceObjectField(this, fieldIndex);
break;
case 3: com.zaldarex.server.vie.server.scenario.store.JpaScenarios.this.environmentName = this.pcStateManager.replaceStringField(this, fieldIndex);
break;
case 4: com.zaldarex.server.vie.server.scenario.store.JpaScenarios.this.id = this.pcStateManager.replaceStringField(this, fieldIndex);
break;
case 5: com.zaldarex.server.vie.server.scenario.store.JpaScenarios.this.name = this.pcStateManager.replaceStringField(this, fieldIndex);
break;
case 6: com.zaldarex.server.vie.server.scenario.store.JpaScenarios.this.revision = this.pcStateManager.replaceStringField(this, fieldIndex);
break;
case 7: com.zaldarex.server.vie.server.scenario.store.JpaScenarios.this.startStubsOption = this.pcStateManager.replaceStringField(this, fieldIndex);
break;
case 8: com.zaldarex.server.vie.server.scenario.store.JpaScenarios.this.state = this.pcStateManager.replaceStringField(this, fieldIndex);
break;
case 9: com.zaldarex.server.vie.server.scenario.store.JpaScenarios.this.stubs = this.pcStateManager.replaceStringField(this, fieldIndex);
break;
default: throw new IllegalArgumentException();
    }
}
// Replaces fields in the order given. A bad number throws partway through, leaving the fields
// before it already replaced.
public void pcReplaceFields (int[] fieldNumbers) {
    for (int i = 0; i < fieldNumbers.length; i++)
        pcReplaceField(fieldNumbers[i]);
}
// Hands the raw current value of one field to the state manager, the reverse of pcReplaceField. It
// does not call accessingField, so nothing is loaded first.
public void pcProvideField (int fieldIndex) {
    int i = fieldIndex - pcInheritedFieldCount;
    if (i < 0) throw new IllegalArgumentException();
    switch (i) {
case 0: this.pcStateManager.providedObjectField(this, fieldIndex, this.activity);
break;
case 1: this.pcStateManager.providedStringField(this, fieldIndex, this.description);
break;
case 2: this.pcStateManager.providedObjectField(this, fieldIndex, this.domainId);
break;
case 3: this.pcStateManager.providedStringField(this, fieldIndex, this.environmentName);
break;
case 4: this.pcStateManager.providedStringField(this, fieldIndex, this.id);
break;
case 5: this.pcStateManager.providedStringField(this, fieldIndex, this.name);
break;
case 6: this.pcStateManager.providedStringField(this, fieldIndex, this.revision);
break;
case 7: this.pcStateManager.providedStringField(this, fieldIndex, this.startStubsOption);
break;
case 8: this.pcStateManager.providedStringField(this, fieldIndex, this.state);
break;
case 9: this.pcStateManager.providedStringField(this, fieldIndex, this.stubs);
break;
default: throw new IllegalArgumentException();
    }
}
public void pcProvideFields (int[] fieldNumbers) {
    for (int i = 0; i < fieldNumbers.length; i++)
        pcProvideField(fieldNumbers[i]);
}
// Copies references, not contents: after copying field 0, both instances share the same activity
// set object.
protected void pcCopyField (com.zaldarex.server.vie.server.scenario.store.JpaScenarios fromObject, int fieldIndex) {
    int i = fieldIndex - pcInheritedFieldCount;
    if (i < 0) throw new IllegalArgumentException();
    switch (i) {
case 0: this.activity = fromObject.activity;
break;
case 1: this.description = fromObject.description;
break;
case 2: this.domainId = fromObject.domainId;
break;
case 3: this.environmentName = fromObject.environmentName;
break;
case 4: this.id = fromObject.id;
break;
case 5: this.name = fromObject.name;
break;
case 6: this.revision = fromObject.revision;
break;
case 7: this.startStubsOption = fromObject.startStubsOption;
break;
case 8: this.state = fromObject.state;
break;
case 9: this.stubs = fromObject.stubs;
break;
default: throw new IllegalArgumentException();
    }
}
// Both instances must share one state manager, and it must be non-null. If both are null, the
// first check passes and the second throws IllegalStateException. An argument that is not a
// JpaScenarios throws ClassCastException at the cast.
public void pcCopyFields (Object other, int[] fieldNumbers) {
    if (((com.zaldarex.server.vie.server.scenario.store.JpaScenarios) other).pcStateManager != this.pcStateManager) throw new IllegalArgumentException();
    if (pcStateManager == null) throw new IllegalStateException();
    for (int i = 0; i < fieldNumbers.length; i++)
        pcCopyField((com.zaldarex.server.vie.server.scenario.store.JpaScenarios) other, fieldNumbers[i]);
}

// This and the status queries below return null or false when no state manager is attached, as for
// a new transient or detached instance.
public Object pcGetGenericContext() { 
 return (this.pcStateManager == null) ? null : this.pcStateManager.getGenericContext(); 
}
public Object pcFetchObjectId() {
 return (this.pcStateManager == null) ? null : this.pcStateManager.fetchObjectId(); 
}
public boolean pcIsDeleted() {
 return (this.pcStateManager == null) ? false : this.pcStateManager.isDeleted(); 
}
// Lets RedefinitionHelper run its dirty check on the state manager before the dirty flag is read.
public boolean pcIsDirty() {
    if (pcStateManager == null) return false;
    StateManager sm = pcStateManager;
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
}
public boolean pcIsNew() {
 return (this.pcStateManager == null) ? false : this.pcStateManager.isNew(); 
}
public boolean pcIsPersistent() {
 return (this.pcStateManager == null) ? false : this.pcStateManager.isPersistent(); 
}
public boolean pcIsTransactional() {
 return (this.pcStateManager == null) ? false : this.pcStateManager.isTransactional(); 
}
public boolean pcSerializing() {
 return (this.pcStateManager == null) ? false : this.pcStateManager.serializing(); 
}
// Without a state manager the call does nothing, so a detached instance is not marked dirty by
// name.
public void pcDirty(String fieldName) {
 if (this.pcStateManager != null) this.pcStateManager.dirty(fieldName); 
}
public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
    return this.pcStateManager;
}
public Object pcGetVersion() {
    return (this.pcStateManager == null) ? null : this.pcStateManager.getVersion(); 
}
// If a state manager is already attached, it decides what replaces it; otherwise sm is attached
// directly.
public void pcReplaceStateManager (org.apache.openjpa.enhance.StateManager sm) throws SecurityException {
    if (this.pcStateManager != null) {
        this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
    } else {
        this.pcStateManager = sm;
    }
};
// Converts ClassNotFoundException into NoClassDefFoundError, so a missing class fails as a linkage
// error rather than a checked exception.
static java.lang.Class __Class(java.lang.String s) {
    try {
        return java.lang.Class.forName(s);
    } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
}
// Returns TRUE, FALSE or null. With a state manager attached, that manager decides. Otherwise, any
// stored detached state other than the DESERIALIZED marker means detached. Failing that, since
// pcisDetachedStateDefinitive returns false, the result is null, meaning undetermined.
public java.lang.Boolean pcIsDetached() {
if (pcStateManager != null) {
    if (pcStateManager.isDetached()) {
        return Boolean.TRUE;
    }
    else {
        return Boolean.FALSE;
    }
}
    else if (pcGetDetachedState() != null && pcGetDetachedState() != org.apache.openjpa.enhance.PersistenceCapable.DESERIALIZED) {
        return Boolean.TRUE;
    }
    else if (!pcisDetachedStateDefinitive()) {
        return null;
    } else {
        return Boolean.FALSE;
    }
}
private boolean pcisDetachedStateDefinitive() {
    return false;
}

// Both overloads throw InternalException whatever argument is passed.
public void pcCopyKeyFieldsToObjectId(Object oid) {
    throw new InternalException();
}
public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid)
{
    throw new InternalException();
}

// Hands the id string from the StringId to the consumer as absolute field 4 (0 inherited plus
// local 4).
public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) 
{
    StringId o = (StringId) oid;
     fc.storeStringField(pcInheritedFieldCount + 4, o.getId());
}

// Writes the id field directly, without informing any state manager; pcNewInstance relies on this
// before the instance is in use.
public void pcCopyKeyFieldsFromObjectId(Object oid)
{
    StringId o = (StringId) oid;
    this.id = o.getId();
}

// Wraps a String key in a StringId for this class; a non-String argument throws
// ClassCastException.
public Object pcNewObjectIdInstance(Object oid) 
{
    return new StringId(__Class("com.zaldarex.server.vie.server.scenario.store.JpaScenarios"), (String) oid);
       
}

// Builds the object id from the current id field, read directly and possibly null.
public Object pcNewObjectIdInstance()
{
    return new StringId(__Class("com.zaldarex.server.vie.server.scenario.store.JpaScenarios"), this.id);
}



// Accessor pattern shared by all ten fields. With no state manager, the raw field is returned.
// Otherwise accessingField(0) runs first so the runtime can load the field, then the field is
// read. The returned set is the live reference.
private static final java.util.Set<JpaScenarioActivity> pcGetactivity(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this) {
if (__this.pcStateManager == null)
return __this.activity;
int field = pcInheritedFieldCount + 0;
__this.pcStateManager.accessingField(field);
return __this.activity;
}

// Setter pattern shared by all ten fields. With no state manager, the value is assigned. Otherwise
// this method does not assign the field itself: it passes the old and new values to the state
// manager, and the field changes only if the manager writes it back.
private static final void pcSetactivity(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this, java.util.Set<JpaScenarioActivity> val) {
if (__this.pcStateManager == null) {
__this.activity
 = val; return; }
__this.pcStateManager.settingObjectField(__this,
  pcInheritedFieldCount + 0, __this.activity
, val, 0);
}

// Field number 1, read through the string-valued accessor path.
private static final java.lang.String pcGetdescription(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this) {
if (__this.pcStateManager == null)
return __this.description;
int field = pcInheritedFieldCount + 1;
__this.pcStateManager.accessingField(field);
return __this.description;
}

private static final void pcSetdescription(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this, java.lang.String val) {
if (__this.pcStateManager == null) {
__this.description
 = val; return; }
__this.pcStateManager.settingStringField(__this,
  pcInheritedFieldCount + 1, __this.description
, val, 0);
}

// Field number 2; being a Long, it uses settingObjectField rather than the string variant in its
// setter.
private static final java.lang.Long pcGetdomainId(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this) {
if (__this.pcStateManager == null)
return __this.domainId;
int field = pcInheritedFieldCount + 2;
__this.pcStateManager.accessingField(field);
return __this.domainId;
}

private static final void pcSetdomainId(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this, java.lang.Long val) {
if (__this.pcStateManager == null) {
__this.domainId
 = val; return; }
__this.pcStateManager.settingObjectField(__this,
  pcInheritedFieldCount + 2, __this.domainId
, val, 0);
}

private static final java.lang.String pcGetenvironmentName(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this) {
if (__this.pcStateManager == null)
return __this.environmentName;
int field = pcInheritedFieldCount + 3;
__this.pcStateManager.accessingField(field);
return __this.environmentName;
}

private static final void pcSetenvironmentName(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this, java.lang.String val) {
if (__this.pcStateManager == null) {
__this.environmentName
 = val; return; }
__this.pcStateManager.settingStringField(__this,
  pcInheritedFieldCount + 3, __this.environmentName
, val, 0);
}

// Field number 4, the key field used by the StringId methods above.
private static final java.lang.String pcGetid(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this) {
if (__this.pcStateManager == null)
return __this.id;
int field = pcInheritedFieldCount + 4;
__this.pcStateManager.accessingField(field);
return __this.id;
}

private static final void pcSetid(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this, java.lang.String val) {
if (__this.pcStateManager == null) {
__this.id
 = val; return; }
__this.pcStateManager.settingStringField(__this,
  pcInheritedFieldCount + 4, __this.id
, val, 0);
}

// Field number 5.
private static final java.lang.String pcGetname(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this) {
if (__this.pcStateManager == null)
return __this.name;
int field = pcInheritedFieldCount + 5;
__this.pcStateManager.accessingField(field);
return __this.name;
}

private static final void pcSetname(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this, java.lang.String val) {
if (__this.pcStateManager == null) {
__this.name
 = val; return; }
__this.pcStateManager.settingStringField(__this,
  pcInheritedFieldCount + 5, __this.name
, val, 0);
}

// Field number 6.
private static final java.lang.String pcGetrevision(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this) {
if (__this.pcStateManager == null)
return __this.revision;
int field = pcInheritedFieldCount + 6;
__this.pcStateManager.accessingField(field);
return __this.revision;
}

private static final void pcSetrevision(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this, java.lang.String val) {
if (__this.pcStateManager == null) {
__this.revision
 = val; return; }
__this.pcStateManager.settingStringField(__this,
  pcInheritedFieldCount + 6, __this.revision
, val, 0);
}

// Field number 7.
private static final java.lang.String pcGetstartStubsOption(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this) {
if (__this.pcStateManager == null)
return __this.startStubsOption;
int field = pcInheritedFieldCount + 7;
__this.pcStateManager.accessingField(field);
return __this.startStubsOption;
}

private static final void pcSetstartStubsOption(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this, java.lang.String val) {
if (__this.pcStateManager == null) {
__this.startStubsOption
 = val; return; }
__this.pcStateManager.settingStringField(__this,
  pcInheritedFieldCount + 7, __this.startStubsOption
, val, 0);
}

// Field number 8.
private static final java.lang.String pcGetstate(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this) {
if (__this.pcStateManager == null)
return __this.state;
int field = pcInheritedFieldCount + 8;
__this.pcStateManager.accessingField(field);
return __this.state;
}

private static final void pcSetstate(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this, java.lang.String val) {
if (__this.pcStateManager == null) {
__this.state
 = val; return; }
__this.pcStateManager.settingStringField(__this,
  pcInheritedFieldCount + 8, __this.state
, val, 0);
}

// Field number 9, the last managed field.
private static final java.lang.String pcGetstubs(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this) {
if (__this.pcStateManager == null)
return __this.stubs;
int field = pcInheritedFieldCount + 9;
__this.pcStateManager.accessingField(field);
return __this.stubs;
}

private static final void pcSetstubs(
    com.zaldarex.server.vie.server.scenario.store.JpaScenarios __this, java.lang.String val) {
if (__this.pcStateManager == null) {
__this.stubs
 = val; return; }
__this.pcStateManager.settingStringField(__this,
  pcInheritedFieldCount + 9, __this.stubs
, val, 0);
}




// Holds state kept while detached, as read by pcIsDetached; it is transient, so default Java
// serialization skips it.
private transient Object pcDetachedState;
}
