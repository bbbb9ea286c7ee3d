/*
 * Base for the results dispatch handlers. It turns a client-supplied database descriptor into a
 * ResultsService, and it requires the results view permission by default.
 */
package com.zaldarex.server.results.server.dispatch.handler;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.dispatch.PermissionedActionHandler;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.results.server.service.ResultsService;
import com.zaldarex.server.results.server.service.ResultsServiceFactory;
import com.zaldarex.server.results.shared.dispatch.ResultsModuleCode;

import net.customware.gwt.dispatch.server.SimpleActionHandler;
import net.customware.gwt.dispatch.shared.Result;

/**
 * Subclasses get the factory and the descriptor service through this constructor and call
 * retrieveResultsService at the start of execute.
 */
public abstract class BaseHandler<ActionType extends Action<ResultType>, ResultType extends Result> extends SimpleActionHandler<ActionType, ResultType> implements PermissionedActionHandler<ActionType, ResultType> {

	private final ResultsServiceFactory resultsServiceFactory;
	private final DatabaseDescriptorService databaseDescriptorService;

	public BaseHandler(final ResultsServiceFactory resultsServiceFactory, final DatabaseDescriptorService databaseDescriptorService) {
		this.resultsServiceFactory = resultsServiceFactory;
		this.databaseDescriptorService = databaseDescriptorService;
	}

	/**
	 * Resolves the descriptor in three steps, each raising a localised ServerSideException when it
	 * fails: the wire descriptor must be non-null, its id must match a stored descriptor, and the
	 * factory must return a service. Callers can therefore use the returned service without a null
	 * check.
	 */
	protected ResultsService retrieveResultsService(final WireResultsDatabaseDescriptor wireDatabaseDescriptor) throws ServerSideException {
		// test for null descriptor
		if (wireDatabaseDescriptor == null) {
			throw new ServerSideException(NLSResources.getInstance().get("BaseResultsGalleryHandler_pleaseSelectADatabase"));
		}
		// look up the database descriptor
		final DatabaseDescriptor databaseDescriptor = this.databaseDescriptorService.getDatabaseDescriptorById(wireDatabaseDescriptor.getId());
		// test for no database descriptor found
		if (databaseDescriptor == null) {
			throw new ServerSideException(NLSResources.getInstance().get("BaseResultsGalleryHandler_couldNotLookUpDatabaseConnection"));
		}
		// retrieve the results service
		try {
			// Building the service can fail while decrypting the stored password. Both password
			// exceptions are wrapped with the cause attached, so the client sees a
			// ServerSideException.
			final ResultsService resultsService = this.resultsServiceFactory.retrieveResultsService(databaseDescriptor);
			// test for null results service
			if (resultsService == null) {
				throw new ServerSideException(NLSResources.getInstance().get("BaseResultsGalleryHandler_couldNotFindResultsService"));
			}
			return resultsService;
		} catch (final UnknownAlgorithmException e) {
			throw new ServerSideException(NLSResources.getInstance().get("BaseResultsGalleryHandler_errorDecryptingPassword"), e);
		} catch (final InvalidPasswordException e) {
			// The message key here differs in case from the one above, so the two errors may look
			// up different NLS entries.
			throw new ServerSideException(NLSResources.getInstance().get("BaseResultsGalleryHandler_errorDecryptingpassword"), e);
		}
	}

	@Override
	public Permission getRequiredPermission() {
		// Each handler that extends this class inherits the view permission unless it overrides
		// this method.
		return ResultsModuleCode.INSTANCE.getViewPermission();
	}

}
