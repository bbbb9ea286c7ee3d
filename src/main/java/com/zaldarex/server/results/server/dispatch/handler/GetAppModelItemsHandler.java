/*
 * Serves requests for the app model tree. It fetches the tree for a start, end, type and search
 * string from the results service, then converts it recursively into serialisable wire items, each
 * carrying its executions and children.
 */
package com.zaldarex.server.results.server.dispatch.handler;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.results.server.datamodel.AppModelItem;
import com.zaldarex.server.results.server.datamodel.AppModelTree;
import com.zaldarex.server.results.server.datamodel.Execution;
import com.zaldarex.server.results.server.service.ResultsService;
import com.zaldarex.server.results.server.service.ResultsServiceFactory;
import com.zaldarex.server.results.shared.action.GetAppModelItemsAction;
import com.zaldarex.server.results.shared.action.GetAppModelItemsResult;
import com.zaldarex.server.results.shared.datamodel.ExecutionStatus;
import com.zaldarex.server.results.shared.datamodel.WireAppModelItem;
import com.zaldarex.server.results.shared.datamodel.WireExecution;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetAppModelItemsHandler extends BaseHandler<GetAppModelItemsAction, GetAppModelItemsResult> {

	private final Logger logger = Logger.getLogger(GetAppModelItemsHandler.class.getName());

	/**
	 * Package-private, so only code in this package can construct the handler directly.
	 */
	GetAppModelItemsHandler(final ResultsServiceFactory providerFactory, final DatabaseDescriptorService databaseDescriptorService) {
		super(providerFactory, databaseDescriptorService);
	}

	@Override
	public GetAppModelItemsResult execute(final GetAppModelItemsAction action, final ExecutionContext context) throws DispatchException {
		// Throws before any query if the database cannot be resolved.
		final ResultsService resultsService = retrieveResultsService(action.getDatabase());
		final AppModelTree appModelTree = resultsService.getAppModelTree(action.getStart(), action.getEnd(), action.getType(),
				action.getSearchString());
		final List <AppModelItem> projects = appModelTree.getProjects();
		// convert from server-side API object to serialisable form
		final List <WireAppModelItem> wireProjects = convertAppModelItems(projects);
		return new GetAppModelItemsResult(wireProjects);
	}

	/**
	 * Converts depth first: executions, then children, then the node itself. A null item becomes a
	 * null entry in the parent's list rather than being skipped.
	 */
	private WireAppModelItem convertAppModelItem(final AppModelItem apiAppModelItem) {
		if (apiAppModelItem != null) {
			// process executions
			final List <WireExecution> executions = convertExecutions(apiAppModelItem);
			// process children
			final List <AppModelItem> apiChildren = apiAppModelItem.getChildren();
			final List <WireAppModelItem> wireChildren = convertAppModelItems(apiChildren);
			// The has-children flag is computed from the source list, so getChildren must not
			// return null for any item.
			final WireAppModelItem wireAppModelItem = new WireAppModelItem(apiAppModelItem.getType(), apiAppModelItem.getName(), apiAppModelItem.getId(), wireChildren,
					apiChildren.size() > 0, executions);
			return wireAppModelItem;
		}
		return null;
	}

	private List<WireExecution> convertExecutions(final AppModelItem apiAppModelItem) {
		final List <WireExecution> executions = new ArrayList <WireExecution>();
		for (final Execution execution : apiAppModelItem.getExecutions()) {
			// The wire form holds the three ids as int. The status is mapped by constant name, so
			// the shared ExecutionStatus must declare the same names, or valueOf throws
			// IllegalArgumentException.
			executions.add(new WireExecution((int) execution.getId(), (int) execution.getTestCycleId(), (int) execution.getRootId(), execution.getStartTime(), execution
					.getEndTime(), ExecutionStatus.valueOf(execution.getStatus().name()), execution.getLabel(), execution.getTestCycle(), execution.getRootSuite(), execution
					.getParentScenario(), execution.getEnvironment()));
		}
		return executions;
	}

	private List<WireAppModelItem> convertAppModelItems(final List <AppModelItem> apiChildren) {
		// Presized to the source list, which gets one entry per item, nulls included, in the same
		// order.
		final List <WireAppModelItem> wireChildren = new ArrayList <WireAppModelItem>(apiChildren.size());
		for (final AppModelItem item : apiChildren) {
			wireChildren.add(convertAppModelItem(item));
		}
		return wireChildren;
	}

}
