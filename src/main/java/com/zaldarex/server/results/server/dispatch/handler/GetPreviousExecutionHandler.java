/*
 * Looks up the id of the execution that comes before a given execution id, through the results
 * service for the requested database, and returns it to the client.
 */
package com.zaldarex.server.results.server.dispatch.handler;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.results.server.service.ResultsService;
import com.zaldarex.server.results.server.service.ResultsServiceFactory;
import com.zaldarex.server.results.shared.action.GetPreviousExecutionAction;
import com.zaldarex.server.results.shared.action.GetPreviousExecutionResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetPreviousExecutionHandler extends BaseHandler<GetPreviousExecutionAction, GetPreviousExecutionResult> {

    public GetPreviousExecutionHandler(final ResultsServiceFactory providerFactory,
                                       final DatabaseDescriptorService databaseDescriptorService) {
        super(providerFactory, databaseDescriptorService);
    }

    @Override
    public GetPreviousExecutionResult execute(final GetPreviousExecutionAction action, final ExecutionContext context)
            throws DispatchException {
        // If the descriptor cannot be resolved, a ServerSideException is raised before the service
        // is queried.
        final ResultsService provider = retrieveResultsService(action.getDescriptor());
        // Being a Long, the result can be null, and it is wrapped in the result unchanged.
        final Long previousExecutionId = provider.getPreviousExecution(action.getExecutionId());
        return new GetPreviousExecutionResult(previousExecutionId);
    }
}
