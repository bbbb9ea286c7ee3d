/*
 * Builds a JAXB-serialisable list of agents. Each addAgent call copies an agent's id, host and
 * port, tags and capabilities into a nested record, then groups the agent's registrations by
 * domain. Registrations without a domain id go under a wildcard domain named "*". A registration
 * without an environment name makes its domain cover every environment, so that domain's
 * environment list stays empty. Domain names are looked up through the service passed to the
 * public constructor.
 */
package com.zaldarex.server.vie.server.rest;

import com.google.common.net.HostAndPort;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentRegistration;
import com.zaldarex.server.vie.server.ext.DomainReadService;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@XmlRootElement
public class AgentDetailsResponse {

  /**
   * Map key for registrations that lack a domain id; this key is never passed to readDomain.
   */
  private static final Long ANY_DOMAIN_ID = -1L;
  private static final String ANY_DOMAIN_NAME = "*";
  
  static class XmlSet {
    @XmlElement(name = "value")
    public Set<String> values = new HashSet<>();
  }

  static class Environment {
    @XmlAttribute
    public String name;
  }

  static class Domain {
    @XmlAttribute
    public String name;
    @XmlElement(name = "environment")
    public List<Environment> environments = new ArrayList<>();
  }

  static class AgentDetails {
    @XmlAttribute
    public String id;
    @XmlAttribute
    public String host;
    @XmlAttribute
    public String port;
    @XmlElement(name = "attribute")
    public List<String> tags;
    @XmlElement(name = "capability")
    public List<String> capabilities;
    @XmlElement(name = "domain")
    public List<Domain> domains;
  }
   
  @XmlElement(name = "agent")
  final private List<AgentDetails> agents = new ArrayList<>();
  private DomainReadService domainService;

  /**
   * Used by JAXB; leaves domainService null.
   */
  AgentDetailsResponse() {
  }

  public AgentDetailsResponse(DomainReadService domainService) {
    this.domainService = domainService;
  }

  public void addAgent(final Agent agent) {
    AgentDetails details = new AgentDetails();
    details.id = agent.id;
    // Host and port stay null when absent, so JAXB writes neither attribute.
    if (agent.hostAndPort.isPresent()) {
      details.host = agent.hostAndPort.get().getHost();
      details.port = String.valueOf(agent.hostAndPort.get().getPort());
    }
    Set<String> tags = agent.tags;
    // A null or empty set leaves the list null, so no elements are written for it.
    if (tags != null && !tags.isEmpty()) {
      details.tags = new ArrayList<>(tags);
    }
    Set<String> capabilities = agent.capabilities;
    if (capabilities != null && !capabilities.isEmpty()) {
      details.capabilities = new ArrayList<>(capabilities);
    }
    addRegistrations(agent, details);
    agents.add(details);
  }

  private void addRegistrations(Agent agent, AgentDetails details) {
    Map<Long, Set<String>> registrations = new HashMap<>();
    // domains registered without an environment name cover all environments
    Set<Long> anyEnv = new HashSet<>();
    for (AgentRegistration registration : agent.registration) {
      Long domainId = registration.domainId.or(ANY_DOMAIN_ID);
      Set<String> envs = registrations.get(domainId);
      if (envs == null) {
        envs = new HashSet<>();
        registrations.put(domainId, envs);
      }
      // Once a domain covers all environments, later named environments for it are skipped, and
      // the clear below drops any gathered earlier; registrations (5, "dev"), (5, none), (5,
      // "prod") give domain 5 with no environments.
      if (anyEnv.contains(domainId)) {
        continue;
      }
      if (registration.environmentName.isPresent()) {
        envs.add(registration.environmentName.get());
      } else {
        envs.clear();
        anyEnv.add(domainId);
      }
    }
    List<Domain> domains = new ArrayList<>();
    for (Map.Entry<Long, Set<String>> entry : registrations.entrySet()) {
      Long domainId = entry.getKey();
      Domain domain = new Domain();
      if (domainId.equals(ANY_DOMAIN_ID)) {
        domain.name = ANY_DOMAIN_NAME;
      } else {
        // If the lookup returns null, the domain is still listed, with a null name.
        com.zaldarex.server.container.server.domains.alt.Domain readDomain = domainService.readDomain(domainId);
        if (readDomain != null) {
          domain.name = readDomain.name;
        }
      }
      if (!anyEnv.contains(domainId)) {
        for (String environmentName : entry.getValue()) {
          Environment environment = new Environment();
          environment.name = environmentName;
          domain.environments.add(environment);
        }
      }
      domains.add(domain);
    }
    // Domains are omitted when there are none, or when the only entry is "*" covering all
    // environments, as a lone registration with neither domain nor environment produces.
    if (!domains.isEmpty() && !isRedundantAnyDomainAndAllEnvironments(domains)) {
      details.domains = domains;
    }
  }

  private boolean isRedundantAnyDomainAndAllEnvironments(List<Domain> domains) {
    return domains.size() == 1 && ANY_DOMAIN_NAME.equals(domains.get(0).name) && domains.get(0).environments.isEmpty();
  }

  /**
   * True until addAgent has been called at least once.
   */
  public boolean isEmpty() {
    return agents.isEmpty();
  }

}
