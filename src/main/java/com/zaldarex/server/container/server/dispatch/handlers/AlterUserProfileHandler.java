/*
 * Saves the caller's default domain and auto-update setting, but only when the profile being
 * changed belongs to the caller.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.userprofile.UserProfileService;
import com.zaldarex.server.container.shared.action.AlterUserProfileAction;
import com.zaldarex.server.container.shared.action.AlterUserProfileResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class AlterUserProfileHandler
    extends
        ContainerBaseHandler<AlterUserProfileAction, AlterUserProfileResult> {

    private final UserProfileService userProfileService;

    public AlterUserProfileHandler(UserProfileService userProfileService) {
        this.userProfileService = userProfileService;
    }

    @Override
    public AlterUserProfileResult execute(final AlterUserProfileAction action,
                                          final ExecutionContext context) throws DispatchException {
        // Both names are trimmed before comparing, so surrounding spaces don't block a match; case
        // still has to agree.
        boolean userNameMatch = action.getCurrentUser().getName().trim()
                .equals(action.getUsername().trim());
        // A mismatch returns the same empty result as success and writes no audit entry, so the
        // client can't tell the two apart.
        if (!userNameMatch) {
            return new AlterUserProfileResult();
        }
        // The trimmed name is used as the profile key, so a name sent with spaces updates the same
        // profile.
        userProfileService.setUserProfile(action.getUsername().trim(),
                                          action.getDefaultDomain(),
                                          action.isAutoUpdate());
        return new AlterUserProfileResult();
    }

    @Override
    public Permission getRequiredPermission() {
        return Permission.RTCP_VIEW;
    }
}
