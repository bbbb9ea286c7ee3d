/*
 * Runs a scheduled test when Quartz fires a job. The values that the scheduling service stored in
 * the job data (zip path, agent selector, test name and user) are turned into a test execution
 * request for the agent service. The constructor resolves the agent and token services from the
 * Spring application context, so that context has to be available whenever Quartz creates a job
 * instance. Being a StatefulJob, it is never run by Quartz for two executions of the same job at
 * once.
 */
package com.zaldarex.server.scheduling.server;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.vie.server.agent.alt.AgentOverride;
import com.zaldarex.server.vie.server.agent.alt.AgentTaskRequestService;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.agent.alt.TestExecutionRequest;
import com.zaldarex.server.vie.server.project.ProjectType;

import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.springframework.context.ApplicationContext;

public abstract class TestJob implements StatefulJob {

    /**
     * Keys under which the scheduling service stores job data, read back here and in its listing;
     * changing a value leaves data already stored in the database under the old key.
     */
    public static final String FILE_KEY = "file";
    public static final String AGENT_IP_KEY = "ip";
    public static final String TEST_NAME_KEY = "testName";
    public static final String SCHEDULING_DETAIL_KEY = "schedulingDetail";
    public static final String USER_NAME = "userName";

    private final AgentTaskRequestService agentService;
    private final TokenService tokenService;

    public TestJob() {
        ApplicationContextProvider contextProvider = ApplicationContextProvider.getProvider();
        ApplicationContext context = contextProvider.getApplicationContext();
        agentService = context.getBean(AgentTaskRequestService.class);
        tokenService = context.getBean(TokenService.class);
    }

    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException {
        JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
        TestExecutionRequest.Builder request = TestExecutionRequest.builder();
        request.testName(jobDataMap.getString(TestJob.TEST_NAME_KEY));
        ProjectArtifact.Builder file = ProjectArtifact.builder();
        file.domainId(-1337l);
        file.environment(UUID.randomUUID().toString());
        file.type(ProjectType.TEST_EXECUTION);
        // The artifact id is the zip's base name, so /data/repository/test4821.zip gives test4821.
        file.artifactId(FilenameUtils.getBaseName(jobDataMap.getString(TestJob.FILE_KEY)));
        request.projectArtifact(file.build());
        String agentIP = jobDataMap.getString(TestJob.AGENT_IP_KEY);
        // @Anywhere leaves the choice of agent open; @Tags:linux,db becomes the tags linux and db;
        // any other value is taken as a single agent address and set as an override.
        if (!"@Anywhere".equals(agentIP)) {
            if (agentIP.startsWith("@Tags:")) {
                request.agentTags(agentIP.substring("@Tags:".length()).split(","));
            } else {
                request.agentOverride(new AgentOverride(null, agentIP));
            }
        }
        String username = jobDataMap.getString(TestJob.USER_NAME);
        // No token is created for the RIT user; for any other user, a persistent token valid from
        // now for the token service's expiry interval is attached when one is returned.
        if (!User.RIT_USER.getName().equals(username)) {
            String description = NLSResources.getInstance().get("testJob_securityTokenDescription",
                                                                jobDataMap.getString(TestJob.TEST_NAME_KEY),
                                                                username);
            AuthenticationRecord record = tokenService.generatePersistentToken(username,
                                                                               System.currentTimeMillis()
                                                                                + tokenService.getTokenExpiryInterval(),
                                                                               description);
            if (record != null && record.token != null) {
                request.securityToken(record.token.token);
            }
        }
        agentService.runTest(request.build());
    }
}
