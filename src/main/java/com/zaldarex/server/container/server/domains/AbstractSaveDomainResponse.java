/*
 * Holds the result of one save attempt on a domain: a success flag, whether database details are
 * in use, the domain and any messages. All of these are fixed in the constructor and returned as
 * they are by the getters.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;

import java.util.Arrays;
import java.util.List;

public class AbstractSaveDomainResponse implements SaveDomainResponse {

    private final boolean success;
    private final boolean databaseDetailsInUse;
    private final Domain domain;
    private final List<String> messages;

    public AbstractSaveDomainResponse(final boolean success, final boolean domainDetailsInUse, final Domain domain, final String... messages) {
        super();
        this.success = success;
        this.databaseDetailsInUse = domainDetailsInUse;
        // Arrays.asList wraps the varargs array in a fixed-size list, so callers cannot add
        // messages later. When no messages are passed, the list is empty.
        this.messages = Arrays.asList(messages);
        this.domain = domain;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public boolean isDatabaseDetailsInUse() {
        return databaseDetailsInUse;
    }

    @Override
    public Domain getDomain() {
        return domain;
    }

    @Override
    public List<String> getMessages() {
        return messages;
    }
}
