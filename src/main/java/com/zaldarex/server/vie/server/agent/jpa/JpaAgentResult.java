/*
 * Persists one agent run record as a JPA entity and supplies the hooks OpenJPA needs to track the
 * record's fields. The two public constructors build either a stub instance record or a scenario
 * record. A scenario record keeps the ids of its stub records as one comma-joined string, which
 * getStubIds splits again, and metrics are kept as Properties text. getMetrics, setMetrics,
 * getStubIds and updateFrom reach this record's own fields through the static pcGet and pcSet
 * accessors, which tell the attached StateManager about each access so it can load fields on
 * demand and mark them dirty. Field numbers tie the accessors, the name and type tables and the
 * replace, provide and copy switches together, so all of them must agree.
 */
package com.zaldarex.server.vie.server.agent.jpa;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * The record of one stub instance or scenario started on agents: where it ran, its status and the
 * last metrics the engine reported. A scenario record lists the ids of its stub records.
 */
@Entity(name = "JpaAgentResult")
@Table(name = "AGENTRESULTS")
@NamedQueries({
    // findB matches stub records by domain, environment and task instance id. findScenario returns
    // the records of one scenario ordered by descending id, so the highest generated id comes
    // first.
    @NamedQuery(name = "AGENTRESULTS.findAll", query = "select r from JpaAgentResult r"),
    @NamedQuery(name = "AGENTRESULTS.findB", query = "select r from JpaAgentResult r where r.domainId = :domain_id"
            + " and r.environmentName = :env_name and r.taskInstanceId = :taskId"),
    @NamedQuery(name = "AGENTRESULTS.findScenario", query = "select r from JpaAgentResult r where r.domainId = :domain_id"
            + " and r.environmentName = :env_name and r.scenarioId = :scenarioId order by r.id desc"),
    @NamedQuery(name = "AGENTRESULTS.findById", query = "select r from JpaAgentResult r where r.id = :id")
})
public class JpaAgentResult implements PersistenceCapable {

    // Generated by the database on insert, so it is null until the record is stored. It is field
    // number 5 and the only key field, and pcNewObjectIdInstance wraps it in a LongId to form the
    // object id.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String agentUUID;

    // Neither constructor nor updateFrom sets this. It is written only through
    // pcSetcreatedTimestamp, pcReplaceField or pcCopyField, and updateFrom leaves it as it was.
    private Long createdTimestamp;

    private String deployString;

    private Long domainId;

    private String environmentName;

    private String instanceUUID;

    // Neither constructor sets this. updateFrom copies it from the other record.
    private Long lastUpdated;

    // Holds Properties text as written by Properties.store, and getMetrics parses it back. Null
    // means no metrics were reported.
    @Lob
    private String metrics;

    private String name;

    // Of the two constructors, only the scenario one sets this, boxing its long argument, so it is
    // null on stub records unless updateFrom copies one in.
    private Long scenarioId;

    private String status;

    // Comma-joined stub record ids, for example "4,9,12". It is empty for a scenario with no stubs
    // and null on stub records.
    @Lob
    private String stubResultIds;

    private String taskInstanceId;

    // Holds the task XML of a stub record or, for a scenario record, the scenario XML.
    @Lob
    private String taskXML;

    // Package-private no-argument constructor, also used by pcNewInstance and for the registry
    // prototype. It leaves every field null.
    JpaAgentResult() {
        // for openjpa
    }

    /**
     * A stub instance record.
     */
    public JpaAgentResult(final Long domainId, final String environmentName, final String taskInstanceId,
            final String agentUUID, final String instanceUUID, final String deployString, final String status,
            final String taskXML, final String name) {
        this.domainId = domainId;
        this.environmentName = environmentName;
        this.taskInstanceId = taskInstanceId;
        this.agentUUID = agentUUID;
        this.instanceUUID = instanceUUID;
        this.deployString = deployString;
        this.status = status;
        this.taskXML = taskXML;
        this.name = name;
    }

    /**
     * A scenario record, listing the records of the stubs it started.
     */
    public JpaAgentResult(final Long domainId, final String environmentName, final long scenarioId, final String name,
            final String scenarioXML, final List<Long> stubResultIds) {
        this.domainId = domainId;
        this.environmentName = environmentName;
        this.scenarioId = scenarioId;
        this.name = name;
        // Scenario records reuse the taskXML column for their XML.
        this.taskXML = scenarioXML;
        StringBuilder ids = new StringBuilder();
        for (Long stubResultId : stubResultIds) {
            // A comma goes before every id except the first, so [4, 9, 12] gives "4,9,12". An
            // empty list leaves the string empty rather than null.
            ids.append(ids.length() == 0 ? "" : ",").append(stubResultId);
        }
        this.stubResultIds = ids.toString();
    }

    /**
     * The last metrics reported; empty when none were.
     */
    public Properties getMetrics() {
        Properties properties = new Properties();
        // Read through the accessor so that a managed record can load the lob field before it is
        // parsed.
        String text = pcGetmetrics(this);
        // A null column yields an empty Properties, never null.
        if (text != null) {
            try {
                properties.load(new StringReader(text));
            } catch (IOException e) {
                // Properties.load declares IOException, so it is rethrown unchecked and callers
                // need not handle it.
                throw new IllegalStateException(e);
            }
        }
        return properties;
    }

    public void setMetrics(final Properties metrics) {
        // A null argument throws NullPointerException at the store call below.
        StringWriter writer = new StringWriter();
        try {
            // Properties.store writes a date comment line before the entries, so the stored text
            // can differ between calls even for equal metrics.
            metrics.store(writer, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Written through the setter so that a managed record marks the field dirty.
        pcSetmetrics(this, writer.toString());
    }

    /**
     * The ids of the stub records of a scenario record.
     */
    public List<Long> getStubIds() {
        List<Long> ids = new ArrayList<Long>();
        String text = pcGetstubResultIds(this);
        // Null (stub records) and the empty string of a scenario without stubs both give an empty
        // list. Splitting "" would instead yield one empty element, and Long.valueOf would throw
        // on it.
        if (text != null && !text.isEmpty()) {
            // "4,9,12" gives [4, 9, 12]. Any part that is not a decimal long throws
            // NumberFormatException.
            for (String id : text.split(",")) {
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }

    /**
     * Copies everything but the id and the creation time from the other record.
     */
    public void updateFrom(final JpaAgentResult other) {
        // Each write goes through a pcSet accessor so the state manager of a managed record sees
        // the change. The id and createdTimestamp are left untouched, so the row keeps its
        // identity and creation time.
        pcSetagentUUID(this, other.agentUUID);
        pcSetdeployString(this, other.deployString);
        pcSetdomainId(this, other.domainId);
        pcSetenvironmentName(this, other.environmentName);
        pcSetinstanceUUID(this, other.instanceUUID);
        pcSetlastUpdated(this, other.lastUpdated);
        pcSetmetrics(this, other.metrics);
        pcSetname(this, other.name);
        pcSetscenarioId(this, other.scenarioId);
        pcSetstatus(this, other.status);
        pcSetstubResultIds(this, other.stubResultIds);
        pcSettaskInstanceId(this, other.taskInstanceId);
        pcSettaskXML(this, other.taskXML);
    }

    // ---- OpenJPA enhancement: field numbers follow the alphabetical order of pcFieldNames. ----

    protected transient StateManager pcStateManager;
    // Detached state held when no state manager is attached. pcIsDetached compares it with
    // DESERIALIZED.
    private transient Object pcDetachedState;
    // Offset added to every field number for fields of persistent superclasses. Nothing in this
    // class assigns it, so it stays 0 and field numbers run from 0 to 14.
    private static int pcInheritedFieldCount;
    // The index in this array is the field number used by every switch and accessor below. Adding
    // or removing a field therefore means keeping this array, pcFieldTypes, pcFieldFlags, the
    // managed field count and all switches in step.
    private static final String[] pcFieldNames = { "agentUUID", "createdTimestamp", "deployString", "domainId", "environmentName", "id", "instanceUUID", "lastUpdated", "metrics", "name", "scenarioId", "status", "stubResultIds", "taskInstanceId", "taskXML" };
    // One type per name, in the same order. In the switches, Long fields go through the
    // object-field calls and String fields through the string-field calls.
    private static final Class<?>[] pcFieldTypes = { String.class, Long.class, String.class, Long.class, String.class, Long.class, String.class, Long.class, String.class, String.class, Long.class, String.class, String.class, String.class, String.class };
    // One flag byte per field, 15 entries in the same order as pcFieldNames.
    private static final byte[] pcFieldFlags = { 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26 };

    static {
        // Registers the metadata tables and a prototype instance with OpenJPA when the class
        // loads. The prototype is built with the no-argument constructor.
        PCRegistry.register(JpaAgentResult.class, pcFieldNames, pcFieldTypes, pcFieldFlags, null, "JpaAgentResult", new JpaAgentResult());
    }

    protected static int pcGetManagedFieldCount() {
        // Must equal the length of pcFieldNames.
        return 15;
    }

    @Override
    public int pcGetEnhancementContractVersion() { return 196634845; }
    // Nulls all 15 fields. pcNewInstance calls it when asked for a cleared instance.
    protected void pcClearFields() { agentUUID = null; createdTimestamp = null; deployString = null; domainId = null; environmentName = null; id = null; instanceUUID = null; lastUpdated = null; metrics = null; name = null; scenarioId = null; status = null; stubResultIds = null; taskInstanceId = null; taskXML = null; }
    // Builds a fresh instance, optionally cleared, attaches the given state manager and sets the
    // id from the LongId object id.
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) { JpaAgentResult result = new JpaAgentResult(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; result.pcCopyKeyFieldsFromObjectId(objectId); return result; }
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) { JpaAgentResult result = new JpaAgentResult(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; return result; }
    @Override
    public Object pcNewObjectIdInstance() { return new LongId(JpaAgentResult.class, id); }
    // A String key is passed to LongId's string constructor. Any other key is cast to Long, so a
    // key of another type throws ClassCastException.
    @Override
    public Object pcNewObjectIdInstance(Object key) { return key instanceof String ? new LongId(JpaAgentResult.class, (String) key) : new LongId(JpaAgentResult.class, (Long) key); }
    // Copying key fields into an existing object id is not supported for this class and throws
    // InternalException. The same holds for the overload below.
    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) { throw new InternalException(); }
    @Override
    public void pcCopyKeyFieldsToObjectId(Object objectId) { throw new InternalException(); }
    // Field number 5 is the id, and the consumer receives it as a Long taken from the LongId.
    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) { consumer.storeObjectField(5 + pcInheritedFieldCount, Long.valueOf(((LongId) objectId).getId())); }
    // pcNewInstance calls this. objectId must be a LongId, or the cast throws ClassCastException.
    public void pcCopyKeyFieldsFromObjectId(Object objectId) { id = Long.valueOf(((LongId) objectId).getId()); }
    @Override
    public Object pcGetGenericContext() { return pcStateManager == null ? null : pcStateManager.getGenericContext(); }
    @Override
    public Object pcFetchObjectId() { return pcStateManager == null ? null : pcStateManager.fetchObjectId(); }
    // These state queries return false or null when no state manager is attached, so an unmanaged
    // record reports itself as not persistent, not new, not transactional and not dirty.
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
    // An attached manager decides what replaces it. Only an unmanaged record takes the new manager
    // directly.
    @Override
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException { if (pcStateManager != null) { pcStateManager = pcStateManager.replaceStateManager(stateManager); } else { pcStateManager = stateManager; } }
    // Returns one of three values: the manager's answer when one is attached; TRUE when detached
    // state is held and it is not the DESERIALIZED marker; otherwise null, meaning this instance
    // alone can't tell.
    @Override
    public Boolean pcIsDetached() { if (pcStateManager != null) { return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE; } if (pcDetachedState != null && pcDetachedState != DESERIALIZED) { return Boolean.TRUE; } return null; }
    @Override
    public Object pcGetDetachedState() { return pcDetachedState; }
    @Override
    public void pcSetDetachedState(Object detachedState) { pcDetachedState = detachedState; }

    @Override
    public void pcReplaceField(int n) {
        // Asks the state manager for the new value of field n and assigns it. The case numbers are
        // indexes into pcFieldNames.
        switch (n - pcInheritedFieldCount) {
            case 0: agentUUID = pcStateManager.replaceStringField(this, n); break;
            case 1: createdTimestamp = (Long) pcStateManager.replaceObjectField(this, n); break;
            case 2: deployString = pcStateManager.replaceStringField(this, n); break;
            case 3: domainId = (Long) pcStateManager.replaceObjectField(this, n); break;
            case 4: environmentName = pcStateManager.replaceStringField(this, n); break;
            case 5: id = (Long) pcStateManager.replaceObjectField(this, n); break;
            case 6: instanceUUID = pcStateManager.replaceStringField(this, n); break;
            case 7: lastUpdated = (Long) pcStateManager.replaceObjectField(this, n); break;
            case 8: metrics = pcStateManager.replaceStringField(this, n); break;
            case 9: name = pcStateManager.replaceStringField(this, n); break;
            case 10: scenarioId = (Long) pcStateManager.replaceObjectField(this, n); break;
            case 11: status = pcStateManager.replaceStringField(this, n); break;
            case 12: stubResultIds = pcStateManager.replaceStringField(this, n); break;
            case 13: taskInstanceId = pcStateManager.replaceStringField(this, n); break;
            case 14: taskXML = pcStateManager.replaceStringField(this, n); break;
            // Any number outside 0 to 14 after the offset throws.
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] fieldNumbers) { for (int n : fieldNumbers) { pcReplaceField(n); } }

    @Override
    public void pcProvideField(int n) {
        // The reverse of pcReplaceField: hands the current value of field n to the state manager.
        switch (n - pcInheritedFieldCount) {
            case 0: pcStateManager.providedStringField(this, n, agentUUID); break;
            case 1: pcStateManager.providedObjectField(this, n, createdTimestamp); break;
            case 2: pcStateManager.providedStringField(this, n, deployString); break;
            case 3: pcStateManager.providedObjectField(this, n, domainId); break;
            case 4: pcStateManager.providedStringField(this, n, environmentName); break;
            case 5: pcStateManager.providedObjectField(this, n, id); break;
            case 6: pcStateManager.providedStringField(this, n, instanceUUID); break;
            case 7: pcStateManager.providedObjectField(this, n, lastUpdated); break;
            case 8: pcStateManager.providedStringField(this, n, metrics); break;
            case 9: pcStateManager.providedStringField(this, n, name); break;
            case 10: pcStateManager.providedObjectField(this, n, scenarioId); break;
            case 11: pcStateManager.providedStringField(this, n, status); break;
            case 12: pcStateManager.providedStringField(this, n, stubResultIds); break;
            case 13: pcStateManager.providedStringField(this, n, taskInstanceId); break;
            case 14: pcStateManager.providedStringField(this, n, taskXML); break;
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fieldNumbers) { for (int n : fieldNumbers) { pcProvideField(n); } }

    protected void pcCopyField(JpaAgentResult source, int n) {
        // Copies one field value straight from source, without notifying the state manager.
        switch (n - pcInheritedFieldCount) {
            case 0: agentUUID = source.agentUUID; break;
            case 1: createdTimestamp = source.createdTimestamp; break;
            case 2: deployString = source.deployString; break;
            case 3: domainId = source.domainId; break;
            case 4: environmentName = source.environmentName; break;
            case 5: id = source.id; break;
            case 6: instanceUUID = source.instanceUUID; break;
            case 7: lastUpdated = source.lastUpdated; break;
            case 8: metrics = source.metrics; break;
            case 9: name = source.name; break;
            case 10: scenarioId = source.scenarioId; break;
            case 11: status = source.status; break;
            case 12: stubResultIds = source.stubResultIds; break;
            case 13: taskInstanceId = source.taskInstanceId; break;
            case 14: taskXML = source.taskXML; break;
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object pcSourceObject, int[] fieldNumbers) {
        JpaAgentResult source = (JpaAgentResult) pcSourceObject;
        // Both records must share the same state manager and it must not be null. Otherwise this
        // throws before any field is copied.
        if (source.pcStateManager != pcStateManager) { throw new IllegalArgumentException(); }
        if (pcStateManager == null) { throw new IllegalStateException(); }
        for (int n : fieldNumbers) { pcCopyField(source, n); }
    }

    public static final String pcGetagentUUID(JpaAgentResult target) {
        // Each getter tells the state manager which field is being read so it can load that field
        // first. Without a manager, the plain field is returned.
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        }
        return target.agentUUID;
    }

    public static final void pcSetagentUUID(JpaAgentResult target, String value) {
        // Each setter writes the field directly only when no manager is attached. Otherwise the
        // manager receives the old and new values, records the change and is responsible for
        // setting the field.
        if (target.pcStateManager == null) {
            target.agentUUID = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 0, target.agentUUID, value, 0);
    }

    public static final Long pcGetcreatedTimestamp(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        }
        return target.createdTimestamp;
    }

    public static final void pcSetcreatedTimestamp(JpaAgentResult target, Long value) {
        if (target.pcStateManager == null) {
            target.createdTimestamp = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 1, target.createdTimestamp, value, 0);
    }

    public static final String pcGetdeployString(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        }
        return target.deployString;
    }

    public static final void pcSetdeployString(JpaAgentResult target, String value) {
        if (target.pcStateManager == null) {
            target.deployString = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 2, target.deployString, value, 0);
    }

    public static final Long pcGetdomainId(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        }
        return target.domainId;
    }

    public static final void pcSetdomainId(JpaAgentResult target, Long value) {
        if (target.pcStateManager == null) {
            target.domainId = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 3, target.domainId, value, 0);
    }

    public static final String pcGetenvironmentName(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        }
        return target.environmentName;
    }

    public static final void pcSetenvironmentName(JpaAgentResult target, String value) {
        if (target.pcStateManager == null) {
            target.environmentName = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 4, target.environmentName, value, 0);
    }

    public static final Long pcGetid(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        }
        return target.id;
    }

    public static final void pcSetid(JpaAgentResult target, Long value) {
        if (target.pcStateManager == null) {
            target.id = value;
            return;
        }
        // The id of a managed record changes through the manager like any other field. The LongId
        // object id is built from this value.
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 5, target.id, value, 0);
    }

    public static final String pcGetinstanceUUID(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        }
        return target.instanceUUID;
    }

    public static final void pcSetinstanceUUID(JpaAgentResult target, String value) {
        if (target.pcStateManager == null) {
            target.instanceUUID = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 6, target.instanceUUID, value, 0);
    }

    public static final Long pcGetlastUpdated(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        }
        return target.lastUpdated;
    }

    public static final void pcSetlastUpdated(JpaAgentResult target, Long value) {
        if (target.pcStateManager == null) {
            target.lastUpdated = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 7, target.lastUpdated, value, 0);
    }

    public static final String pcGetmetrics(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        }
        return target.metrics;
    }

    public static final void pcSetmetrics(JpaAgentResult target, String value) {
        if (target.pcStateManager == null) {
            target.metrics = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 8, target.metrics, value, 0);
    }

    public static final String pcGetname(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 9);
        }
        return target.name;
    }

    public static final void pcSetname(JpaAgentResult target, String value) {
        if (target.pcStateManager == null) {
            target.name = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 9, target.name, value, 0);
    }

    public static final Long pcGetscenarioId(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 10);
        }
        return target.scenarioId;
    }

    public static final void pcSetscenarioId(JpaAgentResult target, Long value) {
        if (target.pcStateManager == null) {
            target.scenarioId = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 10, target.scenarioId, value, 0);
    }

    public static final String pcGetstatus(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 11);
        }
        return target.status;
    }

    public static final void pcSetstatus(JpaAgentResult target, String value) {
        if (target.pcStateManager == null) {
            target.status = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 11, target.status, value, 0);
    }

    public static final String pcGetstubResultIds(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 12);
        }
        return target.stubResultIds;
    }

    public static final void pcSetstubResultIds(JpaAgentResult target, String value) {
        if (target.pcStateManager == null) {
            target.stubResultIds = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 12, target.stubResultIds, value, 0);
    }

    public static final String pcGettaskInstanceId(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 13);
        }
        return target.taskInstanceId;
    }

    public static final void pcSettaskInstanceId(JpaAgentResult target, String value) {
        if (target.pcStateManager == null) {
            target.taskInstanceId = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 13, target.taskInstanceId, value, 0);
    }

    public static final String pcGettaskXML(JpaAgentResult target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 14);
        }
        return target.taskXML;
    }

    public static final void pcSettaskXML(JpaAgentResult target, String value) {
        if (target.pcStateManager == null) {
            target.taskXML = value;
            return;
        }
        // Field number 14 is the last one, so its index must stay one less than
        // pcGetManagedFieldCount.
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 14, target.taskXML, value, 0);
    }

}
