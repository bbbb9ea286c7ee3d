/*
 * Answers a request for the activity log expiry by reading it from the activity log service and
 * wrapping it in a result; the action's contents are not read.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.shared.action.GetActivityLogExpiryAction;
import com.zaldarex.server.container.shared.action.GetActivityLogExpiryResult;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetActivityLogExpiryHandler extends ContainerBaseHandler<GetActivityLogExpiryAction, GetActivityLogExpiryResult> {
	
	private ActivityLogService logService;
	
	GetActivityLogExpiryHandler() {}
	
	/**
	 * The expiry is fetched from this service on every execute call, so the handler caches no
	 * value.
	 */
	public GetActivityLogExpiryHandler(ActivityLogService logService) {
		this.logService = logService;
	}

	@Override
    public GetActivityLogExpiryResult execute(GetActivityLogExpiryAction action, ExecutionContext context) throws DispatchException {
		GetActivityLogExpiryResult result = new GetActivityLogExpiryResult(logService.getLogExpiry());
		return result;
    }

}
