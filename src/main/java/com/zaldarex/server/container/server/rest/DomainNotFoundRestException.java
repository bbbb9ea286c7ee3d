/*
 * Not-found error for a domain looked up either by name or by id, with a separate localised
 * message key for each. It inherits the 412 Precondition Failed status that Spring applies to its
 * parent class.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.datamodel.DomainId;

public class DomainNotFoundRestException extends DomainOrEnvironmentNotFoundRestException {

    private static final long serialVersionUID = 1L;

    public DomainNotFoundRestException(final String domainName) {
        super(NLSResources.getInstance().get("domainNotFoundRestException_domainNameNotFound", domainName));
    }

    public DomainNotFoundRestException(final DomainId domainId) {
        super(NLSResources.getInstance().get("domainNotFoundRestException_domainIdNotFound", domainId));
    }
}
