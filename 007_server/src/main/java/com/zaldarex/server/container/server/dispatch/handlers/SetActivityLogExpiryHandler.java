/*
 * Changes how many days the activity log keeps its entries, but only for a user whose capability
 * grants admin/activityLog/setExpiry. The capability is looked up from the action's current user
 * on every call.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.capability.CapabilityService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.shared.action.SetActivityLogExpiryAction;
import com.zaldarex.server.container.shared.action.SetActivityLogExpiryResult;
import com.zaldarex.server.container.shared.capability.RootCapability;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.ActionException;
import net.customware.gwt.dispatch.shared.DispatchException;

public class SetActivityLogExpiryHandler
        extends
            ContainerBaseHandler<SetActivityLogExpiryAction, SetActivityLogExpiryResult> {

    private ActivityLogService logService;
    private CapabilityService capabilityService;


    /**
     * Package-private, and leaves both services null.
     */
    SetActivityLogExpiryHandler() {}

    public SetActivityLogExpiryHandler(ActivityLogService logService,
            CapabilityService capabilityService) {
        this.logService = logService;
        this.capabilityService = capabilityService;
    }

    @Override
    public SetActivityLogExpiryResult execute(SetActivityLogExpiryAction action,
            ExecutionContext context) throws DispatchException {

        RootCapability capability = capabilityService.get(action.getCurrentUser());
        // The permission is checked before any change, so a refused caller gets ActionException
        // and the expiry setting stays as it was. No range check on the days value is made here.
        if (capability.has("admin/activityLog/setExpiry")) {
            logService.setLogExpiry(action.getDaysToKeep());
        } else {
            throw new ActionException("Not permitted to set the activity log expiry");
        }

        return new SetActivityLogExpiryResult();
    }

}
