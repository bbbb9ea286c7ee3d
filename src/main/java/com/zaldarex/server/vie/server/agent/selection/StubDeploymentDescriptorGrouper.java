/*
 * Turns a flat collection of stub deployment descriptors into deployment groups. Descriptors that
 * name one agent are gathered under their (stub configuration, engine criteria) pair with the set
 * of agents asked for. Descriptors with no named agent are counted as equal copies, and each
 * distinct one becomes a single group asking for that many agents. Tag groups go into the returned
 * linked list first and agent groups after them, and both steps rely on the equals and hashCode of
 * the descriptors and Pair keys. Empty input gives an empty list.
 */
package com.zaldarex.server.vie.server.agent.selection;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentIdAndHost;
import com.zaldarex.server.vie.shared.datamodel.EngineCriteria;
import com.zaldarex.server.vie.shared.datamodel.StubConfigurationDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptor;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class StubDeploymentDescriptorGrouper {

  public Collection<StubDeploymentDescriptorGroup> groupStubDeploymentDescriptors(final Collection<StubDeploymentDescriptor> descriptors) {
    final Multiset<StubDeploymentDescriptor> tagDescriptorsMultiset = HashMultiset.create();
    final Multimap<Pair<StubConfigurationDetails, EngineCriteria>, AgentIdAndHost> agentDescriptorsMultimap = HashMultimap.create();

    /* Split the descriptors by two key criteria: Specific agent targeted & tag-based */
    for (final StubDeploymentDescriptor descriptor : descriptors) {
      // A non-null agent means a fixed target; otherwise the descriptor asks for agents picked by
      // tags, and those tags may themselves be null.
      if (descriptor.agentCriteria.agent != null) {
        // HashMultimap keeps a set of values per key, so the same agent named twice for one pair
        // is kept once; for example agents A, A, B for config C and engine E give (C,E) -> {A, B}.
        agentDescriptorsMultimap.put(new Pair<>(descriptor.stubConfiguration, descriptor.engineCriteria), descriptor.agentCriteria.agent);
      }
      else {
        // The multiset counts equal descriptors instead of storing each one, so two identical tag
        // requests become one entry with count 2.
        tagDescriptorsMultiset.add(descriptor);
      }
    }

    final Collection<StubDeploymentDescriptorGroup> groups = new LinkedList<StubDeploymentDescriptorGroup>();

    // This order puts every tag group before every agent group; within each kind the order follows
    // hash iteration.
    groupTagDescriptors(tagDescriptorsMultiset, groups);
    groupAgentDescriptors(agentDescriptorsMultimap, groups);

    return groups;
  }

  /**
   * Covert descriptors requesting dynamically assigned agents to single descriptor + a requested agent count.
   *
   */
  private void groupTagDescriptors(final Multiset<StubDeploymentDescriptor> tagDescriptorsMultiset, final Collection<StubDeploymentDescriptorGroup> groups) {
    final Set<Multiset.Entry<StubDeploymentDescriptor>> entrySet = tagDescriptorsMultiset.entrySet();
    for (final Multiset.Entry<StubDeploymentDescriptor> entry : entrySet) {
      // The count becomes the requested agent count; three equal descriptors give one group asking
      // for 3 agents.
      final int count = entry.getCount();
      final StubDeploymentDescriptor stubDeploymentDescriptor = entry.getElement();
      final Set<String> agentSelectionTags;
      // Null tags are replaced by an empty set, so the group criteria never carry null.
      if (stubDeploymentDescriptor.agentCriteria.agentTags == null) {
        agentSelectionTags = Collections.emptySet();
      }
      else {
        agentSelectionTags = stubDeploymentDescriptor.agentCriteria.agentTags;
      }
      final AgentGroupCriteria agentCriteria = new AgentGroupCriteria(count, agentSelectionTags);
      final StubDeploymentDescriptorGroup group = new StubDeploymentDescriptorGroup(agentCriteria, stubDeploymentDescriptor.engineCriteria, stubDeploymentDescriptor.stubConfiguration);
      groups.add(group);
    }
  }

  /**
   * Converts descriptors requesting specific agent deployment to one group per stub configuration and engine criteria,
   * holding the set of requested agents.
   *
   */
  private void groupAgentDescriptors(final Multimap<Pair<StubConfigurationDetails, EngineCriteria>, AgentIdAndHost> agentDescriptorsMultimap, final Collection<StubDeploymentDescriptorGroup> groups) {
    for (Pair<StubConfigurationDetails, EngineCriteria> configEngineCriteriaKey : agentDescriptorsMultimap.keySet()) {
      // The values are copied into a new HashSet, so the group does not hold the multimap's live
      // view.
      final Set<AgentIdAndHost> agents = new HashSet<>(agentDescriptorsMultimap.get(configEngineCriteriaKey));
      final AgentGroupCriteria agentCriteria = new AgentGroupCriteria(agents);
      final StubConfigurationDetails stubConfig = configEngineCriteriaKey.getFirst();
      final EngineCriteria engineCriteria = configEngineCriteriaKey.getSecond();
      groups.add(new StubDeploymentDescriptorGroup(
          agentCriteria,
          engineCriteria,
          stubConfig
          )
      );
    }
  }
}
