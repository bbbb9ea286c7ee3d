/*
 * Persists a stub request as one row of STUB_REQUESTS plus five eagerly fetched element
 * collections, and implements OpenJPA's PersistenceCapable contract directly so OpenJPA can read
 * and write its fields through an attached StateManager. A static initialiser registers 30
 * persistent fields with PCRegistry in alphabetical name order. That position is the field index
 * shared by the replace, provide, copy and clear methods and by the private pcGet and pcSet
 * helpers. The public getters and setters call those helpers, which touch the field directly while
 * pcStateManager is null and otherwise report the read to the manager or hand it the write. An
 * instance is tied to a manager through pcNewInstance or pcReplaceStateManager, and its key
 * travels in a StringId that wraps the id field.
 */
package com.zaldarex.server.vie.server.stub.request.jpa;

import com.zaldarex.server.vie.server.stub.store.jpa.JpaAgentTag;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaInput;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaJvmArg;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaPassthroughEvent;
import com.zaldarex.server.vie.server.stub.store.jpa.JpaResponseTimeDistribution;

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
 * JPA store for stub requests as part of managed stubs.
 */
@Entity
@Table(name = "STUB_REQUESTS")
@NamedQueries({
        // Returns every row. Since all five element collections are fetched eagerly, each result
        // also pulls its rows from each collection table.
        @NamedQuery(
                name = "stubrequests.findAll",
                query = "select s from JpaStubRequest s")
})
public class JpaStubRequest implements PersistenceCapable {

    // String primary key with no generated value, so a caller must set it before persisting. It is
    // wrapped in a StringId as the object id, and its relative field index is 12.
    @Id
    @Column(name = "ID")
    private String id;

    /**
     * Revision that this request is related to.
     */
    @Column(name = "REVISION")
    private String revision;

    // Mapped to column AGENT, not AGENT_ID. AGENT_ID belongs to the field below, which has no
    // public accessor but is still loaded, stored, copied and cleared like the others.
    @Column(name = "AGENT")
    private String agentId;

    // Maps the AGENT_ID column; not exposed through public accessors.
    @Column(name = "AGENT_ID")
    private String ignoredAgentIdCausingProblems;


    // Embedded, so its values live in this request's own row and it has no identity of its own. A
    // null value is accepted by the setter.
    @Embedded
    @Column(name = "AGENT_OVERRIDE")
    private JpaAgentOverride agentOverride;

    // Boxed, so a row with no stored value reads back as null rather than false, and a caller that
    // unboxes it needs a null check first. It is relative index 4, and as a non-String type it
    // moves through replaceObjectField, providedObjectField and settingObjectField.
    @Column(name = "AUTO_RESTART")
    private Boolean automaticRestart;

    // Relative index 3. Being a String, it is exchanged with the state manager through the
    // String-specific calls (replaceStringField, providedStringField and settingStringField)
    // rather than the Object ones.
    @Column(name = "ARTIFACT_ID")
    private String artifactId;

    // Still persisted and part of the managed field set at index 5, but no public getter or setter
    // exposes it.
    @Column(name = "BASE_ENVIRONMENT")
    @Deprecated
    private String baseEnvironment;

    // The only Long field, at relative index 8. Its registered type entry is java.lang.Long and it
    // is exchanged as an Object, so null is a valid stored value.
    @Column(name = "DOMAIN_ID")
    private Long domainId;

    // The Java name environment maps to column ENVIRONMENT_NAME. JPQL queries refer to the field
    // name, and SQL refers to the column. Relative index 9.
    @Column(name = "ENVIRONMENT_NAME")
    private String environment;

    // Mapped as a large object, so error text is not held to the length limit of an ordinary
    // string column.
    @Lob
    @Column(name = "ERROR_TEXT")
    private String error;

    // An ordinary column at relative index 28, with no @Version annotation. pcGetVersion does not
    // read this field; it asks the state manager instead.
    @Column(name = "VERSION")
    private String version;

    // Relative index 15, exchanged through the String calls. Nothing in this class checks its
    // format or uniqueness.
    @Column(name = "INSTANCE_ID")
    private String instanceId;

    /**
     * The StubDefinition ID associated with this request.
     */
    @Column(name = "STUB_DEFINITION_ID")
    private String stubDefinitionId;

    // Relative index 21. It is stored as a plain string, and no relationship mapping here links it
    // to another entity.
    @Column(name = "MANAGED_STUB_ID")
    private String managedStubId;

    // The field group maps to column GROUP_ID, so JPQL refers to it as s.group. Relative index 11.
    @Column(name = "GROUP_ID")
    private String group;

    // Boxed, so null means no value was stored; unboxing a null here throws NullPointerException.
    @Column(name = "INVOCATION_COUNT_TOTAL")
    private Integer invocationCountTotal;

    // Also boxed; the entity applies no relation to the total count on either read or write.
    @Column(name = "INVOCATION_COUNT_AT_RESET")
    private Integer invocationCountAtReset;

    // Joined on STUB_REQUEST_ID, unlike the other collection tables here, which join on STUB_ID. A
    // List keeps order and duplicates.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "STUBREQUESTS_INVOCATIONSAMPLES",
            joinColumns = @JoinColumn(name = "STUB_REQUEST_ID"))
    private List<JpaInvocationSample> invocationSamples = new ArrayList<>();

    // Free text at relative index 26. No enum conversion or allowed-value check is applied when it
    // is read or written.
    @Column(name = "STATE")
    private String state;

    // Boxed Integer at relative index 29, the highest managed index. It is therefore the last case
    // in each switch and the last entry in each registered array.
    @Column(name = "WORKER_THREAD_COUNT")
    private Integer workerThreadCount;

    // Relative index 6. As with the other Boolean fields, null is kept distinct from false.
    @Column(name = "DEDICATED_ENGINE")
    private Boolean dedicatedEngine;

    // A List, so argument order and repeated entries are preserved.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "STUBREQUESTS_JVMARGS",
            joinColumns = @JoinColumn(name = "STUB_ID"))
    private List<JpaJvmArg> jvmArguments = new ArrayList<>();

    // A Set, so entries that are equal by JpaAgentTag's equals and hashCode collapse into one.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "STUBREQUESTS_AGENT_TAGS",
            joinColumns = @JoinColumn(name = "STUB_ID"))
    private Set<JpaAgentTag> agentTags = new HashSet<>();

    // The Java name is longer than the column DISABLE_PERF_OPS. Relative index 7, sorted just
    // after dedicatedEngine in the registered name order.
    @Column(name = "DISABLE_PERF_OPS")
    private Boolean disablePerformanceOptimisations;

    // A Set, so duplicate inputs by JpaInput's equals and hashCode are kept only once.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "STUBREQUESTS_INPUTS",
            joinColumns = @JoinColumn(name = "STUB_ID"))
    private Set<JpaInput> inputs = new HashSet<>();

    // Relative index 20. Any string is accepted, and no level names are checked here.
    @Column(name = "LOG_LEVEL")
    private String logLevel;

    // Embedded like agentOverride, so its values are stored in this request's own row. Relative
    // index 24, exchanged with the state manager as an Object.
    @Embedded
    @Column(name = "RESPONSE_TIME")
    private JpaResponseTimeDistribution responseTimeDistribution;

    // Boxed and nullable. Nothing here checks for negative values or decrements the count.
    @Column(name = "RESTARTS")
    private Integer remainingRestarts;

    // A List fetched eagerly with every request, so order and duplicates are preserved.
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(
            name = "STUBREQUESTS_PASSTHROUGH",
            joinColumns = @JoinColumn(name = "STUB_ID"))
    private List<JpaPassthroughEvent> passthrough = new ArrayList<>();

    // Public accessors delegate to the private field-access methods, so reads on a managed
    // instance are reported to the state manager. Direct field access within the class skips that
    // step.
    public String getId() {
        // With pcInheritedFieldCount at 0, id is absolute index 12, so a managed read signals
        // accessingField(12) before the value is returned.
        return JpaStubRequest.pcGetid(this);
    }

    // Changing the key of a managed instance goes through the state manager like any other field
    // write. This setter does not check for null.
    public void setId(final String id) {
        // On a managed instance, the state manager receives the old and new id through
        // settingStringField at index 12 and performs the write itself. On an unmanaged instance,
        // id is assigned at once.
        JpaStubRequest.pcSetid(this, id);
    }

    // Relative index 25, following the same managed and unmanaged read rule as the other getters.
    public String getRevision() {
        return JpaStubRequest.pcGetrevision(this);
    }

    public void setRevision(final String revision) {
        JpaStubRequest.pcSetrevision(this, revision);
    }

    // Returns the value of the AGENT column, held at relative index 0, the first name in the
    // registered order.
    public String getAgentId() {
        return JpaStubRequest.pcGetagentId(this);
    }

    // Writes only agentId. The AGENT_ID field at index 13 is left as it is.
    public void setAgentId(final String agentId) {
        JpaStubRequest.pcSetagentId(this, agentId);
    }

    // Returns the embedded object itself, which may be null after setAgentOverride(null) or after
    // pcClearFields.
    public JpaAgentOverride getAgentOverride() {
        return JpaStubRequest.pcGetagentOverride(this);
    }

    public void setAgentOverride(final JpaAgentOverride agentOverride) {
        JpaStubRequest.pcSetagentOverride(this, agentOverride);
    }

    // May return null when no value is stored. Unboxing the result straight into a boolean would
    // then throw NullPointerException.
    public Boolean getAutomaticRestart() {
        return JpaStubRequest.pcGetautomaticRestart(this);
    }

    public void setAutomaticRestart(final Boolean automaticRestart) {
        JpaStubRequest.pcSetautomaticRestart(this, automaticRestart);
    }

    // Relative index 29. The value is returned as stored, with no check that the count is
    // positive.
    public Integer getWorkerThreadCount() {
        return JpaStubRequest.pcGetworkerThreadCount(this);
    }

    public void setWorkerThreadCount(final Integer workerThreadCount) {
        JpaStubRequest.pcSetworkerThreadCount(this, workerThreadCount);
    }

    // Relative index 6. A managed read goes through accessingField before the field is returned.
    public Boolean getDedicatedEngine() {
        return JpaStubRequest.pcGetdedicatedEngine(this);
    }

    public void setDedicatedEngine(final Boolean dedicatedEngine) {
        JpaStubRequest.pcSetdedicatedEngine(this, dedicatedEngine);
    }

    // Returns the held list itself, not a copy, so changes made by the caller act on this entity's
    // collection.
    public List<JpaJvmArg> getJvmArguments() {
        return JpaStubRequest.pcGetjvmArguments(this);
    }

    // While the instance is unmanaged, the caller's list object is stored as it is, so later
    // changes to that list show up here. Null is accepted and makes getJvmArguments return null.
    public void setJvmArguments(final List<JpaJvmArg> jvmArguments) {
        JpaStubRequest.pcSetjvmArguments(this, jvmArguments);
    }

    // Returns the held set, not a copy. Adding an element equal to one already present leaves the
    // size unchanged.
    public Set<JpaAgentTag> getAgentTags() {
        return JpaStubRequest.pcGetagentTags(this);
    }

    // Replaces the whole set at relative index 2. While the instance is unmanaged, the passed set
    // is stored as it is, and null is accepted.
    public void setAgentTags(final Set<JpaAgentTag> agentTags) {
        JpaStubRequest.pcSetagentTags(this, agentTags);
    }

    public Boolean getDisablePerformanceOptimisations() {
        return JpaStubRequest.pcGetdisablePerformanceOptimisations(this);
    }

    public void setDisablePerformanceOptimisations(final Boolean disablePerformanceOptimisations) {
        JpaStubRequest.pcSetdisablePerformanceOptimisations(this, disablePerformanceOptimisations);
    }

    // Returns the held set itself at relative index 14, so changes made by the caller act on this
    // entity's inputs.
    public Set<JpaInput> getInputs() {
        return JpaStubRequest.pcGetinputs(this);
    }

    // Replaces the whole set at relative index 14. Null is accepted, and the getter then returns
    // null.
    public void setInputs(final Set<JpaInput> inputs) {
        JpaStubRequest.pcSetinputs(this, inputs);
    }

    public String getLogLevel() {
        return JpaStubRequest.pcGetlogLevel(this);
    }

    public void setLogLevel(final String logLevel) {
        JpaStubRequest.pcSetlogLevel(this, logLevel);
    }

    // Returns the embedded object itself at relative index 24. It may be null, since the setter
    // accepts null.
    public JpaResponseTimeDistribution getResponseTimeDistribution() {
        return JpaStubRequest.pcGetresponseTimeDistribution(this);
    }

    public void setResponseTimeDistribution(final JpaResponseTimeDistribution responseTimeDistribution) {
        JpaStubRequest.pcSetresponseTimeDistribution(this, responseTimeDistribution);
    }

    public String getArtifactId() {
        return JpaStubRequest.pcGetartifactId(this);
    }

    public void setArtifactId(final String artifactId) {
        JpaStubRequest.pcSetartifactId(this, artifactId);
    }

    // Relative index 8. The boxed Long may be null, for example on an instance built by
    // pcNewInstance with clearFields true and not yet filled.
    public Long getDomainId() {
        return JpaStubRequest.pcGetdomainId(this);
    }

    public void setDomainId(final Long domainId) {
        JpaStubRequest.pcSetdomainId(this, domainId);
    }

    public String getEnvironment() {
        return JpaStubRequest.pcGetenvironment(this);
    }

    public void setEnvironment(final String environment) {
        JpaStubRequest.pcSetenvironment(this, environment);
    }

    // Returns the VERSION column value at index 28. This is separate from pcGetVersion, which asks
    // the state manager.
    public String getVersion() {
        return JpaStubRequest.pcGetversion(this);
    }

    public void setVersion(final String version) {
        JpaStubRequest.pcSetversion(this, version);
    }

    public String getInstanceId() {
        return JpaStubRequest.pcGetinstanceId(this);
    }

    public void setInstanceId(final String instanceId) {
        JpaStubRequest.pcSetinstanceId(this, instanceId);
    }

    public String getStubDefinitionId() {
        return JpaStubRequest.pcGetstubDefinitionId(this);
    }

    public void setStubDefinitionId(final String stubDefinitionId) {
        JpaStubRequest.pcSetstubDefinitionId(this, stubDefinitionId);
    }

    public String getManagedStubId() {
        return JpaStubRequest.pcGetmanagedStubId(this);
    }

    public void setManagedStubId(final String managedStubId) {
        JpaStubRequest.pcSetmanagedStubId(this, managedStubId);
    }

    public String getState() {
        return JpaStubRequest.pcGetstate(this);
    }

    public void setState(final String state) {
        JpaStubRequest.pcSetstate(this, state);
    }

    public String getGroup() {
        return JpaStubRequest.pcGetgroup(this);
    }

    public void setGroup(final String group) {
        JpaStubRequest.pcSetgroup(this, group);
    }

    // May be null, since this getter applies no default. Relative index 17.
    public Integer getInvocationCountTotal() {
        return JpaStubRequest.pcGetinvocationCountTotal(this);
    }

    public void setInvocationCountTotal(final Integer invocationCountTotal) {
        JpaStubRequest.pcSetinvocationCountTotal(this, invocationCountTotal);
    }

    // Read independently of getInvocationCountTotal. Each getter signals its own field index, 16
    // here and 17 there.
    public Integer getInvocationCountAtReset() {
        return JpaStubRequest.pcGetinvocationCountAtReset(this);
    }

    public void setInvocationCountAtReset(final Integer invocationCountAtReset) {
        JpaStubRequest.pcSetinvocationCountAtReset(this, invocationCountAtReset);
    }

    // The private helper returns a raw List, so the JpaInvocationSample element type is not
    // checked at runtime here. The held list itself is returned, not a copy.
    public List<JpaInvocationSample> getInvocationSamples() {
        return JpaStubRequest.pcGetinvocationSamples(this);
    }

    // Replaces the whole sample list at relative index 18. The order and duplicates of the passed
    // list are kept.
    public void setInvocationSamples(final List<JpaInvocationSample> invocationSamples) {
        JpaStubRequest.pcSetinvocationSamples(this, invocationSamples);
    }

    // Relative index 10. The text comes from the ERROR_TEXT large object column.
    public String getError() {
        return JpaStubRequest.pcGeterror(this);
    }

    public void setError(final String error) {
        JpaStubRequest.pcSeterror(this, error);
    }

    // Relative index 23. The boxed value may be null, and no lower bound is applied.
    public Integer getRemainingRestarts() {
        return JpaStubRequest.pcGetremainingRestarts(this);
    }

    public void setRemainingRestarts(final Integer remainingRestarts) {
        JpaStubRequest.pcSetremainingRestarts(this, remainingRestarts);
    }

    // Returns the held list at relative index 22 itself, not a copy, so caller changes act on this
    // entity.
    public List<JpaPassthroughEvent> getPassthrough() {
        return JpaStubRequest.pcGetpassthrough(this);
    }

    // Replaces the list at relative index 22. Null is accepted and is returned as null by the
    // getter.
    public void setPassthrough(final List<JpaPassthroughEvent> passthrough) {
        JpaStubRequest.pcSetpassthrough(this, passthrough);
    }

    // Null while the instance is not managed. Every accessor branches on it, and the transient
    // modifier keeps it out of Java serialisation.
    protected transient StateManager pcStateManager;

    // Never assigned in this class, so it stays 0 and relative and absolute indices are equal. For
    // example, id is relative index 12, and 0 + 12 gives absolute index 12. pcPCSuperclass is
    // likewise left null, so no persistent superclass fields come first.
    private static int pcInheritedFieldCount;

    static {
        // Registers the class with the OpenJPA PCRegistry using three parallel arrays. Entry i of
        // the names, types and flags arrays all describe the same field, and i is that field's
        // relative index everywhere else in this class: the switch cases, the accessor offsets,
        // the clear list and pcGetManagedFieldCount. The names are in alphabetical order, not
        // declaration order, so adding, renaming or removing a persistent field shifts every later
        // index and all of those places must change together.
        PCRegistry.register(
                JpaStubRequest.jpaStubRequestClass != null ? JpaStubRequest.jpaStubRequestClass : (JpaStubRequest.jpaStubRequestClass = JpaStubRequest.loadClass("com.zaldarex.server.vie.server.stub.request.jpa.JpaStubRequest")),
                JpaStubRequest.pcFieldNames = new String[]{
                        "agentId",
                        "agentOverride",
                        "agentTags",
                        "artifactId",
                        "automaticRestart",
                        "baseEnvironment",
                        "dedicatedEngine",
                        "disablePerformanceOptimisations",
                        "domainId",
                        "environment",
                        "error",
                        "group",
                        "id",
                        "ignoredAgentIdCausingProblems",
                        "inputs",
                        "instanceId",
                        "invocationCountAtReset",
                        "invocationCountTotal",
                        "invocationSamples",
                        "jvmArguments",
                        "logLevel",
                        "managedStubId",
                        "passthrough",
                        "remainingRestarts",
                        "responseTimeDistribution",
                        "revision",
                        "state",
                        "stubDefinitionId",
                        "version",
                        "workerThreadCount"
                },
                JpaStubRequest.pcFieldTypes = new Class[]{
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.jpaAgentOverrideClass != null ? JpaStubRequest.jpaAgentOverrideClass : (JpaStubRequest.jpaAgentOverrideClass = JpaStubRequest.loadClass("com.zaldarex.server.vie.server.stub.request.jpa.JpaAgentOverride")),
                        JpaStubRequest.setClass != null ? JpaStubRequest.setClass : (JpaStubRequest.setClass = JpaStubRequest.loadClass("java.util.Set")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.booleanClass != null ? JpaStubRequest.booleanClass : (JpaStubRequest.booleanClass = JpaStubRequest.loadClass("java.lang.Boolean")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.booleanClass != null ? JpaStubRequest.booleanClass : (JpaStubRequest.booleanClass = JpaStubRequest.loadClass("java.lang.Boolean")),
                        JpaStubRequest.booleanClass != null ? JpaStubRequest.booleanClass : (JpaStubRequest.booleanClass = JpaStubRequest.loadClass("java.lang.Boolean")),
                        JpaStubRequest.longClass != null ? JpaStubRequest.longClass : (JpaStubRequest.longClass = JpaStubRequest.loadClass("java.lang.Long")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.setClass != null ? JpaStubRequest.setClass : (JpaStubRequest.setClass = JpaStubRequest.loadClass("java.util.Set")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.integerClass != null ? JpaStubRequest.integerClass : (JpaStubRequest.integerClass = JpaStubRequest.loadClass("java.lang.Integer")),
                        JpaStubRequest.integerClass != null ? JpaStubRequest.integerClass : (JpaStubRequest.integerClass = JpaStubRequest.loadClass("java.lang.Integer")),
                        JpaStubRequest.listClass != null ? JpaStubRequest.listClass : (JpaStubRequest.listClass = JpaStubRequest.loadClass("java.util.List")),
                        JpaStubRequest.listClass != null ? JpaStubRequest.listClass : (JpaStubRequest.listClass = JpaStubRequest.loadClass("java.util.List")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.listClass != null ? JpaStubRequest.listClass : (JpaStubRequest.listClass = JpaStubRequest.loadClass("java.util.List")),
                        JpaStubRequest.integerClass != null ? JpaStubRequest.integerClass : (JpaStubRequest.integerClass = JpaStubRequest.loadClass("java.lang.Integer")),
                        JpaStubRequest.jpaResponseTimeDistributionClass != null ? JpaStubRequest.jpaResponseTimeDistributionClass : (JpaStubRequest.jpaResponseTimeDistributionClass = JpaStubRequest.loadClass("com.zaldarex.server.vie.server.stub.store.jpa.JpaResponseTimeDistribution")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.stringClass != null ? JpaStubRequest.stringClass : (JpaStubRequest.stringClass = JpaStubRequest.loadClass("java.lang.String")),
                        JpaStubRequest.integerClass != null ? JpaStubRequest.integerClass : (JpaStubRequest.integerClass = JpaStubRequest.loadClass("java.lang.Integer"))
                },
                JpaStubRequest.pcFieldFlags = new byte[]{
                        (byte) 26,
                        (byte) 10,
                        (byte) 10,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 10,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 10,
                        (byte) 10,
                        (byte) 26,
                        (byte) 26,
                        (byte) 10,
                        (byte) 26,
                        (byte) 10,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26,
                        (byte) 26
                },
                JpaStubRequest.pcPCSuperclass,
                "JpaStubRequest",
                new JpaStubRequest());
    }

    public int pcGetEnhancementContractVersion() {
        // Returns a fixed literal. Nothing else in this class reads it.
        return 196634845;
    }

    // Class.forName throws a checked exception, which the static initialiser cannot pass on, so a
    // missing class surfaces as NoClassDefFoundError.
    static Class loadClass(final String str) {
        try {
            // Class.forName with one argument loads through the defining loader of JpaStubRequest
            // and initialises the named class.
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            // Only the message of the ClassNotFoundException is carried over, and the new error
            // has no cause attached.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Sets all 30 managed fields to null, including the collections. After this, a collection
    // getter returns null until the field is replaced.
    protected void pcClearFields() {
        // The assignments follow the alphabetical index order of pcFieldNames, which makes them
        // easy to check against that array. Their order has no effect on the result.
        this.agentId = null;
        this.agentOverride = null;
        this.agentTags = null;
        this.artifactId = null;
        this.automaticRestart = null;
        this.baseEnvironment = null;
        this.dedicatedEngine = null;
        this.disablePerformanceOptimisations = null;
        this.domainId = null;
        this.environment = null;
        this.error = null;
        this.group = null;
        // id is cleared too. pcNewInstance with an object id sets it again straight afterwards
        // through pcCopyKeyFieldsFromObjectId.
        this.id = null;
        this.ignoredAgentIdCausingProblems = null;
        this.inputs = null;
        this.instanceId = null;
        this.invocationCountAtReset = null;
        this.invocationCountTotal = null;
        this.invocationSamples = null;
        this.jvmArguments = null;
        this.logLevel = null;
        this.managedStubId = null;
        this.passthrough = null;
        this.remainingRestarts = null;
        this.responseTimeDistribution = null;
        this.revision = null;
        this.state = null;
        this.stubDefinitionId = null;
        this.version = null;
        this.workerThreadCount = null;
    }

    // Clearing happens before the state manager is attached and before the key is copied in.
    // clearFields therefore also nulls the empty collections that the field initialisers created,
    // and only id is restored from the object id.
    public PersistenceCapable pcNewInstance(final StateManager state, final Object id, final boolean clearFields) {
        // Each call builds a fresh instance. The receiver serves only as a factory, and none of
        // its field values are copied to the result.
        final JpaStubRequest jpaStubRequest = new JpaStubRequest();
        if (clearFields) {
            jpaStubRequest.pcClearFields();
        }
        // The manager is attached before the key is copied, but the key copy assigns id directly,
        // so no settingStringField call reaches this manager for it.
        jpaStubRequest.pcStateManager = state;
        // The object id must be a StringId; any other type fails with ClassCastException here.
        jpaStubRequest.pcCopyKeyFieldsFromObjectId(id);
        return jpaStubRequest;
    }

    // Same as the overload above, but no key is copied, so id stays null when clearFields is true.
    public PersistenceCapable pcNewInstance(final StateManager state, final boolean clearFields) {
        final JpaStubRequest jpaStubRequest = new JpaStubRequest();
        if (clearFields) {
            jpaStubRequest.pcClearFields();
        }
        // With clearFields false, the five empty collections from the field initialisers stay in
        // place while the manager is attached.
        jpaStubRequest.pcStateManager = state;
        return jpaStubRequest;
    }

    // Must equal the length of the registered arrays. Valid relative indices are therefore 0 to
    // 29, and anything above 29 falls to the default branch of each switch.
    protected static int pcGetManagedFieldCount() {
        // For example, absolute index 30 gives relative index 30 and throws
        // IllegalArgumentException from pcReplaceField, pcProvideField and pcCopyField, because
        // each switch stops at case 29.
        return 30;
    }

    // The state manager supplies the value for one field. String fields go through
    // replaceStringField and every other type through replaceObjectField; a negative or
    // out-of-range index throws IllegalArgumentException. This requires pcStateManager to be
    // non-null.
    public void pcReplaceField(final int fieldIndex) {
        // With pcInheritedFieldCount at 0, fieldIndex 17 gives relativeIndex 17, so case 17 below
        // stores the supplied Integer in invocationCountTotal.
        final int relativeIndex = fieldIndex - JpaStubRequest.pcInheritedFieldCount;
        // Negative values are rejected here, before the switch. Values above 29 reach the default
        // branch instead.
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0: {
                // The absolute fieldIndex, not relativeIndex, is passed back to the manager, so
                // the manager always sees the same index it asked for.
                this.agentId = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 1: {
                // The object returned by the manager is cast to the declared type. A value of
                // another type throws ClassCastException, and the field keeps its old value.
                this.agentOverride = (JpaAgentOverride) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 2: {
                // The cast is to the raw Set, so element types are not checked here. A wrong
                // element type would only show when the elements are used.
                this.agentTags = (Set) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 3: {
                this.artifactId = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 4: {
                this.automaticRestart = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 5: {
                this.baseEnvironment = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 6: {
                this.dedicatedEngine = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 7: {
                this.disablePerformanceOptimisations = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 8: {
                this.domainId = (Long) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 9: {
                this.environment = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 10: {
                this.error = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 11: {
                this.group = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 12: {
                // Assigning id here bypasses pcSetid, so no settingStringField call is made for
                // the key.
                this.id = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 13: {
                this.ignoredAgentIdCausingProblems = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 14: {
                this.inputs = (Set) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 15: {
                this.instanceId = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 16: {
                this.invocationCountAtReset = (Integer) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 17: {
                this.invocationCountTotal = (Integer) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 18: {
                // Raw List cast, as for the other list fields at indices 19 and 22. The manager's
                // list object becomes this field's value directly.
                this.invocationSamples = (List) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 19: {
                this.jvmArguments = (List) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 20: {
                this.logLevel = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 21: {
                this.managedStubId = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 22: {
                this.passthrough = (List) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 23: {
                this.remainingRestarts = (Integer) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 24: {
                this.responseTimeDistribution = (JpaResponseTimeDistribution) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            case 25: {
                this.revision = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 26: {
                this.state = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 27: {
                this.stubDefinitionId = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 28: {
                this.version = this.pcStateManager.replaceStringField(this, fieldIndex);
                return;
            }
            case 29: {
                // The last valid index. A new field that sorts after workerThreadCount needs a new
                // case after this one and a matching entry in every registered array.
                this.workerThreadCount = (Integer) this.pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            }
            default: {
                // Reached for relative indices above 29. No field is changed before the exception.
                throw new IllegalArgumentException();
            }
        }
    }

    // Applies pcReplaceField to each index in array order and stops at the first invalid one,
    // leaving the earlier fields already replaced.
    public void pcReplaceFields(final int[] fieldIndices) {
        // An empty array changes nothing. A null array throws NullPointerException when its length
        // is read.
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcReplaceField(fieldIndices[i]);
        }
    }

    // The reverse of pcReplaceField: the current field value is handed to the state manager as it
    // stands, with no accessingField call first. The index rules and the String or Object split
    // are the same.
    public void pcProvideField(final int fieldIndex) {
        // Same offset rule as pcReplaceField: relativeIndex equals fieldIndex while
        // pcInheritedFieldCount stays 0.
        final int relativeIndex = fieldIndex - JpaStubRequest.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0: {
                // Each branch reads the field directly rather than through a pcGet helper, so no
                // accessingField call is made while the manager collects values.
                this.pcStateManager.providedStringField(this, fieldIndex, this.agentId);
                return;
            }
            case 1: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.agentOverride);
                return;
            }
            case 2: {
                // The set object itself is handed over, not a copy.
                this.pcStateManager.providedObjectField(this, fieldIndex, this.agentTags);
                return;
            }
            case 3: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.artifactId);
                return;
            }
            case 4: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.automaticRestart);
                return;
            }
            case 5: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.baseEnvironment);
                return;
            }
            case 6: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.dedicatedEngine);
                return;
            }
            case 7: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.disablePerformanceOptimisations);
                return;
            }
            case 8: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.domainId);
                return;
            }
            case 9: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.environment);
                return;
            }
            case 10: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.error);
                return;
            }
            case 11: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.group);
                return;
            }
            case 12: {
                // Provides the key at index 12 as a String, matching the String type registered
                // for id in pcFieldTypes.
                this.pcStateManager.providedStringField(this, fieldIndex, this.id);
                return;
            }
            case 13: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.ignoredAgentIdCausingProblems);
                return;
            }
            case 14: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.inputs);
                return;
            }
            case 15: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.instanceId);
                return;
            }
            case 16: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.invocationCountAtReset);
                return;
            }
            case 17: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.invocationCountTotal);
                return;
            }
            case 18: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.invocationSamples);
                return;
            }
            case 19: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.jvmArguments);
                return;
            }
            case 20: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.logLevel);
                return;
            }
            case 21: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.managedStubId);
                return;
            }
            case 22: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.passthrough);
                return;
            }
            case 23: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.remainingRestarts);
                return;
            }
            case 24: {
                this.pcStateManager.providedObjectField(this, fieldIndex, this.responseTimeDistribution);
                return;
            }
            case 25: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.revision);
                return;
            }
            case 26: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.state);
                return;
            }
            case 27: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.stubDefinitionId);
                return;
            }
            case 28: {
                this.pcStateManager.providedStringField(this, fieldIndex, this.version);
                return;
            }
            case 29: {
                // workerThreadCount is an Integer, so it goes through providedObjectField like the
                // other boxed numbers.
                this.pcStateManager.providedObjectField(this, fieldIndex, this.workerThreadCount);
                return;
            }
            default: {
                // Relative indices above 29 end here, and no value is provided for them.
                throw new IllegalArgumentException();
            }
        }
    }

    // Stops at the first invalid index, after the earlier fields have already been provided.
    public void pcProvideFields(final int[] fieldIndices) {
        // Fields are provided in the order the array lists them, so a duplicated index provides
        // the same field twice.
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcProvideField(fieldIndices[i]);
        }
    }

    // Copies one field by reference from another instance. Collections and embedded objects end up
    // shared between the two instances, not duplicated.
    protected void pcCopyField(final JpaStubRequest jpaStubRequest, final int fieldIndex) {
        // Unlike pcReplaceField, this reads the other instance's fields directly and involves no
        // state manager at all.
        final int relativeIndex = fieldIndex - JpaStubRequest.pcInheritedFieldCount;
        if (relativeIndex < 0) {
            throw new IllegalArgumentException();
        }
        switch (relativeIndex) {
            case 0: {
                // Strings are immutable in Java, so sharing the reference between the two
                // instances has no side effect.
                this.agentId = jpaStubRequest.agentId;
                return;
            }
            case 1: {
                this.agentOverride = jpaStubRequest.agentOverride;
                return;
            }
            case 2: {
                // Both instances now hold the same set object, so adding a tag through one is seen
                // through the other.
                this.agentTags = jpaStubRequest.agentTags;
                return;
            }
            case 3: {
                this.artifactId = jpaStubRequest.artifactId;
                return;
            }
            case 4: {
                this.automaticRestart = jpaStubRequest.automaticRestart;
                return;
            }
            case 5: {
                this.baseEnvironment = jpaStubRequest.baseEnvironment;
                return;
            }
            case 6: {
                this.dedicatedEngine = jpaStubRequest.dedicatedEngine;
                return;
            }
            case 7: {
                this.disablePerformanceOptimisations = jpaStubRequest.disablePerformanceOptimisations;
                return;
            }
            case 8: {
                this.domainId = jpaStubRequest.domainId;
                return;
            }
            case 9: {
                this.environment = jpaStubRequest.environment;
                return;
            }
            case 10: {
                this.error = jpaStubRequest.error;
                return;
            }
            case 11: {
                this.group = jpaStubRequest.group;
                return;
            }
            case 12: {
                // The key is copied as well when index 12 is listed, so both instances then hold
                // the same id.
                this.id = jpaStubRequest.id;
                return;
            }
            case 13: {
                this.ignoredAgentIdCausingProblems = jpaStubRequest.ignoredAgentIdCausingProblems;
                return;
            }
            case 14: {
                this.inputs = jpaStubRequest.inputs;
                return;
            }
            case 15: {
                this.instanceId = jpaStubRequest.instanceId;
                return;
            }
            case 16: {
                this.invocationCountAtReset = jpaStubRequest.invocationCountAtReset;
                return;
            }
            case 17: {
                this.invocationCountTotal = jpaStubRequest.invocationCountTotal;
                return;
            }
            case 18: {
                // The sample list is shared between the source and this instance, not duplicated.
                this.invocationSamples = jpaStubRequest.invocationSamples;
                return;
            }
            case 19: {
                this.jvmArguments = jpaStubRequest.jvmArguments;
                return;
            }
            case 20: {
                this.logLevel = jpaStubRequest.logLevel;
                return;
            }
            case 21: {
                this.managedStubId = jpaStubRequest.managedStubId;
                return;
            }
            case 22: {
                this.passthrough = jpaStubRequest.passthrough;
                return;
            }
            case 23: {
                this.remainingRestarts = jpaStubRequest.remainingRestarts;
                return;
            }
            case 24: {
                // The embedded distribution object is shared between source and target after this.
                this.responseTimeDistribution = jpaStubRequest.responseTimeDistribution;
                return;
            }
            case 25: {
                this.revision = jpaStubRequest.revision;
                return;
            }
            case 26: {
                this.state = jpaStubRequest.state;
                return;
            }
            case 27: {
                this.stubDefinitionId = jpaStubRequest.stubDefinitionId;
                return;
            }
            case 28: {
                this.version = jpaStubRequest.version;
                return;
            }
            case 29: {
                this.workerThreadCount = jpaStubRequest.workerThreadCount;
                return;
            }
            default: {
                // Indices above 29 throw here, possibly after earlier indices in a pcCopyFields
                // batch have already been copied.
                throw new IllegalArgumentException();
            }
        }
    }

    // The cast throws ClassCastException when the argument is not a JpaStubRequest. That happens
    // before either state-manager check.
    public void pcCopyFields(final Object o, final int[] fieldIndices) {
        final JpaStubRequest jpaStubRequest = (JpaStubRequest) o;
        // The source must have the same state manager as this instance. This check runs first, so
        // a mismatch throws IllegalArgumentException even when this instance is unmanaged.
        if (jpaStubRequest.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        // Reached only when both instances share a null state manager, which is rejected as an
        // illegal state.
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        // Fields are copied in array order. The loop stops at the first invalid index and leaves
        // the earlier fields copied.
        for (int i = 0; i < fieldIndices.length; ++i) {
            this.pcCopyField(jpaStubRequest, fieldIndices[i]);
        }
    }

    // This and the pcIs methods that follow answer null or false for an unmanaged instance instead
    // of throwing.
    public Object pcGetGenericContext() {
        if (this.pcStateManager == null) {
            return null;
        }
        // Delegates unchanged. What the context object is depends on the state manager.
        return this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        // An unmanaged instance reports no object id, even when id holds a value.
        // pcNewObjectIdInstance can build one from id instead.
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (this.pcStateManager == null) {
            // Unmanaged instances are never reported as deleted.
            return false;
        }
        return this.pcStateManager.isDeleted();
    }

    // Without a state manager, the instance always reports clean. The dirty check on the manager
    // runs before isDirty is read.
    public boolean pcIsDirty() {
        if (this.pcStateManager != null) {
            // The manager is read into a local once, so the dirty check and isDirty both act on
            // the same manager even if the field is replaced in between.
            final StateManager pcStateManager = this.pcStateManager;
            RedefinitionHelper.dirtyCheck(pcStateManager);
            return pcStateManager.isDirty();
        }
        return false;
    }

    public boolean pcIsNew() {
        // Without a manager the instance reports false, even if it has never been stored.
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        // An unmanaged instance reads as not persistent, even when its id matches a stored row.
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

    // Silently ignored while unmanaged, so marking a field dirty before the instance is attached
    // has no lasting effect.
    public void pcDirty(final String fieldName) {
        if (this.pcStateManager == null) {
            return;
        }
        // The argument is a field name such as those in pcFieldNames, not an index.
        this.pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        // Returns the field as it is, which is null for an unmanaged instance. Unlike the
        // surrounding queries, it does not consult the manager.
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        if (this.pcStateManager == null) {
            return null;
        }
        // The value comes from the manager, not from the version field at index 28.
        return this.pcStateManager.getVersion();
    }

    // Once a state manager is attached, the current manager decides what replaces it and its
    // return value is stored. Only an unmanaged instance takes the argument directly.
    public void pcReplaceStateManager(final StateManager state) throws SecurityException {
        if (this.pcStateManager != null) {
            // Whatever the current manager returns is stored, so the argument takes effect only if
            // that manager returns it.
            this.pcStateManager = this.pcStateManager.replaceStateManager(state);
            return;
        }
        // While unmanaged, the argument is stored directly, null included.
        this.pcStateManager = state;
    }

    public void pcCopyKeyFieldsToObjectId(final FieldSupplier fieldSupplier, final Object obj) {
        // Writing key fields into an object id is not supported. Every call throws
        // InternalException, whatever the arguments.
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(final Object obj) {
        // As with the overload above, any call throws InternalException.
        throw new InternalException();
    }

    // The literal 12 is the relative index of id in the registered name order. It has to move if a
    // field sorting before "id" is added or removed.
    public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fieldConsumer, final Object obj) {
        // For example, a StringId holding "r-1" makes the consumer store "r-1" at absolute index 0
        // + 12 = 12. A non-StringId argument throws ClassCastException before the consumer is
        // called.
        fieldConsumer.storeStringField(12 + JpaStubRequest.pcInheritedFieldCount, ((StringId) obj).getId());
    }

    // The object id must be a StringId. Only id is set, and the state manager is not notified.
    public void pcCopyKeyFieldsFromObjectId(final Object o) {
        final StringId stringId = (StringId) o;
        this.id = stringId.getId();
    }

    // The key argument must be a String, otherwise ClassCastException. The id is bound to this
    // class, not to the runtime class of any subclass.
    public Object pcNewObjectIdInstance(final Object o) {
        // For example, the key "r-1" yields a StringId for JpaStubRequest that wraps "r-1". The
        // class reference comes from the cache and is loaded only on first use.
        return new StringId(JpaStubRequest.jpaStubRequestClass != null ? JpaStubRequest.jpaStubRequestClass : (JpaStubRequest.jpaStubRequestClass = JpaStubRequest.loadClass("com.zaldarex.server.vie.server.stub.request.jpa.JpaStubRequest")), (String) o);
    }

    // Built from the current id, which may still be null on an instance that has not been given
    // one.
    public Object pcNewObjectIdInstance() {
        // Uses the field directly, not getId, so no accessingField call is made even on a managed
        // instance.
        return new StringId(JpaStubRequest.jpaStubRequestClass != null ? JpaStubRequest.jpaStubRequestClass : (JpaStubRequest.jpaStubRequestClass = JpaStubRequest.loadClass("com.zaldarex.server.vie.server.stub.request.jpa.JpaStubRequest")), this.id);
    }

    // Every private getter follows one rule. An unmanaged instance reads the field directly, while
    // a managed one first tells the state manager which absolute index is being read, so the value
    // can be put in place before it is returned.
    private static final String pcGetagentId(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.agentId;
        }
        // The absolute index here is 0 + 0 = 0 for agentId. The other getters add their own
        // relative index in the same way.
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 0);
        return jpaStubRequest.agentId;
    }

    private static final void pcSetagentId(final JpaStubRequest jpaStubRequest, final String agentId) {
        // Unmanaged writes take effect at once, and nothing records the change.
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.agentId = agentId;
            return;
        }
        // In the managed path this method never writes the field itself. The state manager
        // receives both the old and the new value and performs the write, so assigning the field
        // directly here would bypass change tracking.
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 0, jpaStubRequest.agentId, agentId, 0);
    }

    private static final JpaAgentOverride pcGetagentOverride(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.agentOverride;
        }
        // Signals index 1 for the embedded agentOverride before returning the reference.
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 1);
        return jpaStubRequest.agentOverride;
    }

    private static final void pcSetagentOverride(final JpaStubRequest jpaStubRequest, final JpaAgentOverride agentOverride) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.agentOverride = agentOverride;
            return;
        }
        // For the embedded value, the old and new references are both handed to the manager, which
        // performs the write.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 1, jpaStubRequest.agentOverride, agentOverride, 0);
    }

    private static final Set pcGetagentTags(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.agentTags;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 2);
        return jpaStubRequest.agentTags;
    }

    private static final void pcSetagentTags(final JpaStubRequest jpaStubRequest, final Set agentTags) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.agentTags = agentTags;
            return;
        }
        // Both the old set and the new one are passed to the manager for index 2, and the manager
        // performs the write.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 2, jpaStubRequest.agentTags, agentTags, 0);
    }

    private static final String pcGetartifactId(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.artifactId;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 3);
        return jpaStubRequest.artifactId;
    }

    private static final void pcSetartifactId(final JpaStubRequest jpaStubRequest, final String artifactId) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.artifactId = artifactId;
            return;
        }
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 3, jpaStubRequest.artifactId, artifactId, 0);
    }

    private static final Boolean pcGetautomaticRestart(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.automaticRestart;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 4);
        return jpaStubRequest.automaticRestart;
    }

    private static final void pcSetautomaticRestart(final JpaStubRequest jpaStubRequest, final Boolean automaticRestart) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.automaticRestart = automaticRestart;
            return;
        }
        // Boolean values go through the Object variant, since only String fields have a dedicated
        // call in this class.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 4, jpaStubRequest.automaticRestart, automaticRestart, 0);
    }

    private static final String pcGetbaseEnvironment(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.baseEnvironment;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 5);
        return jpaStubRequest.baseEnvironment;
    }

    private static final void pcSetbaseEnvironment(final JpaStubRequest jpaStubRequest, final String baseEnvironment) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.baseEnvironment = baseEnvironment;
            return;
        }
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 5, jpaStubRequest.baseEnvironment, baseEnvironment, 0);
    }

    private static final Boolean pcGetdedicatedEngine(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.dedicatedEngine;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 6);
        return jpaStubRequest.dedicatedEngine;
    }

    private static final void pcSetdedicatedEngine(final JpaStubRequest jpaStubRequest, final Boolean dedicatedEngine) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.dedicatedEngine = dedicatedEngine;
            return;
        }
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 6, jpaStubRequest.dedicatedEngine, dedicatedEngine, 0);
    }

    private static final Boolean pcGetdisablePerformanceOptimisations(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.disablePerformanceOptimisations;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 7);
        return jpaStubRequest.disablePerformanceOptimisations;
    }

    private static final void pcSetdisablePerformanceOptimisations(final JpaStubRequest jpaStubRequest, final Boolean disablePerformanceOptimisations) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.disablePerformanceOptimisations = disablePerformanceOptimisations;
            return;
        }
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 7, jpaStubRequest.disablePerformanceOptimisations, disablePerformanceOptimisations, 0);
    }

    private static final Long pcGetdomainId(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.domainId;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 8);
        return jpaStubRequest.domainId;
    }

    private static final void pcSetdomainId(final JpaStubRequest jpaStubRequest, final Long domainId) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.domainId = domainId;
            return;
        }
        // Long values use the Object variant at index 8.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 8, jpaStubRequest.domainId, domainId, 0);
    }

    private static final String pcGetenvironment(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.environment;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 9);
        return jpaStubRequest.environment;
    }

    private static final void pcSetenvironment(final JpaStubRequest jpaStubRequest, final String environment) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.environment = environment;
            return;
        }
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 9, jpaStubRequest.environment, environment, 0);
    }

    private static final String pcGeterror(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.error;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 10);
        return jpaStubRequest.error;
    }

    private static final void pcSeterror(final JpaStubRequest jpaStubRequest, final String error) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.error = error;
            return;
        }
        // Error text at index 10 goes through the String variant, even though it is mapped as a
        // large object.
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 10, jpaStubRequest.error, error, 0);
    }

    private static final String pcGetgroup(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.group;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 11);
        return jpaStubRequest.group;
    }

    private static final void pcSetgroup(final JpaStubRequest jpaStubRequest, final String group) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.group = group;
            return;
        }
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 11, jpaStubRequest.group, group, 0);
    }

    private static final String pcGetid(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.id;
        }
        // For index 12, the key read follows the same path as any other field.
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 12);
        return jpaStubRequest.id;
    }

    private static final void pcSetid(final JpaStubRequest jpaStubRequest, final String id) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.id = id;
            return;
        }
        // A key change on a managed instance is handed to the manager like any other String write,
        // and the field is not assigned here.
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 12, jpaStubRequest.id, id, 0);
    }

    private static final String pcGetignoredAgentIdCausingProblems(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.ignoredAgentIdCausingProblems;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 13);
        return jpaStubRequest.ignoredAgentIdCausingProblems;
    }

    private static final void pcSetignoredAgentIdCausingProblems(final JpaStubRequest jpaStubRequest, final String ignoredAgentIdCausingProblems) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.ignoredAgentIdCausingProblems = ignoredAgentIdCausingProblems;
            return;
        }
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 13, jpaStubRequest.ignoredAgentIdCausingProblems, ignoredAgentIdCausingProblems, 0);
    }

    private static final Set pcGetinputs(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.inputs;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 14);
        return jpaStubRequest.inputs;
    }

    private static final void pcSetinputs(final JpaStubRequest jpaStubRequest, final Set inputs) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.inputs = inputs;
            return;
        }
        // Replacing inputs passes both the old and the new set objects for index 14.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 14, jpaStubRequest.inputs, inputs, 0);
    }

    private static final String pcGetinstanceId(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.instanceId;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 15);
        return jpaStubRequest.instanceId;
    }

    private static final void pcSetinstanceId(final JpaStubRequest jpaStubRequest, final String instanceId) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.instanceId = instanceId;
            return;
        }
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 15, jpaStubRequest.instanceId, instanceId, 0);
    }

    private static final Integer pcGetinvocationCountAtReset(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.invocationCountAtReset;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 16);
        return jpaStubRequest.invocationCountAtReset;
    }

    private static final void pcSetinvocationCountAtReset(final JpaStubRequest jpaStubRequest, final Integer invocationCountAtReset) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.invocationCountAtReset = invocationCountAtReset;
            return;
        }
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 16, jpaStubRequest.invocationCountAtReset, invocationCountAtReset, 0);
    }

    private static final Integer pcGetinvocationCountTotal(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.invocationCountTotal;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 17);
        return jpaStubRequest.invocationCountTotal;
    }

    private static final void pcSetinvocationCountTotal(final JpaStubRequest jpaStubRequest, final Integer invocationCountTotal) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.invocationCountTotal = invocationCountTotal;
            return;
        }
        // Counts are boxed Integers, so they use settingObjectField, and null is passed through as
        // it is.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 17, jpaStubRequest.invocationCountTotal, invocationCountTotal, 0);
    }

    private static final List pcGetinvocationSamples(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.invocationSamples;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 18);
        return jpaStubRequest.invocationSamples;
    }

    private static final void pcSetinvocationSamples(final JpaStubRequest jpaStubRequest, final List invocationSamples) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.invocationSamples = invocationSamples;
            return;
        }
        // Index 18. The whole list is swapped as one value, not merged with the old one.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 18, jpaStubRequest.invocationSamples, invocationSamples, 0);
    }

    private static final List pcGetjvmArguments(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.jvmArguments;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 19);
        return jpaStubRequest.jvmArguments;
    }

    private static final void pcSetjvmArguments(final JpaStubRequest jpaStubRequest, final List jvmArguments) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.jvmArguments = jvmArguments;
            return;
        }
        // Index 19. The new argument list replaces the old one as a single value.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 19, jpaStubRequest.jvmArguments, jvmArguments, 0);
    }

    private static final String pcGetlogLevel(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.logLevel;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 20);
        return jpaStubRequest.logLevel;
    }

    private static final void pcSetlogLevel(final JpaStubRequest jpaStubRequest, final String logLevel) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.logLevel = logLevel;
            return;
        }
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 20, jpaStubRequest.logLevel, logLevel, 0);
    }

    private static final String pcGetmanagedStubId(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.managedStubId;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 21);
        return jpaStubRequest.managedStubId;
    }

    private static final void pcSetmanagedStubId(final JpaStubRequest jpaStubRequest, final String managedStubId) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.managedStubId = managedStubId;
            return;
        }
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 21, jpaStubRequest.managedStubId, managedStubId, 0);
    }

    private static final List pcGetpassthrough(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.passthrough;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 22);
        return jpaStubRequest.passthrough;
    }

    private static final void pcSetpassthrough(final JpaStubRequest jpaStubRequest, final List passthrough) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.passthrough = passthrough;
            return;
        }
        // Index 22. The passed list is handed over as one value.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 22, jpaStubRequest.passthrough, passthrough, 0);
    }

    private static final Integer pcGetremainingRestarts(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.remainingRestarts;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 23);
        return jpaStubRequest.remainingRestarts;
    }

    private static final void pcSetremainingRestarts(final JpaStubRequest jpaStubRequest, final Integer remainingRestarts) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.remainingRestarts = remainingRestarts;
            return;
        }
        // Index 23. No range check is made before the value is handed over.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 23, jpaStubRequest.remainingRestarts, remainingRestarts, 0);
    }

    private static final JpaResponseTimeDistribution pcGetresponseTimeDistribution(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.responseTimeDistribution;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 24);
        return jpaStubRequest.responseTimeDistribution;
    }

    private static final void pcSetresponseTimeDistribution(final JpaStubRequest jpaStubRequest, final JpaResponseTimeDistribution responseTimeDistribution) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.responseTimeDistribution = responseTimeDistribution;
            return;
        }
        // Index 24. The old and new embedded objects are passed as references.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 24, jpaStubRequest.responseTimeDistribution, responseTimeDistribution, 0);
    }

    private static final String pcGetrevision(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.revision;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 25);
        return jpaStubRequest.revision;
    }

    private static final void pcSetrevision(final JpaStubRequest jpaStubRequest, final String revision) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.revision = revision;
            return;
        }
        // Index 25, taking the String path.
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 25, jpaStubRequest.revision, revision, 0);
    }

    private static final String pcGetstate(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.state;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 26);
        return jpaStubRequest.state;
    }

    private static final void pcSetstate(final JpaStubRequest jpaStubRequest, final String state) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.state = state;
            return;
        }
        // Index 26. Any string is passed through unchecked.
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 26, jpaStubRequest.state, state, 0);
    }

    private static final String pcGetstubDefinitionId(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.stubDefinitionId;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 27);
        return jpaStubRequest.stubDefinitionId;
    }

    private static final void pcSetstubDefinitionId(final JpaStubRequest jpaStubRequest, final String stubDefinitionId) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.stubDefinitionId = stubDefinitionId;
            return;
        }
        // Index 27, taking the String path like the other identifiers.
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 27, jpaStubRequest.stubDefinitionId, stubDefinitionId, 0);
    }

    private static final String pcGetversion(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.version;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 28);
        return jpaStubRequest.version;
    }

    private static final void pcSetversion(final JpaStubRequest jpaStubRequest, final String version) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.version = version;
            return;
        }
        // Index 28. This is the version field, separate from the manager value that pcGetVersion
        // reports.
        jpaStubRequest.pcStateManager.settingStringField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 28, jpaStubRequest.version, version, 0);
    }

    private static final Integer pcGetworkerThreadCount(final JpaStubRequest jpaStubRequest) {
        if (jpaStubRequest.pcStateManager == null) {
            return jpaStubRequest.workerThreadCount;
        }
        jpaStubRequest.pcStateManager.accessingField(JpaStubRequest.pcInheritedFieldCount + 29);
        return jpaStubRequest.workerThreadCount;
    }

    private static final void pcSetworkerThreadCount(final JpaStubRequest jpaStubRequest, final Integer workerThreadCount) {
        if (jpaStubRequest.pcStateManager == null) {
            jpaStubRequest.workerThreadCount = workerThreadCount;
            return;
        }
        // Index 29, the highest. Integer goes through the Object variant.
        jpaStubRequest.pcStateManager.settingObjectField(jpaStubRequest, JpaStubRequest.pcInheritedFieldCount + 29, jpaStubRequest.workerThreadCount, workerThreadCount, 0);
    }

    // Lazy caches for loadClass. Concurrent first use can at worst run Class.forName twice for the
    // same name, which yields the same Class.
    static Class jpaStubRequestClass;
    // Assigned inside the register call expression, so the array stored here is the same one
    // passed to PCRegistry.register.
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    // Never assigned, so null is passed to PCRegistry.register as the persistent superclass.
    private static Class pcPCSuperclass;
    // Shared by all String entries. The first String entry at index 0 loads it, and later String
    // entries such as indices 3 and 5 find it cached.
    static Class stringClass;
    static Class jpaAgentOverrideClass;
    // Used for both Set fields, at indices 2 and 14.
    static Class setClass;
    static Class booleanClass;
    static Class longClass;
    // Used for indices 16, 17, 23 and 29.
    static Class integerClass;
    // Used for indices 18, 19 and 22.
    static Class listClass;
    // Cached type for index 24.
    static Class jpaResponseTimeDistributionClass;

    // For an unmanaged instance, any detached state other than null or DESERIALIZED means
    // detached. Because pcisDetachedStateDefinitive always returns false, the unmanaged branch
    // otherwise returns null ("unknown") and never Boolean.FALSE.
    public Boolean pcIsDetached() {
        // For example, an unmanaged instance whose detached state is DESERIALIZED skips the first
        // branch and then returns null, because pcisDetachedStateDefinitive is false.
        if (this.pcStateManager == null) {
            // pcGetDetachedState is read twice, but it only returns the field, so both reads agree
            // unless another thread sets it between them.
            if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
                return Boolean.TRUE;
            }
            if (!this.pcisDetachedStateDefinitive()) {
                return null;
            }
            return Boolean.FALSE;
        } else {
            // With a manager attached, only the manager's answer counts, and the detached-state
            // field is not read.
            if (this.pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
    }

    // Always false, so an unmanaged instance with no usable detached state reports null from
    // pcIsDetached, not FALSE.
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        // Returns the field as stored, which is null until pcSetDetachedState is called.
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(final Object pcDetachedState) {
        // Stored without checks. Any object, DESERIALIZED or null is accepted, and pcIsDetached
        // interprets it only while the instance is unmanaged.
        this.pcDetachedState = pcDetachedState;
    }

    // Transient, like pcStateManager, so Java serialisation carries neither the detached state nor
    // the manager.
    private transient Object pcDetachedState;
}
