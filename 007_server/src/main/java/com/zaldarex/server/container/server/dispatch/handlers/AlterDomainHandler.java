/*
 * Applies a client's edits to an existing domain and reports whether they were saved. execute
 * turns the wire domain into a server Domain through WireDomainFactory. It builds DatabaseDetails
 * only when the client asks for database overrides, then passes name, description and those
 * details to DomainService.alterDomain. The result always wraps the domain converted back through
 * the factory, and is then marked altered or not altered from the service response.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.datamodel.DatabaseDetails;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.dispatch.WireDomainFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.SaveDomainResponse;
import com.zaldarex.server.container.shared.action.AlterDomainAction;
import com.zaldarex.server.container.shared.action.AlterDomainResult;
import com.zaldarex.server.container.shared.datamodel.WireDomain;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class AlterDomainHandler extends ContainerBaseHandler<AlterDomainAction, AlterDomainResult> {
    private final DomainService domainService;

    private final WireDomainFactory wireDomainFactory;

    public AlterDomainHandler(DomainService domainService) {
        this.domainService = domainService;
        // The factory is given the same DomainService instance that the handler calls.
        wireDomainFactory = new WireDomainFactory(domainService);
    }

    @Override
    public AlterDomainResult execute(AlterDomainAction action, ExecutionContext context)
        throws DispatchException {
        WireDomain newDomainDetails = action.getDomain();
        Domain domain = wireDomainFactory.toRealDomain(newDomainDetails);

        DatabaseDetails newDatabaseDetails;
        // Without overrides the details stay null, and alterDomain receives null as its fourth
        // argument.
        if (newDomainDetails.isUsingDatabaseOverrides()) {
            newDatabaseDetails =
                new DatabaseDetails(newDomainDetails.getDatabaseDriverClass(),
                    newDomainDetails.getDatabaseUrl(), newDomainDetails.getDatabaseUsername(), newDomainDetails.getDatabasePassword());
        } else {
            newDatabaseDetails = null;
        }

        SaveDomainResponse response =
            domainService.alterDomain(domain, newDomainDetails.getName(),
                newDomainDetails.getDescription(), newDatabaseDetails);
        // The wire domain is built from the domain object after alterDomain returns, on success
        // and on failure alike.
        AlterDomainResult result = new AlterDomainResult(wireDomainFactory.toWireDomain(domain));
        if (response.isSuccess()) {
            result.setDomainAltered();
            // The database-details-in-use flag is copied from the response only on success.
            result.setDatabaseDetailsInUse(response.isDatabaseDetailsInUse());
        } else {
            result.setDomainNotAltered(response.getMessages());
        }
        return result;
    }
}
