/*
 * Combines several save responses for one domain into a single response. Responses are kept in the
 * order they were added. Success, database-details use and messages are worked out from them each
 * time they are asked for, not stored.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeSaveDomainResponse implements SaveDomainResponse, Iterable<SaveDomainResponse> {

    private final Domain domain;
    protected final List<SaveDomainResponse> responses = new LinkedList<SaveDomainResponse>();

    public CompositeSaveDomainResponse(final Domain domain) {
        this.domain = domain;
    }

    public void add(final SaveDomainResponse response) {
        // This check runs only when assertions are enabled. The added response must carry the same
        // domain as the composite: both null, or equal by Domain.equals. addAll appends responses
        // without this check.
        assert (domain == null && response.getDomain() == null) || (response.getDomain() != null && response.getDomain().equals(domain));
        responses.add(response);
    }

    @Override
    public Domain getDomain() {
        return domain;
    }

    public void addAll(final Iterable<? extends SaveDomainResponse> responses) {
        for (final SaveDomainResponse response : responses) {
            this.responses.add(response);
        }
    }

    public int size() {
        return responses.size();
    }

    @Override
    public boolean isSuccess() {
        // Reports success only if every collected response succeeded, so an empty composite
        // reports true.
        for (final SaveDomainResponse response : responses) {
            if (!response.isSuccess()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isDatabaseDetailsInUse() {
        // Returns true as soon as any response has database details in use, so an empty composite
        // reports false.
        for (final SaveDomainResponse response : responses) {
            if (response.isDatabaseDetailsInUse()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<String> getMessages() {
        // Messages are joined in response order. The initial capacity is one slot per response,
        // which is only a starting size.
        final ArrayList<String> messages = new ArrayList<String>(responses.size());
        for (final SaveDomainResponse response : responses) {
            messages.addAll(response.getMessages());
        }
        return messages;
    }

    @Override
    public Iterator<SaveDomainResponse> iterator() {
        return responses.iterator();
    }

}
