/*
 * Saves the domain-level security switch from the action and returns the caller's permissions as
 * they stand after the change. execute first checks SECURITY_ADMIN and then requires at least one
 * domain. It then writes the setting to SecurityEnablementService and gets a second
 * PermissionsService for the reply. A missing permission throws NotCapableException, and zero
 * domains throws ServerSideException with a localized message.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.action.SetSecurityConfigAction;
import com.zaldarex.server.container.shared.action.SetSecurityConfigResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.NotCapableException;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;

import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class SetSecurityConfigHandler extends ContainerBaseHandler<SetSecurityConfigAction, SetSecurityConfigResult> {
  private final PermissionsServiceFactory permissionServiceFactory;
  private final SecurityEnablementService securityEnablementService;
  /**
   * Shared by all instances and looked up once when the class loads; it supplies the localized
   * no-domains message.
   */
  private static final NLSResources nlsResources = NLSResources.getInstance();

  public SetSecurityConfigHandler(final PermissionsServiceFactory securityServiceFactory, final SecurityEnablementService securityEnablementService) {
    this.permissionServiceFactory = securityServiceFactory;
    this.securityEnablementService = securityEnablementService;
  }

  @Override
  public SetSecurityConfigResult execute(final SetSecurityConfigAction action, final ExecutionContext context) throws DispatchException {
    // check permissions
    final PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);
    if (permissionService.isPermissioned(Permission.SECURITY_ADMIN)) {
      // A domainCount of 0 or less is refused before anything is saved, so the setting is never
      // changed when there are no domains.
      if (action.domainCount >= 1) {
        // save config changes
        securityEnablementService.setDomainSecurityEnabled(action.config.domainLevelSecurityEnabled);
        // A fresh PermissionsService is requested after the save, so the permissions sent back
        // come from a service obtained once the new setting is in place; the one from before the
        // save is not reused.
        final PermissionsService newPermissionService = permissionServiceFactory.getPermissionService(action);
        final Set<Permission> newPermissions = newPermissionService.getPermissions();
        return new SetSecurityConfigResult(newPermissions);
      } else {
        throw new ServerSideException(nlsResources.get("setSecurityConfigHandler_noDomains"));
      }
    } else {
      throw new NotCapableException((Action) action, permissionService.getPermissions());
    }
  }

  @Override
  public Permission getRequiredPermission() {
    // Declares SECURITY_SET_CONFIG, which is a different permission from the SECURITY_ADMIN that
    // execute checks.
    return Permission.SECURITY_SET_CONFIG;
  }

}
