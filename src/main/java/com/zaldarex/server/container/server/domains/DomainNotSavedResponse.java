/*
 * Fixed failure result for a domain save, reporting no success, no database-details conflict, no
 * domain and no messages.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Response to a failure to save a new domain.
 */
public class DomainNotSavedResponse implements SaveDomainResponse {

    public DomainNotSavedResponse() {
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public boolean isDatabaseDetailsInUse() {
        return false;
    }

    @Override
    public Domain getDomain() {
        return null;
    }

    @Override
    public List<String> getMessages() {
        // A new empty list is built on each call, so a caller that adds to it does not affect
        // later calls.
        return new ArrayList<>(0);
    }

}
