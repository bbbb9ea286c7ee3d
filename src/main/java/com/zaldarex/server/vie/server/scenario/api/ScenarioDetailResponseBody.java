/*
 * Extends the summary scenario body with the scenario's stubs, its activity and its stub start
 * option, for the detail endpoint and for stub-change notifications. The constructor keeps only
 * the given stubs that the scenario lists and renders each with the project map. Activity is built
 * afresh on every serialization through the inner ScenarioActivity, which reads the scenario's
 * last activity per type and its recent activity list. StartStubsOption gives the start option a
 * JSON object form with a value and a description.
 */
package com.zaldarex.server.vie.server.scenario.api;

import static com.zaldarex.server.vie.server.stub.api.StubActivityResource.ActivityResource.ACTIVITY_BY_DATE;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.api.StubActivityResource.ActivityResource;
import com.zaldarex.server.vie.server.stub.api.StubActivityResource.ActivityResourceWithType;
import com.zaldarex.server.vie.server.stub.api.StubResponseBody;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class ScenarioDetailResponseBody extends ScenarioResponseBody {

    private final Collection<StubResponseBody> stubs;

    public ScenarioDetailResponseBody(final Scenario scenario,
                                      final Collection<Stub> stubs,
                                      final Map<String, Project> projectsByArtifactId) {
        super(scenario);

        // The ImmutableSet keeps the iteration order of the stubs passed in.
        ImmutableSet.Builder<StubResponseBody> builder = ImmutableSet.builder();
        for (Stub stub : stubs) {
            // Callers may pass a wider set of stubs; any stub not listed in scenario.stubs is
            // skipped, and if none match, an empty collection is still written, because NON_NULL
            // only drops null.
            if (!scenario.stubs.contains(stub.id)) {
                continue;
            }
            builder.add(new StubResponseBody(stub, projectsByArtifactId));
        }
        this.stubs = builder.build();
    }

    @JsonGetter("stubs")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Collection<StubResponseBody> getStubs() {
        return stubs;
    }

    /**
     * A new view is made on each call, so the values reflect the scenario's activity map at the
     * moment of serialization.
     */
    @JsonGetter("activity")
    public ScenarioActivity getActivity() {
        return new ScenarioActivity();
    }

    /**
     * Inner, non-static class, so its getters read the enclosing body's scenario field; each
     * getter that returns null drops its key from the JSON.
     */
    public class ScenarioActivity {

        @JsonGetter("created")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public ActivityResource getCreated() {
            Activity created =
                    scenario.lastActivityByType.get(Activity.Type.SCENARIO_CREATED);
            if (created != null) {
                return new ActivityResource(created);
            } else {
                return null;
            }
        }

        @JsonGetter("updated")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public ActivityResource getUpdated() {
            Activity lastUpdated =
                    scenario.lastActivityByType.get(Activity.Type.SCENARIO_UPDATED);
            if (lastUpdated != null) {
                return new ActivityResource(lastUpdated);
            } else {
                return null;
            }
        }

        @JsonGetter("switched")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public ActivityResourceWithType getSwitched() {
            // Sorted by ACTIVITY_BY_DATE reversed, so the first element is whichever switch
            // activity sorts last under that comparator; if both compare equal, the sorted set
            // keeps only the first added, the switched-on one.
            ImmutableSortedSet.Builder<ActivityResourceWithType> recent =
                    new ImmutableSortedSet.Builder<>(ACTIVITY_BY_DATE.reverse());

            if (scenario.lastActivityByType.containsKey(Activity.Type.SCENARIO_SWITCHED_ON)) {
                recent.add(new ActivityResourceWithType(
                        scenario.lastActivityByType.get(Activity.Type.SCENARIO_SWITCHED_ON)));
            }
            if (scenario.lastActivityByType.containsKey(Activity.Type.SCENARIO_SWITCHED_OFF)) {
                recent.add(new ActivityResourceWithType(
                        scenario.lastActivityByType.get(Activity.Type.SCENARIO_SWITCHED_OFF)));
            }
            // With neither switch type recorded the set is empty, null comes back, and the
            // "switched" key is left out.
            return Iterables.getFirst(recent.build(), null);
        }

        @JsonGetter("full")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public Collection<ActivityResourceWithType> getFull() {
            // Copies recentActivity, converts it walking backwards, then reverses the built list,
            // so the result keeps the source order. For example, source [a, b, c] is built as [c',
            // b', a'] and returned as [a', b', c']. Any RuntimeException during the copy or
            // conversion, such as a null element rejected by copyOf, yields an empty list instead
            // of failing the whole response.
            try {
                ImmutableList.Builder<ActivityResourceWithType> recent =
                        ImmutableList.builder();
                for (Activity activity :
                        ImmutableList.copyOf(scenario.recentActivity).reverse()) {
                    recent.add(new ActivityResourceWithType(activity));
                }
                return recent.build().reverse();
            } catch (RuntimeException ex) {
                return Collections.emptyList();
            }
        }
    }

    /**
     * OBJECT shape makes Jackson write each constant as {"value": literal, "description": text}
     * from its getters instead of as the constant name.
     */
    @JsonFormat(shape = JsonFormat.Shape.OBJECT)
    public enum StartStubsOption {
        NONE("none", "No stubs will be automatically stopped upon scenario start"), OVERLAP("overlap", "Stubs that are for the same operations will be automatically stopped upon scenario start"), ALL("all", "All stubs will be automatically stopped upon scenario start");

        /**
         * Maps each literal to its constant, and its inverse maps back; it is built in the static
         * block, which runs after all three constants exist.
         */
        public static BiMap<String, StartStubsOption> literals;

        static {
            literals = ImmutableBiMap.of(NONE.getLiteral(), NONE,
                    OVERLAP.getLiteral(), OVERLAP, ALL.getLiteral(), ALL);
        }

        public final String literal;
        private String description;

        StartStubsOption(final String literal, final String description) {
            this.literal = literal;
            this.description = description;
        }

        @JsonGetter("value")
        public String getLiteral() {
            return literal;
        }

        @JsonGetter("description")
        public String getDescription() {
            return description;
        }
    }

    @JsonGetter("stubStartOption")
    public StartStubsOption getOption() {

        // Maps the scenario's own start option across by constant name: OVERLAP and ALL map
        // directly, and every other value falls back to NONE. A null option makes the enum switch
        // throw NullPointerException.
        switch (scenario.startStubsOption) {
            case OVERLAP:
                return StartStubsOption.OVERLAP;
            case ALL:
                return StartStubsOption.ALL;
            default:
                return StartStubsOption.NONE;
        }
    }
}
