/*
 * Spring MVC handlers for environments inside a named domain. They query one environment by name,
 * create a transient environment derived from a base, read it, replace its tag overrides, delete
 * it with optional force overrides, and read, take or release its exclusive lock. Each handler
 * percent-decodes its names as UTF-8 and resolves the domain and environment through
 * DomainService. It then either throws a REST exception or converts the datamodel environment into
 * a REST Environment whose links are relative paths. The delete handler also checks
 * ENVIRONMENT_DELETE permission through PermissionCheckService before looking the environment up.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.EnvironmentCannotBeDeletedException;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;
import com.zaldarex.server.container.server.overrides.ForceAll;
import com.zaldarex.server.container.server.overrides.ForceIf;
import com.zaldarex.server.container.server.overrides.ForceOverrides;
import com.zaldarex.server.container.server.overrides.ForceUnless;
import com.zaldarex.server.container.server.rest.environments.Environment;
import com.zaldarex.server.container.server.rest.environments.Environments;
import com.zaldarex.server.container.server.rest.environments.Lock;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.StringFunctions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import javax.ws.rs.core.UriBuilder;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriUtils;

/**
 * Defines all of the environment methods on the REST service
 *
 *
 */
@Controller
public class EnvironmentsRestServiceController {

	private final static Logger logger = Logger.getLogger(EnvironmentsRestServiceController.class.getName());
	/**
	 * Matched exactly and case-sensitively, so force=ALL is read as a list holding one identifier.
	 */
	private static final String IGNORE_ALL = "all";
	private static final String PROBLEM_IDENTIFIER_DELIMITER = ",";
	
	private final DomainService domainService;
	private final PermissionCheckService permissionCheckService;
	
	/**
	 * Both collaborators come in through the constructor and are not checked for null.
	 */
	public EnvironmentsRestServiceController(DomainService domainService, PermissionCheckService permissionCheckService) {
		this.domainService = domainService;
		this.permissionCheckService = permissionCheckService;
	}
	
	/**
	 * Spring requires both query parameters; the handler returns at most one environment, wrapped
	 * in Environments.
	 */
	@RequestMapping(value="/", method = RequestMethod.GET)
	@ResponseStatus(HttpStatus.OK)
	public @ResponseBody Environments queryEnvironments(@RequestParam("domain") String domainName,
			@RequestParam("env") String envName ) throws UnsupportedEncodingException {
		String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
		String decodedEnvName = UriUtils.decode(envName, "UTF-8");
		Domain domain = locateDomain(decodedDomainName);
		final com.zaldarex.server.container.server.datamodel.Environment environment = domainService.getEnvironment(domain, decodedEnvName);
		// An unknown environment gives an empty list rather than an error, while an unknown domain
		// still throws in locateDomain.
		if (environment == null) {
			return new Environments(Collections.<Environment>emptyList());
		}
		else {
		// The reference href uses the domain name as received: domain d and environment e give
		// d/e/.
		return new Environments( Arrays.asList(
				convertToReference(UriBuilder.fromPath(domainName), environment)	));	
		}
	}
	
	/**
	 * The .+ pattern keeps dots in a domain name from being cut off as a file extension by
	 * Spring's path matching.
	 */
	@RequestMapping(value="/{domainName:.+}/", method = RequestMethod.POST)
	@ResponseStatus(HttpStatus.OK)
	public @ResponseBody Environment createEnvironment( 
			@PathVariable String domainName, 
			@RequestBody Environment input) throws UnsupportedEncodingException {
		String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
		Domain domain = locateDomain(decodedDomainName);
		DomainId domainId = new DomainId(domain.getId());
		
		Environment baseEnvironmentRef = input.baseEnvironment;
		// The base is required; without it nothing is looked up or created.
		if (baseEnvironmentRef == null) {
			throw new BadRequestRestException("Request did not specify the base environment. The base environment must be specified.");		}
		// Resolved before anything is stored, so an unknown base aborts with
		// DomainOrEnvironmentNotFoundRestException and adds no environment.
		com.zaldarex.server.container.server.datamodel.Environment baseEnvironment = locateEnvironment(decodedDomainName, baseEnvironmentRef.name);
		// Any name in the request is not used; the new name is the base name, a space and a random
		// UUID, for example qa followed by a space and the UUID text.
		String newName = getNameForNewTransientEnvironment(input.baseEnvironment);
		com.zaldarex.server.container.server.datamodel.Environment environment = new com.zaldarex.server.container.server.datamodel.Environment(newName);
		environment.setBaseEnvironmentName(baseEnvironment.getName());
		environment.setDescription(input.description);
		domainService.addEnvironment(domainId, environment);
		// Links are relative to the POST path /{domain}/, so a base named qa is linked as ./qa/.
		return convert(domain, environment, UriBuilder.fromPath("."));
	}
	
	/**
	 * The random UUID makes a clash between two generated names very unlikely.
	 */
	private String getNameForNewTransientEnvironment(Environment baseEnvironment) {
		return baseEnvironment.name + " " + UUID.randomUUID().toString();
	}
	
	@RequestMapping(value="/{domainName:.+}/{environmentName}/", method = RequestMethod.GET)
	@ResponseStatus(HttpStatus.OK)
	public @ResponseBody Environment getEnvironment(@PathVariable String domainName,
			@PathVariable String environmentName) throws UnsupportedEncodingException {
		String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
		String decodedEnvName = UriUtils.decode(environmentName, "UTF-8");
		Domain domain = locateDomain(decodedDomainName);
		final com.zaldarex.server.container.server.datamodel.Environment environment = domainService.getEnvironment(domain, decodedEnvName);
		if (environment == null) {
			throw new NotFoundException("Cannot find an environment with name {0} in domain {1}", decodedEnvName, decodedDomainName);
		}
		else {
			// The response describes /{domain}/{env}/, so .. climbs to the domain and a base named
			// qa is linked as ../qa/.
			return convert(domain, environment, UriBuilder.fromPath(".."));
		}
	}
	
	@RequestMapping(value="/{domainName:.+}/{environmentName}/", method = RequestMethod.PUT)
	@ResponseStatus(HttpStatus.OK)
	public @ResponseBody Environment updateEnvironment(@PathVariable String domainName,
			@PathVariable String environmentName, 
			@RequestBody Environment input) throws UnsupportedEncodingException {
		String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
		String decodedEnvName = UriUtils.decode(environmentName, "UTF-8");
		Domain domain = locateDomain(decodedDomainName);
		final com.zaldarex.server.container.server.datamodel.Environment environment = domainService.getEnvironment(domain, decodedEnvName);
		if (environment == null) {
			throw new NotFoundException("Cannot find an environment with name {0} in domain {1}", decodedEnvName, decodedDomainName);
		}
		else {
			// Built only from the request: a null tag list gives an empty map, and when two tags
			// share a name the later value wins.
			final Map<String, String> newTags = new HashMap<String, String>();
			if (input.tags != null) {
				for (Tag tag : input.tags) {
					newTags.put(tag.name, tag.value);
				}
			}
			// The environment is addressed by the domain's numeric id and the decoded name.
			EnvironmentId environmentId = new EnvironmentId(domain.getId().longValue(), decodedEnvName); 
			domainService.alterEnvironment(environmentId, newTags);
			// Read again after the change so the response shows what the service stored.
			com.zaldarex.server.container.server.datamodel.Environment updatedEnvironment = domainService.getEnvironment(domain, decodedEnvName);
			return convert(domain, updatedEnvironment, UriBuilder.fromPath(".."));
		}
	}
	
	@RequestMapping(value="/{domainName:.+}/{environmentName}/", method = RequestMethod.DELETE)
	public ResponseEntity<Void> deleteEnvironment(@PathVariable String domainName,
			@PathVariable String environmentName, 
			@RequestParam(name = "force", required = false) String force,
			@RequestParam(name = "forceUnless", required = false) String forceUnless) throws UnsupportedEncodingException, EnvironmentCannotBeDeletedRestException {
		
		// Logs the path values before they are decoded.
		logger.fine("Deleting the environment " + environmentName + " in the domain " + domainName + " with the overrides force=[" + force + "], forceUnless=[" + forceUnless + "]");
		
		String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
		String decodedEnvName = UriUtils.decode(environmentName, "UTF-8");
		Domain domain = locateDomain(decodedDomainName);

		// Checked before the environment lookup, so a caller without permission gets
		// ForbiddenException even for a name that does not exist.
		if (!permissionCheckService.checkPermission(Permission.ENVIRONMENT_DELETE, new DomainId(domain.getId().longValue()))) {
			logger.fine("User does not have ENVIRONMENT_DELETE permission.");
			throw new ForbiddenException();
		}
		
		com.zaldarex.server.container.server.datamodel.Environment environment = domainService.getEnvironment(domain, decodedEnvName);
		if (environment == null) {
			logger.fine("Environment " + environmentName + " does not exist in the domain " + domainName + ".");
			// The message uses the names as they appear in the path, not the decoded ones.
			throw new NotFoundException("Cannot find an environment with name {0} in domain {1}", environmentName, domainName);
		}
		
		// Null when neither force nor forceUnless is given.
		ForceOverrides forceOverrides = parseForceOverrides(force, forceUnless);
		try {
			// COMPLETE answers 204 No Content and IN_PROGRESS answers 202 Accepted, both without a
			// body; any other result breaks out to the 500 response below.
			switch(domainService.deleteEnvironment(domain, environment, forceOverrides)) {
			case COMPLETE: return ResponseEntity.noContent().build();
			case IN_PROGRESS: {
				ResponseEntity.BodyBuilder builder = ResponseEntity.accepted();
				return builder.build();
				}
			default:
				break;
			}
		} catch (EnvironmentCannotBeDeletedException e) {
			// The deletion assessment travels with the REST exception to the caller.
			throw new EnvironmentCannotBeDeletedRestException(e.getEnvironmentDeletionAssessment());
		}
		// Reached only when deleteEnvironment returned a value other than COMPLETE or IN_PROGRESS.
		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();

	}
	
	/**
	 * force takes precedence, and forceUnless is ignored when both are given. For example,
	 * force=all gives ForceAll, force="a,b" gives ForceIf over the pieces a and b, and
	 * forceUnless=x alone gives ForceUnless over x.
	 */
	public ForceOverrides parseForceOverrides(String force, String forceUnless) {
		if ((force == null) && (forceUnless == null)) return null;
		if (force != null) {
			if (IGNORE_ALL.equals(force)) {
				return ForceAll.INSTANCE;
			}
			else {
				final Set<String> problemIdentifiers = extractProblemIdentifiers(force);
				return new ForceIf(problemIdentifiers);
			}
		} else {
			final Set<String> problemIdentifiers = extractProblemIdentifiers(forceUnless);
			return new ForceUnless(problemIdentifiers);
		}
	}

	private Set<String> extractProblemIdentifiers(String input) {
		// String.split keeps empty pieces between commas but drops trailing ones: "a,,b," gives a,
		// an empty string and b.
		String[] identifiersArray = input.split(PROBLEM_IDENTIFIER_DELIMITER);
		final Set<String> identifiersSet = CollectionUtils.asSet(identifiersArray);
		return CollectionUtils.transform(identifiersSet, StringFunctions.TRIM);
	}

	@RequestMapping(value="/{domainName:.+}/{environmentName}/lock/", method = RequestMethod.GET)
	@ResponseStatus(HttpStatus.OK)
	public @ResponseBody Lock getEnvironmentLock(@PathVariable String domainName,
			@PathVariable String environmentName) throws UnsupportedEncodingException {
		String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
		String decodedEnvName = UriUtils.decode(environmentName, "UTF-8");
		com.zaldarex.server.container.server.datamodel.Environment environment = locateEnvironment(decodedDomainName, decodedEnvName);
		// An environment that exists but is not locked is reported with NotFoundException, using
		// the environment-not-found message.
		if (!environment.isLocked()) {
			throw new NotFoundException("Cannot find an environment with name {0} in domain {1}", decodedEnvName, decodedDomainName);
		}
		else {
			// The lock details are copied from the environment itself: who holds it, when it was
			// taken, the expected duration and the reason.
			return new Lock(environment.getLockedBy(), environment.getLockedAt(), environment.getExpectedLockDuration(), environment.getLockReason());	
		}
	}

	@RequestMapping(value="/{domainName:.+}/{environmentName}/lock/", method = RequestMethod.POST)
	@ResponseStatus(HttpStatus.OK)
	public void lockEnvironment(@PathVariable String domainName,
			@PathVariable String environmentName,
			@RequestBody Lock lockRequest) throws EnvironmentAlreadyLockedRestException, UnsupportedEncodingException {
		String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
		String decodedEnvName = UriUtils.decode(environmentName, "UTF-8");
		Domain domain = locateDomain(decodedDomainName);
		com.zaldarex.server.container.server.datamodel.Environment environment = locateEnvironment(decodedDomainName, decodedEnvName);
		try {
			// EnvironmentLockedException from the service becomes
			// EnvironmentAlreadyLockedRestException, which Spring answers with HTTP 423.
			domainService.getExclusiveLockForCurrentUser(domain, environment, lockRequest.expectedLockDuration, lockRequest.reason);
		} catch (EnvironmentLockedException e) {
			throw new EnvironmentAlreadyLockedRestException();
		}
	}

	@RequestMapping(value="/{domainName:.+}/{environmentName}/lock/", method = RequestMethod.DELETE)
	@ResponseStatus(HttpStatus.OK)
	public void unlockEnvironment(@PathVariable String domainName,
			@PathVariable String environmentName) throws CannotUnlockEnvironmentRestException, UnsupportedEncodingException {
		String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
		String decodedEnvName = UriUtils.decode(environmentName, "UTF-8");
		// The domain passed to the service is built from the name with Domain.create;
		// locateEnvironment on the next line still fails for a domain the service does not know.
		Domain domain = Domain.create(decodedDomainName);
		com.zaldarex.server.container.server.datamodel.Environment environment = locateEnvironment(decodedDomainName, decodedEnvName);
		// Releasing an unlocked environment fails here, before the service is called.
		if (!environment.isLocked()) {
			throw new NotFoundException("Cannot find an environment with name {0} in domain {1}", decodedEnvName, decodedDomainName);
		}
		try {
			domainService.releaseExclusiveLockForCurrentUser(domain, environment);
		} catch (EnvironmentLockedException e) {
			// Becomes HTTP 409 Conflict through CannotUnlockEnvironmentRestException.
			throw new CannotUnlockEnvironmentRestException();
		}
	}

	/**
	 * Returns a non-null domain or throws DomainOrEnvironmentNotFoundRestException.
	 */
	private Domain locateDomain(String domainName) {
		Domain domain = domainService.getDomain(domainName);
		if (domain == null) throw new DomainOrEnvironmentNotFoundRestException("Domain not found: " + domainName);
		return domain;
	}
	
	/**
	 * Each failure names what was missing: the domain in locateDomain, or the environment here.
	 */
	private com.zaldarex.server.container.server.datamodel.Environment locateEnvironment(String domainName, String environmentName) {
		Domain domain = locateDomain(domainName);
		com.zaldarex.server.container.server.datamodel.Environment environment = domainService.getEnvironment(domain, environmentName);
		if (environment == null) throw new DomainOrEnvironmentNotFoundRestException("Environment not found: " + environmentName);
		return environment;
	}
	
	private Environment convert(final Domain domain, final com.zaldarex.server.container.server.datamodel.Environment environment, UriBuilder pathToDomain) {
		// The lock link lock/ is relative to the environment's own path.
		final Lock lock = new Lock(environment.isLocked(), "lock/");
		Environment baseEnvRef = null;
		if (environment.getBaseEnvironmentName() != null) {
			com.zaldarex.server.container.server.datamodel.Environment baseEnv = domainService.getEnvironment(domain, environment.getBaseEnvironmentName());
			// A base that no longer exists fails the whole response rather than leaving the
			// reference out.
			if (baseEnv == null) throw new DomainOrEnvironmentNotFoundRestException("Base environment not found: " + environment.getBaseEnvironmentName());
			baseEnvRef = convertToReference(pathToDomain, baseEnv);
		}
		// No tag overrides gives null rather than an empty list.
		ArrayList<Tag> tags = environment.getTagOverrides().isEmpty() ? null : MapEntryToTagFunction.convert(environment.getTagOverrides());
		// pendingDelete is sent as TRUE or null, never as FALSE.
		return new Environment(environment.getName(), baseEnvRef, environment.getDescription(), tags, lock, environment.isPendingDelete() ? Boolean.TRUE : null);
	}

	private Environment convertToReference(UriBuilder pathToDomain, com.zaldarex.server.container.server.datamodel.Environment environment) {
		if (environment == null) return null;
		// Appends the name to the caller's builder, so each builder made by fromPath serves one
		// reference only; .. and qa give ../qa/.
		pathToDomain.path(environment.getName());
		String href = pathToDomain.build() + "/";
		return new Environment(environment.getName(), href);
	}
}
