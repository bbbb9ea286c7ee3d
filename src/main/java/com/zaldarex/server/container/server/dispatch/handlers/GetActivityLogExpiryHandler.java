/*
 * Returns the activity log expiry as currently held by the activity log service, wrapped in a
 * result, for callers holding ACTIVITY_LOG_VIEW.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.shared.action.GetActivityLogExpiryAction;
import com.zaldarex.server.container.shared.action.GetActivityLogExpiryResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/** Handles {@link GetActivityLogExpiryAction}. */
public class GetActivityLogExpiryHandler extends ContainerBaseHandler<GetActivityLogExpiryAction, GetActivityLogExpiryResult> {
	
	/**
	 * Not final because the no-argument constructor leaves it unassigned; only the public
	 * constructor sets it.
	 */
	private ActivityLogService logService;

    GetActivityLogExpiryHandler() { }

    
    public GetActivityLogExpiryHandler(final ActivityLogService logService) {
        this.logService = logService;
    }

    /**
     * Returns the activity log expiry held by the log service.
     */
	@Override
	public GetActivityLogExpiryResult execute(final GetActivityLogExpiryAction action, final ExecutionContext context) throws DispatchException {		
		// Nothing is cached: each call asks the service again, so a changed expiry is seen on the
		// next request.
		return new GetActivityLogExpiryResult(logService.getLogExpiry());
	}

    @Override
    public Permission getRequiredPermission() {
        return Permission.ACTIVITY_LOG_VIEW;
    }

	
}
