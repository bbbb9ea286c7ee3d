/*
 * Pushes scenario changes to messaging topics. It registers itself with the scenario store in its
 * constructor and, on each create, update or delete callback, sends a typed notification through
 * SimpMessagingTemplate. Creations, deletions and every update go to the environment topic for the
 * scenario's domain and environment. Updates that changed stubs also send a detail notification,
 * with stubs and projects, to that single scenario's topic. Created and updated scenarios are
 * re-read from the store first, and nothing is sent if the read returns null.
 */
package com.zaldarex.server.vie.server.scenario.api;

import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.ProjectService;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStore;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStoreListener;
import com.zaldarex.server.vie.server.scenario.store.ScenarioUpdate;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubReadService;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.SimpMessagingTemplate;

public class ScenarioSubscriptionAPI
        implements ScenarioStoreListener {

    /**
     * MessageFormat patterns in which {0} is the domain id, {1} the environment name and {2} the
     * scenario id; for example, domain 7, environment dev and id s1 give
     * /topics/7/dev/scenarios/s1.
     */
    private static final String ENV_TOPIC = "/topics/{0}/{1}/scenarios/";
    private static final String SCENARIO_TOPIC = "/topics/{0}/{1}/scenarios/{2}";

    private static final Logger logger =
            LoggerFactory.getLogger(ScenarioSubscriptionAPI.class);

    private final SimpMessagingTemplate messagingTemplate;

    private final ProjectService projectService;

    private final ScenarioStore scenarioStore;
    private final StubReadService stubService;

    public ScenarioSubscriptionAPI(final SimpMessagingTemplate messagingTemplate,
                                   final ProjectService projectService,
                                   final ScenarioStore scenarioStore,
                                   StubReadService stubService) {

        this.messagingTemplate = messagingTemplate;
        this.projectService = projectService;
        this.stubService = stubService;
        this.scenarioStore = scenarioStore;

        // Registration is the last step, so every field is set before the store can call back.
        this.scenarioStore.addListener(this);
    }

    @Override
    public void onScenarioCreated(Scenario scenario) {

        // The store's current copy replaces the argument, so the message reflects the stored
        // state; a null read means the scenario is gone and nothing is sent.
        scenario = scenarioStore.readScenario(scenario.id);
        if (scenario == null) {
            return;
        }

        // The Long domain is passed as a plain string so MessageFormat applies no locale number
        // format, for example 1234 stays "1234".
        String topic = MessageFormat.format(ENV_TOPIC, String.valueOf(scenario.domainId),
                scenario.environmentName);
        logger.debug("Notifying subscribers to {} of scenario creation", topic);
        messagingTemplate.convertAndSend(topic, new ScenarioCreatedNotification(scenario));
    }

    @Override
    public void onScenarioUpdated(ScenarioUpdate update) {

        Scenario scenario = scenarioStore.readScenario(update.scenarioId);
        if (scenario == null) {
            return;
        }

        // Only a stub change sends the detail notification with stubs and projects, to the
        // single-scenario topic, and it is sent before the summary goes to the environment topic.
        if (update.changed(ScenarioUpdate.STUBS)) {
            Set<Stub> stubs = stubService.readStubs(scenario.stubs);
            // Builds one project per distinct artifact id in the same way as the read endpoint,
            // skipping artifacts that have no project.
            Map<String, Project> projectsByArtifact = new HashMap<>();
            for (Stub stub : stubs) {
                for (Stub.StubVersion version : stub.availableVersions) {
                    if (!projectsByArtifact.containsKey(version.artifactId)) {
                        Project project = projectService.getProjectByArtifactId(version.artifactId);
                        if (project != null) {
                            projectsByArtifact.put(version.artifactId, project);
                        }
                    }
                }
            }
            String topic = MessageFormat.format(SCENARIO_TOPIC, String.valueOf(scenario.domainId),
                    scenario.environmentName, scenario.id);
            logger.debug("Notifying subscribers to {} of scenario update", topic);
            messagingTemplate.convertAndSend(topic,
                    new ScenarioUpdatedNotification(scenario, stubs, projectsByArtifact));
        }

        String topic = MessageFormat.format(ENV_TOPIC, String.valueOf(scenario.domainId),
                scenario.environmentName);
        logger.debug("Notifying subscribers to {} of scenario update", topic);
        messagingTemplate.convertAndSend(topic, new ScenarioUpdatedNotification(scenario));
    }

    /**
     * Unlike the other callbacks, this one uses the scenario as passed, with no store read.
     */
    @Override
    public void onScenarioDeleted(Scenario scenario) {

        String topic = MessageFormat.format(ENV_TOPIC, String.valueOf(scenario.domainId),
                scenario.environmentName);
        logger.debug("Notifying subscribers to {} of scenario deletion", topic);
        messagingTemplate.convertAndSend(topic, new ScenarioDeletedNotification(scenario));
    }
}
