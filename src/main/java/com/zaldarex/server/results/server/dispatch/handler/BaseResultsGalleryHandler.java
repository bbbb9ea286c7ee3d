/*
 * Serves as the base for gallery action handlers that need a ResultsService for a database the
 * client picked. retrieveResultsService looks up the stored DatabaseDescriptor by the wire
 * descriptor's id and asks the factory for the matching service. Each failure along the way
 * becomes a ServerSideException with a readable message, so subclasses get either a non-null
 * service or an exception.
 */
package com.zaldarex.server.results.server.dispatch.handler;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.results.server.service.ResultsService;
import com.zaldarex.server.results.server.service.ResultsServiceFactory;

import net.customware.gwt.dispatch.server.SimpleActionHandler;
import net.customware.gwt.dispatch.shared.Result;

public abstract class BaseResultsGalleryHandler <ActionType extends Action<ResultType>, ResultType extends Result> extends SimpleActionHandler<ActionType, ResultType> {

	private final ResultsServiceFactory resultsServiceFactory;
	private final DatabaseDescriptorService databaseDescriptorService;

	public BaseResultsGalleryHandler(final ResultsServiceFactory resultsServiceFactory, final DatabaseDescriptorService databaseDescriptorService) {
		this.resultsServiceFactory = resultsServiceFactory;
		this.databaseDescriptorService = databaseDescriptorService;
	}

	/**
	 * Checks run in this order: no descriptor sent, unknown id, password decryption failure, then
	 * no service returned.
	 */
	protected ResultsService retrieveResultsService(final WireResultsDatabaseDescriptor wireDatabaseDescriptor) throws ServerSideException {
		if (wireDatabaseDescriptor == null) {
			throw new ServerSideException("Please select a database");
		}

		// Only the id is taken from the client's object, and the connection details come from the
		// stored descriptor.
		final DatabaseDescriptor databaseDescriptor = databaseDescriptorService.getDatabaseDescriptorById(wireDatabaseDescriptor.getId());
		if (databaseDescriptor == null) {
			throw new ServerSideException("Could not look up database connection details");
		}

		final ResultsService resultsService;
		try {
			// Both password exceptions get the same message and keep the original as the cause.
			resultsService = resultsServiceFactory.retrieveResultsService(databaseDescriptor);
		} catch (final UnknownAlgorithmException e) {
			throw new ServerSideException("Error decrypting password for results database", e);
		} catch (final InvalidPasswordException e) {
			throw new ServerSideException("Error decrypting password for results database", e);
		}
		// This check lets callers use the result without their own null test.
		if (resultsService == null) {
			throw new ServerSideException("Error: Could not find results service");
		}

		return resultsService;
	}

}
