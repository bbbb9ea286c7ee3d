/*
 * Returns the child capabilities of a capability context and declares RTCP_VIEW as the permission
 * the handler requires.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.capability.CapabilityCreator;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.CapabilitiesAction;
import com.zaldarex.server.container.shared.action.CapabilitiesResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class CapabilitiesHandler extends ContainerBaseHandler<CapabilitiesAction, CapabilitiesResult> {

    private final CapabilityCreator capabilityService;

    public CapabilitiesHandler(CapabilityCreator capabilityService) {
        this.capabilityService = capabilityService;
    }

    @Override
    public Permission getRequiredPermission() {
        return Permission.RTCP_VIEW;
    }

    @Override
    public CapabilitiesResult execute(CapabilitiesAction action, ExecutionContext context)
    throws DispatchException {
        // A context without a user is filled in with the current user before the lookup, so
        // getChildren runs against the caller. This changes the action's own context object.
        if (action.getContext().getUser() == null) {
            action.getContext().setUser(action.getCurrentUser());
        }
        return new CapabilitiesResult(capabilityService.getChildren(action.getContext()));
    }
}
