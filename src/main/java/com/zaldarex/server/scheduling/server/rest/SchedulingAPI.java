/*
 * Exposes scheduled tests over REST under /schedule, passing each request on to
 * TestSchedulingService. Every handler first calls checkSecurity. That call either demands the
 * scheduling permission or, with domain security off, sets up a command context for the built-in
 * user. Handlers that act on one test fetch it through getScheduledTest, so an unknown id ends the
 * request with 404 before the scheduling service is asked to act on it. Failures from scheduling
 * are rethrown as exceptions whose annotated status is what the client sees.
 */
package com.zaldarex.server.scheduling.server.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.scheduling.server.InvalidCronExpressionException;
import com.zaldarex.server.scheduling.server.TestSchedulingService;
import com.zaldarex.server.scheduling.shared.ScheduledTest;
import com.zaldarex.server.vie.server.rest.InsufficientStorageException;
import com.zaldarex.server.vie.server.rest.UnexpectedErrorException;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.SchedulerException;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller rather than RestController, so each method that returns data needs its own
 * ResponseBody. scheduleTest returns a ResponseEntity, and the handlers without that annotation
 * return nothing.
 */
@Controller
@Tag(name = "schedule")
@RequestMapping("/schedule")
@SuppressWarnings("restriction")
public class SchedulingAPI {

    private static final Logger logger = Logger.getLogger(SchedulingRestServiceController.class.getName());

    /**
     * Supplies the command context that checkSecurity may set up and from which scheduleTest reads
     * the requesting user.
     */
    private final ContextService contextService;
    private final TestSchedulingService testSchedulingService;
    private final SecurityEnablementService securityEnablementService;
    private final PermissionCheckService permissionCheckService;

    public SchedulingAPI(final DomainService domainService, final TestSchedulingService testSchedulingService,
                         final ContextService contextService, final SecurityEnablementService securityEnablementService,
                         final PermissionCheckService permissionCheckService) {
        this.contextService = contextService;
        this.testSchedulingService = testSchedulingService;
        this.securityEnablementService = securityEnablementService;
        this.permissionCheckService = permissionCheckService;
    }

    /**
     * Hidden from the generated API description. The agent variable uses the pattern .+ so that a
     * value containing dots, such as an IP address, reaches the method whole instead of losing its
     * last part as a file extension.
     */
    @Hidden
    @RequestMapping(value = "{type}/{expression}/{test}/{agent:.+}", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    @Operation(summary = "Schedule a Test", description = "Schedule a test by providing details about when it should be executed (either one time, at a fixed time, or repeatedly using a crontab expression to represent the frequency).  The payload of the request is a zipped archive containing metadata describing what test should be run, the environment to run in, and a copy of the Integration Tester project with the test to be run.  Please consult the documentation for full details of the archive format.")
    public ResponseEntity<Object> scheduleTest(
            @PathVariable @Parameter(description = "Whether to run the test once or multiple times.", schema = @Schema(allowableValues = {"Once", "Repeat"})) final String type,
            @PathVariable @Parameter(description = "A UTC date or crontab expression for repeated test execution.", examples = {
                    @ExampleObject(name = "Once Example", description = "The number of milliseconds since Epoch e.g. the start of 2022", value = "1640995200000"),
                    @ExampleObject(name = "Repeat Example", description = "Base64 encoded crontab expression representing when the test should be repeated e.g. weekdays at 6AM would be expressed as '0 0 6 ? * 2-6'.", value = "MCAwIDYgPyAqIDItNg==")
            }) final String expression,
            @PathVariable @Parameter(description = "A display name for the scheduled job.", example = "Morning test execution.") final String test,
            @PathVariable @Parameter(description = "Optional constraints to control where the test will be run.", examples = {
                    @ExampleObject(name = "Anywhere", description = "No limitations", value = "@Anywhere"),
                    @ExampleObject(name = "Tags", description = "On any agent that has specific capabilities e.g. 'mq' and 'linux'", value = "@Tags:mq,linux"),
                    @ExampleObject(name = "Fixed", description = "A specfic known Agent e.g. one running on a given hostname or IP Address", value = "192.168.1.65")
            }) final String agent,
            @RequestBody @io.swagger.v3.oas.annotations.parameters.RequestBody(required = true, description = "A zipped archive containing metadata describing what test should be run, the environment to run in, and a copy of the Integration Tester project with the test to be run.  Please consult the documentation for full details of the archive format.", content = @Content(mediaType = "application/zip", schema = @Schema(type = "string", format = "binary", description = "A zipped archive containing metadata describing what test should be run, the environment to run in, and a copy of the Integration Tester project with the test to be run.  Please consult the documentation for full details of the archive format."))) final byte[] body) {

        logger.finest("schedule Test " + test + " of type" + type + " with expression " + expression + " on agent " + agent);
        // Must run before the user is read below, because with domain security off this call is
        // what installs the context holding the built-in user. A ForbiddenException thrown here is
        // outside the try, so it is not turned into an unexpected error.
        checkSecurity(Permission.API_SCHEDULE_TEST);
        try {
            String id = testSchedulingService.scheduleTest(type, expression, test, agent, body,
                    contextService.getCommandContext().getUser());
            HttpHeaders headers = new HttpHeaders();
            // The id from the service becomes the Location header; an id of 42 gives /schedule/42.
            // The response has no body, only this header and 201.
            headers.add("location", "/schedule/"+id);
            return new ResponseEntity(headers, HttpStatus.CREATED);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "IOException storing the vApp ", e);
            throw new InsufficientStorageException();
        } catch (SchedulerException e) {
            throw new UnexpectedErrorException();
        } catch (ParseException e) {
            throw new InvalidCronExpressionException();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unexpected error occured scheduling test: " + t.toString(), t);
            throw new UnexpectedErrorException();
        }
    }

    /**
     * With domain security on, the permission is checked with null as the second argument, and a
     * refusal throws ForbiddenException, which stops the handler before any service call. With
     * security off, no permission is checked at all.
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

    /**
     * Under the class mapping this answers GET /schedule/ with its trailing slash, and the list is
     * serialised as the response body.
     */
    @RequestMapping(value = "/", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @Operation(summary = "List of Scheduled Tests", description = "Returns the List of Scheduled Tests.")
    public @ResponseBody
    List<ScheduledTest> getAllScheduledTests(){
        checkSecurity(Permission.API_SCHEDULE_TEST);
        return testSchedulingService.getScheduledTests();
    }

    /**
     * Fetches the test first through getScheduledTest, which checks security again and throws the
     * 404 exception for an unknown id, so deleteTest never receives null. A SchedulerException is
     * left to propagate.
     */
    @RequestMapping(value = "/{id}/", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @Operation(summary = "Delete a Scheduled Test", description = "Delete a scheduled test with specified ID.")
    public void deleteScheduledTest(@PathVariable("id") String testID) throws SchedulerException {
        checkSecurity(Permission.API_SCHEDULE_TEST);
        testSchedulingService.deleteTest( getScheduledTest(testID) );
    }

    @RequestMapping(value = "/{id}/", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @Operation(summary = "Get a Scheduled Test", description = "Returns a Scheduled Test with specified id.")
    public @ResponseBody
    ScheduledTest getScheduledTest(@PathVariable("id") String testID) throws SchedulerException {
        checkSecurity(Permission.API_SCHEDULE_TEST);
        ScheduledTest st = testSchedulingService.getScheduledTest(testID);
        // A null from the service means no test has this id. The exception's annotation turns this
        // into 404 with the reason Unknown Schedule Id.
        if(st == null)
            throw new TestIdInPathUnknownException(testID);
        return st;
    }

    /**
     * Answers 202 Accepted once runNow returns. As with delete, an unknown id gives 404 before the
     * service is called.
     */
    @RequestMapping(value = "/{id}/runnow/", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.ACCEPTED)
    @Operation(summary = "Run a Scheduled Test", description = "Run test immediately and leave schedule in place.")
    public void runNow(@PathVariable("id") String testID) throws SchedulerException {
        checkSecurity(Permission.API_SCHEDULE_TEST);
        testSchedulingService.runNow( getScheduledTest(testID) );
    }

    /**
     * Accepts only a JSON body such as {"pause": true}. The flag is passed straight to
     * setTestPaused, and 204 No Content is sent on success.
     */
    @PatchMapping(value = "/{id}/", consumes = "application/json")
    @Operation(summary = "Update scheduled test running status", description = "Update the status of scheduled test pause/resume scheduling ")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void pauseSchduledTest(@PathVariable("id") String id , @RequestBody PauseScheduledTest update) throws SchedulerException{
        checkSecurity(Permission.API_SCHEDULE_TEST);
        testSchedulingService.setTestPaused( getScheduledTest(id), update.pause);
    }

    /**
     * Binding target for the PATCH body. A body without pause leaves the primitive field at false.
     */
    @Schema(description = "Required body for test scheduling status updates")
    private static class PauseScheduledTest {
        @JsonProperty(value = "pause")
        @Schema(allowableValues = "true,false", example = "false")
        public boolean pause;
    }

    /**
     * Non-static inner class, so each instance holds a reference to the controller that created
     * it. The unknown id is kept in a public field for any handler that inspects the exception.
     */
    @ResponseStatus( code = HttpStatus.NOT_FOUND, reason = "Unknown Schedule Id")
    public class TestIdInPathUnknownException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        public final String id;

        public TestIdInPathUnknownException(String id)
        {
            super("Unknown schedule id: " + id);
            this.id = id;
        }
    }

}
