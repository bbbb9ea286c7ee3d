/*
 * Builds immutable descriptions of changes to one stub: scalar fields to overwrite, optional
 * settings, and add/remove sets for versions, inputs and obsolete request ids. Callers fill a
 * mutable Builder through chained setters and add-style methods, then call build(), which passes
 * the whole builder to the private constructor. The constructor wraps nullable settings in Guava
 * Optional, copies the collections into immutable sets and maps, and only then requires a stub id.
 * InputUpdate follows the same builder pattern for a change to one named input and is stored in
 * inputsToUpdate under that input's name. Static factories cover commands that only change state.
 */
package com.zaldarex.server.vie.server.stub.cmd;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.stub.BrokenReason;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.request.InvocationSample;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class models update to a single stub.
 */
public class UpdateStubCommand {
    /**
     * Never null in a built command: the constructor ends by rejecting a missing id.
     */
    public final String stubId;
    public final Object revision;
    /**
     * Unlike the Optional fields below, state, brokenReason, name and description stay plain
     * references and are null when the builder never set them.
     */
    public final StubState state;
    public final BrokenReason brokenReason;
    public final Optional<String> error;


    public final String name;
    public final String description;
    public final List<Activity> activity;

    /**
     * Absent when the builder never received a count or received null; present values are kept as
     * given, with no range check.
     */
    public final Optional<Integer> invocationCountTotal;
    public final Optional<List<InvocationSample>> invocationSamples;

    /**
     * The add/remove pairs are always non-null immutable sets, empty when nothing was added, so
     * readers can iterate without null checks.
     */
    public final Set<Stub.StubVersion> versionsToAdd;
    public final Set<Version> versionsToRemove;
    public final Optional<Version> version;

    public final Set<StubConfiguration.Input> inputsToAdd;
    public final Set<String>  inputsToRemove;
    /**
     * Keyed by input name; each value describes the change to apply to that input.
     */
    public final Map<String,InputUpdate> inputsToUpdate;



    /**
     * Absent both when never set and when the builder was given zero or a negative number.
     */
    public final Optional<Integer> workerThreadCount;
    public final Optional<Boolean> dedicatedEngine;
    public final Optional<List<String>> jvmArguments ;
    public final Optional<Set<String>> agentTags ;
    public final Optional<Boolean> disablePerformanceOptimisations;
    public final Optional<StubInstance.LogLevel> logLevel;
    public final Optional<StubInstance.ResponseTimeDistribution> responseTimeDistribution;

    public final String requestId ;
    public final Set<String> obsoleteRequestIdsToAdd ;
    public final Set<String> obsoleteRequestIdsToRemove ;

    public final Set<WireEvent> passthroughEventsToUpdate;

    /**
     * Runs only from Builder.build(), so each command is a snapshot of one builder at the moment
     * build() is called.
     */
    private UpdateStubCommand(final Builder builder) {
        stubId = builder.stubId;
        revision = builder.revision;

        state = builder.state;
        brokenReason = builder.brokenReason;
        // Optional.fromNullable turns a null builder field into an absent Optional, so absent
        // means "not set on the builder".
        error = Optional.fromNullable(builder.error);

        name = builder.name;
        description = builder.description;
        activity = builder.activity;
        invocationCountTotal = Optional.fromNullable(builder.invocationCountTotal);
        invocationSamples = Optional.fromNullable(builder.invocationSamples);

        // ImmutableSet.copyOf throws NullPointerException on a null element, so a null version or
        // input put into the builder makes build() fail here.
        versionsToAdd = ImmutableSet.copyOf(builder.versionsToAdd);
        versionsToRemove = ImmutableSet.copyOf(builder.versionsToRemove);
        version = Optional.fromNullable(builder.version);

        inputsToAdd = ImmutableSet.copyOf(builder.inputsToAdd);
        inputsToRemove = ImmutableSet.copyOf(builder.inputsToRemove);
        // ImmutableMap.copyOf rejects null keys and values, so inputsToUpdate("x", null) or a null
        // key fails build() with NullPointerException.
        inputsToUpdate = ImmutableMap.copyOf(builder.inputsToUpdate);

        workerThreadCount = Optional.fromNullable(builder.workerThreadCount);
        dedicatedEngine = Optional.fromNullable(builder.dedicatedEngine);
        jvmArguments = Optional.fromNullable(builder.jvmArguments);
        agentTags = Optional.fromNullable(builder.agentTags);
        disablePerformanceOptimisations = Optional.fromNullable(builder.disablePerformanceOptimisations);
        logLevel = Optional.fromNullable(builder.logLevel);
        responseTimeDistribution = Optional.fromNullable(builder.responseTimeDistribution);

        requestId = builder.requestId ;
        // Null ids are filtered out before copying, so obsoleteRequestIdsToAdd("a", null) yields
        // the set {a} instead of throwing as the version sets do.
        obsoleteRequestIdsToAdd = ImmutableSet.copyOf(Collections2.filter(builder.obsoleteRequestIdsToAdd, Predicates.notNull()));
        obsoleteRequestIdsToRemove = ImmutableSet.copyOf(Collections2.filter(builder.obsoleteRequestIdsToRemove, Predicates.notNull()));

        passthroughEventsToUpdate = ImmutableSet.copyOf(Collections2.filter(builder.passthroughEventsToUpdate, Predicates.notNull()));

        // Checked after every copy: a builder with a null id and a null element in a version set
        // throws NullPointerException from the copy before this IllegalArgumentException.
        Preconditions.checkArgument((stubId!=null),"Stub id must be present");

    }

    /**
     * The three factories differ only in the state they set; every other field stays null, absent
     * or empty, so the command changes revision and state alone.
     */
    public static UpdateStubCommand switchOnAsStarting(String stubId, Object revision){
        return new Builder(stubId).revision(revision).state(StubState.STARTING).build();
    }

    public static UpdateStubCommand switchOnAsWaiting(String stubId, Object revision){
        return new Builder(stubId).revision(revision).state(StubState.WAITING).build();
    }

    public static UpdateStubCommand switchOff(String stubId, Object revision){
        return new Builder(stubId).revision(revision).state(StubState.STOPPING).build();
    }



    /**
     * This form leaves stubId null, so stubId(...) must be called before build() or the
     * constructor throws.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(String stubId) {
        return new Builder( stubId);
    }


    /**
     * Mutable and unsynchronised; setters overwrite earlier values, while the collection methods
     * accumulate across calls.
     */
    public static class Builder {
        private String stubId;
        private Object revision;


        private StubState state;
        private BrokenReason brokenReason;
        private String error;

        private String name;
        private String description;
        private final List<Activity> activity = new ArrayList<>();
        private Integer invocationCountTotal;
        private List<InvocationSample> invocationSamples;


        private final Set<Stub.StubVersion> versionsToAdd = new HashSet<>();
        private final Set<Version> versionsToRemove = new HashSet<>();
        private final Set<StubConfiguration.Input> inputsToAdd = new HashSet<>();
        private final Set<String> inputsToRemove = new HashSet<>();
        private final Map<String,InputUpdate> inputsToUpdate = new HashMap<>();


        private Version version;
        private Integer workerThreadCount;
        private Boolean dedicatedEngine;
        private List<String> jvmArguments ;
        private Set<String> agentTags ;
        private Boolean disablePerformanceOptimisations ;
        private StubInstance.LogLevel logLevel;
        private StubInstance.ResponseTimeDistribution responseTimeDistribution;

        private String requestId ;
        private final Set<String> obsoleteRequestIdsToAdd = new HashSet<>() ;
        private final Set<String>  obsoleteRequestIdsToRemove = new HashSet<>() ;

        private final Set<WireEvent> passthroughEventsToUpdate = new HashSet<>() ;

        /**
         * Builders are created only through the static builder factories or the state-only
         * factories above.
         */
        private Builder() {
        }

        private Builder(String stubId) {
            this.stubId = stubId;
        }

        public Builder stubId( final String stubId ) {
            this.stubId= stubId ;
            return this ;
        }

        public Builder revision( final Object revision ) {
            this.revision= revision ;
            return this ;
        }


        public Builder state( final StubState state) {
            this.state = state;
            return this ;
        }

        public Builder brokenReason( final BrokenReason brokenReason) {
            this.brokenReason = brokenReason;
            return this ;
        }

        public Builder error( final String error) {
            this.error = error;
            return this ;
        }



        public Builder name( final String name ) {
            this.name = name ;
            return this ;
        }

        public Builder description( final String description ) {
            this.description = description ;
            return this ;
        }

        /**
         * Appends rather than replaces, so activity(a).activity(b) yields [a, b].
         */
        public Builder activity( final Activity ... activity ) {
            this.activity.addAll(Arrays.asList(activity)) ;
            return this ;
        }

        public Builder activity( final Collection<? extends Activity> activity ) {
            this.activity.addAll(activity) ;
            return this ;
        }

        public Builder invocationCountTotal(Integer invocationCountTotal) {
            this.invocationCountTotal = invocationCountTotal;
            return this;
        }

        /**
         * ImmutableList.copyOf throws on a null list or null element, so an absent
         * invocationSamples Optional can only mean this method was never called.
         */
        public Builder invocationSamples(List<InvocationSample> invocationSamples) {
            this.invocationSamples = ImmutableList.copyOf(invocationSamples);
            return this;
        }

        /**
         * Returns the builder's own set, not a copy; adding to it directly has the same effect as
         * the add methods, and build() copies its contents at that point.
         */
        public Set<Stub.StubVersion> versionsToAdd(){
            return versionsToAdd ;
        }

        /**
         * Being a set, repeated additions of an equal version are kept once.
         */
        public Builder versionsToAdd( final Collection<Stub.StubVersion> versionsToAdd) {
            this.versionsToAdd.addAll(versionsToAdd) ;
            return this ;
        }

        public Builder versionsToAdd( final Stub.StubVersion ... versionsToAdd  ) {
            return versionsToAdd(Arrays.asList(versionsToAdd));
        }


        public Set<Version> versionsToRemove(){
            return versionsToRemove ;
        }

        public Builder versionsToRemove( final Collection<Version> versionsToRemove) {
            this.versionsToRemove.addAll(versionsToRemove) ;
            return this ;
        }

        public Builder versionsToRemove( final Version ... versionsToRemove  ) {
            return versionsToRemove(Arrays.asList(versionsToRemove));
        }


        public Builder version( final Version version  ) {
            this.version = version;
            return this ;
        }


        // non-positive counts are treated as unset
        public Builder workerThreadCount( final Integer workerThreadCount ) {
            if(workerThreadCount == null) {
                this.workerThreadCount = null;
            }
            else {
                // For example, 4 is stored as 4, while 0 and -3 are stored as null and become an
                // absent Optional in the command.
                this.workerThreadCount = workerThreadCount > 0 ? workerThreadCount : null;
            }
            return this ;
        }



        public Builder dedicatedEngine( final Boolean dedicatedEngine ) {
            this.dedicatedEngine = dedicatedEngine;
            return this ;
        }

        public Builder jvmArguments( final String ... jvmArguments ) {
            // The list is created lazily so the command can tell "never set" (absent) from "set to
            // nothing": calling jvmArguments() with no arguments leaves a present, empty list.
            if(this.jvmArguments == null){
                this.jvmArguments = new ArrayList<>();
            }
            // Appends to any arguments from earlier calls; order and duplicates are kept because
            // the backing store is a list.
            this.jvmArguments.addAll(Arrays.asList(jvmArguments)) ;
            return this ;
        }

        public Builder jvmArguments( final Collection<String> jvmArguments ) {
            if(this.jvmArguments == null){
                this.jvmArguments = new ArrayList<>();
            }
            this.jvmArguments.addAll(jvmArguments) ;
            return this ;
        }

        /**
         * Same lazy creation as jvmArguments, but backed by a HashSet, so repeated tags collapse
         * and order is not kept.
         */
        public Builder agentTags( final String ... agentTags ) {
            if(this.agentTags == null){
                this.agentTags = new HashSet<>();
            }
            this.agentTags.addAll(Arrays.asList(agentTags)) ;
            return this ;
        }

        public Builder agentTags( final Collection<String> agentTags ) {
            if(this.agentTags == null){
                this.agentTags = new HashSet<>();
            }
            this.agentTags.addAll(agentTags) ;
            return this ;
        }



        public Builder disablePerformanceOptimisations( final Boolean disablePerformanceOptimisations ) {
            this.disablePerformanceOptimisations = disablePerformanceOptimisations ;
            return this ;
        }
        /**
         * Like the other set accessors, this exposes the live builder collection for direct
         * modification before build().
         */
        public Set<StubConfiguration.Input> inputsToAdd(){
            return inputsToAdd ;
        }

        public Builder inputsToAdd( final Collection<StubConfiguration.Input> inputsToAdd ) {
            this.inputsToAdd.addAll(inputsToAdd) ;
            return this ;
        }

        public Builder inputsToAdd( final StubConfiguration.Input ... inputsToAdd  ) {
            return inputsToAdd(Arrays.asList(inputsToAdd));
        }



        public Set<String> inputsToRemove(){
            return inputsToRemove ;
        }

        public Builder inputsToRemove( final Collection<String> inputsToRemove ) {
            this.inputsToRemove.addAll(inputsToRemove) ;
            return this ;
        }

        public Builder inputsToRemove( final String ... inputsToRemove  ) {
            return inputsToRemove(Arrays.asList(inputsToRemove));
        }

        public Map<String,InputUpdate> inputsToUpdate(){
            return inputsToUpdate ;
        }

        /**
         * putAll replaces any update already stored under the same input name, so the last update
         * given for a name wins.
         */
        public Builder inputsToUpdate( final Map<String,InputUpdate> inputsToUpdate ) {
            this.inputsToUpdate.putAll(inputsToUpdate) ;
            return this ;
        }

        /**
         * A second call with the same name replaces the first update rather than merging the two.
         */
        public Builder inputsToUpdate( final String name, final InputUpdate update ) {
            this.inputsToUpdate.put(name, update) ;
            return this ;
        }

        public Builder logLevel( final StubInstance.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this ;
        }

        public Builder responseTimeDistribution( final StubInstance.ResponseTimeDistribution responseTimeDistribution) {
            this.responseTimeDistribution = responseTimeDistribution;
            return this ;
        }



        public Builder requestId( final String requestId ){
            this.requestId = requestId;
            return this ;
        }


        /**
         * Null ids added here or through the add methods are accepted by the builder and dropped
         * only when build() filters them.
         */
        public Set<String> obsoleteRequestIdsToAdd(){
            return obsoleteRequestIdsToAdd ;
        }

        public Builder obsoleteRequestIdsToAdd( final Collection<String> obsoleteRequestIdsToAdd ) {
            this.obsoleteRequestIdsToAdd.addAll(obsoleteRequestIdsToAdd) ;
            return this ;
        }

        public Builder obsoleteRequestIdsToAdd( final String ... obsoleteRequestIdsToAdd  ) {
            return obsoleteRequestIdsToAdd(Arrays.asList(obsoleteRequestIdsToAdd));
        }

        public Set<String> obsoleteRequestIdsToRemove(){
            return obsoleteRequestIdsToRemove ;
        }

        public Builder obsoleteRequestIdsToRemove( final Collection<String> obsoleteRequestIdsToRemove ) {
            this.obsoleteRequestIdsToRemove.addAll(obsoleteRequestIdsToRemove) ;
            return this ;
        }

        public Builder obsoleteRequestIdsToRemove( final String ... obsoleteRequestIdsToRemove  ) {
            return obsoleteRequestIdsToRemove(Arrays.asList(obsoleteRequestIdsToRemove));
        }

        /**
         * Only a varargs form exists; nulls among the events are removed at build time, as with
         * the request-id sets.
         */
        public Builder passthroughEventsToUpdate(WireEvent ... events) {
            this.passthroughEventsToUpdate.addAll(Arrays.asList(events)) ;
            return this;
        }

        /**
         * Each call creates a new command from the builder's current contents, so one builder can
         * produce several commands as it is modified between calls.
         */
        public UpdateStubCommand build() {
            return new UpdateStubCommand(this);
        }
    }

    /**
     * Describes one input change: a new value, a request to clear the value, and versions to add
     * to or remove from the input's applicability.
     */
    public static class InputUpdate {
        public final Optional<String> value;
        public final boolean clearValue;
        public final Set<Version> applicableVersionsToAdd;
        public final Set<Version> applicableVersionsToRemove;

        /**
         * Only value can be null in the builder; the version sets are copied into immutable sets,
         * which reject null elements.
         */
        private InputUpdate(final Builder builder) {
            value = Optional.fromNullable(builder.value);
            clearValue = builder.clearValue;
            applicableVersionsToAdd = ImmutableSet.copyOf(builder.applicableVersionsToAdd);
            applicableVersionsToRemove = ImmutableSet.copyOf(builder.applicableVersionsToRemove);
        }

        /**
         * valueOnly("x") gives value present with clearValue false and empty version sets;
         * valueOnly(null) gives value absent with clearValue true.
         */
        public static InputUpdate valueOnly( final String value) {
            return builder().value(value).build() ;
        }

        public static Builder builder() {
            return new Builder();
        }


        public static class Builder {
            private String value;
            /**
             * Without a call to value(), an update has value absent and clearValue false, which
             * distinguishes it from one built after value(null).
             */
            private boolean clearValue = false;
            private final Set<Version> applicableVersionsToAdd = new HashSet<>();
            private final Set<Version> applicableVersionsToRemove = new HashSet<>();

            // a null value marks the input value for clearing
            public Builder value( final String value ) {
                this.value = value;
                // The flag follows the last call only: value(null) then value("x") ends with
                // clearValue false and value "x".
                this.clearValue = value == null;
                return this ;
            }

            /**
             * Returns the live builder set; build() copies whatever it holds at that moment.
             */
            public Set<Version> applicableVersionsToAdd(){
                return applicableVersionsToAdd ;
            }

            public Builder applicableVersionsToAdd( final Collection<Version> applicableVersionsToAdd ) {
                this.applicableVersionsToAdd.addAll(applicableVersionsToAdd) ;
                return this ;
            }

            public Builder applicableVersionsToAdd( final Version ... applicableVersionsToAdd  ) {
                return applicableVersionsToAdd(Arrays.asList(applicableVersionsToAdd));
            }
            public Set<Version> applicableVersionsToRemove(){
                return applicableVersionsToRemove ;
            }

            public Builder applicableVersionsToRemove( final Collection<Version> applicableVersionsToRemove ) {
                this.applicableVersionsToRemove.addAll(applicableVersionsToRemove) ;
                return this ;
            }

            public Builder applicableVersionsToRemove( final Version ... applicableVersionsToRemove  ) {
                return applicableVersionsToRemove(Arrays.asList(applicableVersionsToRemove));
            }


            /**
             * Like the outer build(), this can be called repeatedly, and each call snapshots the
             * builder's current state.
             */
            public InputUpdate build() {
                return new InputUpdate(this);
            }
        }

    }

}
