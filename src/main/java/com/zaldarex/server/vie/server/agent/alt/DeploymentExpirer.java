/*
 * Gives deployments an expiry time in reaction to agent store events. A deployment gets an expiry
 * two minutes ahead when it fails, or five minutes ahead when it has no unfinished stub instances,
 * and the expiry is cleared when a stub is created for a deployment whose unfinished count is
 * zero. The constructor registers an inner listener; agent and engine events cascade into
 * deployment events, and deployment updates fan out into per-stub updates. The listener shares two
 * pieces of state across callbacks: ids of failed deployments, whose stub events are then skipped,
 * and a per-deployment count of unfinished stubs. Expiry changes are written back as
 * updateDeployment commands on the same store.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.alt.cmd.UpdateDeploymentCommand;
import com.zaldarex.server.vie.server.project.ProjectType;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeploymentExpirer {
    private static final Logger logger = LoggerFactory.getLogger(DeploymentExpirer.class);

    /**
     * Added to System.currentTimeMillis(), so expiresAt is an absolute epoch-millisecond time:
     * 120000 ms after a failure, 300000 ms after the last unfinished stub goes away.
     */
    private static final long EXPIRY_DELAY_ON_ERROR = TimeUnit.MINUTES.toMillis(2);
    private static final long EXPIRY_DELAY_ON_EMPTY = TimeUnit.MINUTES.toMillis(5);

    private final InMemoryAgentStore agentStore;

    public DeploymentExpirer(final InMemoryAgentStore agentStore) {
        this.agentStore = agentStore;
        this.agentStore.addListener(new DeploymentObserver());
    }

    /** Observes agent store changes around virtualization project deployments and stubs for expiry logic. */
    private class DeploymentObserver extends AgentStoreListener.Adapter {
        /** Cache of all deployment ids that are currently in an error state. */
        private final Set<String> deploymentsInError = new HashSet<String>();

        /** Count the number of non finished stubs in each deployment */
        private final Multiset<String> stubsInDeployment = HashMultiset.create();

        @Override
        public void onAgentCreated(final Agent agent) {
            // Creating an agent is expanded into engine and then deployment creation, so
            // deployments arriving inside a new agent are counted and expired like ones created
            // alone.
            for (Engine engine : agent.engines) {
                onEngineCreated(engine);
            }
        }

        @Override
        public void onAgentDeleted(final Agent agent) {
            for (Engine engine : agent.engines) {
                onEngineDeleted(engine);
            }
        }

        @Override
        public void onEngineCreated(final Engine engine) {
            if (engine.deployment.isPresent()) {
                onDeploymentCreated(engine.deployment.get());
            }
        }

        @Override
        public void onEngineDeleted(final Engine engine) {
            if (engine.deployment.isPresent()) {
                onDeploymentDeleted(engine.deployment.get());
            }
        }

        @Override
        public void onDeploymentCreated(final Deployment deployment) {
            // Non-virtualization deployments get no expiry and no stub counting from this
            // callback.
            if (deployment.project.artifact.type != ProjectType.VIRTUALIZATION) { return; }

            // A deployment already failed when first seen is marked in error, so later stub events
            // for it are skipped and cannot replace this expiry.
            if (deployment.state == DeploymentState.FAILED) {
                // Set the expiry on the failed deployment
                logger.info("Setting expiry on deployment {} because it has failed", deployment.id);
                UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                cmd.deploymentId(deployment.id);
                cmd.expiresAt(System.currentTimeMillis() + EXPIRY_DELAY_ON_ERROR);
                agentStore.updateDeployment(cmd.build());
                deploymentsInError.add(deployment.id);
            } else {
                // Starts true and turns false as soon as any stub is in a state other than
                // CANCELLED, FAILED or COMPLETE; each such stub adds one to the count keyed by the
                // stub's own deploymentId. E.g. stubs COMPLETE and FAILED count nothing and get
                // the five-minute expiry, while one other stub makes the count 1 and no expiry is
                // set.
                boolean setExpiry = true;
                for (StubInstance instance : deployment.stubInstances) {
                    switch (instance.state) {
                    case CANCELLED:
                    case FAILED:
                    case COMPLETE:
                        // Ignore failed/cancelled/completed stubs
                        break;

                    default:
                        setExpiry = false;
                        stubsInDeployment.add(instance.deploymentId);
                    }
                }
                if (setExpiry) {
                    // Set the expiry on the deployment with no stub instances
                    logger.info("Setting expiry on deployment {} because it has no stubs", deployment.id);
                    UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                    cmd.deploymentId(deployment.id);
                    cmd.expiresAt(System.currentTimeMillis() + EXPIRY_DELAY_ON_EMPTY);
                    agentStore.updateDeployment(cmd.build());
                }
            }
        }

        @Override
        public void onDeploymentUpdated(final AgentStoreListener.DeploymentUpdate update) {
            if (update.before.project.artifact.type != ProjectType.VIRTUALIZATION) { return; }

            // Only a change of state into FAILED qualifies; the id is marked in error whatever its
            // stub count.
            if (update.changed(AgentStoreListener.DeploymentUpdate.STATE) && update.after.state == DeploymentState.FAILED) {
                // Set the expiry on the failed deployment
                deploymentsInError.add(update.deploymentId);
                // An error expiry is written only while at least one unfinished stub is counted
                // for this deployment.
                if (stubsInDeployment.contains(update.deploymentId)) {
                    logger.info("Setting expiry on deployment {} because it has failed", update.deploymentId);
                    UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                    cmd.deploymentId(update.deploymentId);
                    cmd.expiresAt(System.currentTimeMillis() + EXPIRY_DELAY_ON_ERROR);
                    agentStore.updateDeployment(cmd.build());
                }
            }

            // Deal with changes in stub statuses
            for (AgentStoreListener.StubInstanceUpdate stubUpdate : update.stubInstances) {
                // Runs after the error marking above, so stub changes carried in the same update
                // as a failure are skipped by onStubInstanceUpdated.
                onStubInstanceUpdated(stubUpdate);
            }
        }

        @Override
        public void onDeploymentDeleted(final Deployment deployment) {
            if (deployment.project.artifact.type != ProjectType.VIRTUALIZATION) { return; }

            // Clear cache of any live stubs
            stubsInDeployment.setCount(deployment.id, 0);
            // setCount(id, 0) on the line above drops every occurrence, so a later deployment with
            // the same id starts from zero and out of the error set.
            deploymentsInError.remove(deployment.id);
        }

        @Override
        public void onStubInstanceCreated(final StubInstance instance) {
            // Stubs of failed deployments are never counted, so they cannot cancel the error
            // expiry.
            if (deploymentsInError.contains(instance.deploymentId)) { return; }

            switch (instance.state) {
            case CANCELLED:
            case FAILED:
            case COMPLETE:
                // Ignore failed/cancelled/completed stubs
                break;

            default:
                // Multiset.add returns the count before adding; only the step from 0 to 1 clears
                // the expiry, e.g. a second live stub sees 1 and leaves the store alone.
                if (stubsInDeployment.add(instance.deploymentId, 1) == 0) {
                    logger.info("Cancelling expiry on deployment {} because it has a stub", instance.deploymentId);
                    UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                    cmd.deploymentId(instance.deploymentId);
                    cmd.resetExpiresAt();
                    agentStore.updateDeployment(cmd.build());
                }
            }
        }

        @Override
        public void onStubInstanceUpdated(final AgentStoreListener.StubInstanceUpdate update) {
            String deploymentId = update.after.deploymentId;
            if (deploymentsInError.contains(deploymentId)) { return; }

            // Only state changes matter; a change into a finished state decrements the count,
            // other transitions leave it unchanged.
            if (update.changed(AgentStoreListener.StubInstanceUpdate.STATE)) {
                switch (update.after.state) {
                case CANCELLED:
                case FAILED:
                case COMPLETE:
                    // Multiset.remove returns the count before removing and never drops below
                    // zero, so "<= 1" means the count is now 0: a count of 1 returns 1 and becomes
                    // 0, and a count already at 0 returns 0; both set the five-minute expiry.
                    if (stubsInDeployment.remove(deploymentId, 1) <= 1) {
                        // Set the expiry on a deployment with no remaining stub instances
                        logger.info("Setting expiry on deployment {} because it has no remaining stubs", deploymentId);
                        UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                        cmd.deploymentId(deploymentId);
                        cmd.expiresAt(System.currentTimeMillis() + EXPIRY_DELAY_ON_EMPTY);
                        agentStore.updateDeployment(cmd.build());
                    }
                    break;

                default:
                    break;
                }
            }
        }

        @Override
        public void onStubInstanceDeleted(final StubInstance instance) {
            if (deploymentsInError.contains(instance.deploymentId)) { return; }

            // Deleting a finished stub leaves the count alone, since finished stubs are not
            // counted on creation and are decremented when their state changes to finished.
            switch (instance.state) {
            case CANCELLED:
            case FAILED:
            case COMPLETE:
                // Ignore failed/cancelled/completed stubs
                break;

            default:
                if (stubsInDeployment.remove(instance.deploymentId, 1) <= 1) {
                    logger.info("Setting expiry on deployment {} because it has no remaining stubs",
                            instance.deploymentId);
                    UpdateDeploymentCommand.Builder cmd = UpdateDeploymentCommand.builder();
                    cmd.deploymentId(instance.deploymentId);
                    cmd.expiresAt(System.currentTimeMillis() + EXPIRY_DELAY_ON_EMPTY);
                    agentStore.updateDeployment(cmd.build());
                }
            }
        }
    }
}
