/*
 * Creates a new domain by name after a series of checks and returns either the stored domain in
 * wire form or a failure message. The checks run in a fixed order: licence limit, licence
 * validity, create permission, empty name, then an existing domain with the same name. The first
 * check that fails decides the message. Only when all of them pass is Domain.create called and the
 * domain added through DomainService.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.capability.CapabilityService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.dispatch.WireDomainFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.SaveDomainResponse;
import com.zaldarex.server.container.shared.action.CreateDomainAction;
import com.zaldarex.server.container.shared.action.CreateDomainResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class CreateDomainHandler extends ContainerBaseHandler<CreateDomainAction, CreateDomainResult> {
    private final DomainService domainService;

    private final CapabilityService capabilityService;

    private final WireDomainFactory wireDomainFactory;

    public CreateDomainHandler(DomainService domainService, CapabilityService capabilityService) {
        this.domainService = domainService;
        this.capabilityService = capabilityService;

        wireDomainFactory = new WireDomainFactory(domainService);
    }

    @Override
    public CreateDomainResult execute(CreateDomainAction action, ExecutionContext context)
        throws DispatchException {
        String domainName = action.getDomainName();

        // The licence checks come first. A user without permission on a server at its limit
        // therefore sees the limit message, not the permission one.
        if (domainService.isLimitReached()) {
            return new CreateDomainResult(false, "The licensed number of domains has been reached");
        }
        if (!domainService.hasValidState()) {
            return new CreateDomainResult(false,
                "Your licence is not valid. Please enter a valid licence before creating domains.");
        }
        if (!capabilityService.get(action.getCurrentUser()).has("admin/domains/administration/create")) {
            return new CreateDomainResult(false, "You do not have permission to create domains");
        }

        // Only the exact empty string is rejected here. A name made of spaces, for example " ",
        // passes this check and goes on to the duplicate lookup.
        if ("".equals(domainName)) {
            return new CreateDomainResult(false, "Domain's name must not be empty");
        }
        if (domainService.getDomain(domainName) != null) {
            return new CreateDomainResult(false, "There is already a domain with that name");
        }

        Domain domain = Domain.create(domainName);
        SaveDomainResponse response = domainService.addDomain(domain);
        if (response.isSuccess()) {
            // The domain is replaced with the one the service response holds, so the wire result
            // is built from that object and not from the local one.
            domain = response.getDomain();
            return new CreateDomainResult(true, wireDomainFactory.toWireDomain(domain));
        }

        // A failed add returns the service's messages in place of a fixed string.
        return new CreateDomainResult(false, response.getMessages());
    }

}
