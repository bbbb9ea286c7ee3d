/*
 * Exposes an HTTP POST endpoint that schedules a test. The schedule type, cron expression, test
 * name and agent address come from the URL path, and the raw request body is passed along as
 * bytes. Each request first passes a permission check, which either rejects it or, when domain
 * security is off, installs a built-in user in the command context. Only then is the scheduling
 * service called, with the user taken from that context. Failures from the service are translated
 * into specific REST exceptions.
 */
package com.zaldarex.server.scheduling.server.rest;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.scheduling.server.InvalidCronExpressionException;
import com.zaldarex.server.scheduling.server.TestSchedulingService;
import com.zaldarex.server.vie.server.rest.InsufficientStorageException;
import com.zaldarex.server.vie.server.rest.UnexpectedErrorException;

import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.SchedulerException;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

@SuppressWarnings("restriction")
@Controller
public class SchedulingRestServiceController {

    private static final Logger logger = Logger.getLogger(SchedulingRestServiceController.class.getName());

    private final ContextService contextService;
    private final TestSchedulingService testSchedulingService;
    private final SecurityEnablementService securityEnablementService;
    private final PermissionCheckService permissionCheckService;

    public SchedulingRestServiceController(final DomainService domainService, final TestSchedulingService testSchedulingService,
            final ContextService contextService, final SecurityEnablementService securityEnablementService,
            final PermissionCheckService permissionCheckService) {
        this.contextService = contextService;
        this.testSchedulingService = testSchedulingService;
        this.securityEnablementService = securityEnablementService;
        this.permissionCheckService = permissionCheckService;
    }

    @RequestMapping(value = "{type}/{expression}/{testname}/{agentIP:.+}", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.ACCEPTED)
    public void scheduleTest(@PathVariable final String type, @PathVariable final String expression,
            @PathVariable final String testname, @PathVariable final String agentIP, @RequestBody final byte[] body) {

        logger.finest("schedule Test " + testname + " of type" + type + " with expression " + expression + " on agent " + agentIP);
        // This runs before the try block, so a ForbiddenException is not caught by the Throwable
        // handler below and reaches the client as is. It must also come before the scheduling
        // call, because it may set the user that call reads.
        checkSecurity(Permission.API_SCHEDULE_TEST);
        try {
            testSchedulingService.scheduleTest(type, expression, testname, agentIP, body,
                    contextService.getCommandContext().getUser());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "IOException storing the vApp ", e);
            throw new InsufficientStorageException();
        } catch (SchedulerException e) {
            throw new UnexpectedErrorException();
        } catch (ParseException e) {
            throw new InvalidCronExpressionException();
        } catch (Throwable t) {
            // Any other failure is logged with its stack trace and reported to the client as an
            // unexpected error.
            logger.log(Level.SEVERE, "Unexpected error occured scheduling test: " + t.toString(), t);
            throw new UnexpectedErrorException();
        }
    }

    /**
     * With domain security on, the current caller must hold the given permission or the request
     * fails with ForbiddenException.
     */
    private void checkSecurity(Permission permission) {

        boolean domainSecurityEnabled = securityEnablementService.isDomainSecurityEnabled();
        if (domainSecurityEnabled) {
            if (!permissionCheckService.checkPermission(permission, null)) {
                throw new ForbiddenException();
            }
        }
        else {
            // Without domain security the request runs as the built-in user
            contextService.setUpCommandContext(User.RIT_USER, null);
        }
    }
}
