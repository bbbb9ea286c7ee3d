/*
 * Applies a client edit to a domain: its name, description, agent tags and optional per-domain
 * database override. The incoming details are resolved to a domain object, a rename is refused
 * unless the caller holds the rename permission, and the override is either built with an encoded
 * URL host or set to null when overrides are off. The domain service does the save, and the result
 * is rebuilt from the domain object, with the URL host decoded and a flag showing whether the
 * database details are in use.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.datamodel.DatabaseDetails;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.SaveDomainResponse;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.action.AlterDomainAction;
import com.zaldarex.server.container.shared.action.AlterDomainResult;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.NotCapableException;
import com.zaldarex.vie.comms.proxy.util.Java5SafeIDNUtils;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class AlterDomainHandler extends ContainerBaseHandler<AlterDomainAction, AlterDomainResult> {
    private final DomainService domainService;
    private final PermissionsServiceFactory permissionServiceFactory;
    private final DomainDetailsFactory domainDetailsFactory;

    public AlterDomainHandler(DomainService domainService, PermissionsServiceFactory permissionServiceFactory) {
        this.domainService = domainService;
        this.permissionServiceFactory = permissionServiceFactory;
        // The details factory is built from the same domain service, so conversions here and the
        // save below go through one service.
        this.domainDetailsFactory = new DomainDetailsFactory(domainService);
    }

    @Override
    public AlterDomainResult execute(AlterDomainAction action, ExecutionContext context) throws DispatchException {
        DomainDetails newDomainDetails = action.getDomain();
        Domain domain = domainDetailsFactory.toRealDomain(newDomainDetails);
        PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);

        // Compares the name on the resolved domain with the requested name; any difference counts
        // as a rename, including a change only in letter case.
        boolean nameChanged = !domain.getName().equals(newDomainDetails.name);
        if (nameChanged && !permissionService.isPermissioned(Permission.DOMAIN_EDIT_RENAME)) {
            // Unlike the other checks, a missing rename permission raises a NotCapableException
            // carrying the caller's permissions instead of returning a result.
            throw new NotCapableException((Action) action, permissionService.getPermissions());
        }

        DatabaseDetails newDatabaseDetails;
        // Passing null to alterDomain when overrides are off is what requests that the existing
        // override be cleared.
        if (newDomainDetails.usingDatabaseOverrides) {
            newDatabaseDetails = new DatabaseDetails(newDomainDetails.databaseDriverClass,
                                                     Java5SafeIDNUtils.encodeHostWithinURI(newDomainDetails.databaseUrl),
                                                     newDomainDetails.databaseUsername,
                                                     newDomainDetails.databasePassword);
        } else {
            // clear existing database details
            newDatabaseDetails = null;
        }
        SaveDomainResponse response = domainService.alterDomain(domain,
                                                                newDomainDetails.name,
                                                                newDomainDetails.description,
                                                                newDomainDetails.agentTags,
                                                                newDatabaseDetails);

        // The result details are built from the domain object after alterDomain returns, not from
        // the request.
        AlterDomainResult result = new AlterDomainResult(domainDetailsFactory.toDomainDetails(domain));
        if (response.isSuccess()) {
            result.setDomainAltered();
            // The in-use flag is copied from the response only on success.
            result.setDatabaseDetailsInUse(response.isDatabaseDetailsInUse());
            // Decode the URL host before returning the details.
            DomainDetails dd = result.getDomain();
            dd.databaseUrl = Java5SafeIDNUtils.decodeHostWithinURI(dd.databaseUrl);
        } else {
            // On failure the result is marked not altered and carries the service's messages.
            result.setDomainNotAltered(response.getMessages());
        }
        return result;

    }

    @Override
    public Permission getRequiredPermission() {
        // Every domain edit requires DOMAIN_EDIT; renaming also needs DOMAIN_EDIT_RENAME, checked
        // in execute.
        return Permission.DOMAIN_EDIT;
    }

}
