/*
 * Sets the same list of roles in one domain for each user in the request. When roles are being
 * given, every user name is first checked against the authentication service and an unknown name
 * aborts the whole request before any role is set. When the role list is empty, the users are
 * taken from the request as they stand and no such check is made.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.role.RoleService;
import com.zaldarex.server.container.shared.action.AlterDomainUserRolesAction;
import com.zaldarex.server.container.shared.action.AlterDomainUserRolesResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;

import java.util.ArrayList;
import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class AlterDomainUserRolesHandler
    extends
        ContainerBaseHandler<AlterDomainUserRolesAction, AlterDomainUserRolesResult> {

    private final RoleService roleService;
    private final AuthenticationService authenticationService;

    public AlterDomainUserRolesHandler(final RoleService roleService,
                                       final AuthenticationService authenticationService) {
        this.roleService = roleService;
        this.authenticationService = authenticationService;
    }

    @Override
    public AlterDomainUserRolesResult execute(final AlterDomainUserRolesAction action,
                                              final ExecutionContext context) throws DispatchException {
        List<User> users = new ArrayList<User>();
        // An empty role list skips the existence check, so users unknown to the authentication
        // service can still have their roles set to empty.
        if (action.roles.isEmpty()) {
            users.addAll(action.users);
        } else {
            // ensure all users to alter roles on actually exist
            for (User userFromAction : action.users) {
                // Users are replaced by the objects the authentication service returns, so
                // setRoles receives the stored user rather than the client copy.
                User user = authenticationService.userExists(userFromAction.getName());
                if (user == null) {
                    throw new ServerSideException(NLSResources.getInstance()
                            .get("alterDomainUserRolesHandler_unknownUser",
                                 userFromAction.getName()));
                }
                users.add(user);
            }
        }
        // Roles are set only after every user has passed the check, so an unknown name leaves all
        // users unchanged.
        for (User user : users) {
            roleService.setRoles(action.domainId, user, action.roles);
        }
        return new AlterDomainUserRolesResult();
    }

    @Override
    public Permission getRequiredPermission() {
        // DOMAIN_USER_ALTER is enforced by the dispatcher through this method; execute makes no
        // further permission check.
        return Permission.DOMAIN_USER_ALTER;
    }

}
