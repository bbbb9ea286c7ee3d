/*
 * Creates a new domain for a client request after three checks done in a fixed order. The caller
 * must hold DOMAIN_CREATE, the name must not be the empty string, and no existing domain may have
 * that name. The first check that fails ends the request with an unsuccessful result carrying a
 * localised message. On success the saved domain is turned into client-side details by a
 * DomainDetailsFactory that shares the handler's DomainService.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.SaveDomainResponse;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.CreateDomainAction;
import com.zaldarex.server.container.shared.action.CreateDomainResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * <p>
 * Handler for {@link CreateDomainAction}.
 * </p>
 * <p>
 * Method execute creates the specified domain if the user has permission, the
 * domain name is not empty, and if the domain name is not already in
 * use.
 * </p>
 *
 */
public class CreateDomainHandler extends ContainerBaseHandler<CreateDomainAction, CreateDomainResult> {
    private final DomainService domainService;
    private final PermissionsServiceFactory permissionServiceFactory;
    /**
     * Built in the constructor over the same DomainService, so details are derived from the
     * service the domain was saved through.
     */
    private final DomainDetailsFactory domainDetailsFactory;

    public CreateDomainHandler(final DomainService domainService,
            final PermissionsServiceFactory permissionServiceFactory) {
        this.domainService = domainService;
        this.permissionServiceFactory = permissionServiceFactory;
        this.domainDetailsFactory = new DomainDetailsFactory(domainService);
    }

    /**
     * Domain name must be unique and not empty, and the user must have
     * permission to create the domain. If these conditions are met, then the
     * domain is created.
     */
    @Override
    public CreateDomainResult execute(final CreateDomainAction action, final ExecutionContext context)
            throws DispatchException {
        final String domainName = action.getDomainName();

        final PermissionsService permissionService = this.permissionServiceFactory.getPermissionService(action);
        final boolean canCreateDomain = permissionService.isPermissioned(Permission.DOMAIN_CREATE);

        if (!canCreateDomain) {
            return new CreateDomainResult(false,
                    NLSResources.getInstance().get("createDomainHandler_noPermissionToCreateDomain"));
        }
        // Only the exact empty string is rejected here. A name made of spaces passes, and so does
        // a null name, because "".equals(null) is false.
        if ("".equals(domainName)) {
            return new CreateDomainResult(false,
                    NLSResources.getInstance().get("createDomainHandler_domainNameNotBeEmpty"));
        }
        // Uniqueness relies on getDomain returning null when no domain has that name; any non-null
        // match is reported as a name conflict.
        if (this.domainService.getDomain(domainName) != null) {
            return new CreateDomainResult(false,
                    NLSResources.getInstance().get("createDomainHandler_domainNameConflict"));
        }

        Domain domain = Domain.create(domainName);
        final SaveDomainResponse response = this.domainService.addDomain(domain);
        if (response.isSuccess()) {
            // The domain from the save response replaces the local one, so the details sent back
            // come from what the service returned rather than the unsaved object.
            domain = response.getDomain();
            return new CreateDomainResult(true, this.domainDetailsFactory.toDomainDetails(domain));
        } else {
            // When the save fails, the service's own messages are passed back in place of a
            // localised message.
            return new CreateDomainResult(false, response.getMessages());
        }
    }

    /**
     * Only RTCP_VIEW is declared here. DOMAIN_CREATE is checked inside execute, so a caller
     * without it receives an unsuccessful result with a message.
     */
    @Override
    public Permission getRequiredPermission() {
        return Permission.RTCP_VIEW;
    }
}
