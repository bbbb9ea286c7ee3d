/*
 * Looks up the profile for the username named in the action through UserProfileService and returns
 * it in the result.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.userprofile.UserProfileService;
import com.zaldarex.server.container.shared.action.GetUserProfileAction;
import com.zaldarex.server.container.shared.action.GetUserProfileResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetUserProfileHandler extends ContainerBaseHandler<GetUserProfileAction, GetUserProfileResult> {

	/**
	 * Not final, because the package-private no-argument constructor leaves it unset; execute
	 * relies on the public constructor having supplied it.
	 */
	private UserProfileService userProfileService;

	GetUserProfileHandler() {
	}

	public GetUserProfileHandler(final UserProfileService userProfileService) {
		this.userProfileService = userProfileService;
	}

	@Override
	public GetUserProfileResult execute(final GetUserProfileAction action, final ExecutionContext context)
			throws DispatchException {
		// The profile goes into the result exactly as the service returns it, with no check made
		// here.
		final UserProfileDetails profile = userProfileService.getUserProfile(action.getUsername());
		return new GetUserProfileResult(profile);
	}

	@Override
	public Permission getRequiredPermission() {
		return Permission.RTCP_VIEW;
	}
}
