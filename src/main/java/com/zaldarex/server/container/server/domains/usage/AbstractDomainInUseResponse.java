/*
 * Base class for domain usage answers that holds an in-use flag and one message, and reports every
 * environment as deletable unless a subclass overrides that. getMessages wraps the single message
 * in a list, and equality and hashing look only at the flag and the concrete class, so two answers
 * that differ only in message are equal.
 */
package com.zaldarex.server.container.server.domains.usage;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDomainInUseResponse implements DomainInUseResponse {

    private final boolean isInUse;
    private final String message;

    public AbstractDomainInUseResponse(final boolean isInUse) {
        // The one-argument form stores an empty message, so getMessages still returns a list of
        // one element, the empty string.
        this(isInUse, "");
    }

    public AbstractDomainInUseResponse(final boolean isInUse, final String message) {
        this.isInUse = isInUse;
        this.message = message;
    }

    @Override
    public boolean isInUse() {
        return isInUse;
    }

    @Override
    public List<String> getMessages() {
        // A new list is built on each call, so callers may modify it without changing this
        // response.
        List<String> list = new ArrayList<String>(1);
        list.add(message);

        return list;
    }

    @Override
    public EnvironmentDeletionAssessment getEnvironmentDeletionAssessment(final EnvironmentId environmentId) {
        return EnvironmentDeletionAssessment.IS_DELETABLE;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (isInUse ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AbstractDomainInUseResponse other = (AbstractDomainInUseResponse) obj;
        if (isInUse != other.isInUse) {
            return false;
        }
        return true;
    }

}
