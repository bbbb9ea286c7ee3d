/*
 * Maps a proxy rule onto the PROXYRULE table through JPA, and implements OpenJPA's
 * PersistenceCapable contract itself so that a state manager can intercept field reads and writes.
 * The public constructor stores the condition, activity and originator messages and takes the row
 * id from the activity, creating one when it is absent. Each persisted property goes through an
 * accessor pair that notifies pcStateManager when one is attached and otherwise touches the field
 * directly. The three message properties are stored as byte buffers: reading one serializes the
 * message and writing one parses it back. The pc* methods address the ten managed fields by their
 * position in pcFieldNames, and the static block registers that layout with PCRegistry.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.vie.comms.proxy.Proxy.Activity;
import com.zaldarex.vie.comms.proxy.Proxy.Condition;
import com.zaldarex.vie.comms.proxy.Proxy.HTTPRoutingActivity;
import com.zaldarex.vie.comms.proxy.Proxy.JDBCActivity;
import com.zaldarex.vie.comms.proxy.Proxy.Originator;
import com.zaldarex.vie.comms.proxy.Proxy.ProxyType;
import com.zaldarex.vie.comms.proxy.Proxy.RecordingActivity;
import com.zaldarex.vie.comms.proxy.Proxy.RoutingActivity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * The mapping annotations sit on getters rather than fields, so JPA reads and writes rows through
 * the accessor pairs below.
 */
@Entity
@Table(name = ProxyRule.TABLE_NAME)

/*
 * ProxyRule is the database representation of a proxy: the condition and originator it applies to,
 * and the activity (e.g. recording or stubbing) it performs. The condition, activity and originator
 * messages are persisted as serialized buffers.
 */
public class ProxyRule implements PersistenceCapable {

    public static final String TABLE_NAME = "PROXYRULE";

    /**
     * Persisted by name (EnumType.STRING on getState), so renaming a constant changes the text
     * stored in the STATE column.
     */
    public enum State {
        Invalid,
        Pending,
        Live
    }
    
    /**
     * Not persisted; getType computes it from the activity type on each call.
     */
    public enum Type {
        Unknown,
        Recording,
        Stubbing
    }


    /**
     * condition, activity and originator hold the parsed messages, and the three buffer columns
     * are produced from them on demand.
     */
    private String environment;
    private String domain;
    private Condition condition;
    private Activity activity;
    private Originator originator;


    /**
     * Primary key, wrapped in a StringId for OpenJPA identity; the public constructor copies it
     * from the activity's own id.
     */
    private String id;
    
    private State state;

    private String stateDetails;

    /**
     * Stored by constant name in PROXYTYPE.
     */
    private ProxyType proxyType;

    // Number of times this proxy has been invoked
    private int invocationCount;

    // Number of calls that have been passed through
    private int passthroughCount;
    
    // Whether a heartbeat occurred on this proxy
    private boolean heartbeated;
    
    // The point in time, in epoch milliseconds, at which this proxy expires
    private volatile long expiry;

    /**
     * Not a managed field; because loading creates instances through the no-arg constructor, a
     * rule read from the database gets the time it was instantiated, not the time it was first
     * saved.
     */
    private long created;
    
    /**
     * Used by pcNewInstance and by the static registration; it starts a two-minute expiry, unlike
     * the one minute set by the public constructor.
     */
    protected ProxyRule() {
        // for persistence
        this.expiry = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
        this.created = System.currentTimeMillis();
    }
    
    /**
     * The activity must be non-null because its type is read below; heartbeated is the only
     * counter or flag taken from the caller.
     */
    public ProxyRule(ProxyType proxyType, String domain, String environment, Condition condition, Activity activity,
            Originator originator, boolean heartbeated) {

        this.proxyType = proxyType;
        this.domain = domain;
        this.environment = environment;
        this.condition = condition;
        this.activity = activity;
        this.originator = originator;
        this.heartbeated = heartbeated;
        this.created = System.currentTimeMillis();

        // maintain 1 minute expiry
        this.expiry = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);

        // Each branch makes the rule id and the id inside the activity agree. For example, a
        // RECORDING activity whose id is "" gets a random UUID, the activity is rebuilt with it,
        // and this.id is set to that same UUID; a non-empty id is reused as is.
        switch (activity.getType()) {
            case JDBC:
                JDBCActivity jdbcActivity = activity.getJdbcActivity();
                // Both null and the empty string count as "no id yet".
                if (jdbcActivity.getId() == null || jdbcActivity.getId().length() == 0) {
                    JDBCActivity.Builder jdbcBuilder = jdbcActivity.toBuilder();
                    jdbcBuilder.setId(UUID.randomUUID().toString());
                    Activity.Builder builder = activity.toBuilder();
                    builder.setJdbcActivity(jdbcBuilder);
                    this.activity = builder.build();
                    // Read back from the builder so the stored id is exactly the value written
                    // into the rebuilt activity.
                    this.id = jdbcBuilder.getId();
                } else {
                    this.id = jdbcActivity.getId();
                }
                break;
            case ROUTING:
                RoutingActivity routingActivity = activity.getRoutingActivity();
                if (routingActivity.getId() == null || routingActivity.getId().length() == 0) {
                    RoutingActivity.Builder routingBuilder = routingActivity.toBuilder();
                    routingBuilder.setId(UUID.randomUUID().toString());
                    Activity.Builder builder = activity.toBuilder();
                    builder.setRoutingActivity(routingBuilder);
                    this.activity = builder.build();
                    this.id = routingBuilder.getId();
                } else {
                    this.id = routingActivity.getId();
                }
                break;
            case HTTP:
                HTTPRoutingActivity httpRouting = activity.getHttpActivity();
                if (httpRouting.getId() == null || httpRouting.getId().length() == 0) {
                    HTTPRoutingActivity.Builder builder = httpRouting.toBuilder();
                    builder.setId(UUID.randomUUID().toString());
                    Activity.Builder acBuilder = activity.toBuilder();
                    acBuilder.setHttpActivity(builder);
                    this.activity = acBuilder.build();
                    this.id = builder.getId();
                } else {
                    this.id = httpRouting.getId();
                }
                break;
            case RECORDING:
                RecordingActivity recordingActivity = activity.getRecording();
                if (recordingActivity.getId() == null || recordingActivity.getId().length() == 0) {
                    RecordingActivity.Builder builder = recordingActivity.toBuilder();
                    builder.setId(UUID.randomUUID().toString());
                    Activity.Builder acBuilder = activity.toBuilder();
                    acBuilder.setRecording(builder);
                    this.activity = acBuilder.build();
                    this.id = builder.getId();
                } else {
                    this.id = recordingActivity.getId();
                }
                break;
            // For any other activity type no id is assigned and this.id stays null.
            default:
                break;

        }

    }

    /**
     * With a state manager attached, accessingField (index 3) lets it load the field first;
     * without one the raw value is returned.
     */
    @Column(name = "ENVIRONMENT")
    public String getEnvironment() {
        if (this.pcStateManager == null) {
            return this.pcgetEnvironment();
        }
        this.pcStateManager.accessingField(ProxyRule.pcInheritedFieldCount + 3);
        return this.pcgetEnvironment();
    }

    /**
     * When managed, the field is not assigned here: settingStringField receives the old and new
     * value, records the change and stores the value back through pcReplaceField.
     */
    public void setEnvironment(String environment) {
        if (this.pcStateManager == null) {
            this.pcsetEnvironment(environment);
            return;
        }
        this.pcStateManager.settingStringField(this, ProxyRule.pcInheritedFieldCount + 3, this.pcgetEnvironment(),
                environment, 0);
    }

    /**
     * Managed field index 2; same access pattern as getEnvironment.
     */
    @Column(name = "DOMAIN")
    public String getDomain() {
        if (this.pcStateManager == null) {
            return this.pcgetDomain();
        }
        this.pcStateManager.accessingField(ProxyRule.pcInheritedFieldCount + 2);
        return this.pcgetDomain();
    }

    /**
     * Change goes through the state manager when one is attached, as in setEnvironment.
     */
    public void setDomain(String domain) {
        if (this.pcStateManager == null) {
            this.pcsetDomain(domain);
            return;
        }
        this.pcStateManager.settingStringField(this, ProxyRule.pcInheritedFieldCount + 2, this.pcgetDomain(), domain, 0);
    }

    /**
     * Plain field access with no state-manager call; ACTIVITYBUFFER is derived from this field
     * when it is read.
     */
    @Transient
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Plain field access; ORIGINATORBUFFER is derived from this field.
     */
    @Transient
    public Originator getOriginator() {
        return originator;
    }

    public void setOriginator(Originator originator) {
        this.originator = originator;
    }

    /**
     * Plain field access; CONDITIONBUFFER is derived from this field.
     */
    @Transient
    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Managed field index 1; each call serializes the current condition into a new array, or
     * returns null when there is no condition.
     */
    @Lob
    @Column(name = "CONDITIONBUFFER")
    public byte[] getConditionBuffer() {
        if (this.pcStateManager == null) {
            return this.pcgetConditionBuffer();
        }
        this.pcStateManager.accessingField(ProxyRule.pcInheritedFieldCount + 1);
        return this.pcgetConditionBuffer();
    }

    /**
     * Passing null clears the condition, and bytes that do not parse raise IllegalStateException
     * (see pcsetConditionBuffer).
     */
    public void setConditionBuffer(byte[] conditionBuffer) {
        if (this.pcStateManager == null) {
            this.pcsetConditionBuffer(conditionBuffer);
            return;
        }
        this.pcStateManager.settingObjectField(this, ProxyRule.pcInheritedFieldCount + 1, this.pcgetConditionBuffer(),
                conditionBuffer, 0);
    }

    /**
     * Managed field index 0; returns freshly serialized bytes of the activity on every call.
     */
    @Lob
    @Column(name = "ACTIVITYBUFFER")
    public byte[] getActivityBuffer() {
        if (this.pcStateManager == null) {
            return this.pcgetActivityBuffer();
        }
        this.pcStateManager.accessingField(ProxyRule.pcInheritedFieldCount + 0);
        return this.pcgetActivityBuffer();
    }

    /**
     * Replaces the activity with one parsed from the bytes; a null array clears it.
     */
    public void setActivityBuffer(byte[] activityBuffer) {
        if (this.pcStateManager == null) {
            this.pcsetActivityBuffer(activityBuffer);
            return;
        }
        this.pcStateManager.settingObjectField(this, ProxyRule.pcInheritedFieldCount + 0, this.pcgetActivityBuffer(),
                activityBuffer, 0);
    }

    /**
     * Managed field index 6; serializes the originator, or returns null when there is none.
     */
    @Lob
    @Column(name = "ORIGINATORBUFFER")
    public byte[] getOriginatorBuffer() {
        if (this.pcStateManager == null) {
            return this.pcgetOriginatorBuffer();
        }
        this.pcStateManager.accessingField(ProxyRule.pcInheritedFieldCount + 6);
        return this.pcgetOriginatorBuffer();
    }

    /**
     * Parses the bytes into a new originator; a null array clears it.
     */
    public void setOriginatorBuffer(byte[] originatorBuffer) {
        if (this.pcStateManager == null) {
            this.pcsetOriginatorBuffer(originatorBuffer);
            return;
        }
        this.pcStateManager.settingObjectField(this, ProxyRule.pcInheritedFieldCount + 6, this.pcgetOriginatorBuffer(),
                originatorBuffer, 0);
    }

    /**
     * Managed field index 5 and the JPA identity; pcNewObjectIdInstance wraps this value in a
     * StringId.
     */
    @Id
    @Column(name = "ID")
    public String getId() {
        if (this.pcStateManager == null) {
            return this.pcgetId();
        }
        this.pcStateManager.accessingField(ProxyRule.pcInheritedFieldCount + 5);
        return this.pcgetId();
    }

    /**
     * Changing the id of a managed instance is passed to the state manager like any other string
     * field.
     */
    public void setId(String id) {
        if (this.pcStateManager == null) {
            this.pcsetId(id);
            return;
        }
        this.pcStateManager.settingStringField(this, ProxyRule.pcInheritedFieldCount + 5, this.pcgetId(), id, 0);
    }

    /**
     * Derives the type of this rule (e.g. recording, stubbing) from the type of its activity.
     */
    @Transient
    public Type getType() {
        switch (activity.getType()) {
            case RECORDING:
                return Type.Recording;
            case HTTP:
            case ROUTING:
            case JDBC:
                // HTTP, ROUTING and JDBC activities all count as stubbing; only RECORDING counts
                // as recording.
                return  Type.Stubbing;
            default:
            	return Type.Unknown;
        }
    }

    /**
     * Makes two separate managed updates, state first and then details; null details clear
     * STATEDETAILS.
     */
    public void setState(ProxyRule.State state, String details) {
        this.setState(state);
        this.setStateDetails(details);
    }
    
    /**
     * Managed field index 8.
     */
    public void setState(ProxyRule.State state) {
        if (this.pcStateManager == null) {
            this.pcsetState(state);
            return;
        }
        this.pcStateManager.settingObjectField(this, ProxyRule.pcInheritedFieldCount + 8, this.pcgetState(), state, 0);
    }

    /**
     * Stored as the constant name in a VARCHAR(255) column.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "STATE", columnDefinition = "VARCHAR(255)")
    public State getState() {
        if (this.pcStateManager == null) {
            return this.pcgetState();
        }
        this.pcStateManager.accessingField(ProxyRule.pcInheritedFieldCount + 8);
        return this.pcgetState();
    }

    /**
     * Managed field index 9.
     */
    public void setStateDetails(String details) {
        if (this.pcStateManager == null) {
            this.pcsetStateDetails(details);
            return;
        }
        this.pcStateManager.settingStringField(this, ProxyRule.pcInheritedFieldCount + 9, this.pcgetStateDetails(),
                details, 0);
    }

    /**
     * Free-text companion to the state, set together with it through the two-argument setState.
     */
    @Column(name = "STATEDETAILS")
    public String getStateDetails() {
        if (this.pcStateManager == null) {
            return this.pcgetStateDetails();
        }
        this.pcStateManager.accessingField(ProxyRule.pcInheritedFieldCount + 9);
        return this.pcgetStateDetails();
    }

    /**
     * Managed field index 7.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "PROXYTYPE", columnDefinition = "VARCHAR(255)")
    public ProxyType getProxyType() {
        if (this.pcStateManager == null) {
            return this.pcgetProxyType();
        }
        this.pcStateManager.accessingField(ProxyRule.pcInheritedFieldCount + 7);
        return this.pcgetProxyType();
    }

    /**
     * Routed through the state manager when one is attached.
     */
    public void setProxyType(ProxyType proxyType) {
        if (this.pcStateManager == null) {
            this.pcsetProxyType(proxyType);
            return;
        }
        this.pcStateManager.settingObjectField(this, ProxyRule.pcInheritedFieldCount + 7, this.pcgetProxyType(),
                proxyType, 0);
    }

    /**
     * Copies the other rule's persisted values into this one. The message properties travel as
     * buffers, so each is serialized from the other rule and parsed again, giving this rule its
     * own message objects. The id, originator, expiry and creation time of this rule are left
     * unchanged, and the two counters are assigned directly.
     */
    public void updateFrom(ProxyRule rule) {
        this.setActivityBuffer(rule.getActivityBuffer());
        this.setConditionBuffer(rule.getConditionBuffer());
        this.setDomain(rule.getDomain());
        this.setEnvironment(rule.getEnvironment());
        this.setProxyType(rule.getProxyType());
        this.setState(rule.getState());
        this.setStateDetails(rule.getStateDetails());
        this.invocationCount = rule.getIncovationCount();
        this.passthroughCount = rule.getPassthroughCount();
        this.heartbeated = rule.isHeartbeated();
    }

    /**
     * Mapped to COUNT through its annotation, but the field is not among the ten names in
     * pcFieldNames and the accessor makes no state-manager call.
     */
    @Column(name = "COUNT")
    public int getIncovationCount() {
        return invocationCount;
    }

    public int getPassthroughCount() {
        return passthroughCount;
    }
    
    /**
     * Adds to the in-memory counter with plain int arithmetic, so a negative count lowers it and
     * totals past Integer.MAX_VALUE wrap around.
     */
    public void addInvocationCount(int count) {
        this.invocationCount += count;
    }

    /**
     * Same plain int addition as addInvocationCount.
     */
    public void addPassthroughCount(int count) {
        this.passthroughCount += count;
    }
    
    /**
     * Managed field index 4; the column is NOT NULL with a FALSE default.
     */
    @Column(name = "HEARTBEATED", nullable = false, columnDefinition = "BOOLEAN DEFAULT FALSE")
    public boolean isHeartbeated() {
        if (this.pcStateManager == null) {
            return this.pcisHeartbeated();
        }
        this.pcStateManager.accessingField(ProxyRule.pcInheritedFieldCount + 4);
        return this.pcisHeartbeated();
    }

    /**
     * Passes old and new value to settingBooleanField when managed.
     */
    public void setHeartbeated(boolean hb) {
        if (this.pcStateManager == null) {
            this.pcsetHeartbeated(hb);
            return;
        }
        this.pcStateManager.settingBooleanField(this, ProxyRule.pcInheritedFieldCount + 4, this.pcisHeartbeated(), hb, 0);
    }
    
    /**
     * Epoch milliseconds; not loaded from or written to the table.
     */
    @Transient
    public long getExpiry() {
        return expiry;
    }
    
    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    /**
     * Epoch milliseconds taken when the instance was constructed.
     */
    public long getCreated() {
        return created;
    }

    /**
     * 
     * OpenJPA enhancement below.
     * 
     */

    private static int pcInheritedFieldCount = 0;
    /**
     * The position of each name is its field index. It must stay aligned with pcFieldTypes,
     * pcFieldFlags, pcGetManagedFieldCount, the switch cases in pcReplaceField, pcProvideField and
     * pcCopyField, and the offsets used by the public accessors.
     */
    private static String[] pcFieldNames = new String[]{
        "activityBuffer", "conditionBuffer", "domain", "environment", "heartbeated", 
        "id", "originatorBuffer", "proxyType", "state", "stateDetails"
    };
    /**
     * Filled by the static block in the same order as pcFieldNames.
     */
    private static Class[] pcFieldTypes;
    /**
     * One flag per managed field, in pcFieldNames order.
     */
    private static byte[] pcFieldFlags = {26, 26, 26, 26, 26, 26, 26, 26, 26, 26};
    /**
     * No persistent superclass, which is why pcInheritedFieldCount is 0 and indices start at this
     * class.
     */
    private static Class pcPCSuperclass = null;
    /**
     * Null while the instance is unmanaged, and every accessor falls back to direct field access
     * in that case; transient keeps it out of Java serialization.
     */
    protected transient StateManager pcStateManager;
    /**
     * Class objects cached lazily by the ternaries in the static block and in
     * pcNewObjectIdInstance.
     */
    static Class byteArrayClass;
    static Class stringClass;
    static Class proxyTypeClass;
    static Class stateClass;
    static Class proxyRuleClass;
    /**
     * Detachment marker read by pcIsDetached; transient like the state manager.
     */
    private transient Object pcDetachedState;

    /**
     * OpenJPA compares this constant with the contract version it expects.
     */
    public int pcGetEnhancementContractVersion() {
        return 196634845;
    }

    /**
     * Turns a checked ClassNotFoundException into NoClassDefFoundError so it can be used inside
     * static initializers and expressions.
     */
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Resets every managed field to its Java default; the null buffers clear the three messages.
     * expiry and created are not touched.
     */
    protected void pcClearFields() {
        this.pcsetActivityBuffer(null);
        this.pcsetConditionBuffer(null);
        this.pcsetDomain(null);
        this.pcsetEnvironment(null);
        this.pcsetHeartbeated(false);
        this.pcsetId(null);
        this.pcsetOriginatorBuffer(null);
        this.pcsetProxyType(null);
        this.pcsetState(null);
        this.pcsetStateDetails(null);
    }

    /**
     * Builds a blank instance for OpenJPA; the no-arg constructor still sets expiry and created
     * before any clearing.
     */
    public PersistenceCapable pcNewInstance(final StateManager sm, final boolean clear) {
        final ProxyRule result = new ProxyRule();
        if (clear) {
            result.pcClearFields();
        }
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Like the other factory, but also sets the id from a StringId, which must be the type of
     * objectId or the cast fails.
     */
    public PersistenceCapable pcNewInstance(final StateManager pcStateManager, final Object objectId,
            final boolean b) {
        final ProxyRule proxyRule = new ProxyRule();
        if (b) {
            proxyRule.pcClearFields();
        }
        proxyRule.pcStateManager = pcStateManager;
        proxyRule.pcCopyKeyFieldsFromObjectId(objectId);
        return proxyRule;
    }

    /**
     * Must equal the length of pcFieldNames.
     */
    protected static int pcGetManagedFieldCount() {
        return 10;
    }

    /**
     * Pulls a value for one field from the state manager and stores it through the raw setter. For
     * example, field 5 with no inherited fields asks replaceStringField and sets the id. Any index
     * outside 0..9 throws IllegalArgumentException.
     */
    public void pcReplaceField(final int field) {
        final int i = field - ProxyRule.pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0: {
                this.pcsetActivityBuffer((byte[]) this.pcStateManager.replaceObjectField(this, field));
            }
                break;
            case 1: {
                this.pcsetConditionBuffer((byte[]) this.pcStateManager.replaceObjectField(this, field));
            }
                break;
            case 2: {
                this.pcsetDomain(this.pcStateManager.replaceStringField(this, field));
            }
                break;
            case 3: {
                this.pcsetEnvironment(this.pcStateManager.replaceStringField(this, field));
            }
                break;
            case 4: {
                this.pcsetHeartbeated(this.pcStateManager.replaceBooleanField(this, field));
            }
                break;
            case 5: {
                this.pcsetId(this.pcStateManager.replaceStringField(this, field));
            }
                break;
            case 6: {
                this.pcsetOriginatorBuffer((byte[]) this.pcStateManager.replaceObjectField(this, field));
            }
                break;
            case 7: {
                this.pcsetProxyType((ProxyType) this.pcStateManager.replaceObjectField(this, field));
            }
                break;
            case 8: {
                this.pcsetState((State) this.pcStateManager.replaceObjectField(this, field));
            }
                break;
            case 9: {
                this.pcsetStateDetails(this.pcStateManager.replaceStringField(this, field));
            }
                break;
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Applies pcReplaceField in array order and stops at the first invalid index.
     */
    public void pcReplaceFields(final int[] array) {
        for (int i = 0; i < array.length; ++i) {
            this.pcReplaceField(array[i]);
        }
    }

    /**
     * Opposite direction to pcReplaceField: hands the current raw value of one field to the state
     * manager. Buffer fields are serialized on the spot.
     */
    public void pcProvideField(final int field) {
        final int i = field - ProxyRule.pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0: {
                this.pcStateManager.providedObjectField(this, field, this.pcgetActivityBuffer());
            }
                break;
            case 1: {
                this.pcStateManager.providedObjectField(this, field, this.pcgetConditionBuffer());
            }
                break;
            case 2: {
                this.pcStateManager.providedStringField(this, field, this.pcgetDomain());
            }
                break;
            case 3: {
                this.pcStateManager.providedStringField(this, field, this.pcgetEnvironment());
            }
                break;
            case 4: {
                this.pcStateManager.providedBooleanField(this, field, this.pcisHeartbeated());
            }
                break;
            case 5: {
                this.pcStateManager.providedStringField(this, field, this.pcgetId());
            }
                break;
            case 6: {
                this.pcStateManager.providedObjectField(this, field, this.pcgetOriginatorBuffer());
            }
                break;
            case 7: {
                this.pcStateManager.providedObjectField(this, field, this.pcgetProxyType());
            }
                break;
            case 8: {
                this.pcStateManager.providedObjectField(this, field, this.pcgetState());
            }
                break;
            case 9: {
                this.pcStateManager.providedStringField(this, field, this.pcgetStateDetails());
            }
                break;
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Same stop-on-first-error behaviour as pcReplaceFields.
     */
    public void pcProvideFields(final int[] array) {
        for (int i = 0; i < array.length; ++i) {
            this.pcProvideField(array[i]);
        }
    }

    /**
     * Copies raw values from another instance. For buffer fields, the message is serialized from
     * the source and parsed into this instance, so the two do not share message objects.
     */
    protected void pcCopyField(final ProxyRule proxyRule, final int field) {
        final int i = field - ProxyRule.pcInheritedFieldCount;
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        switch (i) {
            case 0: {
                this.pcsetActivityBuffer(proxyRule.pcgetActivityBuffer());
            }
                break;
            case 1: {
                this.pcsetConditionBuffer(proxyRule.pcgetConditionBuffer());
            }
                break;
            case 2: {
                this.pcsetDomain(proxyRule.pcgetDomain());
            }
                break;
            case 3: {
                this.pcsetEnvironment(proxyRule.pcgetEnvironment());
            }
                break;
            case 4: {
                this.pcsetHeartbeated(proxyRule.pcisHeartbeated());
            }
                break;
            case 5: {
                this.pcsetId(proxyRule.pcgetId());
            }
                break;
            case 6: {
                this.pcsetOriginatorBuffer(proxyRule.pcgetOriginatorBuffer());
            }
                break;
            case 7: {
                this.pcsetProxyType(proxyRule.pcgetProxyType());
            }
                break;
            case 8: {
                this.pcsetState(proxyRule.pcgetState());
            }
                break;
            case 9: {
                this.pcsetStateDetails(proxyRule.pcgetStateDetails());
            }
                break;
            default: {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Both instances must share the same non-null state manager; otherwise it throws before
     * copying anything.
     */
    public void pcCopyFields(final Object o, final int[] array) {
        final ProxyRule proxyRule = (ProxyRule) o;
        if (proxyRule.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < array.length; ++i) {
            this.pcCopyField(proxyRule, array[i]);
        }
    }

    /**
     * This and the status queries below answer null or false for an unmanaged instance and
     * otherwise delegate to the state manager.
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
     * Calls RedefinitionHelper.dirtyCheck on the state manager before reading its dirty flag.
     */
    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        }
        final StateManager pcStateManager = this.pcStateManager;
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

    /**
     * False whenever no state manager is attached.
     */
    public boolean pcSerializing() {
        return this.pcStateManager != null && this.pcStateManager.serializing();
    }

    /**
     * Has no effect on an unmanaged instance.
     */
    public void pcDirty(final String fieldName) {
        if (this.pcStateManager == null) {
            return;
        }
        this.pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getVersion();
    }

    /**
     * An attached state manager decides what replaces it; only an unmanaged instance takes sm
     * directly.
     */
    public void pcReplaceStateManager(final StateManager sm) throws SecurityException {
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
        } else {
            this.pcStateManager = sm;
        }
    }

    /**
     * Always throws InternalException; identities are built from the id by pcNewObjectIdInstance.
     */
    public void pcCopyKeyFieldsToObjectId(final FieldSupplier fm, final Object o) {
        throw new InternalException();
    }

    /**
     * Also always throws InternalException.
     */
    public void pcCopyKeyFieldsToObjectId(final Object o) {
        throw new InternalException();
    }

    /**
     * Sends the StringId's value to the consumer as field 5, the id.
     */
    public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fm, final Object o) {
        final StringId stringId = (StringId) o;
        fm.storeStringField(5 + ProxyRule.pcInheritedFieldCount, stringId.getId());
    }

    /**
     * Sets the id straight from the StringId with no state-manager call.
     */
    public void pcCopyKeyFieldsFromObjectId(final Object o) {
        final StringId stringId = (StringId) o;
        this.pcsetId(stringId.getId());
    }

    /**
     * o must be a String; it becomes the id inside a StringId tagged with this class.
     */
    public Object pcNewObjectIdInstance(final Object o) {
        return new StringId((ProxyRule.proxyRuleClass != null) ? ProxyRule.proxyRuleClass
                : (ProxyRule.proxyRuleClass = classForName("com.zaldarex.server.proxies.ProxyRule")),
            (String) o);
    }

    /**
     * Wraps the current raw id, which may be null for an activity type that assigned none.
     */
    public Object pcNewObjectIdInstance() {
        return new StringId((ProxyRule.proxyRuleClass != null) ? ProxyRule.proxyRuleClass
                : (ProxyRule.proxyRuleClass = classForName("com.zaldarex.server.proxies.ProxyRule")),
            this.pcgetId());
    }

    /**
     * Returns null when there is no activity, otherwise a new array on each call. Any exception
     * from writeTo is swallowed, and whatever bytes were written are returned.
     */
    protected byte[] pcgetActivityBuffer() {
        if (this.activity != null) {
            final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            try {
                this.activity.writeTo(byteOut);
            } catch (final Exception ex) {
            }
            return byteOut.toByteArray();
        }
        return null;
    }

    /**
     * A null array clears the activity. If parsing fails an IllegalStateException wraps the cause,
     * and the previous activity stays in place because the assignment never happens.
     */
    protected void pcsetActivityBuffer(final byte[] bytes) {
        if (bytes == null) {
            this.activity = null;
            return;
        }
        try {
            this.activity = Activity.parseFrom(bytes);
        } catch (final Exception e) {
            throw new IllegalStateException("Unable to create Activity from buffer", e);
        }
    }

    /**
     * Same contract as pcgetActivityBuffer, applied to the condition.
     */
    protected byte[] pcgetConditionBuffer() {
        if (this.condition != null) {
            final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            try {
                this.condition.writeTo(byteOut);
            } catch (final Exception ex) {
            }
            return byteOut.toByteArray();
        }
        return null;
    }

    /**
     * Null clears the condition; a parse failure throws IllegalStateException and keeps the old
     * condition.
     */
    protected void pcsetConditionBuffer(final byte[] bytes) {
        if (bytes == null) {
            this.condition = null;
            return;
        }
        try {
            this.condition = Condition.parseFrom(bytes);
        } catch (final Exception e) {
            throw new IllegalStateException("Unable to create Condition from buffer", e);
        }
    }

    /**
     * Raw accessors like this one, down to pcsetStateDetails, read or write the field alone and
     * never notify the state manager; the public accessors and the pc* dispatch methods rely on
     * that.
     */
    protected String pcgetDomain() {
        return this.domain;
    }

    protected void pcsetDomain(final String domain) {
        this.domain = domain;
    }

    protected String pcgetEnvironment() {
        return this.environment;
    }

    protected void pcsetEnvironment(final String environment) {
        this.environment = environment;
    }

    protected boolean pcisHeartbeated() {
        return this.heartbeated;
    }

    protected void pcsetHeartbeated(final boolean heartbeated) {
        this.heartbeated = heartbeated;
    }

    protected String pcgetId() {
        return this.id;
    }

    protected void pcsetId(final String id) {
        this.id = id;
    }

    /**
     * Same contract as the other buffer getters: null without an originator, and write errors
     * ignored.
     */
    protected byte[] pcgetOriginatorBuffer() {
        if (this.originator != null) {
            final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            try {
                this.originator.writeTo(byteOut);
            } catch (final Exception e) {
                // Ignore...
            }
            return byteOut.toByteArray();
        }
        return null;
    }

    /**
     * Null clears the originator; unparseable bytes throw IllegalStateException and leave the
     * previous value.
     */
    protected void pcsetOriginatorBuffer(final byte[] bytes) {
        if (bytes == null) {
            this.originator = null;
            return;
        }
        try {
            this.originator = Originator.parseFrom(bytes);
        } catch (final Exception e) {
            throw new IllegalStateException("Unable to create Originator from buffer", e);
        }
    }

    protected ProxyType pcgetProxyType() {
        return this.proxyType;
    }

    protected void pcsetProxyType(final ProxyType proxyType) {
        this.proxyType = proxyType;
    }

    protected ProxyRule.State pcgetState() {
        return this.state;
    }

    protected void pcsetState(final ProxyRule.State state) {
        this.state = state;
    }

    protected String pcgetStateDetails() {
        return this.stateDetails;
    }

    protected void pcsetStateDetails(final String stateDetails) {
        this.stateDetails = stateDetails;
    }

    /**
     * Three-valued answer. With a state manager attached, it reports the manager's view. Otherwise
     * a null or DESERIALIZED detached state gives null ("unknown"), since
     * pcisDetachedStateDefinitive is false. Any other detached state object means TRUE.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            if (this.pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } else if (this.pcGetDetachedState() == null || this.pcGetDetachedState() == PersistenceCapable.DESERIALIZED) {
            if (this.pcisDetachedStateDefinitive()) {
                return Boolean.FALSE;
            }
            return null;
        } else {
            return Boolean.TRUE;
        }
    }

    /**
     * Constant false, which is what makes pcIsDetached answer null rather than FALSE when no
     * detached state is recorded.
     */
    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    /**
     * Returns whatever pcSetDetachedState stored, including the DESERIALIZED marker.
     */
    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(final Object pcDetachedState) {
        this.pcDetachedState = pcDetachedState;
    }

    static {
        // Class per managed field in pcFieldNames order: three byte arrays, four Strings, one
        // boolean and two enums, resolved through the lazy caches.
        ProxyRule.pcFieldTypes = new Class[]{
            (ProxyRule.byteArrayClass != null) ? ProxyRule.byteArrayClass
                : (ProxyRule.byteArrayClass = classForName("[B")),
            (ProxyRule.byteArrayClass != null) ? ProxyRule.byteArrayClass
                : (ProxyRule.byteArrayClass = classForName("[B")),
            (ProxyRule.stringClass != null) ? ProxyRule.stringClass
                : (ProxyRule.stringClass = classForName("java.lang.String")),
            (ProxyRule.stringClass != null) ? ProxyRule.stringClass
                : (ProxyRule.stringClass = classForName("java.lang.String")),
            Boolean.TYPE,
            (ProxyRule.stringClass != null) ? ProxyRule.stringClass
                : (ProxyRule.stringClass = classForName("java.lang.String")),
            (ProxyRule.byteArrayClass != null) ? ProxyRule.byteArrayClass
                : (ProxyRule.byteArrayClass = classForName("[B")),
            (ProxyRule.proxyTypeClass != null) ? ProxyRule.proxyTypeClass
                : (ProxyRule.proxyTypeClass = classForName("com.zaldarex.vie.comms.proxy.Proxy$ProxyType")),
            (ProxyRule.stateClass != null) ? ProxyRule.stateClass
                : (ProxyRule.stateClass = classForName("com.zaldarex.server.proxies.ProxyRule$State")),
            (ProxyRule.stringClass != null) ? ProxyRule.stringClass
                : (ProxyRule.stringClass = classForName("java.lang.String"))
        };
        // Registers field names, types, flags and the superclass with OpenJPA under the alias
        // "ProxyRule". The new ProxyRule() passed in runs the no-arg constructor during class
        // initialization and serves as the template for pcNewInstance.
        PCRegistry.register((ProxyRule.proxyRuleClass != null) ? ProxyRule.proxyRuleClass
                : (ProxyRule.proxyRuleClass = classForName("com.zaldarex.server.proxies.ProxyRule")),
            ProxyRule.pcFieldNames, ProxyRule.pcFieldTypes, ProxyRule.pcFieldFlags, ProxyRule.pcPCSuperclass,
            "ProxyRule", new ProxyRule());
    }
}
