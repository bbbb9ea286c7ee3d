/*
 * Picks where engines can be started for a stub or test request by narrowing the agents in an
 * InMemoryAgentStore down to suitable ones and ranking what each can offer. The public
 * findCandidates applies the filters in turn (domain and environment registration, required
 * capability, agent override or tags, lost state), sorts the survivors with
 * AgentPreferentialOrdering and cuts the sorted list into groups of agents that compare equal.
 * Each group lists reusable engines from the private findCandidates first, ranked by
 * EnginePreferentialOrdering, then new-engine slots on agents below their engine limit. Criteria
 * carries the request, DefinitionKey matches running stub instances, and Candidate and
 * CandidateGroup form the result.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.StubInstanceRequest;
import com.zaldarex.server.vie.server.project.ProjectType;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.request.StubRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentCapacityService {

    /**
     * Logs the engine limit chosen at construction and the reason each time findCandidates ends
     * with no candidates.
     */
    private static final Logger logger = LoggerFactory
            .getLogger(AgentCapacityService.class);
    /**
     * Used for any agent whose own maxEngineCount is absent; it stays 1000 unless the constructor
     * parses a replacement.
     */
    private int defaultMaxEnginesPerAgent = 1000;
    private final InMemoryAgentStore store;
    /**
     * May be null (see the two-argument constructor), in which case domain agent tags are never
     * added to a request's required tags.
     */
    private final DomainService domainService;

    public AgentCapacityService(final InMemoryAgentStore store,
            DomainService domainService, String maxEnginesPerAgent) {
        this.store = store;
        this.domainService = domainService;
        // A null, empty or non-numeric value keeps the default of 1000; for example "abc" throws
        // NumberFormatException, which is logged, and the limit stays 1000. A parsed value such as
        // "5" replaces it, and no range check is made, so zero or a negative number is stored as
        // given.
        if (StringUtils.isNotEmpty(maxEnginesPerAgent)) {
            try {
                int m = Integer.parseInt(maxEnginesPerAgent);
                this.defaultMaxEnginesPerAgent = m;
            }
            catch (NumberFormatException e) {
                logger.info("Invalid value requested for maxEnginesPerAgent {}",
                        maxEnginesPerAgent);
            }
        }
        logger.info("Max engines per agent set to {}",
                defaultMaxEnginesPerAgent);
    }

    public AgentCapacityService(final InMemoryAgentStore store,
            String maxEnginesPerAgent) {
        // Passes a null DomainService, which turns off the domain agent-tag lookup in
        // findCandidates.
        this(store, null, maxEnginesPerAgent);
    }

    /**
     * Returns a list of ways in which engines can be started for this stub,
     * ordered by likely suitability. Ways reusing existing agents (by creating
     * a new engine or deployment) are preferred, however fallback options by
     * way of a new agent are also returned in case no preferred options remain
     * available.
     * 
     * @param criteria
     * @return List of candidate agents in order of likely suitability
     */
    public List<CandidateGroup> findCandidates(
            final Criteria criteria) {
        // When the request's domain has agent tags, they are split on ';' and added to the
        // required tags. This writes into the caller's Criteria object, so the tags stay in its
        // requiredTags after the call; because it is a set, a repeat call adds no duplicates.
        if (domainService != null && criteria.domainId.isPresent() && domainService
                .getDomainById(criteria.domainId.get()) != null && !StringUtils.isBlank(domainService
                        .getDomainById(criteria.domainId.get()).getAgentTags())) {
            criteria.requiredTags.addAll(Arrays.asList(domainService
                    .getDomainById(criteria.domainId.get()).getAgentTags().split(";")));
        }
        final Optional<Long> domain = criteria.domainId;
        final Optional<String> environment = criteria.environment;
        // Works on a mutable copy of the store's agents so that each removeIf below only narrows
        // this call's view and leaves the store untouched.
        final Set<Agent> agents = new HashSet<>(store.readAgents());

        // Drops every agent with no registration that AgentRegistration.match accepts for the
        // requested domain and environment; either may be absent, as with test execution criteria.
        agents.removeIf(a -> {
            return a.registration.stream()
                    .noneMatch(AgentRegistration.match(domain, environment));
        });

        if (agents.isEmpty()) {
            if (domain.isPresent()) {
                if (environment.isPresent()) {
                    logger.info("No agents for domain {} & environment {}",
                            domain.get(), environment.get());
                }
                else {
                    logger.info("No agents for domain {} & unspecified environment",
                            domain.get());
                }
            }
            else {
                if (environment.isPresent()) {
                    logger.info(
                            "No agents for unspecified domain & environment {}",
                            environment.get());
                }
                else {
                    logger.info(
                            "No agents for unspecified domain & unspecified environment");
                }
            }
            return Collections.emptyList();
        }

        // Only agents that advertise the required capability string can host an engine at all.
        agents.removeIf(a -> {
            return !a.capabilities.contains("com.ibm.rational.rit.capabilities.vie");
        });
        if (agents.isEmpty()) {
            logger.info("No remaining agents with VIE capability");
            return Collections.emptyList();
        }

        // An agent override replaces the tag check completely: required tags, including any domain
        // tags added above, are not applied when an override is present.
        if (criteria.agentOverride.isPresent()) {
            AgentOverride agentOverride = criteria.agentOverride.get();
            Optional<String> agentId = agentOverride.agentId;
            // An override ID is honoured only if it names one of the agents still left; when it
            // does, at least that agent remains, so no empty check is needed. Otherwise, including
            // when the ID names an agent already filtered out, the override host is used instead.
            if (agentId.isPresent() && agents.stream()
                    .anyMatch(a -> a.id.equals(agentId.get()))) {
                agents.removeIf(a -> {
                    return !a.id.equals(agentId.get());
                });
            }
            else {
                // Agents without an address are removed first so that the host comparison in the
                // next filter only ever calls get() on a present value.
                agents.removeIf(a -> {
                    return !a.hostAndPort.isPresent();
                });
                agents.removeIf(a -> {
                    // The host name comparison ignores case, so "HOST1" matches an agent at
                    // "host1".
                    return !a.hostAndPort.get().getHost()
                            .equalsIgnoreCase(agentOverride.host);
                });
                if (agents.isEmpty()) {
                    logger.info("No remaining agents with hostname {}",
                            agentOverride.host);
                    return Collections.emptyList();
                }
            }
        }
        else {
            agents.removeIf(a -> {
                // An agent must carry every required tag; extra tags on the agent do not matter,
                // and an empty required set keeps every agent.
                return !a.tags.containsAll(criteria.requiredTags);
            });
            if (agents.isEmpty()) {
                logger.info("No remaining agents with tags {}",
                        criteria.requiredTags);
                return Collections.emptyList();
            }
        }
        // Agents in the LOST state are dropped last, so the earlier log messages count them as
        // still present.
        agents.removeIf(a -> a.state == AgentState.LOST);
        if (agents.isEmpty()) {
            logger.info("No remaining agents have been heard from recently");
            return Collections.emptyList();
        }

        // The ordering needs the criteria because its first two tests compare each agent's engines
        // against the requested stub definition and project.
        Ordering<Agent> ordering = new AgentPreferentialOrdering(criteria);
        ImmutableList<? extends Agent> sorted = ordering
                .immutableSortedCopy(agents);
        List<CandidateGroup> candidateGroups = new ArrayList<>();
        // Consecutive agents that compare equal form one group; when agent i differs from the
        // first agent of the current group, the group closes. For sorted [A, B, C] where A and B
        // compare equal: i=1 keeps A and B together, i=2 closes group [A, B] and starts at C, and
        // the code after the loop closes [C].
        if (!sorted.isEmpty()) {
            int groupStart = 0;
            int n = sorted.size();
            for (int i = 1; i < n; i++) {
                if (ordering.compare(sorted.get(groupStart), sorted.get(i)) != 0) {
                    List<Candidate> candidateGroup = new ArrayList<>();
                    // Reusable engines in the group come first; the slots for a new engine on each
                    // agent are appended after them.
                    candidateGroup.addAll(findCandidates(
                            sorted.subList(groupStart, i), criteria));
                    for (Agent agent : sorted.subList(groupStart, i)) {
                        // An agent offers a new engine only while its limit exceeds its current
                        // engine count. With no own limit and 3 engines, 1000 > 3 adds a slot;
                        // with maxEngineCount 2 and 2 engines, 2 > 2 is false and no slot is
                        // added.
                        if ((agent.maxEngineCount.or(defaultMaxEnginesPerAgent))
                                .intValue() > agent.engines.size()) {
                            candidateGroup.add(new Candidate(agent));
                        }
                    }
                    // Groups that yield no candidate are left out entirely, so the result can hold
                    // fewer groups than the sort produced, or none.
                    if (!candidateGroup.isEmpty()) {
                        Set<CandidateProblem> problems = new HashSet<>();
                        // Checking only the first candidate's agent is enough: agents in one group
                        // compared equal, and the ordering's first test is this same
                        // stub-definition check, so every agent in the group gives the same
                        // answer.
                        if (agentContainsStubDefinition(
                                candidateGroup.iterator().next().agent,
                                criteria)) {
                            problems.add(
                                    CandidateProblem.AGENT_ALREADY_RUNNING_STUB);
                        }
                        candidateGroups
                                .add(new CandidateGroup(candidateGroup, problems));
                    }
                    groupStart = i;
                }
            }
            // Closes the last group, which the loop never closes because it only ends a group when
            // a different agent follows it.
            List<Candidate> candidateGroup = new ArrayList<>();
            candidateGroup.addAll(findCandidates(
                    sorted.subList(groupStart, sorted.size()), criteria));
            for (Agent agent : sorted.subList(groupStart, sorted.size())) {
                if ((agent.maxEngineCount.or(defaultMaxEnginesPerAgent))
                        .intValue() > agent.engines.size()) {
                    candidateGroup.add(new Candidate(agent));
                }
            }
            if (!candidateGroup.isEmpty()) {
                Set<CandidateProblem> problems = new HashSet<>();
                if (agentContainsStubDefinition(
                        candidateGroup.iterator().next().agent, criteria)) {
                    problems.add(CandidateProblem.AGENT_ALREADY_RUNNING_STUB);
                }
                candidateGroups.add(new CandidateGroup(candidateGroup, problems));
            }
        }
        // Returns an immutable copy, so callers cannot change the ranked groups; an empty list
        // means no candidate anywhere.
        return ImmutableList.copyOf(candidateGroups);
    }

    /**
     * Lists existing engines that are capable of servicing the given criteria.
     * Prefers those running the relevant project(s) at the expense of those
     * currently available. Does not remove candidates for capacity reasons as
     * this can be managed elsewhere. The best matches are first in the
     * resulting list.
     * 
     * @param criteria
     * @return list of engines that may be used to satisfy the criteria
     */
    private List<Candidate> findCandidates(
            final Iterable<? extends Agent> agents,
            final Criteria criteria) {
        // Starts with one candidate per engine on every agent in the group, carrying the engine's
        // current deployment ID when it has a deployment and none otherwise.
        List<Candidate> filteredEngines = new ArrayList<>();
        agents.forEach(a -> {
            a.engines.forEach(e -> {
                filteredEngines.add(new Candidate(a, e,
                        e.deployment.isPresent() ? e.deployment.get().id : null,
                        null));
            });
        });
        if (filteredEngines.isEmpty()) {
            return Collections.emptyList();
        }

        // A ListIterator is used so that each candidate can be removed or replaced in place while
        // the list is being walked.
        ListIterator<AgentCapacityService.Candidate> candidates = filteredEngines
                .listIterator();
        while (candidates.hasNext()) {
            Candidate candidate = candidates.next();
            Engine engine = candidate.engine.get();
            // The branches are tested in order, so a FAILED deployment is offered for replacement
            // before the dedicated, project and stub tests are reached.
            if (!engine.deployment.isPresent()) {
                // NOP: the non-deployed engine counts against the agent's max
                // permitted count of engines, which is checked elsewhere
            } else if (engine.deployment.get().state == DeploymentState.STOPPING) {
                candidates.remove();
            } else if (engine.deployment.get().state == DeploymentState.CLOSED) {
                candidates.remove();
            } else if (engine.deployment.get().state == DeploymentState.FAILED) {
                candidates.set(new Candidate(candidate.agent, engine, null,
                        candidate.deploymentId.get()));
            } else if (engine.deployment.get().project.dedicated
                    || criteria.dedicatedEngine) {
                candidates.remove();
            } else if (!engine.deployment.get().project
                    .equals(criteria.targetProject)) {
                candidates.remove();
            } else if (engine.deployment.get().stubInstances.stream().anyMatch(
                    si -> si.stubDefinitionId.equals(criteria.stubDefinitionId))) {
                candidates.remove();
            }
        }
        if (filteredEngines.isEmpty()) {
            return Collections.emptyList();
        }

        // Engines with a live deployment to reuse are ranked ahead of idle or replacement engines;
        // the other cases compare equal.
        Ordering<Candidate> ordering = new EnginePreferentialOrdering();
        return ordering.immutableSortedCopy(filteredEngines);
    }

    /**
     * Compares the request and each running stub instance with DefinitionKey, so a match needs the
     * same definition ID, domain, environment and project version, not just the definition ID.
     */
    private static boolean agentContainsStubDefinition(Agent sampleAgent,
            Criteria criteria) {
        return sampleAgent.engines.stream()
                .anyMatch(e -> e.deployment.isPresent()
                        && e.deployment.get().stubInstances.stream()
                                .anyMatch(s -> new DefinitionKey(criteria)
                                        .equals(new DefinitionKey(s))));
    }

    /**
     * Formalises preference towards:
     * <ol>
     * <li>Agents that do not already have an engine running the relevant
     * definition</li>
     * <li>Agents that already have at least one engine running the same project
     * so that a new engine or deployment may be used</li>
     * <li>Agents with domain and environmentName</li>
     * <li>Agents with domain</li>
     * <li>Agents with environmentName</li>
     * <li>Agents with more spare engines</li>
     * <li>Agents with fewer deployed engines</li>
     * </ol>
     *
     */
    private final class AgentPreferentialOrdering extends Ordering<Agent> {

        /**
         * Negative results sort agentA first and positive results sort agentB first, following the
         * Comparator contract that Ordering extends.
         */
        private final int PREFER_AGENT_A = -1;
        private final int PREFER_AGENT_B = 1;
        private final int EITHER = 0;
        private Criteria criteria;

        AgentPreferentialOrdering(final Criteria criteria) {
            this.criteria = criteria;
        }

        @Override
        public int compare(final Agent agentA, final Agent agentB) {
            // Objects.equal handles nulls and lets an agent compared with itself return 0 without
            // running the checks.
            if (Objects.equal(agentA, agentB)) {
                return EITHER;
            }
            boolean a, b;
            a = agentContainsStubDefinition(agentA, criteria);
            b = agentContainsStubDefinition(agentB, criteria);
            // XOR decides a test only when exactly one agent passes it; when both or neither pass,
            // the next test is tried. Here, unlike the later tests, passing is a disadvantage.
            if (a ^ b) {
                return a ? PREFER_AGENT_B : PREFER_AGENT_A;
            }
            // Same-project deployments count whatever their state, so an agent whose only matching
            // deployment is stopping still ranks higher here.
            a = agentA.engines.stream().anyMatch(e -> e.deployment.isPresent()
                    && e.deployment.get().project.equals(criteria.targetProject));
            b = agentB.engines.stream().anyMatch(e -> e.deployment.isPresent()
                    && e.deployment.get().project.equals(criteria.targetProject));
            if (a ^ b) {
                return a ? PREFER_AGENT_A : PREFER_AGENT_B;
            }
            a = agentA.registration.stream().anyMatch(
                    r -> r.domainId.isPresent() && r.environmentName.isPresent());
            b = agentB.registration.stream().anyMatch(
                    r -> r.domainId.isPresent() && r.environmentName.isPresent());
            if (a ^ b) {
                return a ? PREFER_AGENT_A : PREFER_AGENT_B;
            }
            a = agentA.registration.stream()
                    .anyMatch(r -> r.domainId.isPresent());
            b = agentB.registration.stream()
                    .anyMatch(r -> r.domainId.isPresent());
            if (a ^ b) {
                return a ? PREFER_AGENT_A : PREFER_AGENT_B;
            }
            a = agentA.registration.stream()
                    .anyMatch(r -> r.environmentName.isPresent());
            b = agentB.registration.stream()
                    .anyMatch(r -> r.environmentName.isPresent());
            if (a ^ b) {
                return a ? PREFER_AGENT_A : PREFER_AGENT_B;
            }

            // Counts engines with no deployment; for example, an agent with 2 idle engines is
            // placed before one with 1.
            long spareEnginesOnA = agentA.engines.stream()
                    .filter(e -> !e.deployment.isPresent()).count();
            long spareEnginesOnB = agentB.engines.stream()
                    .filter(e -> !e.deployment.isPresent()).count();
            if (spareEnginesOnA != spareEnginesOnB) {
                return spareEnginesOnA > spareEnginesOnB ? PREFER_AGENT_A
                        : PREFER_AGENT_B;
            }

            // Counts engines that have a deployment; the agent with fewer of them comes first, so
            // with 3 against 5 the first agent is preferred.
            long projectsOnA = agentA.engines.stream()
                    .filter(e -> e.deployment.isPresent()).count();
            long projectsOnB = agentB.engines.stream()
                    .filter(e -> e.deployment.isPresent()).count();
            if (projectsOnA != projectsOnB) {
                return projectsOnA < projectsOnB ? PREFER_AGENT_A
                        : PREFER_AGENT_B;
            }

            // Agents tied on every test end up in the same CandidateGroup.
            return EITHER;
        }
    }

    /**
     * Formalises preference towards engines that have an existing deployment.
     *
     */
    private final class EnginePreferentialOrdering
            extends Ordering<Candidate> {

        private final int PREFER_ENGINE_A = -1;
        private final int PREFER_ENGINE_B = 1;
        private final int EITHER = 0;

        @Override
        public int compare(final Candidate engineA, final Candidate engineB) {
            // Only the presence of a deployment ID is compared, so candidates whose FAILED
            // deployment is to be replaced rank with idle engines, since their deploymentId is
            // absent.
            boolean a = engineA.deploymentId.isPresent();
            boolean b = engineB.deploymentId.isPresent();
            if (a ^ b) {
                return a ? PREFER_ENGINE_A : PREFER_ENGINE_B;
            }
            return EITHER;
        }

    }

    /**
     * Identifies a stub definition by domain, environment, project version and
     * definition ID.
     */
    private static final class DefinitionKey {

        final Long domain;
        final String environment;
        final Version version;
        final String definition;

        DefinitionKey(Criteria criteria) {
            // Fields taken from an absent Optional become null, and equals treats two nulls as
            // equal.
            domain = criteria.domainId.orNull();
            environment = criteria.environment.orNull();
            // The version comes from the target project's artifact, which for a test execution
            // request is the request's own artifact.
            version = criteria.targetProject.artifact.version;
            definition = criteria.stubDefinitionId;
        }

        DefinitionKey(StubInstance stubInstance) {
            domain = stubInstance.project.artifact.domainId;
            environment = stubInstance.project.artifact.environment;
            version = stubInstance.project.artifact.version;
            definition = stubInstance.stubDefinitionId;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((definition == null) ? 0 : definition.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            DefinitionKey other = (DefinitionKey) obj;
            // All four fields must match, with null matching only null; a criteria key with a null
            // definition ID therefore matches only stub instances whose definition ID is also
            // null.
            if (definition == null) {
                if (other.definition != null) {
                    return false;
                }
            }
            else if (!definition.equals(other.definition)) {
                return false;
            }
            if (domain == null) {
                if (other.domain != null) {
                    return false;
                }
            }
            else if (!domain.equals(other.domain)) {
                return false;
            }
            if (environment == null) {
                if (other.environment != null) {
                    return false;
                }
            }
            else if (!environment.equals(other.environment)) {
                return false;
            }
            if (version == null) {
                if (other.version != null) {
                    return false;
                }
            }
            else if (!version.equals(other.version)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Information about the deployable project to host: specific deployable
     * executable, tuning options, etc.
     */
    public static final class Criteria {

        public final Optional<Long> domainId;
        public final Optional<String> environment;
        public final Optional<AgentOverride> agentOverride;
        /**
         * Left non-final and mutable because findCandidates adds the domain's agent tags to it.
         */
        public Set<String> requiredTags = new HashSet<>();
        public final boolean dedicatedEngine;
        public final DeployableProject targetProject;
        public final String stubDefinitionId;

        /**
         * Builds a virtualization artifact from the stub's own fields; no agent override is
         * possible from this source.
         */
        public Criteria(final Stub stub) {
            domainId = Optional.of(stub.domainId);
            environment = Optional.of(stub.environmentName);
            agentOverride = Optional.absent();
            this.requiredTags.clear();
            this.requiredTags.addAll(stub.configuration.agentTags);
            dedicatedEngine = stub.configuration.dedicatedEngine;
            DeployableProject.Builder project = DeployableProject.builder();
            ProjectArtifact.Builder artifact = ProjectArtifact.builder();
            artifact.type(ProjectType.VIRTUALIZATION);
            artifact.artifactId(stub.artifactId);
            artifact.version(stub.projectVersion);
            artifact.domainId(stub.domainId);
            artifact.environment(stub.environmentName);
            project.artifact(artifact.build());
            project.dedicated(stub.configuration.dedicatedEngine);
            project.jvmArgs(stub.configuration.jvmArguments);
            this.targetProject = project.build();
            stubDefinitionId = stub.stubDefinitionId;
        }

        /**
         * Uses the request's artifact as given and takes its domain and environment from that
         * artifact.
         */
        public Criteria(final StubInstanceRequest request) {
            domainId = Optional.of(request.projectArtifact.domainId);
            environment = Optional.of(request.projectArtifact.environment);
            agentOverride = request.agentOverride;
            this.requiredTags.clear();
            this.requiredTags.addAll(request.agentTags);
            dedicatedEngine = request.dedicatedEngine;
            DeployableProject.Builder project = DeployableProject.builder();
            project.artifact(request.projectArtifact);
            project.dedicated(request.dedicatedEngine);
            project.jvmArgs(request.jvmArguments);
            project.environmentTags(request.environmentTags);
            project.databaseDescriptor(request.databaseDescriptor.orNull());
            this.targetProject = project.build();
            stubDefinitionId = request.stubDefinitionId;
        }

        /**
         * Test executions have no domain, environment or stub definition, and always ask for a
         * dedicated engine, so findCandidates never reuses a running deployment for them.
         */
        public Criteria(final TestExecutionRequest request) {
            domainId = Optional.absent();
            environment = Optional.absent();
            agentOverride = request.agentOverride;
            this.requiredTags.clear();
            this.requiredTags.addAll(request.agentTags);
            dedicatedEngine = true;
            DeployableProject.Builder project = DeployableProject.builder();
            project.artifact(request.artifact);
            project.dedicated(true);
            this.targetProject = project.build();
            stubDefinitionId = null;
        }

        /**
         * Environment tag overrides from the request become the project's environment tags.
         */
        public Criteria(final StubRequest request) {
            domainId = Optional.of(request.executable.domainId);
            environment = Optional.of(request.executable.environment);
            agentOverride = request.agentOverride;
            this.requiredTags.clear();
            this.requiredTags.addAll(request.configuration.agentTags);
            dedicatedEngine = request.configuration.dedicatedEngine;
            DeployableProject.Builder project = DeployableProject.builder();
            project.artifact(request.executable);
            project.dedicated(request.configuration.dedicatedEngine);
            project.jvmArgs(request.configuration.jvmArguments);
            project.environmentTags(request.environmentTagOverrides);
            project.databaseDescriptor(request.databaseDescriptor.orNull());
            this.targetProject = project.build();
            stubDefinitionId = request.stubDefinitionId;
        }
    }

    /**
     * Wrapper for a set of equivalent agent/engine Candidates.
     * <p>
     * These are considered to be "equal" from the perspective of preference
     * ordering (ie the order in which candidates or sets of candidates are
     * considered, either for reuse or for as the basis of a new agent) but
     * possibly having different problems that could impact their selection.
     */
    public static final class CandidateGroup {

        /**
         * Candidates stay in the order built by findCandidates: reusable engines first, then
         * new-engine slots.
         */
        public final List<Candidate> candidates;
        public final Set<AgentCapacityService.CandidateProblem> problems;

        public CandidateGroup(final List<Candidate> candidates) {
            // A group built this way has no problems.
            this(candidates, Collections.emptySet());
        }

        public CandidateGroup(final List<Candidate> candidates,
                Set<AgentCapacityService.CandidateProblem> problems) {
            // Both collections are copied into immutable ones, so later changes to the caller's
            // list or set do not reach the group.
            this.candidates = ImmutableList.copyOf(candidates);
            this.problems = ImmutableSet.copyOf(problems);
        }

        @Override
        public String toString() {
            return candidates.toString();
        }
    }

    /**
     * Possible source for an engine
     */
    public static final class Candidate {

        public final Agent agent;
        /**
         * With only an agent the candidate means a new engine; with an engine but no deploymentId
         * it means a new deployment on that engine; with both it means reusing that deployment.
         */
        public final Optional<Engine> engine;
        public final Optional<String> deploymentId;
        /**
         * Present only when a FAILED deployment on this engine is to be replaced by the new one.
         */
        public final Optional<String> deploymentIdToReplace;

        public Candidate(final Agent agent, final Engine engine,
                final String deploymentId,
                final String deploymentIdToReplace) {
            this.agent = agent;
            this.engine = Optional.fromNullable(engine);
            this.deploymentId = Optional.fromNullable(deploymentId);
            this.deploymentIdToReplace = Optional
                    .fromNullable(deploymentIdToReplace);
        }

        public Candidate(final Agent agent) {
            this(agent, null, null, null);
        }

        @Override
        public String toString() {
            // The text form shows which of the three candidate kinds this is, using the agent,
            // engine and deployment IDs.
            if (engine.isPresent()) {
                if (deploymentId.isPresent()) {
                    return "agent[" + agent.id + "].engine[" + engine.get().id
                            + "].deployment[" + deploymentId.get() + "]";
                }
                else {
                    return "agent[" + agent.id + "].engine[" + engine.get().id
                            + "].newDeployment";
                }
            }
            else {
                return "agent[" + agent.id + "].newEngine";
            }

        }
    }

    /**
     * AGENT_ALREADY_RUNNING_STUB is set on a group when its agents already host the requested stub
     * definition for the same domain, environment and version.
     */
    public enum CandidateProblem {
        AGENT_ALREADY_RUNNING_STUB
    }
}
