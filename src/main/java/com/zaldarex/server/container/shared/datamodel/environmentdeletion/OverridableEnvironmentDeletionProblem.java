/*
 * A deletion problem that overrides can clear, identified by a string and carrying a message.
 * Equality and hashing use only the identifier. In hash sets, such as those merged by
 * CompositeEnvironmentDeletionAssessment, two problems with the same identifier but different
 * messages count as one.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import com.zaldarex.server.container.shared.overrides.HasProblemIdentifier;

public class OverridableEnvironmentDeletionProblem implements EnvironmentDeletionProblem, HasProblemIdentifier {

    public String problemIdentifier;

    public String message;

    /**
     * GWT RPC serialization needs a no-argument constructor.
     */
    OverridableEnvironmentDeletionProblem() {}

    public OverridableEnvironmentDeletionProblem(String problemIdentifier, String message) {

        this.problemIdentifier = problemIdentifier;
        this.message = message;
    }

    @Override
    public String getProblemIdentifierString() {

        return problemIdentifier;
    }

    @Override
    public String getMessage() {

        return message;
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // The message is left out, matching equals; e.g. a null identifier hashes to 31 * 1 + 0 =
        // 31.
        result = prime * result + ((getProblemIdentifierString() == null) ? 0 : getProblemIdentifierString().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OverridableEnvironmentDeletionProblem other = (OverridableEnvironmentDeletionProblem) obj;
        // Two null identifiers are equal; null never equals a non-null identifier.
        if (getProblemIdentifierString() == null) {
            if (other.getProblemIdentifierString() != null)
                return false;
        }
        else if (!getProblemIdentifierString().equals(other.getProblemIdentifierString()))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "OverridableEnvironmentDeletionProblem [getProblemIdentifierString()=" + getProblemIdentifierString() + ", getMessage()="
               + getMessage() + "]";
    }

}
