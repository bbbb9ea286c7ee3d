/*
 * Holds an immutable snapshot of one stub: its identity, lifecycle state, domain and environment,
 * project version, activity history, invocation statistics, and the versions, components,
 * operations and jigsaw pieces it carries. Instances are made only through the nested Builder. The
 * private constructor copies the builder's mutable fields and collections into final fields and
 * immutable collections. It also checks the required values, sorts activity and picks the latest
 * per type, and resolves the artifact id by matching the project version against the available
 * versions, failing if none matches.
 */
package com.zaldarex.server.vie.server.stub;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.Activity.Type;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.stub.request.InvocationSample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Stub {
    /**
     * Total time span in milliseconds of invocation sample data.
     */
    public static final long TOTAL_SAMPLE_SIZE_IN_MS = TimeUnit.MINUTES.toMillis(30);

    /**
     * Size in milliseconds to batch calculations for the invocation time series.
     */
    public static final long SAMPLE_SIZE_IN_MS = TimeUnit.SECONDS.toMillis(30);

    public final String id;
    public final String revision;
    public final StubState state;
    public final BrokenReason brokenReason;
    public final String error;
    public final long domainId;
    public final String environmentName;
    /**
     * Absent when the builder had no scenario id.
     */
    public final Optional<String> scenarioId;
    /**
     * Null rather than empty when the builder held an empty string.
     */
    public final String requestId;
    public final Set<String> obsoleteRequestIds;
    public final String projectId;
    public final Version projectVersion;
    /**
     * Never set by the builder; derived in the constructor from availableVersions and
     * projectVersion.
     */
    public final String artifactId;
    public final String stubDefinitionId;
    public final String name;
    public final String description;
    /**
     * Most recent activity for each activity type
     */
    public final Map<Type, Activity> lastActivityByType;
    /**
     * Every activity handed to the builder, in BY_DATE order.
     */
    public final List<Activity> recentActivity;
    /**
     * Zero when the builder left the count null.
     */
    public final int invocationCountTotal;
    /**
     * An empty list, never null, when the builder had no samples.
     */
    public final List<InvocationSample> invocationSamples;
    public final boolean autoDeleteOnStop;
    public final Set<StubVersion> availableVersions;
    public final Set<String> components;
    public final Set<String> operations;
    public final Set<JigsawPiece> jigsawPieces;
    public final StubConfiguration configuration;

    private Stub(final Builder builder) {
        this.id = builder.id;
        this.revision = builder.revision;
        this.state = builder.state;
        this.brokenReason = builder.brokenReason;
        this.error = builder.error;
        this.projectId = builder.projectId;
        this.stubDefinitionId = builder.stubDefinitionId;
        // The null check comes before the assignment because unboxing a null Long into the
        // primitive field would throw a NullPointerException instead of this
        // IllegalArgumentException.
        checkArgument(builder.domainId != null, "Domain id must be provided");
        this.domainId = builder.domainId;
        this.environmentName = builder.environmentName;
        this.scenarioId = Optional.fromNullable(builder.scenarioId);
        this.projectVersion = builder.projectVersion;
        this.name = builder.name;
        this.description = builder.description;
        this.autoDeleteOnStop = builder.autoDeleteOnStop;
        // copyOf detaches the stub from the builder's sets, so later builder calls cannot change a
        // stub already built.
        this.availableVersions = ImmutableSet.copyOf(builder.availableVersions);
        this.components = ImmutableSet.copyOf(builder.components);
        this.operations = ImmutableSet.copyOf(builder.operations);
        this.jigsawPieces = ImmutableSet.copyOf(builder.jigsawPieces);
        this.configuration = builder.configuration;
        this.requestId = Strings.emptyToNull(builder.requestId);
        this.obsoleteRequestIds = ImmutableSet.copyOf(builder.obsoleteRequestIds);
        this.invocationCountTotal = Optional.fromNullable(builder.invocationCountTotal).or(0);

        // These checks run after the fields are assigned and stop at the first missing value in
        // this order, so no stub is built without id, project, definition, version, environment,
        // state and configuration.
        checkArgument(!Strings.isNullOrEmpty(this.id), "Stub id must be provided");
        checkArgument(!Strings.isNullOrEmpty(this.projectId),
                "Project id must be provided");
        checkArgument(!Strings.isNullOrEmpty(this.stubDefinitionId),
                "Stub Definition id must be provided");
        checkArgument(this.projectVersion != null, "Project version must be provided");
        checkArgument(!Strings.isNullOrEmpty(this.environmentName),
                "Environment id must be provided");
        checkArgument(this.state != null, "state must be provided");
        checkArgument(this.configuration != null, "configuration must be provided");

        // Build last & recent activity by type
        Map<Type, Activity> lastActivityByType = new HashMap<>();
        ImmutableList.Builder<Activity> recentActivity = ImmutableList.builder();
        // Sorting happens in place on the builder's own list, so the builder's activity stays
        // reordered after build.
        builder.activity.sort(Activity.BY_DATE);

        for (Activity activity : builder.activity) {
            recentActivity.add(activity);
            // Each type maps to the activity BY_DATE ranks highest among those of that type; on
            // the first activity of a type the stored value is still null.
            lastActivityByType
                    .put(activity.type, Activity.BY_DATE.max(activity, lastActivityByType.get(activity.type)));
        }

        this.lastActivityByType = ImmutableMap.copyOf(lastActivityByType);
        this.recentActivity = recentActivity.build();

        if (builder.invocationSamples != null) {
            this.invocationSamples = ImmutableList.copyOf(builder.invocationSamples);
        } else {
            this.invocationSamples = Collections.emptyList();
        }

        // Looks for the copied version equal to projectVersion. For example, versions {(1.2,
        // art-12), (1.3, art-13)} with project version 1.3 give art-13, while 1.4 leaves null and
        // fails the check below; if several entries share the version, the first in iteration
        // order wins.
        String artifactId = null;
        for (StubVersion available : availableVersions) {
            if (available.version.equals(projectVersion)) {
                artifactId = available.artifactId;
                break;
            }
        }

        this.artifactId = artifactId;

        checkArgument(!Strings.isNullOrEmpty(artifactId),
                "Invalid Stub version: " + projectVersion);
    }

    /**
     * Stored artifact ids are never null or empty because StubVersion checks them, so a null
     * argument simply yields false.
     */
    public boolean hasVersionWithArtifactId(String artifactId) {
        return availableVersions.stream().anyMatch(sv -> sv.artifactId.equals(artifactId));
    }

    /**
     * Builds Stub[id state](Definition[definitionId 'name' v<dotted version>]
     * Scenario[scenarioId]), leaving out the quoted name when name is null and the Scenario part
     * when no scenario id is set.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Stub[").append(id).append(' ').append(state).append("](Definition[")
                .append(stubDefinitionId);
        if (name != null) {
            sb.append(" '").append(name).append("'");
        }
        sb.append(" v").append(projectVersion.toDotSeparatedString());
        sb.append(']');
        if (scenarioId.isPresent()) {
            sb.append(" Scenario[").append(scenarioId.get()).append(']');
        }
        sb.append(')');

        return sb.toString();
    }

    /**
     * Stub builder static method
     */
    public static Builder builder(final String id) {
        return new Builder(id);
    }

    /**
     * Pairs a project version with an artifact id; both are required, and the constructor rejects
     * a null version or an empty artifact id.
     */
    public static final class StubVersion {
        public final Version version;
        public final String artifactId;

        public StubVersion(final Version version, final String artifactId) {
            this.version = version;
            this.artifactId = artifactId;

            checkArgument(version != null, "version must be provided");
            checkArgument(!Strings.isNullOrEmpty(artifactId), "artifact id must be provided");
        }

        @Override
        public int hashCode() {
            // The hash uses only artifactId, which stays consistent with equals because equal
            // entries always share an artifact id; entries with the same artifact id but different
            // versions just collide.
            final int prime = 31;
            int result = 1;
            result = prime * result + artifactId.hashCode();
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            StubVersion other = (StubVersion) obj;
            if (!artifactId.equals(other.artifactId))
                return false;
            if (!version.equals(other.version))
                return false;
            return true;
        }

        @Override
        public String toString() {
            return String.format("StubVersion [version=%s, artifactId=%s]", version, artifactId);
        }
    }

    /**
     * Collects stub values before build: scalar setters overwrite, while collection setters add to
     * the existing set or list, so repeated calls add up rather than replace.
     */
    public static class Builder {
        public final String id;
        private String revision;
        private final Set<String> stubInstanceIds = new HashSet<>();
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
        private final List<Activity> activity = new ArrayList<>();
        private Integer invocationCountTotal;
        private List<InvocationSample> invocationSamples;
        /**
         * Stays false unless set.
         */
        private boolean autoDeleteOnStop = false;
        private final Set<StubVersion> availableVersions = new HashSet<>();
        private Version projectVersion;
        private final Set<String> components = new HashSet<>();
        private final Set<String> operations = new HashSet<>();
        private final Set<JigsawPiece> jigsawPieces = new HashSet<>();
        private StubConfiguration configuration;
        private String requestId;
        private final Set<String> obsoleteRequestIds = new HashSet<>();

        protected Builder(final String id) {
            this.id = id;
        }

        public Builder revision(final String revision) {
            this.revision = revision;
            return this;
        }

        /**
         * Returns the live set, so callers can add or remove ids directly before build.
         */
        public Set<String> stubInstanceIds() {
            return stubInstanceIds;
        }

        public Builder stubInstanceIds(final String... stubInstanceIds) {
            this.stubInstanceIds.addAll(Arrays.asList(stubInstanceIds));
            return this;
        }

        public Builder stubInstanceIds(final Set<String> stubInstanceIds) {
            this.stubInstanceIds.addAll(stubInstanceIds);
            return this;
        }

        public Builder state(final StubState state) {
            this.state = state;
            return this;
        }

        public Builder autoDeleteOnStop(boolean autoDeleteOnStop) {
            this.autoDeleteOnStop = autoDeleteOnStop;
            return this;
        }

        /**
         * Shortcut state setters; each overwrites any state set before, so the last call wins.
         */
        public Builder starting() {
            return state(StubState.STARTING);
        }

        public Builder running() {
            return state(StubState.RUNNING);
        }

        public Builder reconfiguring() {
            return state(StubState.RECONFIGURING);
        }

        public Builder broken() {
            return state(StubState.BROKEN);
        }

        public Builder repairing() {
            return state(StubState.REPAIRING);
        }

        public Builder stopping() {
            return state(StubState.STOPPING);
        }

        public Builder stopped() {
            return state(StubState.STOPPED);
        }

        public Builder brokenReason(final BrokenReason brokenReason) {
            this.brokenReason = brokenReason;
            return this;
        }

        public Builder error(final String error) {
            this.error = error;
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

        public Builder scenarioId(final String scenarioId) {
            this.scenarioId = scenarioId;
            return this;
        }

        public Builder projectId(final String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder stubDefinitionId(final String stubDefinitionId) {
            this.stubDefinitionId = stubDefinitionId;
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
         * Appends; activity need not come in date order because the constructor sorts it.
         */
        public Builder activity(final Collection<Activity> activity) {
            this.activity.addAll(activity);
            return this;
        }

        public Builder activity(final Activity... activity) {
            this.activity.addAll(Arrays.asList(activity));
            return this;
        }

        /**
         * A null count is accepted and becomes zero in the built stub.
         */
        public Builder invocationCountTotal(Integer invocationCountTotal) {
            this.invocationCountTotal = invocationCountTotal;
            return this;
        }

        /**
         * Keeps the caller's list reference, which is copied only when build runs, so changes made
         * to that list before build are seen by the stub.
         */
        public Builder invocationSamples(final List<InvocationSample> invocationSamples) {
            this.invocationSamples = invocationSamples;
            return this;
        }

        public Builder projectVersion(final Version projectVersion) {
            this.projectVersion = projectVersion;
            return this;
        }

        /**
         * Live set, like the other collection getters, so changes made through it reach the next
         * build.
         */
        public Set<String> components() {
            return components;
        }

        public Builder components(final String... components) {
            this.components.addAll(Arrays.asList(components));
            return this;
        }

        public Builder components(final Collection<? extends String> components) {
            this.components.addAll(components);
            return this;
        }

        public Set<StubVersion> availableVersions() {
            return availableVersions;
        }

        public Builder availableVersions(final StubVersion... availableVersions) {
            this.availableVersions.addAll(Arrays.asList(availableVersions));
            return this;
        }

        public Builder availableVersions(final Collection<? extends StubVersion> availableVersions) {
            this.availableVersions.addAll(availableVersions);
            return this;
        }

        public Set<String> operations() {
            return operations;
        }

        public Builder operations(final String... operations) {
            this.operations.addAll(Arrays.asList(operations));
            return this;
        }

        public Builder operations(final Collection<? extends String> operations) {
            this.operations.addAll(operations);
            return this;
        }

        public Set<JigsawPiece> jigsawPieces() {
            return jigsawPieces;
        }

        public Builder jigsawPieces(final JigsawPiece... jigsawPieces) {
            this.jigsawPieces.addAll(Arrays.asList(jigsawPieces));
            return this;
        }

        public Builder jigsawPieces(final Set<? extends JigsawPiece> jigsawPieces) {
            this.jigsawPieces.addAll(jigsawPieces);
            return this;
        }

        public Builder configuration(final StubConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        /**
         * An empty string here ends up as null in the stub.
         */
        public Builder requestId(final String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Set<String> obsoleteRequestIds() {
            return obsoleteRequestIds;
        }

        public Builder obsoleteRequestIds(final Collection<String> obsoleteRequestIds) {
            this.obsoleteRequestIds.addAll(obsoleteRequestIds);
            return this;
        }

        /**
         * Delegates to the collection form, so both forms add to the same set.
         */
        public Builder obsoleteRequestIds(final String... obsoleteRequestIds) {
            return obsoleteRequestIds(Arrays.asList(obsoleteRequestIds));
        }

        /**
         * Each call creates a new Stub from the builder's current values and also re-sorts the
         * builder's activity list. It throws IllegalArgumentException when a required value is
         * missing or no available version matches the project version.
         */
        public Stub build() {
            return new Stub(this);
        }
    }
}
