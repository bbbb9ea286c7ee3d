/*
 * Serves a dispatch request for a user's default domain by passing the action's username to the
 * user profile service and wrapping the answer in a result.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.userprofile.UserProfileService;
import com.zaldarex.server.container.shared.action.GetDefaultDomainAction;
import com.zaldarex.server.container.shared.action.GetDefaultDomainResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Dispatch {@link Handler} for the {@link GetDefaultDomainAction} action.
 * 
 */
public class GetDefaultDomainHandler extends
        ContainerBaseHandler<GetDefaultDomainAction, GetDefaultDomainResult> {

    /**
     * The only collaborator; it is set solely by the public constructor.
     */
    private UserProfileService userProfileService;

    /**
     * Leaves the service null, so execute relies on an instance built through the public
     * constructor.
     */
    GetDefaultDomainHandler() {
    }

    /**
     * Constructor.
     */
    public GetDefaultDomainHandler(UserProfileService userProfileService) {
        this.userProfileService = userProfileService;
    }

    @Override
    public GetDefaultDomainResult execute(GetDefaultDomainAction action, ExecutionContext context)
            throws DispatchException {
        // Whatever the service returns for the username is wrapped unchanged.
        return new GetDefaultDomainResult(userProfileService.getDefaultDomain(action.getUsername()));
    }

    @Override
    public Permission getRequiredPermission() {
        // Declares the view permission this handler requires.
        return Permission.RTCP_VIEW;
    }
}
