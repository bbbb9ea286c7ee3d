/*
 * Maps one row of the STUBS table, plus seven element collections kept in tables joined on STUB_ID
 * and loaded eagerly, and an embedded response time distribution whose columns share the row. The
 * public getters and setters never touch fields themselves. They call static pcGet and pcSet
 * accessors, which report each read to the attached StateManager and hand it each write, and fall
 * back to the raw field when no manager is attached. Field numbers are positions in the
 * alphabetical pcFieldNames, with the id at 14. The key methods convert between that id and an
 * OpenJPA StringId, and the static block registers the metadata under the alias that stubs.findAll
 * uses.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * A managed stub as stored: its definition, configuration, state, versions and activity. The id is
 * the stub id; the element collections are fetched eagerly. It implements PersistenceCapable
 * directly, like the stub request entity.
 */
@Entity
@Table(name = "STUBS")
@NamedQueries({
        // Loads every stub with no filter and no order by clause, so row order is left to the
        // database. JpaStub here is the same entity name that the static block passes to
        // PCRegistry.
        @NamedQuery(name = "stubs.findAll", query = "select s from JpaStub s")
})
public class JpaStub implements PersistenceCapable {

    // This String is the primary key. pcNewObjectIdInstance wraps it in a StringId, and
    // pcCopyKeyFieldsFromObjectId writes it back as field 14.
    @Id
    @Column(name = "ID")
    private String id;

    // A plain column without @Version, so JPA does not compare it on update. Any revision check
    // belongs to the code that reads and sets it.
    @Column(name = "REVISION")
    private String revision;

    // Boxed, like every scalar field of this entity, so a missing value is held as null rather
    // than 0 or false.
    @Column(name = "DOMAIN_ID")
    private Long domainId;

    @Column(name = "PROJECT_ID")
    private String projectId;

    @Column(name = "REQUEST_ID")
    private String requestId;

    @Column(name = "STUB_DEFINITION_ID")
    private String stubDefinitionId;

    @Column(name = "NAME")
    private String name;

    // Description, components, operations, broken reason, error text and obsolete request ids are
    // all @Lob, so each maps to a large object column instead of an ordinary string column.
    @Lob
    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "ARTIFACT_ID")
    private String artifactId;

    @Column(name = "ENVIRONMENT_NAME")
    private String environmentName;

    @Column(name = "WORKER_THREAD_COUNT")
    private Integer workerThreadCount;

    @Column(name = "DEDICATED_ENGINE")
    private Boolean dedicatedEngine;

    @Column(name = "DISABLE_PERF_OPS")
    private Boolean disablePerformanceOptimisations;

    // Inputs, agent tags and versions are sets, so duplicates collapse according to the element
    // type's equals and hashCode. The empty collections assigned here are the starting state only
    // of objects built by the constructor, because pcClearFields replaces them with null.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "STUBS_INPUTS", joinColumns = @JoinColumn(name = "STUB_ID"))
    private Set<JpaInput> inputs = new HashSet<>();

    // JVM arguments, activity, invocations and passthrough events are lists, which keep duplicate
    // elements.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "STUBS_JVMARGS", joinColumns = @JoinColumn(name = "STUB_ID"))
    private List<JpaJvmArg> jvmArguments = new ArrayList<>();

    @Column(name = "SCENARIO_ID")
    private String scenarioId;

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "STUBS_AGENT_TAGS", joinColumns = @JoinColumn(name = "STUB_ID"))
    private Set<JpaAgentTag> agentTags = new HashSet<>();

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "STUBS_VERSIONS", joinColumns = @JoinColumn(name = "STUB_ID"))
    private Set<JpaAvailableVersion> versions = new HashSet<>();

    @Column(name = "STATE")
    private String state;

    @Column(name = "LOG_LEVEL")
    private String logLevel;

    @Lob
    @Column(name = "COMPONENTS")
    private String components;

    @Lob
    @Column(name = "OPERATIONS")
    private String operations;

    @Column(name = "AUTO_DELETE_ON_STOP")
    private Boolean autoDeleteOnStop;

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "STUBS_ACTIVITY", joinColumns = @JoinColumn(name = "STUB_ID"))
    private List<JpaStubActivity> activity = new ArrayList<>();

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "STUBS_INVOCATIONS", joinColumns = @JoinColumn(name = "STUB_ID"))
    private List<JpaStubInvocationSample> invocations = new ArrayList<>();

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "STUBS_PASSTHROUGH", joinColumns = @JoinColumn(name = "STUB_ID"))
    private List<JpaPassthroughEvent> passthrough = new ArrayList<>();

    @Lob
    @Column(name = "BROKEN_REASON")
    private String brokenReason;

    @Column(name = "INVOCATION_COUNT_TOTAL")
    private Integer invocationCountTotal;

    @Column(name = "CREATED_AT")
    private Long createdAt;

    @Column(name = "CREATED_BY")
    private String createdBy;

    @Column(name = "LAST_UPDATED_AT")
    private Long lastUpdatedAt;

    @Column(name = "LAST_UPDATED_BY")
    private String lastUpdatedBy;

    // Embedded, so the fields of JpaResponseTimeDistribution become columns of the STUBS row under
    // their own column names, and a null value here leaves those columns null.
    @Embedded
    @Column(name = "RESPONSE_TIME")
    private JpaResponseTimeDistribution responseTimeDistribution;

    @Lob
    @Column(name = "ERROR_TEXT")
    private String error;

    @Lob
    @Column(name = "OBSOLETE_REQUEST_IDS")
    private String obsoleteRequestIds;

    // The static block calls this constructor for its prototype, and both pcNewInstance methods
    // call it, so the field initializers run on each of those paths.
    public JpaStub() {
    }

    // Goes through pcGetid rather than reading id, so an attached manager sees the access. Every
    // getter below follows this pattern.
    public String getId() {
        return pcGetid(this);
    }

    // Through pcSetid, an attached manager receives the change instead of the field being
    // assigned. On an unmanaged object the id is set directly, and the StringId that
    // pcNewObjectIdInstance builds changes with it.
    public void setId(final String id) {
        pcSetid(this, id);
    }

    // Returns the stored revision string as it is. Nothing in this class changes it apart from
    // setRevision and the manager.
    public String getRevision() {
        return pcGetrevision(this);
    }

    public void setRevision(final String revision) {
        pcSetrevision(this, revision);
    }

    public Long getDomainId() {
        return pcGetdomainId(this);
    }

    public void setDomainId(final Long domainId) {
        pcSetdomainId(this, domainId);
    }

    public String getProjectId() {
        return pcGetprojectId(this);
    }

    public void setProjectId(final String projectId) {
        pcSetprojectId(this, projectId);
    }

    public String getRequestId() {
        return pcGetrequestId(this);
    }

    public void setRequestId(final String requestId) {
        pcSetrequestId(this, requestId);
    }

    public String getStubDefinitionId() {
        return pcGetstubDefinitionId(this);
    }

    public void setStubDefinitionId(final String stubDefinitionId) {
        pcSetstubDefinitionId(this, stubDefinitionId);
    }

    public String getName() {
        return pcGetname(this);
    }

    public void setName(final String name) {
        pcSetname(this, name);
    }

    public String getDescription() {
        return pcGetdescription(this);
    }

    public void setDescription(final String description) {
        pcSetdescription(this, description);
    }

    public String getArtifactId() {
        return pcGetartifactId(this);
    }

    public void setArtifactId(final String artifactId) {
        pcSetartifactId(this, artifactId);
    }

    public String getEnvironmentName() {
        return pcGetenvironmentName(this);
    }

    public void setEnvironmentName(final String environmentName) {
        pcSetenvironmentName(this, environmentName);
    }

    // Returns the boxed count, so a caller that unboxes a null value gets a NullPointerException.
    public Integer getWorkerThreadCount() {
        return pcGetworkerThreadCount(this);
    }

    public void setWorkerThreadCount(final Integer workerThreadCount) {
        pcSetworkerThreadCount(this, workerThreadCount);
    }

    public Boolean getDedicatedEngine() {
        return pcGetdedicatedEngine(this);
    }

    public void setDedicatedEngine(final Boolean dedicatedEngine) {
        pcSetdedicatedEngine(this, dedicatedEngine);
    }

    public Boolean getDisablePerformanceOptimisations() {
        return pcGetdisablePerformanceOptimisations(this);
    }

    public void setDisablePerformanceOptimisations(final Boolean disablePerformanceOptimisations) {
        pcSetdisablePerformanceOptimisations(this, disablePerformanceOptimisations);
    }

    // Returns the set object the entity holds, not a copy, so changes made through it do not pass
    // through pcSetinputs.
    public Set<JpaInput> getInputs() {
        return pcGetinputs(this);
    }

    // Replaces the whole set reference. With a manager attached, the new set is handed over as an
    // object field change for number 15.
    public void setInputs(final Set<JpaInput> inputs) {
        pcSetinputs(this, inputs);
    }

    public List<JpaJvmArg> getJvmArguments() {
        return pcGetjvmArguments(this);
    }

    public void setJvmArguments(final List<JpaJvmArg> jvmArguments) {
        pcSetjvmArguments(this, jvmArguments);
    }

    public String getScenarioId() {
        return pcGetscenarioId(this);
    }

    public void setScenarioId(final String scenarioId) {
        pcSetscenarioId(this, scenarioId);
    }

    public Set<JpaAgentTag> getAgentTags() {
        return pcGetagentTags(this);
    }

    public void setAgentTags(final Set<JpaAgentTag> agentTags) {
        pcSetagentTags(this, agentTags);
    }

    public Set<JpaAvailableVersion> getVersions() {
        return pcGetversions(this);
    }

    public void setVersions(final Set<JpaAvailableVersion> versions) {
        pcSetversions(this, versions);
    }

    public String getState() {
        return pcGetstate(this);
    }

    public void setState(final String state) {
        pcSetstate(this, state);
    }

    public String getLogLevel() {
        return pcGetlogLevel(this);
    }

    public void setLogLevel(final String logLevel) {
        pcSetlogLevel(this, logLevel);
    }

    public String getComponents() {
        return pcGetcomponents(this);
    }

    public void setComponents(final String components) {
        pcSetcomponents(this, components);
    }

    public String getOperations() {
        return pcGetoperations(this);
    }

    public void setOperations(final String operations) {
        pcSetoperations(this, operations);
    }

    public Boolean getAutoDeleteOnStop() {
        return pcGetautoDeleteOnStop(this);
    }

    public void setAutoDeleteOnStop(final Boolean autoDeleteOnStop) {
        pcSetautoDeleteOnStop(this, autoDeleteOnStop);
    }

    // Returns the list itself. Any object that copied this field through pcCopyField holds the
    // same reference.
    public List<JpaStubActivity> getActivity() {
        return pcGetactivity(this);
    }

    public void setActivity(final List<JpaStubActivity> activity) {
        pcSetactivity(this, activity);
    }

    // Like the other collection getters, this returns the live list of field 17 after the manager
    // has been told of the read.
    public List<JpaStubInvocationSample> getInvocations() {
        return pcGetinvocations(this);
    }

    public void setInvocations(final List<JpaStubInvocationSample> invocations) {
        pcSetinvocations(this, invocations);
    }

    public List<JpaPassthroughEvent> getPassthrough() {
        return pcGetpassthrough(this);
    }

    public void setPassthrough(final List<JpaPassthroughEvent> passthrough) {
        pcSetpassthrough(this, passthrough);
    }

    public String getBrokenReason() {
        return pcGetbrokenReason(this);
    }

    public void setBrokenReason(final String brokenReason) {
        pcSetbrokenReason(this, brokenReason);
    }

    // A null total unboxes to a NullPointerException in callers that read it as an int.
    public Integer getInvocationCountTotal() {
        return pcGetinvocationCountTotal(this);
    }

    public void setInvocationCountTotal(final Integer invocationCountTotal) {
        pcSetinvocationCountTotal(this, invocationCountTotal);
    }

    public Long getCreatedAt() {
        return pcGetcreatedAt(this);
    }

    public void setCreatedAt(final Long createdAt) {
        pcSetcreatedAt(this, createdAt);
    }

    public String getCreatedBy() {
        return pcGetcreatedBy(this);
    }

    public void setCreatedBy(final String createdBy) {
        pcSetcreatedBy(this, createdBy);
    }

    public Long getLastUpdatedAt() {
        return pcGetlastUpdatedAt(this);
    }

    public void setLastUpdatedAt(final Long lastUpdatedAt) {
        pcSetlastUpdatedAt(this, lastUpdatedAt);
    }

    public String getLastUpdatedBy() {
        return pcGetlastUpdatedBy(this);
    }

    public void setLastUpdatedBy(final String lastUpdatedBy) {
        pcSetlastUpdatedBy(this, lastUpdatedBy);
    }

    // The returned embeddable carries its own pcStateManager field and accessors, so reads of its
    // values are reported on that object, not through this entity's field 28.
    public JpaResponseTimeDistribution getResponseTimeDistribution() {
        return pcGetresponseTimeDistribution(this);
    }

    public void setResponseTimeDistribution(final JpaResponseTimeDistribution responseTimeDistribution) {
        pcSetresponseTimeDistribution(this, responseTimeDistribution);
    }

    public String getError() {
        return pcGeterror(this);
    }

    public void setError(final String error) {
        pcSeterror(this, error);
    }

    // Held as one String, not as a collection. This class neither splits nor joins its contents.
    public String getObsoleteRequestIds() {
        return pcGetobsoleteRequestIds(this);
    }

    public void setObsoleteRequestIds(final String obsoleteRequestIds) {
        pcSetobsoleteRequestIds(this, obsoleteRequestIds);
    }

    // ---- OpenJPA enhancement: field numbers follow the alphabetical order of pcFieldNames. ----

    protected transient StateManager pcStateManager;
    // Marked transient, so default Java serialization skips it. Only pcSetDetachedState writes it,
    // and pcIsDetached reads it when no manager is attached.
    private transient Object pcDetachedState;
    // Nothing here assigns it, so it stays 0 and each absolute field number equals its case label:
    // id is both number 14 and case 14.
    private static int pcInheritedFieldCount;
    // Worked from the start: activity 0, agentTags 1, artifactId 2, and so on up to error 13 and
    // id 14. responseTimeDistribution lands at 28 and workerThreadCount at 34, the last of 35. A
    // new field such as priority would sit between passthrough and projectId and push every later
    // number up by one, including the literals in the switches and accessors, but not id at 14.
    private static final String[] pcFieldNames = { "activity", "agentTags", "artifactId", "autoDeleteOnStop", "brokenReason", "components", "createdAt", "createdBy", "dedicatedEngine", "description", "disablePerformanceOptimisations", "domainId", "environmentName", "error", "id", "inputs", "invocationCountTotal", "invocations", "jvmArguments", "lastUpdatedAt", "lastUpdatedBy", "logLevel", "name", "obsoleteRequestIds", "operations", "passthrough", "projectId", "requestId", "responseTimeDistribution", "revision", "scenarioId", "state", "stubDefinitionId", "versions", "workerThreadCount" };
    // Parallel to pcFieldNames: position 28 holds JpaResponseTimeDistribution.class. Collections
    // appear only as List.class or Set.class, since a Class object carries no element type.
    private static final Class<?>[] pcFieldTypes = { List.class, Set.class, String.class, Boolean.class, String.class, String.class, Long.class, String.class, Boolean.class, String.class, Boolean.class, Long.class, String.class, String.class, String.class, Set.class, Integer.class, List.class, List.class, Long.class, String.class, String.class, String.class, String.class, String.class, List.class, String.class, String.class, JpaResponseTimeDistribution.class, String.class, String.class, String.class, String.class, Set.class, Integer.class };
    // Read at the same positions as the names and types, one entry per field, 35 in all.
    private static final byte[] pcFieldFlags = { 10, 10, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 10, 26, 10, 10, 26, 26, 26, 26, 26, 26, 10, 26, 26, 10, 26, 26, 26, 26, 10, 26 };

    static {
        // Registers with no superclass and the alias JpaStub. The prototype's pcNewInstance
        // methods produce the instances the runtime creates.
        PCRegistry.register(JpaStub.class, pcFieldNames, pcFieldTypes, pcFieldFlags, null, "JpaStub", new JpaStub());
    }

    // Must equal the length of each of the three arrays, 35. A field past this count would have no
    // metadata, and a missing one would leave a number with no field.
    protected static int pcGetManagedFieldCount() {
        return 35;
    }

    @Override
    public int pcGetEnhancementContractVersion() { return 196634845; }
    // Sets every field to null, collections included. An instance made by pcNewInstance with
    // clearFields true therefore starts with null collections, not the empty ones from the field
    // initializers.
    protected void pcClearFields() { activity = null; agentTags = null; artifactId = null; autoDeleteOnStop = null; brokenReason = null; components = null; createdAt = null; createdBy = null; dedicatedEngine = null; description = null; disablePerformanceOptimisations = null; domainId = null; environmentName = null; error = null; id = null; inputs = null; invocationCountTotal = null; invocations = null; jvmArguments = null; lastUpdatedAt = null; lastUpdatedBy = null; logLevel = null; name = null; obsoleteRequestIds = null; operations = null; passthrough = null; projectId = null; requestId = null; responseTimeDistribution = null; revision = null; scenarioId = null; state = null; stubDefinitionId = null; versions = null; workerThreadCount = null; }
    // Passes objectId to pcCopyKeyFieldsFromObjectId, which casts it to StringId. The id must
    // therefore be a StringId, and the id field is set before the instance is returned.
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) { JpaStub result = new JpaStub(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; result.pcCopyKeyFieldsFromObjectId(objectId); return result; }
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) { JpaStub result = new JpaStub(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; return result; }
    // Wraps the raw id field without calling pcGetid, so the manager is not told of this read.
    @Override
    public Object pcNewObjectIdInstance() { return new StringId(JpaStub.class, id); }
    // Takes the key as a String and ties it to JpaStub.class, as the no-argument form does with
    // the current id.
    @Override
    public Object pcNewObjectIdInstance(Object key) { return new StringId(JpaStub.class, (String) key); }
    // Both directions from the entity toward an object id throw InternalException. Object ids are
    // built by pcNewObjectIdInstance instead.
    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) { throw new InternalException(); }
    @Override
    public void pcCopyKeyFieldsToObjectId(Object objectId) { throw new InternalException(); }
    // Hands the key to the consumer as field 14, the position of id, plus the inherited count of
    // 0.
    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) { consumer.storeStringField(14 + pcInheritedFieldCount, ((StringId) objectId).getId()); }
        // Assigns id straight from the StringId, bypassing pcSetid and the manager.
        public void pcCopyKeyFieldsFromObjectId(Object objectId) { id = ((StringId) objectId).getId(); }
    @Override
    public Object pcGetGenericContext() { return pcStateManager == null ? null : pcStateManager.getGenericContext(); }
    @Override
    public Object pcFetchObjectId() { return pcStateManager == null ? null : pcStateManager.fetchObjectId(); }
    @Override
    public boolean pcIsDeleted() { return pcStateManager == null ? false : pcStateManager.isDeleted(); }
    // Unmanaged objects report false. Otherwise RedefinitionHelper.dirtyCheck runs on the manager
    // before isDirty is read.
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
    // An attached manager picks its successor through replaceStateManager. Only an unmanaged
    // object takes the argument as is.
    @Override
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException { if (pcStateManager != null) { pcStateManager = pcStateManager.replaceStateManager(stateManager); } else { pcStateManager = stateManager; } }
    // Returns TRUE or FALSE from an attached manager. Without one, it returns TRUE if detached
    // state is set and is not the DESERIALIZED marker, and otherwise null, leaving the question
    // undecided.
    @Override
    public Boolean pcIsDetached() { if (pcStateManager != null) { return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE; } if (pcDetachedState != null && pcDetachedState != DESERIALIZED) { return Boolean.TRUE; } return null; }
    @Override
    public Object pcGetDetachedState() { return pcDetachedState; }
    @Override
    public void pcSetDetachedState(Object detachedState) { pcDetachedState = detachedState; }

    @Override
    public void pcReplaceField(int n) {
        // Collection and boxed values come back from replaceObjectField and are cast unchecked to
        // the declared generic type, so a wrong element type would surface only when the elements
        // are used.
        switch (n - pcInheritedFieldCount) {
            case 0: activity = (List<JpaStubActivity>) pcStateManager.replaceObjectField(this, n); break;
            case 1: agentTags = (Set<JpaAgentTag>) pcStateManager.replaceObjectField(this, n); break;
            case 2: artifactId = pcStateManager.replaceStringField(this, n); break;
            case 3: autoDeleteOnStop = (Boolean) pcStateManager.replaceObjectField(this, n); break;
            case 4: brokenReason = pcStateManager.replaceStringField(this, n); break;
            case 5: components = pcStateManager.replaceStringField(this, n); break;
            case 6: createdAt = (Long) pcStateManager.replaceObjectField(this, n); break;
            case 7: createdBy = pcStateManager.replaceStringField(this, n); break;
            case 8: dedicatedEngine = (Boolean) pcStateManager.replaceObjectField(this, n); break;
            case 9: description = pcStateManager.replaceStringField(this, n); break;
            case 10: disablePerformanceOptimisations = (Boolean) pcStateManager.replaceObjectField(this, n); break;
            case 11: domainId = (Long) pcStateManager.replaceObjectField(this, n); break;
            case 12: environmentName = pcStateManager.replaceStringField(this, n); break;
            case 13: error = pcStateManager.replaceStringField(this, n); break;
            // Case 14 rewrites the primary key. The same number appears in
            // pcCopyKeyFieldsFromObjectId and pcGetid, so all three must move together if id's
            // position changes.
            case 14: id = pcStateManager.replaceStringField(this, n); break;
            case 15: inputs = (Set<JpaInput>) pcStateManager.replaceObjectField(this, n); break;
            case 16: invocationCountTotal = (Integer) pcStateManager.replaceObjectField(this, n); break;
            case 17: invocations = (List<JpaStubInvocationSample>) pcStateManager.replaceObjectField(this, n); break;
            case 18: jvmArguments = (List<JpaJvmArg>) pcStateManager.replaceObjectField(this, n); break;
            case 19: lastUpdatedAt = (Long) pcStateManager.replaceObjectField(this, n); break;
            case 20: lastUpdatedBy = pcStateManager.replaceStringField(this, n); break;
            case 21: logLevel = pcStateManager.replaceStringField(this, n); break;
            case 22: name = pcStateManager.replaceStringField(this, n); break;
            case 23: obsoleteRequestIds = pcStateManager.replaceStringField(this, n); break;
            case 24: operations = pcStateManager.replaceStringField(this, n); break;
            case 25: passthrough = (List<JpaPassthroughEvent>) pcStateManager.replaceObjectField(this, n); break;
            case 26: projectId = pcStateManager.replaceStringField(this, n); break;
            case 27: requestId = pcStateManager.replaceStringField(this, n); break;
            // The embedded distribution is exchanged as one whole object, not column by column.
            case 28: responseTimeDistribution = (JpaResponseTimeDistribution) pcStateManager.replaceObjectField(this, n); break;
            case 29: revision = pcStateManager.replaceStringField(this, n); break;
            case 30: scenarioId = pcStateManager.replaceStringField(this, n); break;
            case 31: state = pcStateManager.replaceStringField(this, n); break;
            case 32: stubDefinitionId = pcStateManager.replaceStringField(this, n); break;
            case 33: versions = (Set<JpaAvailableVersion>) pcStateManager.replaceObjectField(this, n); break;
            case 34: workerThreadCount = (Integer) pcStateManager.replaceObjectField(this, n); break;
            // Numbers outside 0 to 34, such as 35, throw IllegalArgumentException.
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] fieldNumbers) { for (int n : fieldNumbers) { pcReplaceField(n); } }

    @Override
    public void pcProvideField(int n) {
        // Mirrors pcReplaceField case for case, sending current values to the manager. String
        // fields use providedStringField and all others use providedObjectField.
        switch (n - pcInheritedFieldCount) {
            case 0: pcStateManager.providedObjectField(this, n, activity); break;
            case 1: pcStateManager.providedObjectField(this, n, agentTags); break;
            case 2: pcStateManager.providedStringField(this, n, artifactId); break;
            case 3: pcStateManager.providedObjectField(this, n, autoDeleteOnStop); break;
            case 4: pcStateManager.providedStringField(this, n, brokenReason); break;
            case 5: pcStateManager.providedStringField(this, n, components); break;
            case 6: pcStateManager.providedObjectField(this, n, createdAt); break;
            case 7: pcStateManager.providedStringField(this, n, createdBy); break;
            case 8: pcStateManager.providedObjectField(this, n, dedicatedEngine); break;
            case 9: pcStateManager.providedStringField(this, n, description); break;
            case 10: pcStateManager.providedObjectField(this, n, disablePerformanceOptimisations); break;
            case 11: pcStateManager.providedObjectField(this, n, domainId); break;
            case 12: pcStateManager.providedStringField(this, n, environmentName); break;
            case 13: pcStateManager.providedStringField(this, n, error); break;
            case 14: pcStateManager.providedStringField(this, n, id); break;
            case 15: pcStateManager.providedObjectField(this, n, inputs); break;
            case 16: pcStateManager.providedObjectField(this, n, invocationCountTotal); break;
            case 17: pcStateManager.providedObjectField(this, n, invocations); break;
            case 18: pcStateManager.providedObjectField(this, n, jvmArguments); break;
            case 19: pcStateManager.providedObjectField(this, n, lastUpdatedAt); break;
            case 20: pcStateManager.providedStringField(this, n, lastUpdatedBy); break;
            case 21: pcStateManager.providedStringField(this, n, logLevel); break;
            case 22: pcStateManager.providedStringField(this, n, name); break;
            case 23: pcStateManager.providedStringField(this, n, obsoleteRequestIds); break;
            case 24: pcStateManager.providedStringField(this, n, operations); break;
            case 25: pcStateManager.providedObjectField(this, n, passthrough); break;
            case 26: pcStateManager.providedStringField(this, n, projectId); break;
            case 27: pcStateManager.providedStringField(this, n, requestId); break;
            case 28: pcStateManager.providedObjectField(this, n, responseTimeDistribution); break;
            case 29: pcStateManager.providedStringField(this, n, revision); break;
            case 30: pcStateManager.providedStringField(this, n, scenarioId); break;
            case 31: pcStateManager.providedStringField(this, n, state); break;
            case 32: pcStateManager.providedStringField(this, n, stubDefinitionId); break;
            case 33: pcStateManager.providedObjectField(this, n, versions); break;
            case 34: pcStateManager.providedObjectField(this, n, workerThreadCount); break;
            // Any number outside 0 to 34 throws here too, so both switches reject the same range.
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fieldNumbers) { for (int n : fieldNumbers) { pcProvideField(n); } }

    // Copies references, so after a copy both objects hold the same collection and embedded
    // objects, and a later change to one list shows in the other.
    protected void pcCopyField(JpaStub source, int n) {
        switch (n - pcInheritedFieldCount) {
            case 0: activity = source.activity; break;
            case 1: agentTags = source.agentTags; break;
            case 2: artifactId = source.artifactId; break;
            case 3: autoDeleteOnStop = source.autoDeleteOnStop; break;
            case 4: brokenReason = source.brokenReason; break;
            case 5: components = source.components; break;
            case 6: createdAt = source.createdAt; break;
            case 7: createdBy = source.createdBy; break;
            case 8: dedicatedEngine = source.dedicatedEngine; break;
            case 9: description = source.description; break;
            case 10: disablePerformanceOptimisations = source.disablePerformanceOptimisations; break;
            case 11: domainId = source.domainId; break;
            case 12: environmentName = source.environmentName; break;
            case 13: error = source.error; break;
            case 14: id = source.id; break;
            case 15: inputs = source.inputs; break;
            case 16: invocationCountTotal = source.invocationCountTotal; break;
            case 17: invocations = source.invocations; break;
            case 18: jvmArguments = source.jvmArguments; break;
            case 19: lastUpdatedAt = source.lastUpdatedAt; break;
            case 20: lastUpdatedBy = source.lastUpdatedBy; break;
            case 21: logLevel = source.logLevel; break;
            case 22: name = source.name; break;
            case 23: obsoleteRequestIds = source.obsoleteRequestIds; break;
            case 24: operations = source.operations; break;
            case 25: passthrough = source.passthrough; break;
            case 26: projectId = source.projectId; break;
            case 27: requestId = source.requestId; break;
            case 28: responseTimeDistribution = source.responseTimeDistribution; break;
            case 29: revision = source.revision; break;
            case 30: scenarioId = source.scenarioId; break;
            case 31: state = source.state; break;
            case 32: stubDefinitionId = source.stubDefinitionId; break;
            case 33: versions = source.versions; break;
            case 34: workerThreadCount = source.workerThreadCount; break;
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object pcSourceObject, int[] fieldNumbers) {
        JpaStub source = (JpaStub) pcSourceObject;
        // Both objects must share one manager, and it must not be null. Two unmanaged objects pass
        // the first test and then fail with IllegalStateException.
        if (source.pcStateManager != pcStateManager) { throw new IllegalArgumentException(); }
        if (pcStateManager == null) { throw new IllegalStateException(); }
        for (int n : fieldNumbers) { pcCopyField(source, n); }
    }

    // Reports the read of field 0 before returning the raw list. With no manager attached, the
    // list is returned directly.
    public static final List<JpaStubActivity> pcGetactivity(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        }
        return target.activity;
    }

    public static final void pcSetactivity(JpaStub target, List<JpaStubActivity> value) {
        if (target.pcStateManager == null) {
            target.activity = value;
            return;
        }
        // With a manager attached, the list is not assigned here. The old and new references go to
        // settingObjectField, which is left to store the change. Every setter below works this
        // way, with String fields using settingStringField instead.
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 0, target.activity, value, 0);
    }

    public static final Set<JpaAgentTag> pcGetagentTags(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        }
        return target.agentTags;
    }

    public static final void pcSetagentTags(JpaStub target, Set<JpaAgentTag> value) {
        if (target.pcStateManager == null) {
            target.agentTags = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 1, target.agentTags, value, 0);
    }

    public static final String pcGetartifactId(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        }
        return target.artifactId;
    }

    public static final void pcSetartifactId(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.artifactId = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 2, target.artifactId, value, 0);
    }

    public static final Boolean pcGetautoDeleteOnStop(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        }
        return target.autoDeleteOnStop;
    }

    public static final void pcSetautoDeleteOnStop(JpaStub target, Boolean value) {
        if (target.pcStateManager == null) {
            target.autoDeleteOnStop = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 3, target.autoDeleteOnStop, value, 0);
    }

    public static final String pcGetbrokenReason(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        }
        return target.brokenReason;
    }

    public static final void pcSetbrokenReason(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.brokenReason = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 4, target.brokenReason, value, 0);
    }

    public static final String pcGetcomponents(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        }
        return target.components;
    }

    public static final void pcSetcomponents(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.components = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 5, target.components, value, 0);
    }

    public static final Long pcGetcreatedAt(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        }
        return target.createdAt;
    }

    public static final void pcSetcreatedAt(JpaStub target, Long value) {
        if (target.pcStateManager == null) {
            target.createdAt = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 6, target.createdAt, value, 0);
    }

    public static final String pcGetcreatedBy(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        }
        return target.createdBy;
    }

    public static final void pcSetcreatedBy(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.createdBy = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 7, target.createdBy, value, 0);
    }

    public static final Boolean pcGetdedicatedEngine(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        }
        return target.dedicatedEngine;
    }

    public static final void pcSetdedicatedEngine(JpaStub target, Boolean value) {
        if (target.pcStateManager == null) {
            target.dedicatedEngine = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 8, target.dedicatedEngine, value, 0);
    }

    public static final String pcGetdescription(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 9);
        }
        return target.description;
    }

    public static final void pcSetdescription(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.description = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 9, target.description, value, 0);
    }

    public static final Boolean pcGetdisablePerformanceOptimisations(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 10);
        }
        return target.disablePerformanceOptimisations;
    }

    public static final void pcSetdisablePerformanceOptimisations(JpaStub target, Boolean value) {
        if (target.pcStateManager == null) {
            target.disablePerformanceOptimisations = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 10, target.disablePerformanceOptimisations, value, 0);
    }

    // Field 11, the first of the boxed scalar fields after the text fields in alphabetical order.
    public static final Long pcGetdomainId(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 11);
        }
        return target.domainId;
    }

    public static final void pcSetdomainId(JpaStub target, Long value) {
        if (target.pcStateManager == null) {
            target.domainId = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 11, target.domainId, value, 0);
    }

    public static final String pcGetenvironmentName(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 12);
        }
        return target.environmentName;
    }

    public static final void pcSetenvironmentName(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.environmentName = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 12, target.environmentName, value, 0);
    }

    public static final String pcGeterror(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 13);
        }
        return target.error;
    }

    public static final void pcSeterror(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.error = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 13, target.error, value, 0);
    }

    // Field 14, the primary key. getId reaches the id only through here.
    public static final String pcGetid(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 14);
        }
        return target.id;
    }

    public static final void pcSetid(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.id = value;
            return;
        }
        // Passes the old and new id together to the manager. pcCopyKeyFieldsFromObjectId, by
        // contrast, assigns id without the manager.
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 14, target.id, value, 0);
    }

    // Returns the live set of field 15, not a copy.
    public static final Set<JpaInput> pcGetinputs(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 15);
        }
        return target.inputs;
    }

    public static final void pcSetinputs(JpaStub target, Set<JpaInput> value) {
        if (target.pcStateManager == null) {
            target.inputs = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 15, target.inputs, value, 0);
    }

    public static final Integer pcGetinvocationCountTotal(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 16);
        }
        return target.invocationCountTotal;
    }

    public static final void pcSetinvocationCountTotal(JpaStub target, Integer value) {
        if (target.pcStateManager == null) {
            target.invocationCountTotal = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 16, target.invocationCountTotal, value, 0);
    }

    // Field 17. getInvocations reaches the invocation sample list only through here.
    public static final List<JpaStubInvocationSample> pcGetinvocations(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 17);
        }
        return target.invocations;
    }

    public static final void pcSetinvocations(JpaStub target, List<JpaStubInvocationSample> value) {
        if (target.pcStateManager == null) {
            target.invocations = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 17, target.invocations, value, 0);
    }

    public static final List<JpaJvmArg> pcGetjvmArguments(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 18);
        }
        return target.jvmArguments;
    }

    public static final void pcSetjvmArguments(JpaStub target, List<JpaJvmArg> value) {
        if (target.pcStateManager == null) {
            target.jvmArguments = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 18, target.jvmArguments, value, 0);
    }

    public static final Long pcGetlastUpdatedAt(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 19);
        }
        return target.lastUpdatedAt;
    }

    public static final void pcSetlastUpdatedAt(JpaStub target, Long value) {
        if (target.pcStateManager == null) {
            target.lastUpdatedAt = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 19, target.lastUpdatedAt, value, 0);
    }

    public static final String pcGetlastUpdatedBy(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 20);
        }
        return target.lastUpdatedBy;
    }

    public static final void pcSetlastUpdatedBy(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.lastUpdatedBy = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 20, target.lastUpdatedBy, value, 0);
    }

    public static final String pcGetlogLevel(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 21);
        }
        return target.logLevel;
    }

    public static final void pcSetlogLevel(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.logLevel = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 21, target.logLevel, value, 0);
    }

    public static final String pcGetname(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 22);
        }
        return target.name;
    }

    public static final void pcSetname(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.name = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 22, target.name, value, 0);
    }

    public static final String pcGetobsoleteRequestIds(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 23);
        }
        return target.obsoleteRequestIds;
    }

    public static final void pcSetobsoleteRequestIds(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.obsoleteRequestIds = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 23, target.obsoleteRequestIds, value, 0);
    }

    public static final String pcGetoperations(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 24);
        }
        return target.operations;
    }

    public static final void pcSetoperations(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.operations = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 24, target.operations, value, 0);
    }

    // Field 25, the last of the seven collection fields in alphabetical order.
    public static final List<JpaPassthroughEvent> pcGetpassthrough(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 25);
        }
        return target.passthrough;
    }

    public static final void pcSetpassthrough(JpaStub target, List<JpaPassthroughEvent> value) {
        if (target.pcStateManager == null) {
            target.passthrough = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 25, target.passthrough, value, 0);
    }

    public static final String pcGetprojectId(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 26);
        }
        return target.projectId;
    }

    public static final void pcSetprojectId(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.projectId = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 26, target.projectId, value, 0);
    }

    public static final String pcGetrequestId(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 27);
        }
        return target.requestId;
    }

    public static final void pcSetrequestId(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.requestId = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 27, target.requestId, value, 0);
    }

    // Field 28 is the only embedded field, so its value is itself an object with its own
    // accessors.
    public static final JpaResponseTimeDistribution pcGetresponseTimeDistribution(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 28);
        }
        return target.responseTimeDistribution;
    }

    public static final void pcSetresponseTimeDistribution(JpaStub target, JpaResponseTimeDistribution value) {
        if (target.pcStateManager == null) {
            target.responseTimeDistribution = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 28, target.responseTimeDistribution, value, 0);
    }

    // Field 29. The revision is read like any other string field, with no version handling of its
    // own.
    public static final String pcGetrevision(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 29);
        }
        return target.revision;
    }

    public static final void pcSetrevision(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.revision = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 29, target.revision, value, 0);
    }

    public static final String pcGetscenarioId(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 30);
        }
        return target.scenarioId;
    }

    public static final void pcSetscenarioId(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.scenarioId = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 30, target.scenarioId, value, 0);
    }

    public static final String pcGetstate(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 31);
        }
        return target.state;
    }

    public static final void pcSetstate(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.state = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 31, target.state, value, 0);
    }

    public static final String pcGetstubDefinitionId(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 32);
        }
        return target.stubDefinitionId;
    }

    public static final void pcSetstubDefinitionId(JpaStub target, String value) {
        if (target.pcStateManager == null) {
            target.stubDefinitionId = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 32, target.stubDefinitionId, value, 0);
    }

    public static final Set<JpaAvailableVersion> pcGetversions(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 33);
        }
        return target.versions;
    }

    public static final void pcSetversions(JpaStub target, Set<JpaAvailableVersion> value) {
        if (target.pcStateManager == null) {
            target.versions = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 33, target.versions, value, 0);
    }

    public static final Integer pcGetworkerThreadCount(JpaStub target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 34);
        }
        return target.workerThreadCount;
    }

    // Field 34, the last position, one less than the count of 35 that pcGetManagedFieldCount
    // reports.
    public static final void pcSetworkerThreadCount(JpaStub target, Integer value) {
        if (target.pcStateManager == null) {
            target.workerThreadCount = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 34, target.workerThreadCount, value, 0);
    }

}
