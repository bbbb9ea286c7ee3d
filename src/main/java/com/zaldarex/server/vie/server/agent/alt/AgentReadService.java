/*
 * Answers read queries about agents held in an in-memory store, combining direct store reads with
 * three multimap indexes: tags keyed by domain-level registration, agent ids by capability, and
 * agent ids by host name or address. The constructor registers two listeners whose constructors
 * first seed the indexes from agents already stored, then keep them current as the store reports
 * creations and, for capabilities and hosts, deletions. Tag and capability queries read the
 * indexes, while the domain/environment search and the tag cloud scan every stored agent on each
 * call.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multiset;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.net.HostAndPort;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

public class AgentReadService {

    private final InMemoryAgentStore agentStore;

    /**
     * Keys are registrations with the environment dropped, so each is a single domain or the
     * unrestricted registration; a tag appears once per key however many agents carry it.
     */
    private final SetMultimap<AgentRegistration, String> tags =
            HashMultimap.create();

    private final SetMultimap<String, String> agentsByCapability =
            HashMultimap.create();

    /**
     * Holds each agent's host as given plus every address that host name resolved to when the
     * agent was indexed.
     */
    private final SetMultimap<String, String> agentsByHost =
            HashMultimap.create();

    public AgentReadService(final InMemoryAgentStore agentStore) {
        this.agentStore = agentStore;
        this.agentStore.addListener(new AgentTags());
        this.agentStore.addListener(new AgentCapabilityIndex());
    }

    public Agent readAgent(final String agentId) {
        return agentStore.readAgent(agentId);
    }

    public Set<? extends Agent> readAgents(
            final Collection<? extends String> agentIds) {
        return agentStore.readAgents(agentIds);
    }

    public Set<? extends Agent> readAgents() {
        return agentStore.readAgents();
    }

    /**
     * Counts each tag once per agent registered for the given domain or unrestricted, so a tag on
     * three such agents has count 3. Environments are dropped first, so a registration for one
     * environment in the domain also counts, and Iterables.any adds an agent's tags once even if
     * several registrations match.
     */
    public Multiset<String> readAgentTagCloud(Long domainId) {
        ImmutableMultiset.Builder<String> tagCloud = ImmutableMultiset.builder();
        for (Agent agent : agentStore.readAgents()) {
            Set<AgentRegistration> registrations =
                    agent.registration.stream()
                            .map(AgentRegistration::anyEnvironment)
                            .collect(Collectors.toSet());
            if (Iterables.any(registrations, registration ->
                    AgentRegistration.anyEnvironment(domainId).equals(registration)
                            || AgentRegistration.any().equals(registration))) {
                tagCloud.addAll(agent.tags);
            }
        }
        return tagCloud.build();
    }

    /**
     * Reads the tag index instead of scanning: with a domain, that domain's tags merge with
     * unrestricted ones; with a null domain only unrestricted tags are returned.
     */
    public Set<String> readAgentTags(Long domainId) {
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        if (domainId != null) {
            AgentRegistration registration =
                    AgentRegistration.anyEnvironment(domainId);
            if (tags.containsKey(registration)) {
                builder.addAll(tags.get(registration));
            }
        }
        if (tags.containsKey(AgentRegistration.any())) {
            builder.addAll(tags.get(AgentRegistration.any()));
        }
        return builder.build();
    }

    /**
     * Returns the index's set for the host, empty rather than null for an unknown one.
     */
    public Set<String> findAgents(String host) {
        return agentsByHost.get(host);
    }

    /**
     * Keeps agents with a registration that fits exactly, by domain only, by environment only, or
     * unrestricted: for domain 7 and "prod", (7, prod), (any, prod), (7, any) and (any, any)
     * match, but (8, prod) does not. Names compare case-sensitively here, unlike
     * AgentRegistration.match.
     */
    public Set<String> findAgents(final Long domainId,
            final String environmentName) {
        final Predicate<AgentRegistration> matchCriteria =
                new Predicate<AgentRegistration>() {

            @Override
            public boolean apply(final AgentRegistration r) {
                return AgentRegistration.create(domainId, environmentName)
                         .equals(r)
                    || AgentRegistration.anyDomain(environmentName).equals(r)
                    || AgentRegistration.anyEnvironment(domainId).equals(r)
                    || AgentRegistration.any().equals(r);
            }
        };

        final Set<String> candidates = Sets.newHashSet();
        for (final Agent agent : agentStore.readAgents()) {
            if (Iterables.any(agent.registration, matchCriteria)) {
                candidates.add(agent.id);
            }
        }
        return candidates;
    }

    public Set<String> findAgents(
            final Collection<? extends String> requiredCapabilities) {
        // With no requirements the result is every agent offering at least one capability; agents
        // with none are not indexed. Each branch returns a new set.
        switch (requiredCapabilities.size()) {
        case 0:
            return Sets.newHashSet(agentsByCapability.values());
        case 1:
            return Sets.newHashSet(agentsByCapability.get(
                    requiredCapabilities.iterator().next()));
        default:
            // keep only agents that offer every required capability
            final Iterator<? extends String> capability =
                    requiredCapabilities.iterator();
            final Set<String> candidates = Sets.newHashSet();
            // Intersects the first capability's agents with each further one; this branch needs
            // two or more, so the loop's first next() has an element. For a → {x, y} and b → {y,
            // z} the result is {y}.
            candidates.addAll(agentsByCapability.get(capability.next()));
            do {
                candidates.retainAll(agentsByCapability.get(capability.next()));
            } while (capability.hasNext());
            return candidates;
        }
    }

    /**
     * Only creations are handled, so tag entries are added here but never removed.
     */
    private class AgentTags extends AgentStoreListener.Adapter {

        private AgentTags() {
            for (final Agent agent : agentStore.readAgents()) {
                addTags(agent);
            }
        }

        @Override
        public void onAgentCreated(final Agent agent) {
            addTags(agent);
        }

        private void addTags(final Agent agent) {
            for (final AgentRegistration registration : agent.registration) {
                tags.putAll(registration.anyEnvironment(), agent.tags);
            }
        }
    }

    /**
     * The constructor seeds both capability and host indexes from stored agents; onAgentCreated
     * repeats the same steps per new agent.
     */
    private class AgentCapabilityIndex extends AgentStoreListener.Adapter {

        AgentCapabilityIndex() {
            for (final Agent agent : agentStore.readAgents()) {
                for (final String capability : agent.capabilities) {
                    agentsByCapability.put(capability, agent.id);
                }
                if (agent.hostAndPort.isPresent()) {
                    String host = agent.hostAndPort.get().getHost();
                    agentsByHost.put(host, agent.id);
                    // Names, unlike literal IP strings, are resolved through a blocking DNS lookup
                    // so address queries find the agent; an unresolvable name keeps only its name
                    // entry.
                    if (!InetAddresses.isInetAddress(host)) {
                        try {
                            for (InetAddress address :
                                    InetAddress.getAllByName(host)) {
                                agentsByHost.put(
                                        address.getHostAddress(), agent.id);
                            }
                        } catch (UnknownHostException ignored) {
                        }
                    }
                }
            }
        }

        @Override
        public void onAgentCreated(final Agent agent) {
            for (final String capability : agent.capabilities) {
                agentsByCapability.put(capability, agent.id);
            }
            if (agent.hostAndPort.isPresent()) {
                String host = agent.hostAndPort.get().getHost();
                agentsByHost.put(host, agent.id);
                if (!InetAddresses.isInetAddress(host)) {
                    try {
                        for (InetAddress address :
                                InetAddress.getAllByName(host)) {
                            agentsByHost.put(
                                    address.getHostAddress(), agent.id);
                        }
                    } catch (UnknownHostException ignored) {
                    }
                }
            }
        }

        @Override
        public void onAgentDeleted(final Agent agent) {
            for (final String capability : agent.capabilities) {
                agentsByCapability.remove(capability, agent.id);
            }
            // Removing by value clears the name and every resolved address without repeating the
            // lookup.
            if (agent.hostAndPort.isPresent()) {
                // drop every host and address entry that points at this agent
                agentsByHost.values().removeAll(
                            Collections.singleton(agent.id));
            }
        }
    }
}
