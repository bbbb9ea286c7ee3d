package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.CheckServerSettingsAction;
import com.zaldarex.server.container.shared.action.GetLicensedModulesAction;
import com.zaldarex.server.container.shared.action.LogoutAction;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.dispatch.NotAuthenticatedException;
import com.zaldarex.server.container.shared.dispatch.NotCapableException;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;

import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ActionHandler;
import net.customware.gwt.dispatch.server.InstanceActionHandlerRegistry;
import net.customware.gwt.dispatch.shared.Result;

/**
 * Decides whether the current user may run an action, using the permission declared by the
 * action's handler and the permission service chosen for this request. A new instance is built for
 * each dispatched action.
 */
public class ActionPermissionsService
{
    private static final Logger logger = Logger.getLogger(ActionPermissionsService.class.getName());

    private final PermissionsService permissionService;
    private final InstanceActionHandlerRegistry registry;

    public ActionPermissionsService(final PermissionsService permissionService,
            final InstanceActionHandlerRegistry registry)
    {
        super();
        this.permissionService = permissionService;
        this.registry = registry;
    }

    /**
     * Returns true if the user is permitted to execute the specified action.
     * Permission is agreed based on the <em>current</em> roles of the user;
     * if permissions are changed for a user during the logon session, their
     * permission to run actions will change.
     * <p/>
     * To indicate what permission is required to execute a handler, the
     * handler should implement {@link PermissionedActionHandler}.
     *
     * @param action the action to run
     * @param currentUser the user running the action
     */
    public boolean isPermitted(final Action<? extends Result> action, final User currentUser) throws
            NotCapableException, ServerSideException, NotAuthenticatedException
    {
        // Every handler must declare its permission. A handler that does not, or no registered
        // handler at all (null is not an instance of anything), causes a ServerSideException, so
        // such an action can never run.
        final ActionHandler<?, ?> handler = registry.findHandler(action);
        if (!(handler instanceof PermissionedActionHandler<?, ?>))
        {
            logger.severe("Handler does not specify its required permissions" +
                    ". It should implement PermissionedActionHandler: " + handler);
            throw new ServerSideException(NLSResources.getInstance().get("dispatchServlet_handlerPermissionsError"));
        }
        boolean permitted = true;
        Permission requiredPermission = ((PermissionedActionHandler<?, ?>) handler).getRequiredPermission();
        // A null user is always denied, whatever the action.
        if (currentUser == null)
        {
            // This should never happen as we always have either a regular user,
            // or the default user properly keyed in
            permitted = false;
        }
        else
        {
            // These three actions are allowed for any non-null user without consulting the
            // permission service.
            if (action instanceof CheckServerSettingsAction ||
                    action instanceof GetLicensedModulesAction ||
                    action instanceof LogoutAction)
            {
                permitted = true;
            }
            else
            {
                try
                {
                    // A missing permission service denies the action rather than throwing.
                    permitted = permissionService == null ? false : permissionService.isPermissioned(
                            requiredPermission);
                }
                catch (NullPointerException e)
                {
                    // A NullPointerException from the permission check becomes a client-facing
                    // exception. Authentication actions get a server error asking for a restart.
                    // All other actions get NotAuthenticatedException carrying the client
                    // initialisation details.
                    if(action instanceof AuthenticationAction) {
                        throw new ServerSideException(
                            "RTCP capability metadata has become corrupt. Please restart the server.");
                    } else {
                        throw new NotAuthenticatedException(action, DispatchServlet.getClientInitialisationDetails());
                    }
                }
            }
        }
        return permitted;
    }

}
