/*
 * Builds an immutable command that describes a stub to create, with its version choice checked. A
 * mutable Builder gathers the values, possibly copied from an existing Stub through clone. build()
 * then hands the Builder to the private constructor. The constructor snapshots every collection
 * into an immutable set, fills in defaults, checks that the required ids are present and checks
 * that the versions agree with each other. Any rule that fails makes build() throw
 * IllegalArgumentException.
 */
package com.zaldarex.server.vie.server.stub.cmd;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.stub.BrokenReason;
import com.zaldarex.server.vie.server.stub.JigsawPiece;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubState;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * All fields are public and final, and every collection field holds an immutable copy, so a
 * command never changes after build() returns.
 */
public class CreateStubCommand
{
    public final String id;
    public final Set<String> stubInstanceIds;
    public final StubState state;
    public final BrokenReason brokenReason;
    /**
     * Absent when the builder's error was left null.
     */
    public final Optional<String> error;
    public final long domainId;
    public final String environmentName;
    public final String scenarioId;
    public final String projectId;
    public final String stubDefinitionId;
    /**
     * Absent when no name was given to the builder.
     */
    public final Optional<String> name;
    public final String description;
    public final Set<Activity> activity;
    public final boolean autoDeleteOnStop;
    public final Version selectedVersion;
    public final Set<Stub.StubVersion> availableVersions;
    public final Set<String> components;
    public final Set<String> operations;
    public final Set<JigsawPiece> jigsawPieces;
    public final StubConfiguration configuration;

    /**
     * Fields are assigned before any check runs, because the checks read the assigned fields. The
     * version loop needs availableVersions and selectedVersion, and the input loop needs the
     * defaulted configuration.
     */
    private CreateStubCommand(final Builder builder)
    {
        id = builder.id;
        projectId = builder.projectId;
        stubDefinitionId = builder.stubDefinitionId;
        stubInstanceIds = ImmutableSet.copyOf(builder.stubInstanceIds);
        // A builder with no state yields STOPPED, so the state check further down cannot fail for
        // a null builder state.
        state = Optional.fromNullable(builder.state).or(StubState.STOPPED);
        brokenReason = builder.brokenReason;
        error = Optional.fromNullable(builder.error);
        domainId = Optional.fromNullable(builder.domainId).or(-1L);
        environmentName = builder.environmentName;
        scenarioId = builder.scenarioId;
        // An explicit currentVersion always wins. Otherwise the version is inferred, which works
        // only when exactly one available version exists.
        if (builder.currentVersion != null)
        {
            selectedVersion = builder.currentVersion;
        }
        else
        {
            // For example, one StubVersion with version v selects v. Zero or two available
            // versions with no currentVersion throw here.
            if (builder.availableVersions.size() != 1)
            {
                throw new IllegalArgumentException("Need to explicitly set version");
            }
            selectedVersion = builder.availableVersions.iterator().next().version;
        }
        // The immutable copy detaches the command from the builder's live set, so later builder
        // calls do not affect it. A null element in any copied set makes ImmutableSet.copyOf throw
        // NullPointerException.
        availableVersions = ImmutableSet.copyOf(builder.availableVersions);
        name = Optional.fromNullable(builder.name);
        description = builder.description;
        activity = ImmutableSet.copyOf(builder.activity);
        autoDeleteOnStop = builder.autoDeleteOnStop;
        components = ImmutableSet.copyOf(builder.components);
        operations = ImmutableSet.copyOf(builder.operations);
        jigsawPieces = ImmutableSet.copyOf(builder.jigsawPieces);
        // Without a configuration, one built from an empty StubConfiguration builder is used, and
        // its inputs are what the loop below checks.
        configuration = Optional.fromNullable(builder.configuration).or(StubConfiguration.builder().build());

        Preconditions.checkArgument(!Strings.isNullOrEmpty(id), "Stub id must be provided");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(projectId), "Project id must be provided");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(stubDefinitionId), "Stub Definition id must be provided");
        // This tests the builder's raw domainId, not the field, because the field has already been
        // given a fallback value of -1.
        Preconditions.checkArgument(builder.domainId != null, "Domain id must be provided");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(environmentName), "Environment id must be provided");
        Preconditions.checkArgument(state != null, "state must be provided");
        // StubVersion entries that differ in other ways both survive the set copy, so two entries
        // sharing version v still fail here with "Repeated version".
        Set<Version> versions = new HashSet<>();
        for (Stub.StubVersion alternate : availableVersions)
        {
            if (!versions.add(alternate.version))
            {
                throw new IllegalArgumentException("Repeated version: " + alternate.version);
            }
        }
        // An explicit currentVersion must also appear among the available versions. An empty
        // availableVersions therefore always fails here.
        if (!versions.contains(selectedVersion))
        {
            throw new IllegalArgumentException("Unknown version: " + selectedVersion);
        }
        Set<String> names = new HashSet<>();
        // Input names must be unique within the configuration, and each input may apply only to
        // versions the stub offers.
        for (StubConfiguration.Input input : configuration.inputs)
        {
            if (!names.add(input.name))
            {
                throw new IllegalArgumentException("Repeated input: " + input.name);
            }
            // For example, an input applicable to {v1, v3} while the available versions are {v1,
            // v2} throws, and the message lists both sets.
            if (!versions.containsAll(input.applicableVersions))
            {
                throw new IllegalArgumentException(
                        "Unknown version in input " + input.name + ": " + input.applicableVersions + ". Known: "
                                + versions);
            }
        }
    }

    /**
     * Every builder from here gets a fresh random UUID as its id, so the non-empty id check always
     * passes on this route.
     */
    public static Builder builder()
    {
        return new Builder(UUID.randomUUID().toString());
    }

    /**
     * Scalar setters overwrite the previous value, while every collection setter adds to what is
     * already held. Repeated calls therefore accumulate and never replace.
     */
    public static class Builder
    {
        public final String id;
        private final Set<String> stubInstanceIds = Sets.newHashSet();
        private StubState state;
        private BrokenReason brokenReason;
        private String error;
        private Long domainId;
        private String environmentName;
        private String scenarioId;
        private String projectId;
        private String stubDefinitionId;
        private String name;
        private String description;
        private final Set<Activity> activity = new HashSet<>();
        private boolean autoDeleteOnStop = false;
        private Version currentVersion;
        private final Set<String> components = Sets.newHashSet();
        private final Set<String> operations = Sets.newHashSet();
        private final Set<JigsawPiece> jigsawPieces = Sets.newHashSet();
        private final Set<Stub.StubVersion> availableVersions = Sets.newHashSet();
        private StubConfiguration configuration;

        /**
         * Protected, so a subclass can supply its own id instead of the random one.
         */
        protected Builder(final String id)
        {
            this.id = id;
        }

        /**
         * Copies the definition-level values of an existing Stub but forces state to STOPPED. It
         * leaves out stub instance ids, error, broken reason, scenario id and autoDeleteOnStop.
         * Collections are merged into whatever the builder already holds.
         */
        public Builder clone(final Stub toClone)
        {
            projectId(toClone.projectId);
            stubDefinitionId(toClone.stubDefinitionId);
            // The Stub's projectVersion becomes the explicit selected version, so it must also be
            // present in the copied availableVersions or build() throws.
            currentVersion(toClone.projectVersion);
            alternateVersions(toClone.availableVersions);
            domainId(toClone.domainId);
            environmentName(toClone.environmentName);
            name(toClone.name);
            description(toClone.description);
            state(StubState.STOPPED);
            components(toClone.components);
            operations(toClone.operations);
            jigsawPieces(toClone.jigsawPieces);
            configuration(toClone.configuration);

            // Only the latest activity of these three types is carried over, and each type is
            // copied only when the Stub has one.
            if (toClone.lastActivityByType.get(Activity.Type.PROJECT_PUBLISHED) != null)
            {
                activity(toClone.lastActivityByType.get(Activity.Type.PROJECT_PUBLISHED));
            }
            if (toClone.lastActivityByType.get(Activity.Type.STUB_DEFINITION_CREATED) != null)
            {
                activity(toClone.lastActivityByType.get(Activity.Type.STUB_DEFINITION_CREATED));
            }
            if (toClone.lastActivityByType.get(Activity.Type.STUB_DEFINITION_UPDATED) != null)
            {
                activity(toClone.lastActivityByType.get(Activity.Type.STUB_DEFINITION_UPDATED));
            }
            return this;
        }

        /**
         * Returns the builder's live set, so callers that add to it change what build() will copy.
         */
        public Set<String> stubInstanceIds()
        {
            return stubInstanceIds;
        }

        public Builder stubInstanceIds(final String... stubInstanceIds)
        {
            this.stubInstanceIds.addAll(Arrays.asList(stubInstanceIds));
            return this;
        }

        public Builder stubInstanceIds(final Set<String> stubInstanceIds)
        {
            this.stubInstanceIds.addAll(stubInstanceIds);
            return this;
        }

        public Builder state(final StubState state)
        {
            this.state = state;
            return this;
        }

        public Builder brokenReason(final BrokenReason brokenReason)
        {
            this.brokenReason = brokenReason;
            return this;
        }

        public Builder error(final String error)
        {
            this.error = error;
            return this;
        }

        public Builder projectId(final String projectId)
        {
            this.projectId = projectId;
            return this;
        }

        public Builder stubDefinitionId(final String stubDefinitionId)
        {
            this.stubDefinitionId = stubDefinitionId;
            return this;
        }

        public Builder currentVersion(final Version currentVersion)
        {
            this.currentVersion = currentVersion;
            return this;
        }

        public Builder name(final String name)
        {
            this.name = name;
            return this;
        }

        public Builder description(final String description)
        {
            this.description = description;
            return this;
        }

        public Set<Activity> activity()
        {
            return activity;
        }

        public Builder activity(final Activity... activity)
        {
            this.activity.addAll(Arrays.asList(activity));
            return this;
        }

        public Builder activity(final Collection<? extends Activity> activity)
        {
            this.activity.addAll(activity);
            return this;
        }

        public Builder autoDeleteOnStop(boolean autoDeleteOnStop)
        {
            this.autoDeleteOnStop = autoDeleteOnStop;
            return this;
        }

        /**
         * Passing null leaves the domain id unset, which build() rejects.
         */
        public Builder domainId(final Long domainId)
        {
            this.domainId = domainId;
            return this;
        }

        public Builder environmentName(final String environmentName)
        {
            this.environmentName = environmentName;
            return this;
        }

        public Builder scenarioId(final String scenarioId)
        {
            this.scenarioId = scenarioId;
            return this;
        }

        public Set<String> components()
        {
            return components;
        }

        public Builder components(final String... components)
        {
            this.components.addAll(Arrays.asList(components));
            return this;
        }

        public Builder components(final Collection<? extends String> components)
        {
            this.components.addAll(components);
            return this;
        }

        public Set<String> operations()
        {
            return operations;
        }

        public Builder operations(final String... operations)
        {
            this.operations.addAll(Arrays.asList(operations));
            return this;
        }

        public Builder operations(final Collection<? extends String> operations)
        {
            this.operations.addAll(operations);
            return this;
        }

        public Set<JigsawPiece> jigsawPieces()
        {
            return jigsawPieces;
        }

        public Builder jigsawPieces(final JigsawPiece... jigsawPieces)
        {
            this.jigsawPieces.addAll(Arrays.asList(jigsawPieces));
            return this;
        }

        public Builder jigsawPieces(final Collection<? extends JigsawPiece> jigsawPieces)
        {
            this.jigsawPieces.addAll(jigsawPieces);
            return this;
        }

        /**
         * Reads and fills the availableVersions set, which drives version inference and every
         * version check in the constructor.
         */
        public Set<Stub.StubVersion> alternateVersions()
        {
            return availableVersions;
        }

        public Builder alternateVersions(final Stub.StubVersion... alternateVersions)
        {
            availableVersions.addAll(Arrays.asList(alternateVersions));
            return this;
        }

        public Builder alternateVersions(final Collection<? extends Stub.StubVersion> alternateVersions)
        {
            availableVersions.addAll(alternateVersions);
            return this;
        }

        public Builder configuration(final StubConfiguration configuration)
        {
            this.configuration = configuration;
            return this;
        }

        /**
         * May throw IllegalArgumentException for any failed rule. Calling it twice gives two
         * commands that share the same id.
         */
        public CreateStubCommand build()
        {
            return new CreateStubCommand(this);
        }
    }
}
