package com.zaldarex.server.vie.server.stub;

public enum BrokenReason
{
    /**
     * Agents has no capacity to run mockable
     */
    NO_AGENT_CAPACITY(true),

    /**
     * No heartbeat from the agent for a while
     */
    AGENT_LOST(true),

    STUB_HAS_ENVIRONMENT_TASKS(false),

    INSTANCE_NOT_STARTING(false),

    /**
     * Instance lost from the cloud for some reason (spot instances, etc.)
     */
    INSTANCE_LOST(true);

    /**
     * The value is fixed per constant. It is false only for STUB_HAS_ENVIRONMENT_TASKS and
     * INSTANCE_NOT_STARTING.
     */
    public final boolean repairable;

    BrokenReason(final boolean repairable)
    {
        this.repairable = repairable;
    }
}
