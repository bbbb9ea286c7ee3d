package com.zaldarex.server.vie.server.agent.alt;

/**
 * CLOSED is declared before STOPPING, so the declaration order does not follow the shutdown
 * sequence.
 */
public enum DeploymentState {
    /**
     * The deployment has been requested.
     */
    REQUESTED,

    /**
     * The project is being deployed.
     */
    DEPLOYING,

    /**
     * The project is deployed.
     */
    RUNNING,

    /**
     * The engine has been shut down.
     */
    CLOSED,

    /**
     * The engine is being shut down.
     */
    STOPPING,

    /**
     * The project failed to deploy.
     */
    FAILED
}
