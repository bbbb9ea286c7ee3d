/*
 * Builds the activity part of a stub's web-API representation, which Jackson serializes through
 * the annotated getters. Construction fixes the current time once and derives the last complete
 * sample boundary from it, so every getter in one response uses the same clock; it also picks the
 * earliest creation and the latest update across all definitions. Hit counts come from the stub's
 * invocation samples, bucketed into a fixed-length array. Activity lists and single events are
 * wrapped in ActivityResource or ActivityResourceWithType, which render timestamps, actors and
 * type strings, and optional properties return null so they are left out of the JSON.
 */
package com.zaldarex.server.vie.server.stub.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.request.InvocationSample;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Define activity information in the web-API of a stub.
 */
public class StubActivityResource {
    /**
     * The current moment, in epoch milliseconds.
     */
    private final long now = System.currentTimeMillis();

    /**
     * The last, complete sample in epoch milliseconds.
     */
    private final long lastSample = now -
            /*
             * a way to calculate the largest multiple of SAMPLE_SIZE_IN_MS that
             * is not greater than the current now
             */
            (now % Stub.SAMPLE_SIZE_IN_MS);

    private final Stub stub;
    private final boolean includeFullActivity;
    private final Activity creation;
    private final Activity lastUpdated;

    StubActivityResource(final Stub stub,
            Map<Version, StubDefinition> allDefinitions,
            boolean includeFullActivity) {
        this.stub = stub;
        this.includeFullActivity = includeFullActivity;
        
        // The earliest created activity and the latest lastUpdated activity across every version
        // are kept, each ordered by Activity.BY_DATE; an empty definition map leaves both null,
        // which later hides the created and updated properties.
        this.creation = allDefinitions.values().stream()
                .map(a -> a.created)
                .min(Activity.BY_DATE).orElse(null);
        this.lastUpdated = allDefinitions.values().stream().map(a -> a.lastUpdated)
                .max(Activity.BY_DATE).orElse(null);
    }

    @JsonGetter("hits")
    public Collection<Integer> getHits() {
        // build this up from the samples in the stub
        int[] hits = new int[(int) (Stub.TOTAL_SAMPLE_SIZE_IN_MS
                / Stub.SAMPLE_SIZE_IN_MS)];

        for (InvocationSample sample : stub.invocationSamples) {
            int index = hits.length - 1
                    - (int) ((lastSample - sample.startTime)
                            / Stub.SAMPLE_SIZE_IN_MS);
            // Samples older than the window produce negative indexes and are dropped, while
            // several samples in one period are summed.
            if (index >= 0) {
                hits[index] += sample.count;
            }
        }

        // Ints.asList gives a fixed-size list view over the array, which Jackson writes as a JSON
        // array.
        return Ints.asList(hits);
    }

    @JsonGetter("hitCount")
    public int getHitCount() {
        // Lifetime total kept by the stub, not limited to the window covered by hits.
        return stub.invocationCountTotal;
    }

    @JsonGetter("hitSampleLast")
    public String getLastHitSample() {
        // lastSample is now rounded down to a multiple of the sample size; with 60000 ms samples
        // and now at 125000 it is 120000, written here as an ISO-8601 instant.
        return Instant.ofEpochMilli(lastSample).toString();
    }

    @JsonGetter("hitSampleSize")
    public Long getHitSampleSize() {
        return Stub.SAMPLE_SIZE_IN_MS;
    }

    /**
     * Recent activity includes "everything" in the recent activity period.
     * Further, to give some additional value, it includes the last
     * "state" change from before the "recent" period.
     */
    @JsonGetter("recent")
    public Collection<ActivityResourceWithType> getRecent() {
        // Walks a copy of the recorded activity in reverse. Entries younger than
        // RECENT_ACTIVITY_DURATION are all kept, and of the older ones only the state change
        // latest by BY_DATE is kept. That state change is appended to the builder and the whole
        // list is then reversed, which restores recorded order for the recent entries and puts the
        // older state change first. Any RuntimeException while copying or wrapping, including a
        // null element rejected by ImmutableList.copyOf, yields an empty list so the rest of the
        // response can still be written.
        try {
            ImmutableList.Builder<ActivityResourceWithType> recent = ImmutableList
                    .builder();
            Activity statePreRecent = null;
            for (Activity activity : ImmutableList
                    .copyOf(stub.recentActivity).reverse()) {
                if (now - activity.at < StubResponseBody.RECENT_ACTIVITY_DURATION) {
                    recent.add(new ActivityResourceWithType(activity));
                } else {
                    if (activity.type.isStateChange) {
                        // Keeps only the latest state change from before the recent window. On the
                        // first such activity statePreRecent is still null, so it is taken as is.
                        if (statePreRecent == null || Activity.BY_DATE.compare(statePreRecent,
                                activity) < 0) {
                            statePreRecent = activity;
                        }
                    }
                }
            }
            /* Put the last state change from before the recent period at the
             * start of the list of recent activity.
             */
            if (statePreRecent != null) {
                recent.add(new ActivityResourceWithType(statePreRecent));
            }
            
            return recent.build().reverse();
        } catch (RuntimeException ex) {
            return Collections.emptyList();
        }
    }

    @JsonGetter("created")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ActivityResource getCreation() {
        // A missing activity, or one without a timestamp, returns null, and NON_NULL then omits
        // the created property entirely.
        if (creation == null || creation.at == null) {
            return null;
        }
        return new ActivityResource(creation);
    }

    @JsonGetter("updated")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ActivityResource getUpdated() {
        if (lastUpdated == null || lastUpdated.at == null) {
            return null;
        }
        return new ActivityResource(lastUpdated);
    }

    @JsonGetter("cloned")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ActivityResource getCloned() {
        // The stub's per-type map holds only the latest clone event; an absent or untimed entry
        // hides the property.
        Activity activity = stub.lastActivityByType
                .get(Activity.Type.STUB_CLONED);
        if (activity == null || activity.at == null) {
            return null;
        }
        return new ActivityResource(activity);
    }

    @JsonGetter("reconfigured")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ActivityResource getReconfigured() {
        Activity activity = stub.lastActivityByType
                .get(Activity.Type.STUB_RECONFIGURED);
        if (activity == null || activity.at == null) {
            return null;
        }
        return new ActivityResource(activity);
    }

    @JsonGetter("switched")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ActivityResourceWithType getSwitched() {
        // The set sorts newest first by timestamp, so getFirst returns whichever of the last
        // switch-on and switch-off happened later, or null if the stub has neither. The set treats
        // equal timestamps as duplicates, so two switches recorded at the same instant yield a
        // single entry.
        ImmutableSortedSet.Builder<ActivityResourceWithType> recent = new ImmutableSortedSet.Builder<>(
                ActivityResource.ACTIVITY_BY_DATE.reverse());

        if (stub.lastActivityByType.containsKey(Activity.Type.STUB_SWITCHED_ON)) {
            recent.add(new ActivityResourceWithType(stub.lastActivityByType
                    .get(Activity.Type.STUB_SWITCHED_ON)));
        }
        if (stub.lastActivityByType.containsKey(Activity.Type.STUB_SWITCHED_OFF)) {
            recent.add(new ActivityResourceWithType(stub.lastActivityByType
                    .get(Activity.Type.STUB_SWITCHED_OFF)));
        }

        return Iterables.getFirst(recent.build(), null);
    }

    /**
     * Full activity includes "everything" recorded for the stub; it is only
     * present when requested.
     */
    @JsonGetter("full")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Collection<ActivityResourceWithType> getFull() {
        // Without the flag the method returns null and NON_NULL drops the property.
        if (!includeFullActivity)
            return null;
        try {
            // Reversing the copy and then the built list leaves entries in recorded order; a
            // RuntimeException yields an empty list, as in getRecent.
            ImmutableList.Builder<ActivityResourceWithType> recent = ImmutableList
                    .builder();
            for (Activity activity : ImmutableList
                    .copyOf(stub.recentActivity).reverse()) {
                recent.add(new ActivityResourceWithType(activity));
            }
            
            return recent.build().reverse();
        } catch (RuntimeException ex) {
            return Collections.emptyList();
        }
    }

    public static class ActivityResource {
        /**
         * Orders wrappers by the wrapped activity's epoch-millisecond timestamp, earliest first;
         * getSwitched uses the reverse of this order.
         */
        public static final Ordering<ActivityResource> ACTIVITY_BY_DATE = new Ordering<ActivityResource>() {
            @Override
            public int compare(final ActivityResource o1,
                    final ActivityResource o2) {
                return o1.activity.at < o2.activity.at ? -1
                        : o1.activity.at > o2.activity.at ? 1 : 0;
            }
        };
        protected final Activity activity;

        public ActivityResource(final Activity activity) {
            this.activity = activity;
        }

        @JsonGetter("at")
        @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
        public String getWhen() {
            // Renders the timestamp as an ISO-8601 string; a missing one gives null, which
            // NON_EMPTY leaves out.
            if (activity.at != null) {
                return Instant.ofEpochMilli(activity.at).toString();
            } else {
                return null;
            }
        }

        @JsonGetter("by")
        @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
        public String getWho() {
            return activity.by;
        }

        /**
         * Equality and hash both rest only on the wrapped activity and the runtime class, so two
         * wrappers of the same class around equal activities are interchangeable in sets.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + activity.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ActivityResource other = (ActivityResource) obj;
            if (!activity.equals(other.activity))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "ActivityResource(for " + activity + ")";
        }
    }

    public static class ActivityResourceWithType extends ActivityResource {
        public ActivityResourceWithType(final Activity activity) {
            super(activity);
        }

        @JsonGetter("type")
        @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
        public String getType() {
            // Maps each activity type to its wire name, with a "state_" prefix for lifecycle
            // states; any type not listed returns null, so the property is omitted.
            switch (activity.type) {
                case PROJECT_PUBLISHED:
                    return "published";
                case STUB_DEFINITION_CREATED:
                    return "created";
                case STUB_DEFINITION_UPDATED:
                    return "updated";
                case STUB_SWITCHED_ON:
                    return "switched_on";
                case STUB_SWITCHED_OFF:
                    return "switched_off";
                case STUB_CLONED:
                    return "cloned";
                case STUB_RECONFIGURED:
                    return "reconfigured";
                case STUB_WAITING:
                    return "state_waiting";
                case STUB_STARTING:
                    return "state_starting";
                case STUB_RUNNING:
                    return "state_running";
                case STUB_RECONFIGURING:
                    return "state_reconfiguring";
                case STUB_BROKEN:
                    return "state_broken";
                case STUB_REPAIRING:
                    return "state_repairing";
                case STUB_STOPPING:
                    return "state_stopping";
                case STUB_STOPPED:
                    return "state_stopped";
                case STUB_INSTANCE_INVOCATION_COUNT_RESET:
                    return "stub_instance_invocation_count_reset";
                case SCENARIO_CREATED:
                    return "scenario_created";
                case SCENARIO_UPDATED:
                    return "scenario_updated";
                case SCENARIO_SWITCHED_ON:
                    return "scenario_switched_on";
                case SCENARIO_SWITCHED_OFF:
                    return "scenario_switched_off";
                default:
                    return null;
            }
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!super.equals(obj))
                return false;
            if (getClass() != obj.getClass())
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "ActivityResourceWithType(for " + activity + ")";
        }
    }
}
