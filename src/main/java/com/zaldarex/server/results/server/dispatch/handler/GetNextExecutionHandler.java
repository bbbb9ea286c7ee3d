/*
 * Looks up the id of the execution that comes after a given execution id, through the results
 * service for the requested database, and returns it to the client.
 */
package com.zaldarex.server.results.server.dispatch.handler;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.results.server.service.ResultsService;
import com.zaldarex.server.results.server.service.ResultsServiceFactory;
import com.zaldarex.server.results.shared.action.GetNextExecutionAction;
import com.zaldarex.server.results.shared.action.GetNextExecutionResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetNextExecutionHandler extends BaseHandler<GetNextExecutionAction, GetNextExecutionResult> {

    public GetNextExecutionHandler(final ResultsServiceFactory providerFactory,
                                   final DatabaseDescriptorService databaseDescriptorService) {
        super(providerFactory, databaseDescriptorService);
    }

    @Override
    public GetNextExecutionResult execute(final GetNextExecutionAction action, final ExecutionContext context)
            throws DispatchException {
        final ResultsService provider = retrieveResultsService(action.getDescriptor());
        // Long allows the service to return null, and that value is passed into the result
        // unchanged.
        final Long previousExecutionId = provider.getNextExecution(action.getExecutionId());
        return new GetNextExecutionResult(previousExecutionId);
    }
}
