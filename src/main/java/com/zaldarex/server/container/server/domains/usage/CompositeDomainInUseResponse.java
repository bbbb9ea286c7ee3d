/*
 * Combines several domain usage answers into one. The domain counts as in use as soon as any child
 * says so, and messages are gathered only from children that are in use. The environment deletion
 * assessment is built by asking every child in turn and adding each result to a composite
 * assessment. Children are kept in insertion order and exposed through iteration.
 */
package com.zaldarex.server.container.server.domains.usage;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.CompositeEnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeDomainInUseResponse implements DomainInUseResponse, Iterable<DomainInUseResponse> {

    protected final List<DomainInUseResponse> responses = new LinkedList<DomainInUseResponse>();

    @Override
    public boolean isInUse() {
        // Stops at the first child in use; with no children the result is false.
        for (DomainInUseResponse response : responses) {
            if (response.isInUse()) {
                return true;
            }
        }
        return false;
    }

    public void add(final DomainInUseResponse response) {
        responses.add(response);
    }

    /**
     * Adds each element one by one; the parameter shadows the field, so the field is reached
     * through this.
     */
    public void addAll(final Iterable<? extends DomainInUseResponse> responses) {
        for (DomainInUseResponse response : responses) {
            this.responses.add(response);
        }
    }

    public int size() {
        return responses.size();
    }

    @Override
    public List<String> getMessages() {
        ArrayList<String> messages = new ArrayList<String>(responses.size());

        for (DomainInUseResponse response : responses) {
            // A child that is not in use contributes no messages, even if it holds a non-empty
            // one.
            if (response.isInUse()) {
                messages.addAll(response.getMessages());
            }
        }
        return messages;
    }

    @Override
    public Iterator<DomainInUseResponse> iterator() {
        return responses.iterator();
    }

    @Override
    public EnvironmentDeletionAssessment getEnvironmentDeletionAssessment(final EnvironmentId environmentId) {
        CompositeEnvironmentDeletionAssessment compositeEnvironmentUsage = new CompositeEnvironmentDeletionAssessment();
        for (DomainInUseResponse response : responses) {
            EnvironmentDeletionAssessment environmentUsage = response.getEnvironmentDeletionAssessment(environmentId);
            compositeEnvironmentUsage.add(environmentUsage);
        }
        return compositeEnvironmentUsage;
    }

}
