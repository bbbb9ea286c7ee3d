package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

/**
 * A reason an environment cannot be deleted that no force override can set aside. Identity is the
 * message.
 */
public class NonOverridableEnvironmentDeletionProblem implements EnvironmentDeletionProblem {

    public String message;

    /**
     * Needed for GWT serialization.
     */
    NonOverridableEnvironmentDeletionProblem() {}

    public NonOverridableEnvironmentDeletionProblem(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int hashCode() {
        return message == null ? 0 : message.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NonOverridableEnvironmentDeletionProblem
                && (message == null ? ((NonOverridableEnvironmentDeletionProblem) obj).message == null
                        : message.equals(((NonOverridableEnvironmentDeletionProblem) obj).message));
    }

    @Override
    public String toString() {
        return message;
    }
}
