/*
 * Answers a client's check of the server. It resolves the user behind the action's token, gathers
 * that user's capabilities, and returns them with the security setting and the server version. The
 * token goes through AuthenticationService.isAuthenticated with false as its second argument, and
 * the user from that response is handed straight to CapabilityService.get. The result's first flag
 * is set to true whenever execute reaches its return.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.capability.CapabilityService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.util.VersionUtils;
import com.zaldarex.server.container.shared.Version;
import com.zaldarex.server.container.shared.action.CheckServerSettingsAction;
import com.zaldarex.server.container.shared.action.CheckServerSettingsResult;
import com.zaldarex.server.container.shared.capability.RootCapability;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class CheckServerSettingsHandler extends
        ContainerBaseHandler<CheckServerSettingsAction, CheckServerSettingsResult> {
    private static final Logger logger = Logger.getLogger(CheckServerSettingsHandler.class
                    .getName());
    private final AuthenticationService authenticationService;
    private final CapabilityService capabilityService;

    public CheckServerSettingsHandler(AuthenticationService authenticationService,
            CapabilityService capabilityService) {
        this.authenticationService = authenticationService;
        this.capabilityService = capabilityService;
    }

    @Override
    public CheckServerSettingsResult execute(CheckServerSettingsAction action,
            ExecutionContext context) throws DispatchException {
        // The fixed message is logged at the finest level before any check runs, so it carries no
        // information about the outcome.
        logger.finest("Checking server settings - ok");
        // The user is taken from the response as is, without reading the response's authenticated
        // flag first.
        User user = authenticationService.isAuthenticated(action.getToken(), false).getUser();
        RootCapability capabilities = capabilityService.get(user);
        CheckServerSettingsResult result = new CheckServerSettingsResult(true, user,
                        authenticationService.isSecurityEnabled(), getServerVersion(), capabilities);
        return result;
    }

    /**
     * Reads the version from VersionUtils on each call; the handler caches nothing.
     */
    private Version getServerVersion() {
        return VersionUtils.getVersion();
    }
}
