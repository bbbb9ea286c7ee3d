/*
 * Static helpers that decide whether two engine records denote the same engine and whether an
 * already deployed project can be reused. Every two-object enginesEqual overload takes a UUID and
 * a name from its arguments and defers to the four-string version. findInstance and findEngine
 * scan a list with those checks and return the first match or null. canReuseProject combines a
 * project and dedication check with an environment check that resolves the deployed domain name
 * through DomainService.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.model.vie1.Agent;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.DeployProject;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.Instance;

import java.util.List;

public class EngineUtils {

  public static boolean enginesEqual(Engine engine, EngineInstanceStatus engineInstanceStatus) {
    String engine1Uuid = engine.getUuid();
    String engine1Name = engine.getName();
    String engine2Uuid = engineInstanceStatus.getUuid();
    String engine2Name = engineInstanceStatus.getName();

    return enginesEqual(engine1Uuid, engine1Name, engine2Uuid, engine2Name);
  }

  public static boolean enginesEqual(Instance agentStatusInstance, EngineInstanceStatus engineInstanceStatus) {
    String engine1Uuid = agentStatusInstance.getUuid();
    String engine1Name = agentStatusInstance.getName();
    String engine2Uuid = engineInstanceStatus.getUuid();
    String engine2Name = engineInstanceStatus.getName();

    return enginesEqual(engine1Uuid, engine1Name, engine2Uuid, engine2Name);
  }

  public static boolean enginesEqual(Engine engine, DeployProject deployCommand) {
    String engine1Uuid = engine.getUuid();
    String engine1Name = engine.getName();
    String engine2Uuid = deployCommand.getInstanceUUID();
    String engine2Name = deployCommand.getInstanceName();

    return enginesEqual(engine1Uuid, engine1Name, engine2Uuid, engine2Name);
  }

  public static boolean enginesEqual(Engine engine, AgentInstance agentInstance) {
    String engine1Uuid = engine.getUuid();
    String engine1Name = engine.getName();
    String engine2Uuid = agentInstance.getInstanceUUID();
    String engine2Name = agentInstance.getInstanceName();

    return enginesEqual(engine1Uuid, engine1Name, engine2Uuid, engine2Name);
  }
  
  public static boolean enginesEqual(Engine engine, Instance instance) {
	    String engine1Uuid = engine.getUuid();
	    String engine1Name = engine.getName();
	    String engine2Uuid = instance.getUuid();
	    String engine2Name = instance.getName();

	    return enginesEqual(engine1Uuid, engine1Name, engine2Uuid, engine2Name);
	  }

  // Compares by UUID when both sides have one, otherwise falls back to the names.
  public static boolean enginesEqual(String engine1Uuid, String engine1Name, String engine2Uuid, String engine2Name) {
    // When both UUIDs are present they decide the result alone: different UUIDs give false even
    // when the names agree.
    if (engine1Uuid != null && engine2Uuid != null) {
      return engine1Uuid.equals(engine2Uuid);
    } else if (engine1Name != null && engine1Name.equals(engine2Name)) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first instance in the agent's list that matches the status, or null when none
   * does; without UUIDs, two instances sharing a name both match and the earlier one wins.
   */
  public static Instance findInstance(AgentStatus agentStatus, EngineInstanceStatus engineStatus) {
    List<Instance> instances = agentStatus.getInstances();
    for (Instance instance : instances) {
      if (enginesEqual(instance, engineStatus)) {
        return instance;
      }
    }
    return null;
  }
  
  public static Engine findEngine(Agent agent, Instance instance) {
	    return findEngine(agent.getEngines(), instance);
	  }

  /**
   * Same first-match scan; null means no engine in the list corresponds to the instance.
   */
  public static Engine findEngine(List<Engine> engines, Instance instance) {
    for (Engine engine : engines) {
      if (enginesEqual(engine, instance)) {
        return engine; 
      }
    }
    return null;
  }

  public static Engine findEngine(Agent agent, AgentInstance instance) {
    return findEngine(agent.getEngines(), instance);
  }

  public static Engine findEngine(List<Engine> engines, AgentInstance instance) {
    for (Engine engine : engines) {
      if (enginesEqual(engine, instance)) {
        return engine; 
      }
    }
    return null;
  }

  /**
   * A null project, or one without an identifier, matches only an engine with no deployed project
   * string; otherwise the identifier must equal that string exactly.
   */
  public static boolean engineProjectEquals(Engine engine, com.zaldarex.server.vie.server.model.vie1.Project project) {
    if (project == null || project.getUniqueProjectIdentifier() == null) {
      return engine.getDeployedProjectString() == null;
    }
    return project.getUniqueProjectIdentifier().equals(engine.getDeployedProjectString());
  }

  /**
   * With a null environmentRequired any environment is accepted; otherwise the running environment
   * must resolve and be equal. For example, project "p1" deployed non-dedicated in environment
   * "dev" of domain D, with required environment (D's id, "dev"), gives true, and requiring a
   * dedicated instance gives false.
   */
  public static boolean canReuseProject(DeployedProject deployedProject, String uniqueProjectIdRequired, EnvironmentId environmentRequired, boolean dedicatedInstanceRequired,
                                        DomainService domainService) {

    boolean projectMatchesDeployedProjectAndNeitherIsDedicated = projectMatchesDeployedProjectAndNeitherIsDedicated(deployedProject, uniqueProjectIdRequired, dedicatedInstanceRequired);
    // Looked up even when the project check has already failed, so DomainService is queried for
    // every non-null deployed project.
    EnvironmentId runningEnvironment = getEnvironmentId(deployedProject, domainService);
    boolean environmentMatches = runningEnvironment != null && runningEnvironment.equals(environmentRequired);
    return projectMatchesDeployedProjectAndNeitherIsDedicated && (environmentRequired == null || environmentMatches);
  }

  private static boolean projectMatchesDeployedProjectAndNeitherIsDedicated(DeployedProject deployedProject, String projectToCheckID, boolean dedicatedInstanceRequired) {
    if (deployedProject != null) {
      boolean deployedProjectDedicated = deployedProject.isDedicatedDeployment();
      boolean projectsMatch = deployedProject.getDeployString().equals(projectToCheckID);
      // Reuse is refused if the deployed project is dedicated or a dedicated instance is
      // requested.
      return !deployedProjectDedicated && !dedicatedInstanceRequired && projectsMatch;
    }
    return false;
  }

  /**
   * An instance with no deployed project yields null.
   */
  public static EnvironmentId getEnvironmentId(Instance instance, DomainService domainService) {
    DeployedProject deployedProject = instance.getDeployedProject();
    return getEnvironmentId(deployedProject, domainService);
  }

  /**
   * Returns null when there is no deployed project or when DomainService does not know the domain
   * name; otherwise the domain's numeric id is paired with the unchanged environment name.
   */
  public static EnvironmentId getEnvironmentId(DeployedProject deployedProject, DomainService domainService) {
    if (deployedProject == null) {
      return null;
    }
    String domainName = deployedProject.getDomain();
    String environmentName = deployedProject.getEnvironment();
    Domain domain = domainService.getDomain(domainName);
    if (domain == null) {
      return null;
    }
    return new EnvironmentId(domain.getId().longValue(), environmentName);
  }
}
