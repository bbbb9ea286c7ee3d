/*
 * Returns the capabilities of the user named in the action, as reported by the capability service,
 * and declares the view permission as its requirement.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.capability.CapabilityService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.GetCapabilitiesAction;
import com.zaldarex.server.container.shared.action.GetCapabilitiesResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetCapabilitiesHandler extends ContainerBaseHandler<GetCapabilitiesAction, GetCapabilitiesResult> {

	private final CapabilityService capabilityService;

	public GetCapabilitiesHandler(CapabilityService capabilityService) {
		this.capabilityService = capabilityService;
	}

	/**
	 * Declares RTCP_VIEW as the permission this request requires, replacing what the base handler
	 * reports.
	 */
	@Override
	public Permission getRequiredPermission() {
		return Permission.RTCP_VIEW;
	}

	@Override
	public GetCapabilitiesResult execute(final GetCapabilitiesAction action, final ExecutionContext context)
	    throws DispatchException {
		// The user comes from the action, not from the execution context.
		return new GetCapabilitiesResult(capabilityService.get(action.getCurrentUser()));
	}
}
