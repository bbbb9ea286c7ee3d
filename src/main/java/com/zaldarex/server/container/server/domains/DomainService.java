package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.DatabaseDetails;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.handlers.ILicenceHandler;
import com.zaldarex.server.container.server.domains.landscape.DomainNotFoundException;
import com.zaldarex.server.container.server.domains.landscape.EnvironmentNotFoundException;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.overrides.ForceOverrides;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.DeletionStatus;
import com.zaldarex.server.container.shared.dispatch.SetException;
import com.zaldarex.server.container.shared.security.HasSecurityContext;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lookups in this service return null for unknown names or ids, as each method documents, instead
 * of throwing.
 */
public interface DomainService {

    /**
     * Characters a domain name must not contain. They are joined with spaces into the invalid-name
     * message. Interface fields are implicitly final, so this reference never changes.
     */
    public static List<String> INVALID_NAME_CHARACTERS = Arrays.asList("\\", "/", ":", "*", "?", "\"", "<", ">", "|", "#");

    /**
     * Initialise the service.
     *
     * This allows listeners to be added and all domains to be ensured to be known to all listeners.
     *
     * If this is not called by the application, functionality in this service will fail.
     */
    void init();

    /**
     * @return all domains, sorted by the domains' names, ascending.
     */
    List<Domain> getDomains(HasSecurityContext securityContext);

    /**
     * @return all domain references, sorted by the domain reference's names, ascending.
     */
    List<DomainReference> getDomainReferences(HasSecurityContext securityContext);

    /**
     * @return maybe the domain as defined by name, or null if no domain with the specified name exists.
     */
    Domain getDomain(String domainName);

    /**
     * @return maybe the domain as defined by the domain id, or null if no domain with the specified id exists.
     */
    Domain getDomain(DomainId domainId);

    /**
     * @return maybe the domain reference as defined by the domain id, or null if no domain with the specified id exists.
     */
    DomainReference getDomainReference(DomainId domainId);

    /**
     * @return maybe the domain details defined by the domain id, or null if no domain with the specified id exists.
     */
    DomainDetails getDomainDetails(DomainId domainId);

    /**
     * Get a domain by the domains' id.
     *
     * This may not be efficient, some implementations of this service may need to search all domains. Code using this method may need to discuss in comments its usage.
     *
     * @param id
     * @return domain by id, or null if no such domain exists.
     */
    Domain getDomainById(Long id);

    /**
     * @return maybe the domain as defined by name, or null if no domain with the same name exists
     */
    Domain getDomain(final Domain domain);

    /**
     * @return The domain id for the specified domain, or null if no such domain exists.
     */
    DomainId getDomainId(Domain domain);

    /**
     * Get all environments for a domain
     *
     * @param domain
     * @return set of environments
     */
    Set<Environment> getEnvironments(Domain domain);

    /**
     * Get the id of each environment for a domain
     *
     * @param domainId
     * @return set of environment ids
     */
    Set<EnvironmentId> getEnvironmentIds(DomainId domainId);

    /**
     * @return all environment references for all environments in the domain specified by the domainId.
     */
    Set<EnvironmentReference> getEnvironmentReferences(DomainId domainId);

    /**
     * Get a particular environment for a domain
     *
     * @param domain
     * @param environmentName
     * @return the environment
     */
    Environment getEnvironment(Domain domain, String environmentName);

    /**
     * Get a particular environment for a domain
     *
     * @param environmentId
     * @return the environment
     */
    Environment getEnvironment(EnvironmentId environmentId);

    /**
     * @return the reference corresponding to the environment, or null if no environment is specified by the environment id.
     */
    EnvironmentReference getEnvironmentReference(EnvironmentId environmentId);

    /**
     * @return the details corresponding to the environment, or null if no environment is specified by the environment id.
     */
    EnvironmentDetails getEnvironmentDetails(EnvironmentId environmentId);

    /**
     * Get a particular environment for a domain
     *
     * @param domain
     * @param environment
     * @return the environment
     */
    Environment getEnvironment(final Domain domain, final Environment environment);

    EnvironmentId getEnvironmentId(Domain domain, Environment environment);

    /**
     * If a domain already exists which it conflicts with, the domain won't be added and {@link SaveDomainResponse#isSuccess()} will return false.
     *
     * If a domain by the new name already exists, but the domain name hasn't changed, it is assumed that updating the environments is the supplied ones is what is wanted.
     *
     * Environments associated with domains are altered outside of this.
     *
     * When altering a domain, the previous early reject response will be added to the composite response as the first response.
     *
     * @param previousDomain
     * @param newDomainName
     * @param newDomainURL
     * @param newDomainDescription
     * @param newDatabaseDetails
     */
    SaveDomainResponse alterDomain(final Domain previousDomain, String newDomainName, String newDomainURL, String newDomainDescription, DatabaseDetails newDatabaseDetails);

    /**
     * Rejections are reported through the returned response, so check isSuccess and the messages
     * rather than catching.
     */
    SaveDomainResponse alterEnvironment(EnvironmentId environmentId, Map<String, String> environmentPropertyOverrides);

    /**
     * The outcome comes back as a SaveDomainResponse, and the saved domain is read from getDomain.
     */
    SaveDomainResponse addDomain(Domain domain);

    void addEnvironment(DomainId domain, Environment environment);

    /**
     * forceOverrides travels with the request. When deletion is refused, the checked exception
     * carries the EnvironmentDeletionAssessment.
     */
    DeletionStatus deleteEnvironment(Domain domain, Environment environment, ForceOverrides forceOverrides) throws EnvironmentCannotBeDeletedException;

    /**
     * Returns a DomainInUseResponse, not a SaveDomainResponse, so callers read the outcome from
     * that type.
     */
    DomainInUseResponse deleteDomain(Domain domain);

    /**
     * Add a listener for changes in topology to domains and/or environments.
     *
     * When adding a listener, its onDomainAdded method will be called for each known domain.
     */
    void addListener(DomainServiceListener listener);

    void removeListener(final DomainServiceListener listener);

    /**
     * Checks by Domain. The EnvironmentId overload of environmentExists is the one declaring
     * lookup exceptions.
     */
    boolean domainExists(Domain domain);

    public boolean environmentExists(final Domain domain, final Environment environment);

    /**
     * Unlike the Domain-based overload, this one declares DomainNotFoundException and
     * EnvironmentNotFoundException.
     */
    EnvironmentExistsResponse environmentExists(EnvironmentId environmentId) throws DomainNotFoundException, EnvironmentNotFoundException;

    /**
     * @return When the environment is successfully locked, a new version of the environment is returned. This returned version must be used for further updates to the environment.
     * @throws EnvironmentLockedException if the environment is locked by another user. The user currently holding the lock is indicated in the exception.
     * @throws IllegalArgumentException if a timeout is supplied, but isn't either a positive integer or zero. (Zero represents that the lock info should not be timed out)
     */
    Environment getExclusiveLockForCurrentUser(Domain domain, Environment environment, Long timeout, String lockDescription) throws EnvironmentLockedException;

    /**
     * @return When the environment is successfully unlocked, a new version of the environment is returned. This returned version must be used for further updates to the environment.
     * @throws EnvironmentLockedException if the environment is locked by another user.
     */
    Environment releaseExclusiveLockForCurrentUser(Domain domain, Environment environment) throws EnvironmentLockedException;

    /**
     * Throws when an unlock request is already pending. The exception carries that existing
     * request.
     */
    void requestEnvironmentUnlock(Domain domain, Environment environment, String message) throws EnvironmentAlreadyHasUnlockRequestException;

    EnvironmentUnlockRequest getEnvironmentUnlockRequest(Domain domain, Environment environment);

    void removeEnvironmentUnlockRequest(Domain domain, Environment environment);

    boolean isEnvironmentLockedByOtherUser(Domain domain, Environment environment);

    void checkUnlockRequestTimeouts();

    /**
     * EnvironmentLockedException is unchecked, so these signatures need not declare it.
     */
    void checkCurrentUserEnvironmentLockStatusAndThrowException(Domain domain, Environment environment);

    /**
     * Same check keyed by EnvironmentId, for callers that hold only the id.
     */
    void checkCurrentUserEnvironmentLockStatusAndThrowException(EnvironmentId environmentId);

    Object getLockObject();

    long getUnlockRequestTimeout();

    /**
     * Every domain, without a permission filter.
     */
    default List<Domain> getDomains() {
        return getDomains(SecurityContext.INTERNAL);
    }

    /**
     * True when one more domain would go over the licensed domain limit.
     */
    boolean isLimitReached();

    void setDomainLimit(Integer value);

    Integer getLimitFromKey() throws IOException, SetException;

    long getAgentsFromKey();

    void setKey(String key);

    void setLicenceHandler(ILicenceHandler h);

    /**
     * True when a licence key is held and the domains are within its limit.
     */
    boolean hasValidState();

    Integer getExpiry();

}
