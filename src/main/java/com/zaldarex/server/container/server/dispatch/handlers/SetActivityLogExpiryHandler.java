/*
 * Sets how many days the activity log keeps its entries, using the number given in the action. The
 * change happens only if the caller holds ACTIVITY_LOG_SET_EXPIRY, checked through a
 * PermissionsService built for that action. The call to ActivityLogService runs only when the
 * check passes.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.SetActivityLogExpiryAction;
import com.zaldarex.server.container.shared.action.SetActivityLogExpiryResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class SetActivityLogExpiryHandler extends ContainerBaseHandler<SetActivityLogExpiryAction, SetActivityLogExpiryResult> {

  private final ActivityLogService logService;
  private final PermissionsServiceFactory permissionServiceFactory;

  public SetActivityLogExpiryHandler(final ActivityLogService logService, final PermissionsServiceFactory permissionServiceFactory) {
    this.logService = logService;
    this.permissionServiceFactory = permissionServiceFactory;
  }

  @Override
  public SetActivityLogExpiryResult execute(final SetActivityLogExpiryAction action, final ExecutionContext context) throws DispatchException {
    final PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);
    final boolean canSetActivityLogExpiry = permissionService.isPermissioned(Permission.ACTIVITY_LOG_SET_EXPIRY);
    // Without the permission the update is skipped. The same empty result comes back either way,
    // so the result alone does not show whether the expiry changed.
    if (canSetActivityLogExpiry) {
      // getDaysToKeep is passed straight through; no range check on the number of days is made
      // here.
      logService.setLogExpiry(action.getDaysToKeep());
    }
    return new SetActivityLogExpiryResult();
  }

  @Override
  public Permission getRequiredPermission() {
    return Permission.ACTIVITY_LOG_SET_EXPIRY;
  }

}
