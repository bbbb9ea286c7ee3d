/*
 * Stores a new default domain in a user's profile through the injected service, but only when the
 * action's target username equals the current user's name after trimming. Both paths return an
 * empty result, so the caller cannot tell whether the change was made.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.userprofile.UserProfileService;
import com.zaldarex.server.container.shared.action.ChangeDefaultDomainAction;
import com.zaldarex.server.container.shared.action.ChangeDefaultDomainResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Responsible for changing a user's default domain.
 *
 * @see ChangeDefaultDomainAction
 */
public class ChangeDefaultDomainHandler extends ContainerBaseHandler<ChangeDefaultDomainAction, ChangeDefaultDomainResult> {

    private final UserProfileService userProfileService;

    public ChangeDefaultDomainHandler(UserProfileService userProfileService) {
        this.userProfileService = userProfileService;
    }

    @Override
    public ChangeDefaultDomainResult execute(ChangeDefaultDomainAction action, ExecutionContext context) throws DispatchException {
        // Both names are trimmed before a case-sensitive comparison, so " alice" matches "alice"
        // but "Alice" does not.
        boolean userNameMatch = action.getCurrentUser().getName().trim().equals(action.getUsername().trim());
        if (!userNameMatch) {
            // Cannot change another user's default domain. This check applies
            // even if the current user is an administrator.
            return new ChangeDefaultDomainResult();
        }
        // The trimmed username is passed on, so stored profiles never see surrounding whitespace;
        // the domain is passed unchanged.
        userProfileService.setDefaultDomain(action.getUsername().trim(), action.getDefaultDomain());
        return new ChangeDefaultDomainResult();
    }

    @Override
    public Permission getRequiredPermission() {
        return Permission.RTCP_VIEW;
    }
}
