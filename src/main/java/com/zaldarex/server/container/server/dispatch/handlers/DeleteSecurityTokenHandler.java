/*
 * Revokes the security token named in the action through the token service and answers with an
 * empty result, reporting SECURITY_DELETE_TOKENS as the permission it requires.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.token.TokenService;
import com.zaldarex.server.container.shared.action.DeleteSecurityTokenAction;
import com.zaldarex.server.container.shared.action.DeleteSecurityTokenResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/** Handles {@link DeleteSecurityTokenAction}. */
public class DeleteSecurityTokenHandler
    extends
    ContainerBaseHandler<DeleteSecurityTokenAction, DeleteSecurityTokenResult> {

    private final TokenService tokenService;

    public DeleteSecurityTokenHandler(final TokenService tokenService) {
        this.tokenService = tokenService;
    }

    @Override
    public DeleteSecurityTokenResult execute(
        final DeleteSecurityTokenAction action, final ExecutionContext context)
        throws DispatchException {
        // The result carries no data, so the caller learns nothing about the token's prior state;
        // any exception from revokeToken is not caught here and leaves execute.
        tokenService.revokeToken(action.token);
        return new DeleteSecurityTokenResult();
    }

    @Override
    public Permission getRequiredPermission() {
        return Permission.SECURITY_DELETE_TOKENS;
    }

}
