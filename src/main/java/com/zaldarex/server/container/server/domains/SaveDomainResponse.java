/*
 * Reports a domain save's outcome: success flag, whether its database details are in use, the
 * domain and messages.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;

import java.util.List;

/**
 * The outcome of saving a domain.
 */
public interface SaveDomainResponse {

    boolean isSuccess();

    boolean isDatabaseDetailsInUse();

    Domain getDomain();

    List<String> getMessages();
}
