/*
 * Handles a POST that stops all scenarios and switches off all stubs in one environment of a
 * domain. The domain is resolved by numeric id or, failing that, by name, and the environment is
 * looked up in it. The API_STOP_STUB permission and the environment lock are then checked before
 * the scenario service and the stub control service are called, in that order. Success returns the
 * size of the set from switchOffAll. Rejections from the command layer become HTTP statuses or
 * exceptions according to their code, and other runtime failures become 500.
 */
package com.zaldarex.server.vie.server.stub.api;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.domains.alt.Environment;
import com.zaldarex.server.container.server.rest.NotFoundException;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.api.ApiErrorResponseBody;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.scenario.ScenarioWriteService;
import com.zaldarex.server.vie.server.stub.StubControlService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "stubs")
public class StubBulkWriteAPI {

    private static final Logger logger = LoggerFactory.getLogger(StubWriteAPI.class);

    private final StubControlService controlService;
    private final DomainReadService domainService;
    private final ScenarioWriteService scenarioWriteService;
    private final PermissionCheckService permissionCheckService;
    private final ContextService contextService;

    /**
     * Spring supplies every collaborator through this constructor, and each is held in a final
     * field.
     */
    @Autowired
    public StubBulkWriteAPI(final StubControlService stubService, DomainReadService domainService,
            ScenarioWriteService scenarioWriteService,
            PermissionCheckService permissionCheckService,
            ContextService contextService) {
        this.controlService = stubService;
        this.domainService = domainService;
        this.scenarioWriteService = scenarioWriteService;
        this.permissionCheckService = permissionCheckService;
        this.contextService = contextService;
    }

    
    @RequestMapping(path = "/environments/{domain}/{environment}/stopStubs", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.ACCEPTED)
    @Operation(summary = "Stop Stubs", description = "Stop all running stubs within the specified domain and environment, " +
            "this will also include scenarios.")
    @ApiResponses({@ApiResponse(responseCode = "200", description = "Ok"),
       @ApiResponse(responseCode = "403", description = "Permission not granted"),
       @ApiResponse(responseCode = "412", description = "Environment locked"),
       @ApiResponse(responseCode = "404", description = "Domain/Environment not found")})
    public ResponseEntity<?> stopStubs(
           @Parameter(example = "5", description = "The id (numeric) of the domain", required = true)
           @PathVariable("domain") final String domain,
           @Parameter(example = "dev", description = "The name of the environment", required = true)
           @PathVariable("environment") final String environmentName) {
        Environment environment;
        Long domainId;

        // The domain path value may be a numeric id or a name: "5" is tried as id 5 first, while
        // "team-a" fails Long.valueOf and goes straight to the name lookup.
        try {
           domainId = Long.valueOf(domain);
           Domain found = domainService.readDomain(domainId);
           if (found == null) {
              // throw the number format error if not found
              // to reuse the code below
              throw new NumberFormatException();
           }
           // The environment map is keyed by comparableEnvironmentKey, so the raw path name must
           // pass through it before lookup; a miss leaves environment null.
           environment = found.environments.get(Domain.comparableEnvironmentKey(environmentName));
        } catch (NumberFormatException ex) {
           // maybe its a string domain name?
           Domain found = domainService.findDomainByName(domain);
           if (found == null) {
              throw new NotFoundException("Cannot find domain: {0}", domain);
           }
           // domainId is taken from the found domain because the path value did not resolve as an
           // id.
           domainId = found.id;
           environment = found.environments.get(Domain.comparableEnvironmentKey(environmentName));
        }
        // Either lookup branch can leave environment null, which becomes a not-found error before
        // any permission check.
        if (environment == null) {
           throw new NotFoundException("Cannot find environment: {0}",
               environmentName);
        }

        // check authz - do we have permission
        if (!permissionCheckService
              .checkPermission(Permission.API_STOP_STUB, new DomainId(domainId))) {
           throw new ForbiddenException();
        }
        // check authz - is it locked?
        String currentUser = contextService.getCommandContext().getUser().getName();
        // A locked environment can be stopped only by the user recorded as its locker; an unlocked
        // one passes for anyone holding the permission.
        if (environment.lock.isPresent() && !currentUser.equals(environment.lock.get().lockedBy)) {
           throw new EnvironmentLockedException();
        }
        try {
           // Scenarios are stopped before stubs are switched off, so if stopAll throws, no stub is
           // touched. Both calls receive the raw path environment name, not the normalized key.
           scenarioWriteService.stopAll(domainId, environmentName);
           Set<String> switchedOff =  controlService.switchOffAll(domainId, environmentName);
           // The body is a hand-built JSON object, for example {"count":3} when switchOffAll
           // returns three stub ids.
           return ResponseEntity.status(HttpStatus.OK)
                 .body("{\"count\":" + switchedOff.size() + "}");
        }
        catch (CommandRejectedException ex) {
           // Each rejection code maps to its own outcome: a missing stub to not found, a conflict
           // to 409, a veto to 412 unless the environment is locked, and any other code to 400.
           switch(ex.code) {
              case STUB_ID_DOES_NOT_EXIST:
                 // Exceptions thrown from this catch clause are not caught by the sibling clauses
                 // below, so they propagate out of the method.
                 throw new NotFoundException("There was a problem stopping the stubs");
              case STUB_JIGSAW_CONFLICT:
                 return ResponseEntity.status(HttpStatus.CONFLICT).build();
              case COMMAND_VETOED:
                 // the command was vetoed, lets try and find out why...
                 @SuppressWarnings("unchecked")
                 Collection<VetoReason> vetos = (Collection<VetoReason>) ex.params.get(0);
                 if (vetos != null) {
                    if (vetos.contains(VetoReason.ENVIRONMENT_LOCKED)) {
                       throw new EnvironmentLockedException();
                    }
                    else if (vetos.contains(VetoReason.BELONGS_TO_SCENARIO)) {
                       ApiErrorResponseBody body = new ApiErrorResponseBody(
                             "This stub must be started as part of a scenario");
                       return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
                    }
                 }
                 ApiErrorResponseBody body = new ApiErrorResponseBody(
                       "Could not start the stub because the command was vetoed");
                 return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
           default:
                 return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
           }
        } catch (RuntimeException ex) {
           // Any other runtime failure, like an Error below, is logged and answered with 500
           // instead of propagating.
           logger.error("Failed to start stub", ex);
           return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        } catch (Error e) {
           logger.error("Failed to start stub", e);
           return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

   
    
}
