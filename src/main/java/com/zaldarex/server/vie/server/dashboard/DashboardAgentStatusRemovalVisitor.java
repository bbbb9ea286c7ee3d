/*
 * Prunes a dashboard's stub instances against a status report from one agent. The constructor
 * records the agent id and the deploy strings of every instance the agent reports. Calling
 * doSwitch on a Dashboard then walks its projects, their stub definitions and each definition's
 * instances. Instances that belong to this agent are kept when they are deploying, in error, or
 * still listed in the report. The others have their security token revoked, are removed from the
 * definition and are marked stopped, while instances of other agents are not touched.
 */
package com.zaldarex.server.vie.server.dashboard;

import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubInstanceStatus;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Visitor that removes stub instances from a dashboard based on an input
 * AgentStatus. Only the stub instances that match the Agent ID will be stopped
 * and/or removed.
 * 
 * Any stub instances that match the agent status engine instances will be left
 * unchanged.
 */
public class DashboardAgentStatusRemovalVisitor extends Vie1Switch<Boolean> {

    private final String agentId;
    private static final Boolean DONE = Boolean.TRUE;
    /**
     * Deploy strings reported by the agent, compared with each instance's unique project string to
     * decide whether the instance is still running there.
     */
    private final Set<String> deployedProjectIds = new HashSet<>();
    private final TokenService tokenService;

    public DashboardAgentStatusRemovalVisitor(final AgentStatus status, final TokenService theTokenService) {
        this.tokenService = theTokenService;
        if (status == null) {
            throw new IllegalStateException("status cannot be null");
        }
        this.agentId = status.getId();
        List<Instance> instances = status.getInstances();
        // Instances with no deployed project or no deploy string add nothing to the set, so they
        // keep no dashboard instance alive.
        for (Instance instance : instances) {
            DeployedProject deployedProject = instance.getDeployedProject();
            if (deployedProject != null) {
                String deployString = deployedProject.getDeployString();
                if (deployString != null) {
                    deployedProjectIds.add(deployString);
                }
            }
        }
    }

    @Override
    public Boolean caseDashboard(final Dashboard dashboard) {
        Iterator<Project> it = dashboard.getProjects().iterator();
        while (it.hasNext()) {
            Project project = it.next();
            doSwitch(project);
        }
        return DONE;
    }

    @Override
    public Boolean caseProject(final Project project) {
        Iterator<StubDefinition> it = project.getStubDefinitions().iterator();
        while (it.hasNext()) {
            StubDefinition stubDefinition = it.next();
            doSwitch(stubDefinition);
        }
        return DONE;
    }

    @Override
    public Boolean caseStubDefinition(final StubDefinition stubDefinition) {
        Iterator<StubInstance> instanceIterator = stubDefinition.getInstances().iterator();
        while (instanceIterator.hasNext()) {
            StubInstance instance = instanceIterator.next();
            String projectId = instance.getUniqueProjectString();
            // Example: agent A reports only project p1. An instance of agent A for p2, in any
            // status other than DEPLOYING or ERROR, is removed, while A's p1 instance and every
            // instance of agent B stay.
            if (agentId.equals(instance.getAgentId())) {
                if (instance.getStatus() == StubInstanceStatus.DEPLOYING || instance.getStatus() == StubInstanceStatus.ERROR
                        || deployedProjectIds.contains(projectId)) {

                    // do nothing
                } else {
                    // remove the token
                    final Task taskReference = instance.getTaskReference();
                    // A missing task reference or token skips the revocation, but the instance is
                    // still removed.
                    if (taskReference != null) {
                        String securityToken = taskReference.getSecurityToken();
                        if (securityToken != null) {
                            tokenService.revokeToken(new SecurityToken(securityToken));
                        }
                    }

                    // Removing through the iterator avoids a ConcurrentModificationException. The
                    // detached instance is then given STOPPED status and no scenario, which any
                    // caller still holding it will see.
                    instanceIterator.remove();
                    instance.setScenario(null);
                    instance.setStatus(StubInstanceStatus.STOPPED);
                }
            }

        }

        return DONE;
    }

}
