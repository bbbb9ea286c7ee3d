/*
 * Builds an immutable description of a new scenario. Callers get a Builder, either with a random
 * UUID id or with a given one, then set the state, domain id, environment, name, optional
 * description, activity and stubs, and call build(). The private constructor is the only place
 * these values are checked and frozen into public final fields, so every command that exists has
 * passed those checks.
 */
package com.zaldarex.server.vie.server.scenario.store;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.scenario.ScenarioState;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class CreateScenarioCommand {

    /**
     * Fields are copied before most of the checks, but any failed check throws, so no partly built
     * command escapes. The domain id is checked before it is unboxed into the primitive field, so
     * a missing id gives an IllegalArgumentException with a message rather than a
     * NullPointerException.
     */
    private CreateScenarioCommand(final Builder builder) {
        this.id = builder.id;
        this.state = builder.state;

        Preconditions.checkArgument(builder.domainId != null, "Domain id must be provided");
        this.domainId = builder.domainId;

        this.environmentName = builder.environmentName;
        this.name = builder.name;
        // Null and the empty string both become Optional.absent(); any other text, including
        // whitespace only, is kept as given.
        this.description = Optional.fromNullable(Strings.emptyToNull(builder.description));
        // Takes a snapshot of the builder's sets, so later changes to the builder do not reach the
        // command; ImmutableSet.copyOf rejects null elements with a NullPointerException.
        this.activity = ImmutableSet.copyOf(builder.activity);
        this.stubs = ImmutableSet.copyOf(builder.stubs);

        Preconditions.checkArgument(this.state != null, "CreateScenarioCommand state missing");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(this.environmentName), "Environment name must be provided");

        // A missing name raises CommandRejectedException with SCENARIO_NAME_INVALID, unlike the
        // checks above, which throw IllegalArgumentException.
        if(Strings.isNullOrEmpty(this.name)) {
            throw new CommandRejectedException(CommandRejectedException.Code.SCENARIO_NAME_INVALID, this.name);
        }
    }

    public final String id;
    public final ScenarioState state;
    public final long domainId;
    public final String environmentName;
    public final String name;
    public final Optional<String> description;
    public final Set<Activity> activity;
    public final Set<String> stubs;

    public static Builder builder() {
        return builder(UUID.randomUUID().toString());
    }

    public static Builder builder(final String id) {
        return new Builder(id);
    }

    public static class Builder {
        /**
         * A null or empty id is rejected here at once, so build() never has to check it.
         */
        protected Builder(final String id) {
            this.id = id;

            Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "Scenario id must be provided");
        }

        public final String id;
        private ScenarioState state;
        private Long domainId;
        private String environmentName;
        private String name;
        private String description;
        private final Set<Activity> activity = new HashSet<>();
        private final Set<String> stubs = new HashSet<>();


        public Builder state(final ScenarioState state) {
            this.state = state;
            return this;
        }

        public Builder domainId(final Long domainId) {
            this.domainId = domainId;
            return this;
        }

        public Builder environmentName(final String environmentName) {
            this.environmentName = environmentName;
            return this;
        }

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        /**
         * Returns the builder's live set, not a copy; anything added through it is included when
         * build() copies the set.
         */
        public Set<Activity> activity() {
            return this.activity;
        }

        /**
         * Adds to what has already been collected; duplicates collapse because the target is a
         * set.
         */
        public Builder activity(final Activity... activity) {
            this.activity.addAll(Arrays.asList(activity));
            return this;
        }

        public Builder activity(final Collection<? extends Activity> activity) {
            this.activity.addAll(activity);
            return this;
        }

        /**
         * Returns the live set, like activity(), so edits through it reach build().
         */
        public Set<String> stubs() {
            return this.stubs;
        }

        public Builder stubs(final String... stubs) {
            this.stubs.addAll(Arrays.asList(stubs));
            return this;
        }

        public Builder stubs(final Collection<? extends String> stubs) {
            this.stubs.addAll(stubs);
            return this;
        }

        public CreateScenarioCommand build() {
            return new CreateScenarioCommand(this);
        }

    }
}
