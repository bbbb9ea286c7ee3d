/*
 * REST controller for reading and changing an environment lock at
 * /domains/{domainId}/{environmentName}/lock/. Both handlers load the domain through
 * DomainReadService and find the environment by its comparable key, answering with
 * NotFoundException when either is missing. PATCH applies at most one lock action through
 * DomainService, then reads the domain again so the response shows the new state. Both handlers
 * compute an unlockable flag from the caller's permission and the lock owner, and wrap the
 * environment in EnvironmentLockResource.
 */
package com.zaldarex.server.vie.server.api;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.EnvironmentAlreadyHasUnlockRequestException;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.domains.alt.Environment;
import com.zaldarex.server.container.server.rest.InvalidDataException;
import com.zaldarex.server.container.server.rest.NotFoundException;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.security.HasSecurityContext;
import com.zaldarex.server.vie.server.ext.DomainReadService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
@RequestMapping(produces = "application/json")
@Tag(name = "landscape")
public class EnvironmentLockAPI {

  private DomainReadService domainReadService;

  private DomainService domainService;

  private PermissionsServiceFactory permissionServiceFactory;

  private ContextService contextService;

  /**
   * This is the only constructor, so Spring injects all four services through it.
   */
  public EnvironmentLockAPI(DomainReadService domainReadService, DomainService domainService, PermissionsServiceFactory permissionServiceFactory, ContextService contextService) {
    this.domainReadService = domainReadService;
    this.domainService = domainService;
    this.permissionServiceFactory = permissionServiceFactory;
    this.contextService = contextService;
  }

  @GetMapping("/domains/{domainId}/{environmentName}/lock/")
  @Operation(
      summary = "Retrieve lock details",
      description = "Get the lock details for the specified environment."
  )
  @ResponseStatus(HttpStatus.OK)
  @ResponseBody
  public EnvironmentLockResource getLock(
      @PathVariable("domainId") Long domainId,
      @PathVariable("environmentName") String environmentName
  ) {
    // A null result for an unknown id becomes a not-found error instead of a NullPointerException
    // later on.
    Domain domain = domainReadService.readDomain(domainId);
    if (domain == null) {
      throw new NotFoundException("Cannot find an domain with id {0}", new Object[]{domainId});
    }
    // The environments map is keyed by Domain.comparableEnvironmentKey of the name, so the raw
    // path segment is passed through it before lookup.
    Environment environment = domain.environments.get(Domain.comparableEnvironmentKey(environmentName));
    if (environment == null) {
      throw new NotFoundException("Cannot find an environment with name {0} in domain {1}",
          new Object[]{environmentName, domain.name});
    }

    // The caller's name is compared with the lock owner below.
    String currentUser = contextService.getCommandContext().getUser().getName();
    HasSecurityContext securityContext = new SecurityContext(
        contextService.getCommandContext().getSecurityToken(), new DomainId(domainId));
    PermissionsService permissionService = permissionServiceFactory.getPermissionService(securityContext);
    // Unlock is allowed if any one holds: the caller has ENVIRONMENT_UNLOCK_OTHERS, the caller
    // holds the lock, or the default user holds it. For example, "bob" without the permission gets
    // false on a lock by "alice" and true on his own lock; with no lock and no permission the
    // result is false.
    boolean canUnlock = permissionService.isPermissioned(Permission.ENVIRONMENT_UNLOCK_OTHERS);
    canUnlock |= environment.lock.isPresent() && currentUser.equals(environment.lock.get().lockedBy);
    canUnlock |= environment.lock.isPresent() && User.DEFAULT_USER.getName()
        .equals(environment.lock.get().lockedBy);

    return new EnvironmentLockResource(environment, canUnlock);
  }


  @PatchMapping(
      value = "/domains/{domainId}/{environmentName}/lock/",
      consumes = "application/json"
  )
  @Operation(
      summary = "Lock/Unlock an environment",
      description = "Lock/Unlock the specified environment to prevent other users from changing its current state."
  )
  @ResponseStatus(HttpStatus.OK)
  @ResponseBody
  public EnvironmentLockResource modifyLock(
      @PathVariable("domainId") Long domainId,
      @PathVariable("environmentName") String environmentName,
      @RequestBody EnvironmentLockResource req) {
    Domain domain = domainReadService.readDomain(domainId);
    if (domain == null) {
      throw new NotFoundException("Cannot find an domain with id {0}", new Object[]{domainId});
    }
    Environment environment = domain.environments.get(Domain.comparableEnvironmentKey(environmentName));
    if (environment == null) {
      throw new NotFoundException("Cannot find an environment with name {0} in domain {1}",
          new Object[]{environmentName, domain.name});
    }
    // The branches are tried in order and only the first that matches acts. A request that sets
    // locked ignores unlockRequested, and a request that sets neither changes nothing and just
    // returns the current state.
    if (req.isLocked() == Boolean.TRUE) {
      // Locking an environment that is already locked does nothing here, and the response then
      // shows the existing lock.
      if (!environment.lock.isPresent()) {
        // template turns the read model into the datamodel Domain and Environment that
        // DomainService takes, carrying only the names.
        domainService.getExclusiveLockForCurrentUser(template(domain), template(environment),
            req.getExpectedLockDuration(), req.getLockReason());
      }
    }
    else if (req.isLocked() == Boolean.FALSE) {
      // Releasing applies only when a lock exists. The service's EnvironmentLockedException is
      // turned into ForbiddenException for the caller.
      if (environment.lock.isPresent()) {
        try {
          domainService.releaseExclusiveLockForCurrentUser(template(domain), template(environment));
        }
        catch (EnvironmentLockedException ex) {
          throw new ForbiddenException();
        }
      }
    }
    else if (req.isUnlockRequested() == Boolean.TRUE) {
      // An unlock request applies only to a locked environment. A second request while one is
      // pending becomes InvalidDataException.
      if (environment.lock.isPresent()) {
        try {
          domainService.requestEnvironmentUnlock(template(domain), template(environment), req.getUnlockReason());
        }
        catch (EnvironmentAlreadyHasUnlockRequestException e) {
          throw new InvalidDataException("Cannot request a lock to be unlocked when there is already a request raised");
        }
      }
    }
    else if (req.isUnlockRequested() == Boolean.FALSE) {
      if (environment.lock.isPresent()) {
        // Withdrawing an unlock request does nothing when the environment is unlocked.
        domainService.removeEnvironmentUnlockRequest(template(domain), template(environment));
      }
    }

    // The domain is read again so the response shows the outcome of the action. This line has no
    // null checks, so it assumes the domain and environment still exist.
    environment = domainReadService.readDomain(domainId).environments.get(Domain.comparableEnvironmentKey(environmentName));

    // Same unlockable computation as in getLock, run on the re-read environment.
    String currentUser = contextService.getCommandContext().getUser().getName();
    HasSecurityContext securityContext = new SecurityContext(
        contextService.getCommandContext().getSecurityToken(), new DomainId(domainId));
    PermissionsService permissionService = permissionServiceFactory.getPermissionService(securityContext);
    boolean canUnlock = permissionService.isPermissioned(Permission.ENVIRONMENT_UNLOCK_OTHERS);
    canUnlock |= environment.lock.isPresent() && currentUser.equals(environment.lock.get().lockedBy);
    canUnlock |= environment.lock.isPresent() && User.DEFAULT_USER.getName()
        .equals(environment.lock.get().lockedBy);

    return new EnvironmentLockResource(environment, canUnlock);
  }

  /**
   * A new datamodel Domain is built from the name alone; no other field of the read model is
   * carried over.
   */
  private com.zaldarex.server.container.server.datamodel.Domain template(Domain domain) {
    return com.zaldarex.server.container.server.datamodel.Domain.create(domain.name);
  }

  private com.zaldarex.server.container.server.datamodel.Environment template(Environment env) {
    return new com.zaldarex.server.container.server.datamodel.Environment(env.name);
  }

}
