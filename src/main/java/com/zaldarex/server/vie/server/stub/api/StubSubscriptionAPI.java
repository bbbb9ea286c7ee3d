/*
 * Pushes stub changes to STOMP subscribers through SimpMessagingTemplate. At construction it
 * registers a listener with StubStore. For each event the listener resolves the stub's version
 * artifacts to projects and sends a notification. Each notification has a type string and a
 * one-element content list, holding either a StubResponseBody or, for deletion, just the stub id.
 * The environment topic receives creations, deletions and updates whose change flags match, while
 * the per-stub topic receives every update.
 */
package com.zaldarex.server.vie.server.stub.api;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.common.collect.ImmutableList;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.ProjectService;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.server.stub.store.StubStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubUpdate;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;

@Component
public class StubSubscriptionAPI {

    // Change flags that also trigger a notification on the environment topic
    private static final int IN_LIST = 117;

    /**
     * {0} is the domain id, {1} the environment name and {2} the stub id. The domain id is passed
     * as a plain string, so a domain id of 1234 gives "1234" whatever the default locale.
     */
    private static final String ENV_TOPIC = "/topics/{0}/{1}/stubs/";
    /**
     * For example, domain 7, environment "test" and stub "s1" give /topics/7/test/stubs/s1.
     */
    private static final String STUB_TOPIC = "/topics/{0}/{1}/stubs/{2}";

    private static final Logger logger = LoggerFactory.getLogger(StubSubscriptionAPI.class);

    private final SimpMessagingTemplate messagingTemplate;
    private final ProjectService projectService;

    @Autowired
    public StubSubscriptionAPI(final SimpMessagingTemplate messagingTemplate, final ProjectService projectService, final StubStore stubStore) {
        this.messagingTemplate = messagingTemplate;
        this.projectService = projectService;

        // The listener is an inner class, so it uses this instance's template and project service.
        // Both are assigned before registration, so an event arriving at once finds them set.
        stubStore.addListener(new StubStoreBridge());
    }

    private class StubStoreBridge implements StubStoreListener {
        @Override
        public void onStubCreated(final Stub stub) {

            // Only standalone stubs are notified
            if (stub.scenarioId.isPresent()) {
                return;
            }

            // Unlike the REST listing there is no cache check here; each version's artifact is
            // fetched.
            final Map<String, Project> projectsByArtifact = new HashMap<>();

            for (final Stub.StubVersion version: stub.availableVersions) {
                final Project project = projectService.getProjectByArtifactId(version.artifactId);
                projectsByArtifact.put(version.artifactId, project);
            }

            // For example, domain 7 and environment "test" give /topics/7/test/stubs/.
            final String topic = MessageFormat.format(ENV_TOPIC, String.valueOf(stub.domainId), stub.environmentName);

            logger.debug("Notifying subscribers to {} of stub creation", topic);

            messagingTemplate.convertAndSend(topic, new StubCreatedNotification(stub, projectsByArtifact));
        }

        @Override
        public void onStubUpdated(final StubUpdate update) {

            // Only the state after the change is rendered; nothing from the earlier state is sent.
            final Stub updated = update.after;

            final Map<String, Project> projectsByArtifact = new HashMap<>();

            for (final Stub.StubVersion version: updated.availableVersions) {
                final Project project = projectService.getProjectByArtifactId(version.artifactId);
                projectsByArtifact.put(version.artifactId, project);
            }

            // The update goes to the environment topic only if update.changes shares at least one
            // bit with the mask. A changes value of 0 reaches only the stub topic. Updates are not
            // filtered by scenario, unlike creations.
            if ((update.changes & IN_LIST) != 0) {
                final String topic = MessageFormat.format(ENV_TOPIC, String.valueOf(updated.domainId), updated.environmentName);

                logger.debug("Notifying subscribers to {} of stub update", topic);

                messagingTemplate.convertAndSend(topic, new StubUpdatedNotification(updated, projectsByArtifact));
            }

            // An update to a stub is also sent to a specific stub topic

            final String topic = MessageFormat.format(STUB_TOPIC, String.valueOf(updated.domainId), updated.environmentName, updated.id);

            logger.debug("Notifying subscribers to {} of stub update", topic);

            // The same project map is reused, but a fresh notification and response body are built
            // for this topic.
            messagingTemplate.convertAndSend(topic, new StubUpdatedNotification(updated, projectsByArtifact));
        }

        @Override
        public void onStubDeleted(final Stub stub) {

            // Deletion is sent only to the environment topic and carries just the id, so no
            // projects are resolved.
            final String topic = MessageFormat.format(ENV_TOPIC, String.valueOf(stub.domainId), stub.environmentName);

            logger.debug("Notifying subscribers to {} of stub deletion", topic);

            messagingTemplate.convertAndSend(topic, new StubDeletedNotification(stub.id));
        }
    }

    /**
     * The notification classes share one shape: a type string and a content list holding one item.
     */
    @JsonPropertyOrder({
        "type"
    })
    public static class StubCreatedNotification {

        protected final StubResponseBody stub;

        public StubCreatedNotification(final Stub stub, final Map<String, Project> projectsByArtifact) {
            this.stub = new StubResponseBody(stub, projectsByArtifact);
        }

        @JsonGetter("type")
        public String getType() {
            return "stubs_created";
        }

        // ALWAYS keeps "content" in the output even if a global inclusion rule would drop it.
        @JsonGetter("content")
        @JsonInclude(value=JsonInclude.Include.ALWAYS)
        public Collection<StubResponseBody> getContent() {
            return ImmutableList.of(stub);
        }
    }

    @JsonPropertyOrder({
        "type"
    })
    public static class StubUpdatedNotification {

        protected final StubResponseBody stub;

        public StubUpdatedNotification(final Stub stub, Map<String, Project> projectsByArtifact) {
            this.stub = new StubResponseBody(stub, projectsByArtifact);
        }

        @JsonGetter("type")
        public String getType() {
            return "stubs_updated";
        }

        @JsonGetter("content")
        @JsonInclude(value=JsonInclude.Include.ALWAYS)
        public Collection<StubResponseBody> getContent() {
            return ImmutableList.of(stub);
        }
    }

    @JsonPropertyOrder({
        "type"
    })
    public static class StubDeletedNotification {

        protected final String stubId;

        public StubDeletedNotification(final String stubId) {
            this.stubId = stubId;
        }

        @JsonGetter("type")
        public String getType() {
            return "stubs_deleted";
        }

        @JsonGetter("content")
        @JsonInclude(value=JsonInclude.Include.ALWAYS)
        public Collection<String> getContent() {
            return ImmutableList.of(stubId);
        }

    }

}
