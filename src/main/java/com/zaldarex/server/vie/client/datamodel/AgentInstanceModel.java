/*
 * Holds one agent instance's host figures, project, domain, environment, status and tags for the
 * client, plus the stubs it runs. Four fields are fixed at construction, and update overwrites the
 * others in place, so a later state poll can refresh the same object. equals, hashCode and
 * compareTo all rest on id, instanceName and instanceId, and update can change instanceName.
 */
package com.zaldarex.server.vie.client.datamodel;

import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;

import java.util.List;
import java.util.Set;

/**
 * Represents a deployed instance of an agent
 */
public class AgentInstanceModel implements Comparable<AgentInstanceModel> {

  /**
   * First key of compareTo and one of the three identity fields.
   */
  private final String id;
  private final String agentVersion;
  /**
   * Stored as given and never replaced by update, so getRunningStubs returns the very list the
   * constructor received.
   */
  private final List<StubInstance> runningStubs;
  /**
   * Fixed at construction, unlike instanceName, though both count for identity.
   */
  private final String instanceId;

  /**
   * The fields from here down are not final because update rewrites them all.
   */
  private String remoteAddress;
  private int availableProcessors;
  private String osName;
  private long freeMemory;
  private double loadAverage;
  private String projectId;
  private String projectName;
  private DomainDetails domain;
  private EnvironmentDetails environment;
  private String projectVersion;
  private String instanceName;
  private AgentInstanceStatus status;
  private Set<String> agentTags;

  /**
   * The callbacks argument becomes runningStubs. Lists and sets are kept by reference, not copied.
   */
  public AgentInstanceModel(String id,
                            String remoteAddress,
                            String agentVersion,
                            int availableProcessors,
                            String osName,
                            long freeMemory,
                            double loadAverage,
                            String projectId,
                            String projectName,
                            DomainDetails domain,
                            EnvironmentDetails environment,
                            String projectVersion,
                            List<StubInstance> callbacks,
                            String instanceId,
                            String instanceName,
                            AgentInstanceStatus status,
                            Set<String> agentTags) {
    this.id = id;
    this.remoteAddress = remoteAddress;
    this.agentVersion = agentVersion;
    this.availableProcessors = availableProcessors;
    this.osName = osName;
    this.freeMemory = freeMemory;
    this.loadAverage = loadAverage;
    this.projectId = projectId;
    this.projectName = projectName;
    this.domain = domain;
    this.environment = environment;
    this.projectVersion = projectVersion;
    this.runningStubs = callbacks;
    this.instanceId = instanceId;
    this.instanceName = instanceName;
    this.status = status;
    this.agentTags = agentTags;
  }

  public String getId() {
    return id;
  }

  public String getRemoteAddress() {
    return remoteAddress;
  }

  public String getAgentVersion() {
    return agentVersion;
  }

  public String getOsName() {
    return osName;
  }

  public int getAvailableProcessors() {
    return availableProcessors;
  }

  /**
   * Returns the freeMemory field, which the constructor and update set.
   */
  public long getFreePhysicalMemory() {
    return freeMemory;
  }

  public double getLoadAverage() {
	return loadAverage;
  }

  public String getProjectId() {
    return projectId;
  }

  public String getProjectName() {
    return projectName;
  }

  public String getProjectVersion() {
    return projectVersion;
  }

  public DomainDetails getDomain() {
    return domain;
  }

  public EnvironmentDetails getEnvironment() {
    return environment;
  }

  public List<StubInstance> getRunningStubs() {
    return runningStubs;
  }

  public String getInstanceId() {
    return instanceId;
  }

  public String getInstanceName() {
    return instanceName;
  }

  public AgentInstanceStatus getStatus() {
    return status;
  }

  public Set<String> getAgentTags() {
    return agentTags;
  }

  /**
   * Leaves id, agentVersion, runningStubs and instanceId untouched. Because instanceName takes
   * part in equals and hashCode, a call that changes it also changes the object's hash.
   */
  public void update(String remoteAddress,
                     String instanceName,
                     int availableProcessors,
                     String osName,
                     long freePhysicalMemory,
                     double loadAverage,
                     String projectId,
                     String projectName,
                     DomainDetails domain,
                     EnvironmentDetails environment,
                     String projectVersion,
                     AgentInstanceStatus status,
                     Set<String> agentTags) {
    this.remoteAddress = remoteAddress;
    this.instanceName = instanceName;
    this.availableProcessors = availableProcessors;
    this.osName = osName;
    this.freeMemory = freePhysicalMemory;
    this.loadAverage = loadAverage;
    this.projectId = projectId;
    this.projectName = projectName;
    this.domain = domain;
    this.environment = environment;
    this.projectVersion = projectVersion;
    this.status = status;
    this.agentTags = agentTags;
  }

  @Override
  public int compareTo(AgentInstanceModel other) {
    // A null other gives 1, so null sorts before any instance and the later steps are skipped,
    // since compareTo is already non-zero. Otherwise ids compare as strings. For example, "a2"
    // against "a10" gives '2' - '1' = 1.
    int compareTo = other == null ? 1 : this.id.compareTo(other.id);
    // Reached only when ids match, so other is non-null here. For example, equal ids with names
    // "n" and "m" give 1.
    if (compareTo == 0) { compareTo = this.instanceName.compareTo(other.instanceName); }
    // The final tie-break, so two models order as equal only when all three identity fields match.
    if (compareTo == 0) { compareTo = this.instanceId.compareTo(other.instanceId); }
    return compareTo;
  }

  /**
   * Uses the same three fields as equals, so equal models get equal hashes. A null field counts as
   * 0.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((instanceId == null) ? 0 : instanceId.hashCode());
    result = prime * result + ((instanceName == null) ? 0 : instanceName.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // An exact class match is required, so an instance of a subclass never equals an
    // AgentInstanceModel.
    if (getClass() != obj.getClass())
      return false;
    AgentInstanceModel other = (AgentInstanceModel) obj;
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    if (instanceId == null) {
      if (other.instanceId != null)
        return false;
    } else if (!instanceId.equals(other.instanceId))
      return false;
    if (instanceName == null) {
      if (other.instanceName != null)
        return false;
    } else if (!instanceName.equals(other.instanceName))
      return false;
    return true;
  }
}
