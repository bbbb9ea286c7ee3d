/*
 * Keeps an in-memory set of domains, each holding its environments, and keeps it in step with the
 * domain manager on every add, alter and delete, notifying registered listeners of each change.
 * Lookups by name, id, template domain or EnvironmentId all scan the synchronized domains set.
 * Locking, unlock requests, tag edits and environment deletion synchronize on the service itself
 * through getLockObject, and listener events are mostly fired after that monitor is released.
 * Deleting an environment gathers readiness monitors from listeners and finishes on a rescheduled
 * job once every monitor reports ready. Unlock requests sit in a DomainMap until removed or
 * auto-approved by checkUnlockRequestTimeouts, and the licence fields cache a key, domain limit
 * and expiry read through the licence handler. init must run before any lookup can see persisted
 * domains.
 */
package com.zaldarex.server.container.server.domains;

import com.google.common.collect.Sets;
import com.zaldarex.server.authorization.UnauthorizedException;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.DatabaseDetails;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.handlers.ILicenceHandler;
import com.zaldarex.server.container.server.domains.DomainServiceListener.DeletionReadinessMonitor;
import com.zaldarex.server.container.server.domains.landscape.DomainMap;
import com.zaldarex.server.container.server.domains.usage.CompositeDomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DeployedProjectUsingDomainResponse;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainsNeverInUseResponder;
import com.zaldarex.server.container.server.domains.usage.DuplicateNameRenameDomainResponse;
import com.zaldarex.server.container.server.domains.usage.EmptyNameRenameDomainResponse;
import com.zaldarex.server.container.server.domains.usage.SaveFailedBecauseDomainIsInUse;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.overrides.FilterProblemsByForceOverrides;
import com.zaldarex.server.container.server.overrides.ForceOverrides;
import com.zaldarex.server.container.server.scheduling.SchedulingService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.CompositeEnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.DeletionStatus;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment.IsDeletable;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentIsDeletableWithoutOverrides;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.NonOverridableEnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.NonOverridableEnvironmentDeletionProblem;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.OverridableEnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.OverridableEnvironmentDeletionProblem;
import com.zaldarex.server.container.shared.dispatch.SetException;
import com.zaldarex.server.container.shared.security.HasSecurityContext;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.ibm.icu.text.MessageFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JpaDomainService implements DomainService {

    /**
     * Name of the properties file that checkDomainFoldersWithDB reads from each repository
     * sub-folder it turns into a new domain, and deletes once that folder has been renamed to the
     * new domain id.
     */
    private static final String DOMAIN_PROPERTIES_FILE = "domain.properties";
    /**
     * Key in that properties file whose value becomes the description of the domain created for
     * the folder; a missing key gives a null description.
     */
    private static final String DESCRIPTION_KEY = "description";
    /**
     * Identifier attached to the overridable problem raised when another user holds the
     * environment lock. canDeleteEnvironment passes the problems to
     * FilterProblemsByForceOverrides, which filters them by identifier against the caller's
     * ForceOverrides.
     */
    private static final String LOCKED_ENVIRONMENT_PROBLEM_IDENTIFIER = "environment-locked";

    private static final Logger logger = Logger.getLogger(JpaDomainService.class.getName());

    /**
     * Insertion-ordered set (init order, then addDomain order) wrapped so that single calls are
     * synchronized. Iteration is not covered by the wrapper, so the lookup methods hold the set's
     * own monitor while looping, and getDomains copies it instead.
     */
    private final Set<Domain> domains;
    private final AuditService auditService;
    /**
     * Plain list guarded by no lock; addListener keeps entries distinct, so each listener receives
     * each event once.
     */
    private final List<DomainServiceListener> listeners = new ArrayList<>();
    /**
     * Parent folder whose sub-folders are reconciled with persisted domains at init.
     */
    private final File repositoryFolder;
    private final DomainManager domainManager;
    private final ContextService contextService;
    private final TimestampService timestampService;
    /**
     * At most one pending unlock request per environment, keyed by domain and environment; filled
     * by requestEnvironmentUnlock and emptied by removal, lock release or timeout.
     */
    private final DomainMap<EnvironmentUnlockRequest> environmentUnlockRequests;
    /**
     * Milliseconds added to a request's time to get its auto-approve time. With a timeout of 60000
     * a request made at 1000000 becomes due at 1060000.
     */
    private final long unlockRequestTimeout;
    private final PermissionsServiceFactory permissionServiceFactory;
    private final SchedulingService schedulingService;
    private final SecurityEnablementService securityEnablementService;
    // Licence state: the domain limit and expiry read from the key that the licence handler holds.
    private Integer licensedDomains;
    /**
     * Second value of the pair returned by the licence handler; stays null until getLimitFromKey
     * succeeds with a non-null key.
     */
    private Integer expiry;
    /**
     * Cached licence key, loaded lazily by getLimitFromKey and reset to null whenever reading the
     * limit fails, so the next call loads it again.
     */
    private String key;
    /**
     * getLimitFromKey dereferences this handler whenever key is null, so it has to be set through
     * setLicenceHandler before limits or agents are read.
     */
    private ILicenceHandler licenceHandler;

    @SuppressWarnings("unchecked")
    public JpaDomainService(final String workingDirectory,
            final AuditService auditService,
            final DomainManager domainManager,
            final SchedulingService schedulingService,
            final ContextService contextService,
            final TimestampService timestampService,
            final long unlockRequestTimeout,
            final PermissionsServiceFactory permissionServiceFactory,
            SecurityEnablementService securityEnablementService) {
        this.auditService = auditService;
        this.domainManager = domainManager;
        this.schedulingService = schedulingService;
        this.contextService = contextService;
        this.timestampService = timestampService;
        this.unlockRequestTimeout = unlockRequestTimeout;
        this.permissionServiceFactory = permissionServiceFactory;
        this.securityEnablementService = securityEnablementService;
        
        // java.io.File resolves the child under the parent, so a working directory of /opt/app
        // gives /opt/app/repository.
        this.repositoryFolder = new File(workingDirectory, "/repository");
        // Starts empty; init fills it from the domain manager.
        this.domains = Collections.synchronizedSet(Sets.newLinkedHashSet());
        
        // The map is given this service and built here, before any domain is loaded; it is used
        // under the service monitor by the unlock-request methods.
        this.environmentUnlockRequests = new DomainMap<>(
                this,
                DomainsNeverInUseResponder.INSTANCE,
                DomainMap.Config.AUTO_CREATE_ENVIRONMENTS);
    }

    @Override
    public void init() {
        // Folder reconciliation persists new domains, so it has to run before findAll for those
        // domains to appear in the loaded list.
        checkDomainFoldersWithDB();
        
        List<Domain> domains = domainManager.findAll();
        // Each domain goes through internalAddDomain, so listeners registered before init receive
        // a domainAdded event for every persisted domain.
        for (Domain domain : domains) {
            internalAddDomain(domain);
        }

    }

    /**
     * For every sub-folder of the repository whose name is not a Long id of a persisted domain,
     * creates and persists a domain named after the folder and then renames the folder to the new
     * id. A folder named Sales with description text in its properties file becomes domain Sales
     * with, say, id 42, and the folder becomes 42; a folder already named 42 whose domain exists
     * is left alone.
     */
    private void checkDomainFoldersWithDB() {
        if (repositoryFolder.exists() && repositoryFolder.isDirectory()) {
            for (final String file : repositoryFolder.list()) {
                final File f = new File(repositoryFolder, file);
                if (f.isDirectory()) {
                    final File domainPropertiesFile = new File(f, DOMAIN_PROPERTIES_FILE);
                    final Properties properties = new Properties();
                    // Stays empty when the properties file is missing or unreadable, since both
                    // exceptions are swallowed; getProperty returns null when the file lacks the
                    // description key.
                    String description = "";
                    try {
                        final FileReader reader = new FileReader(domainPropertiesFile);
                        properties.load(reader);
                        reader.close();
                        description = properties.getProperty(DESCRIPTION_KEY);
                    }
                    catch (FileNotFoundException e) {
                        //IGNORE
                    }
                    catch (IOException e) {
                        //IGNORE
                    }
                    Domain existing = null;
                    try {
                        // A numeric folder name is taken as a domain id, so folder 17 looks up
                        // domain 17. A non-numeric name leaves existing null, and so does a number
                        // with no persisted domain, in which case the domain is created with the
                        // number as its name.
                        Long domainId = Long.valueOf(file);
                        existing = domainManager.getById(domainId);
                    }
                    catch (NumberFormatException e) {
                        //IGNORE -- legacy files
                    }
                    if (existing == null) {
                        Domain domain = Domain.create(file, description);
                        domainManager.persist(domain);
                        // The generated id names the renamed folder, so persisting must assign it.
                        if (domain.getId() == null) {
                            throw new IllegalStateException("id should not be null!");
                        }
                        File dest = new File(repositoryFolder, String.valueOf(domain.getId()));
                        // When the rename fails only a warning is logged; the persisted domain
                        // stays, and the folder keeps its old name and its properties file.
                        boolean renamed = f.renameTo(dest);
                        if (!renamed) {
                            logger.warning("Failed to rename directory: " + file + " to: " + domain.getId());
                        }
                        else {
                            //clean up properties file
                            new File(dest, DOMAIN_PROPERTIES_FILE).delete();
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<Domain> getDomains(final HasSecurityContext securityContext) {
        if (securityContext == SecurityContext.INTERNAL) {
            // return early
            return new ArrayList<Domain>(domains);
        }

        List<Domain> result = new LinkedList<>();
        // The copy is made through toArray, which the synchronized wrapper guards, so the
        // permission checks below run without holding the set's monitor and an add or delete
        // meanwhile cannot disturb the loop.
        for (Domain domain : new ArrayList<Domain>(domains)) {
            // Permissions are per domain, so a context is built for each domain from the caller's
            // token and that domain's id.
            final HasSecurityContext context = new SecurityContext(securityContext.getSecurityToken(), new DomainId(domain.getId()));
            PermissionsService permissionService = permissionServiceFactory.getPermissionService(context);
            if (permissionService.isPermissioned(Permission.DOMAIN_VIEW) ||
                    permissionService.isPermissioned(Permission.API_GET_DOMAINS)) {
                result.add(domain);
            }
        }
        return result;
    }

    @Override
    public List<DomainReference> getDomainReferences(final HasSecurityContext hasSecurityContext) {
        // Visibility follows getDomains, so an INTERNAL caller gets references to every domain.
        List<Domain> visibleDomains = getDomains(hasSecurityContext);

        List<DomainReference> domainReferences = new ArrayList<>(visibleDomains.size());
        for (Domain domain : visibleDomains) {
            final DomainId domainId = new DomainId(domain.getId());
            final DomainReference domainReference = getDomainReference(domainId);
            domainReferences.add(domainReference);
        }

        return domainReferences;
    }

    @Override
    public Domain getDomain(final String domainName) {
        synchronized (domains) {
            for (Domain domain : domains) {
                if (domain.getName().equals(domainName)) {
                    return domain;
                }
            }
        }

        return null;
    }

    @Override
    public Domain getDomainById(final Long domainId) {
        synchronized (domains) {
            for (Domain domain : domains) {
                if (domain.getId().equals(domainId)) {
                    return domain;
                }
            }
        }

        return null;
    }

    @Override
    public Domain getDomain(final Domain templateDomain) {
        if (templateDomain == null) {
            return null;
        }

        synchronized (domains) {
            for (Domain domain : domains) {
                // Depends only on the template, so it gives the same value for every domain in the
                // loop.
                final boolean matchAnyId = templateDomain.getId() == null || templateDomain.getId() == -1;
                final boolean idMatches = !matchAnyId && templateDomain.getId().equals(domain.getId());
                final boolean nameMatches = templateDomain.getName() == null || templateDomain.getName().equalsIgnoreCase(domain.getName());

                if (idMatches || (matchAnyId && nameMatches)) {
                    return domain;
                }
            }
        }
        return null;
    }

    @Override
    public Domain getDomain(final DomainId domainId) {
        if (domainId == null) {
            return null;
        }
        // Null is returned both for a null DomainId and for an id with no loaded domain.
        return getDomainById(domainId.id);
    }

    /**
     * @param domainId The domainId
     * @return a domain reference.
     */
    @Override
    public DomainReference getDomainReference(final DomainId domainId) {
        if (domainId == null) {
            return null;
        }
        final Domain domain = getDomainById(domainId.id);
        if (domain == null) {
            return null;
        }
        // A fresh reference is built on each call, so it holds the name and description as they
        // were at that moment.
        return new DomainReference(domain.getId(), domain.getName(), domain.getDescription());
    }

    @Override
    public DomainDetails getDomainDetails(final DomainId domainId) {
        if (domainId == null) {
            return null;
        }
        final Domain domain = getDomainById(domainId.id);
        if (domain == null) {
            return null;
        }
        //passwords are never returned
        String password = null;
        // The agent tags and the override flag are copied from the domain while the password slot
        // is filled with null.
        return new DomainDetails(
                domain.getId(),
                domain.getName(),
                domain.getDescription(),
                domain.getAgentTags(),
                domain.isUsingDatabaseOverrides(),
                domain.getDatabaseDriverClass(),
                domain.getDatabaseUrl(),
                domain.getDatabaseUsername(),
                password);
    }

    @Override
    public DomainId getDomainId(final Domain templateDomain) {
        if (templateDomain.getId() == null) {
            final Domain domain = getDomain(templateDomain);
            if (domain == null) {
                return null;
            }
            return new DomainId(domain.getId());
        }
        return new DomainId(templateDomain.getId());
    }

    @Override
    public boolean domainExists(final Domain domain) {
        return (getDomain(domain) != null);
    }

    @Override
    public Set<Environment> getEnvironments(final Domain templateDomain) {
        try {
            final Domain domain = getDomain(templateDomain);
            if (domain == null) {
                return null;
            }
            final Set<Environment> set = domain.getEnvironments();
            if (set == null) {
                return null;
            }
            return new HashSet<Environment>(set);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public Set<EnvironmentId> getEnvironmentIds(final DomainId domainId) {
        if (domainId == null) {
            return null;
        }

        final Domain domain = getDomainById(domainId.id);
        if (domain == null) {
            return null;
        }

        final Set<Environment> environments = domain.getEnvironments();
        return CollectionUtils.transform(environments, new Function<Environment, EnvironmentId>() {
            @Override
            public EnvironmentId apply(final Environment environment) {
                return new EnvironmentId(domainId, environment.getName());
            }
        });
    }

    @Override
    public Set<EnvironmentReference> getEnvironmentReferences(final DomainId domainId) {

        if (domainId == null) {
            return null;
        }

        final Domain domain = getDomainById(domainId.id);
        if (domain == null) {
            return null;
        }

        final DomainReference domainReference = getDomainReference(domainId);

        final Set<Environment> environments = domain.getEnvironments();
        return CollectionUtils.transform(environments, new Function<Environment, EnvironmentReference>() {
            @Override
            public EnvironmentReference apply(final Environment environment) {
                return getEnvironmentReference(domainReference, environment);
            }
        });
    }

    @Override
    public Environment getEnvironment(final Domain domain, final String environmentName) {
        final Set<Environment> envs = getEnvironments(domain);
        if (envs != null) {
            for (final Environment env : envs) {
                if (env.getName().equalsIgnoreCase(environmentName)) {
                    return env;
                }
            }
        }
        return null;
    }

    @Override
    public Environment getEnvironment(final Domain templateDomain, final Environment templateEnvironment) {
        if (templateDomain == null || templateEnvironment == null) {
            return null;
        }

        final Domain domain = getDomain(templateDomain);
        return getEnvironment(domain, templateEnvironment.getName());
    }

    @Override
    public Environment getEnvironment(final EnvironmentId environmentId) {
        if (environmentId == null) {
            return null;
        }

        Domain domain = getDomain(environmentId.domainId);
        if (domain == null) {
            return null;
        }

        return getEnvironment(domain, environmentId.name);
    }

    @Override
    public EnvironmentReference getEnvironmentReference(final EnvironmentId environmentId) {
        if (environmentId == null) {
            return null;
        }

        final DomainId domainId = environmentId.domainId;
        final DomainReference domainReference = getDomainReference(domainId);

        final Environment environment = getEnvironment(domainReference, environmentId);
        return getEnvironmentReference(domainReference, environment);
    }

    /**
     * Resolves the base chain recursively through getEnvironmentReference(EnvironmentId), one
     * level per base name. For dev based on test based on prod the result is dev pointing to test
     * pointing to prod pointing to null; a base name that does not resolve throws with the derived
     * environment's id and the missing base name.
     */
    private EnvironmentReference getEnvironmentReference(final DomainReference domainReference, final Environment environment) {

        if (environment == null) {
            return null;
        }

        final EnvironmentReference baseEnvRef;
        final String baseEnvName = environment.getBaseEnvironmentName();
        if (baseEnvName == null) {
            baseEnvRef = null;
        }
        else {
            final EnvironmentId baseEnvId = new EnvironmentId(domainReference.getLogicalidentifier(), baseEnvName);
            baseEnvRef = getEnvironmentReference(baseEnvId);
            if (baseEnvRef == null) {
                throw new BaseEnvironmentDoesNotExistException(
                        new EnvironmentId(domainReference.getLogicalidentifier(), environment.getName()), baseEnvName);
            }
        }

        return new EnvironmentReference(domainReference, baseEnvRef, environment.getName());
    }

    /**
     * Resolves the domain by the reference's id; a null reference or an unknown domain gives null
     * through getEnvironment.
     */
    private Environment getEnvironment(final DomainReference domainReference, final EnvironmentId environmentId) {
        if (domainReference == null) {
            return null;
        }

        final Domain domain = getDomainById(domainReference.id);
        return getEnvironment(domain, environmentId.name);
    }

    @Override
    public EnvironmentDetails getEnvironmentDetails(final EnvironmentId environmentId) {
        if (environmentId == null) {
            return null;
        }

        final DomainReference domainReference = getDomainReference(environmentId.domainId);
        final Environment environment = getEnvironment(domainReference, environmentId);
        if (environment == null) {
            return null;
        }

        final EnvironmentReference baseEnvRef;
        String baseEnvName = environment.getBaseEnvironmentName();
        if (baseEnvName == null) {
            baseEnvRef = null;
        }
        else {
            // The base is looked up in the same domain as the environment, using the caller's
            // DomainId.
            baseEnvRef = getEnvironmentReference(new EnvironmentId(environmentId.domainId, baseEnvName));
            if (baseEnvRef == null) {
                throw new BaseEnvironmentDoesNotExistException(
                        new EnvironmentId(domainReference.getLogicalidentifier(), environment.getName()), baseEnvName);
            }
        }

        final EnvironmentLock envLock;
        // A lock object exists only while the environment is locked, so a null lock in the details
        // means unlocked; getEnvironmentDeletionAssessmentFromLock reads lock fields only after a
        // locked-by-other-user check.
        if (environment.isLocked()) {
            envLock = new EnvironmentLock(
                    environment.getLockedBy(),
                    environment.getLockedAt(),
                    environment.getExpectedLockDuration(),
                    environment.getLockReason());
        }
        else {
            envLock = null;
        }

        return new EnvironmentDetails(
                environment.getName(),
                baseEnvRef,
                envLock);
    }

    @Override
    public EnvironmentId getEnvironmentId(final Domain domain, final Environment environment) {
        final DomainId domainId = getDomainId(domain);
        if (domainId == null) {
            return null;
        }
        return new EnvironmentId(domainId, environment.getName());
    }

    @Override
    public boolean environmentExists(final Domain domain, final Environment environment) {
        return (getEnvironment(domain, environment) != null);
    }

    public SaveDomainResponse alterDomain(final Domain domainToAlter, final String name, final String description,
            final DatabaseDetails databaseDetails) {
        // Passes an empty string for agent tags, so this overload replaces any existing tags with
        // an empty value.
        return alterDomain(domainToAlter, name, description, "", databaseDetails);
    }

    @Override
    public SaveDomainResponse alterDomain(final Domain domainToAlter, final String name, final String description,
            final String agentTags, final DatabaseDetails databaseDetails) {

        // Case-sensitive, so renaming Sales to sales counts as a name change and is blocked while
        // the domain is in use.
        final boolean nameChanged = !(domainToAlter.getName().equals(name));
        // The stored password is left out of the stored side of the comparison. Passing null
        // databaseDetails counts as a change only when the overrides were in use.
        final boolean databaseDetailsChanged = databaseDetails == null
                ? domainToAlter.isUsingDatabaseOverrides()
                : !(new DatabaseDetails(domainToAlter.getDatabaseDriverClass(),
                        domainToAlter.getDatabaseUrl(),
                        domainToAlter.getDatabaseUsername(),
                        null)).equals(databaseDetails);

        if (nameChanged) {
            logger.finest("Setting domain: " + domainToAlter.getId() + " name to: " + name);
        }

        // The listeners are asked before the set's monitor is taken, so no listener runs while it
        // is held.
        final CompositeDomainInUseResponse domainInUseResponse = isDomainInUse(domainToAlter);

        synchronized (domains) {
            final CompositeSaveDomainResponse domainNameResponse = new CompositeSaveDomainResponse(domainToAlter);
            // domainToAlter is passed so that keeping the current name is not reported as a
            // duplicate of itself.
            checkName(domainToAlter, name, domainNameResponse);
            final boolean nameChangeWhileInUse = nameChanged && domainInUseResponse.isInUse();
            if (nameChangeWhileInUse || !domainNameResponse.isSuccess()) {
                if (nameChanged) {
                    // The attempt is audited only when the name was meant to change; a refused
                    // description-only edit cannot happen because only the name can fail these
                    // checks.
                    auditService.log(Level.INFO,
                            "jpaDomainService_attemptedToDeleteDomainButPreventedInfo",
                            AuditAction.RENAME_DOMAIN, domainToAlter, null, domainToAlter.getName(), name, domainInUseResponse.getMessages().toString());
                }
                // The failure composite always carries both the in-use response and the name-check
                // responses together.
                final CompositeSaveDomainResponse failureResponses = new CompositeSaveDomainResponse(domainToAlter);
                failureResponses.add(new SaveFailedBecauseDomainIsInUse(domainInUseResponse, domainToAlter));
                failureResponses.add(domainNameResponse);
                // The domain is in use or the name was rejected. Return the failure.
                return failureResponses;
            }

            Domain domain = null;
            // The stored instance equal to domainToAlter is edited, not the caller's object, so
            // the change is visible to every later lookup.
            for (Domain d : domains) {
                if (d.equals(domainToAlter)) {
                    domain = d;
                    break;
                }
            }
            if (domain != null) {
                final String oldName = domain.getName();
                final String oldDescription = domain.getDescription();
                final String oldAgentTags = domain.getAgentTags();
                final boolean oldUsingDatabaseOverrides = domain.isUsingDatabaseOverrides();
                final String oldDriverClass = domain.getDatabaseDriverClass();
                final String oldUrl = domain.getDatabaseUrl();
                final String oldUsername = domain.getDatabaseUsername();
                // Every field this method may change is captured, the encrypted password included,
                // so a failed save can put all of them back exactly.
                final String oldEncryptedPassword = domain.getEncryptedDatabasePassword();
                domain.setName(name);
                domain.setDescription(description);
                domain.setAgentTags(agentTags);
                if (databaseDetails == null) {
                    //this should remove the delegate settings
                    domain.setUsingDatabaseOverrides(false);
                }
                else {
                    domain.setUsingDatabaseOverrides(true);
                    domain.setDatabaseDriverClass(databaseDetails.getDriverClassName());
                    domain.setDatabaseUrl(databaseDetails.getUrl());
                    domain.setDatabaseUsername(databaseDetails.getUsername());
                    //null means don't update, empty means set it empty
                    if (databaseDetails.getPassword() != null) {
                        domain.setDatabasePassword(databaseDetails.getPassword());
                    }
                }

                // The in-memory fields have already been changed when this runs. A failed save
                // reverts them before returning its response.
                SaveDomainResponse saveDomainResponse = domainManager.saveOrUpdate(domain);

                if (saveDomainResponse.isSuccess()) {

                    if (nameChanged) {
                        auditService.log(Level.INFO, "jpaDomainService_renamedDomainInfo", AuditAction.RENAME_DOMAIN, domainToAlter, null, oldName, name);
                    }

                    // Set only when the database details changed and some listener answered with a
                    // DeployedProjectUsingDomainResponse, so a description change on a deployed
                    // domain reports false.
                    boolean databaseDetailsInUse = false;
                    if (databaseDetailsChanged) {
                        for (DomainInUseResponse singleResponse : domainInUseResponse) {
                            if (singleResponse instanceof DeployedProjectUsingDomainResponse) {
                                databaseDetailsInUse = true;
                                break;
                            }
                        }
                    }
                    return new DomainWasSavedResponse(domain, databaseDetailsInUse);
                }
                else {
                    // The rollback happens under the set's monitor, so no lookup in this class
                    // sees a half-restored domain.
                    domain.setName(oldName);
                    domain.setDescription(oldDescription);
                    domain.setAgentTags(oldAgentTags);
                    domain.setUsingDatabaseOverrides(oldUsingDatabaseOverrides);
                    domain.setDatabaseDriverClass(oldDriverClass);
                    domain.setDatabaseUrl(oldUrl);
                    domain.setDatabaseUsername(oldUsername);
                    domain.setEncryptedDatabasePassword(oldEncryptedPassword);
                    return saveDomainResponse;
                }
            }
            else {
                //shouldn't happen
                logger.severe("Domain not found while editing domain: " + domainToAlter.getId());
                throw new IllegalStateException("unknown domain, shouldn't happen!");
            }
        }
    }

    @Override
    public SaveDomainResponse alterEnvironment(final EnvironmentId environmentId, final Map<String, String> tags) {
        final Domain domain = getDomain(environmentId.domainId);
        final Environment environment = getEnvironment(environmentId);
        final SaveDomainResponse response;
        synchronized (getLockObject()) {
            // For consistency with other environment operations (this checks that other users
            // can't edit the environment)
            checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);
            environment.setTagOverrides(tags);
            response = domainManager.saveOrUpdate(domain);
        }
        return response;
    }

    @Override
    public SaveDomainResponse addDomain(final Domain domain) {
        final CompositeSaveDomainResponse responses = new CompositeSaveDomainResponse(null);
        checkName(null, domain.getName(), responses);

        if (!responses.isSuccess()) {
            return responses;
        }

        final SaveDomainResponse response = domainManager.saveOrUpdate(domain);
        if (response.isSuccess()) {
            this.internalAddDomain(domain);

            return new DomainWasSavedResponse(domain);
        }
        else {
            return response;
        }
    }

    /**
     * Adds at most one response, tested in order: blank name, then invalid name, then a name
     * already used by a different domain. A blank name gives EmptyNameRenameDomainResponse, prod.
     * gives DomainNameInvalidResponse, and Sales while another domain is named Sales gives
     * DuplicateNameRenameDomainResponse.
     */
    private void checkName(final Domain domainToAlter, final String newName, final CompositeSaveDomainResponse responses) {
        if (newName.trim().isEmpty()) {
            responses.add(new EmptyNameRenameDomainResponse(domainToAlter));
        }
        else if (domainNameIsInvalid(newName)) {
            responses.add(new DomainNameInvalidResponse(domainToAlter));
        }
        else {
            final Domain existingDomain = getDomain(newName);
            if (existingDomain != null && !existingDomain.equals(domainToAlter)) {
                responses.add(new DuplicateNameRenameDomainResponse(domainToAlter));
            }
        }
    }

    /**
     * A trailing dot is rejected on its own, so prod. is invalid; any entry of
     * INVALID_NAME_CHARACTERS found anywhere in the name also makes it invalid.
     */
    private boolean domainNameIsInvalid(final String newName) {
        if (newName.endsWith(".")) {
            return true;
        }

        for (final String invalidChar : INVALID_NAME_CHARACTERS) {
            if (newName.contains(invalidChar)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Synchronized on the service. The listeners are notified even when an equal domain is already
     * in the set and the add leaves it unchanged.
     */
    private synchronized Domain internalAddDomain(final Domain domain) {
        domains.add(domain);
        for (DomainServiceListener l : listeners) {
            l.domainAdded(domain);
        }
        return domain;
    }

    @Override
    public void addEnvironment(final DomainId domainId, final Environment environment) {
        final Domain domain = getDomain(domainId);
        final Set<Environment> envs = domain.getEnvironments();
        envs.add(environment);
        for (DomainServiceListener l : listeners) {
            try {
                l.environmentAdded(domain, environment);
            }
            catch (Exception e) {
                //catches any exception from listeners of the event
                logger.log(Level.SEVERE,
                        "Error as a result of environment creation. Environment was created but may not be configured as expected.",
                        e);
            }
        }
        domainManager.saveOrUpdate(domain);
    }

    @Deprecated
    public void addEnvironment(final Domain templateDomain, final Environment env) {
        final DomainId domainId = getDomainId(templateDomain);
        addEnvironment(domainId, env);
    }

    @Override
    public DeletionStatus deleteEnvironment(final Domain templateDomain,
            final Environment templateEnvironment,
            final ForceOverrides forceOverrides) throws EnvironmentCannotBeDeletedException {
        synchronized (getLockObject()) {
            final Domain domain = getDomain(templateDomain);
            if (domain == null) {
                logger.fine("When deleting an environment, the domain could not be found. Assumed already deleted. " + templateDomain);
                return DeletionStatus.COMPLETE;
            }

            final Environment environment = getEnvironment(domain, templateEnvironment);
            if (environment == null) {
                logger.fine("When deleting an environment, the environment could not be found. Assumed already deleted. " + domain + " " + templateEnvironment);
                return DeletionStatus.COMPLETE;
            }

            EnvironmentDeletionAssessment environmentDeletionAssessment = canDeleteEnvironment(domain, environment, forceOverrides);
            if (!IsDeletable.YES.equals(environmentDeletionAssessment.isDeletable())) {
                auditService.log(Level.INFO, "jpaDomainService_environmentDeletionFailed", AuditAction.DELETE_ENVIRONMENT, domain, environment);
                throw new EnvironmentCannotBeDeletedException(environmentDeletionAssessment);
            }

            auditService.log(Level.INFO, "jpaDomainService_environmentDeletionStarted", AuditAction.DELETE_ENVIRONMENT, domain, environment);
            final List<DeletionReadinessMonitor> monitors = prepareEnvironmentForDeletion(domain, environment);

            environment.setPendingDelete(true);

            // The user is captured now because the scheduled job runs on another thread and
            // re-creates a command context for this user there.
            final User user = contextService.getCommandContext().getUser();
            final DeleteJob job = new DeleteJob(monitors, templateDomain, environment, user);
            if (job.execute()) {
                logger.fine("Scheduling delete environment job");
                // Uses the same scheduling argument that DeleteJob.run passes when it reschedules
                // itself.
                schedulingService.schedule(job, 2);
                return DeletionStatus.IN_PROGRESS;
            }

            return DeletionStatus.COMPLETE;
        }
    }

    /**
     * Callers hold the service monitor. The environment leaves the live set before the save so the
     * persisted domain no longer contains it, and listeners hear of the deletion only after the
     * save and the audit entry.
     */
    private void completeEnvironmentDeletion(final Domain domain, final Environment environment) {
        final Set<Environment> envs = domain.getEnvironments();
        envs.remove(environment);
        domainManager.saveOrUpdate(domain);
        logger.fine("Environment " + environment.getName() + " in domain " + domain.getName() + " deleted.");
        auditService.log(Level.INFO, "jpaDomainService_environmentDeletionCompleted", AuditAction.DELETE_ENVIRONMENT, domain, environment);
        for (DomainServiceListener listener : listeners) {
            listener.environmentDeleted(domain, environment);
        }
    }

    /**
     * Polls the readiness monitors and completes the deletion once all are ready. It keeps the
     * template domain rather than the resolved one, so the domain is looked up again on each
     * attempt.
     */
    private class DeleteJob implements Runnable {
        private final List<DeletionReadinessMonitor> monitors;
        private final Domain templateDomain;
        private final Environment environment;
        private final User user;

        public DeleteJob(final List<DeletionReadinessMonitor> monitors,
                final Domain templateDomain,
                final Environment environment,
                final User user) {
            this.monitors = monitors;
            this.templateDomain = templateDomain;
            this.environment = environment;
            this.user = user;
        }

        /**
         * Returns true to mean try again later. The first monitor not yet ready stops the check;
         * an empty monitor list completes the deletion on the first call. Completion takes the
         * service monitor, the same one deleteEnvironment holds while it calls this.
         */
        public boolean execute() {
            for (DeletionReadinessMonitor monitor : monitors) {
                if (!monitor.isReady()) {
                    return true;
                }
            }

            synchronized (getLockObject()) {
                final Domain domain = getDomain(templateDomain);
                completeEnvironmentDeletion(domain, environment);
            }
            return false;
        }

        @Override
        public void run() {
            // SCHEDULING THREAD
            contextService.setUpCommandContext(user, null);
            try {
                if (execute()) {
                    schedulingService.schedule(this, 2);
                }
            }
            finally {
                contextService.clearCommandContext();
            }
        }
    }

    /**
     * A lock held by another user reaches here only after its problem was overridden, and is
     * released whoever owns it; releasing also removes any pending unlock request. A listener
     * returning null has nothing to wait for and adds no monitor.
     */
    private List<DeletionReadinessMonitor> prepareEnvironmentForDeletion(final Domain domain, final Environment environment) {
        if (environment.isLocked()) {
            releaseExclusiveLock(domain, environment);
        }

        final EnvironmentId environmentId = getEnvironmentId(domain, environment);
        final List<DeletionReadinessMonitor> monitors = new ArrayList<DeletionReadinessMonitor>();
        for (final DomainServiceListener listener : listeners) {
            final DeletionReadinessMonitor monitor = listener.prepareEnvironmentForDeletion(environmentId);
            if (monitor != null) {
                monitors.add(monitor);
            }
        }
        return monitors;
    }

    /**
     * Finds only direct children, comparing the base name case-sensitively, whereas environment
     * lookups by name ignore case.
     */
    private List<Environment> findDirectDescendantEnvironments(final Domain domain, final Environment base) {
        final List<Environment> ret = new ArrayList<Environment>();
        for (Environment e : domain.getEnvironments()) {
            if (base.getName().equals(e.getBaseEnvironmentName())) {
                ret.add(e);
            }
        }

        return ret;
    }

    /**
     * Each direct child becomes a separate problem that cannot be overridden, so ForceOverrides
     * can never allow deleting a base environment. Deleting test with children dev1 and dev2 gives
     * two problems, each formatted with test and one child's name.
     */
    private EnvironmentDeletionAssessment checkForDerivedEnvironments(final Domain domain, final Environment base) {
        final List<Environment> derivedEnvironments = findDirectDescendantEnvironments(domain, base);
        if (derivedEnvironments.isEmpty()) {
            return EnvironmentIsDeletableWithoutOverrides.INSTANCE;
        }

        logger.fine("Unable to delete the environment " + base.getName() + " as the following transient environments are based on it: " +
                CollectionUtils.transform(derivedEnvironments, new Function<Environment, String>() {
                    @Override
                    public String apply(final Environment env) {
                        return env.getName();
                    }
                }));

        return new NonOverridableEnvironmentDeletionAssessment(
                CollectionUtils.transform(derivedEnvironments, new Function<Environment, NonOverridableEnvironmentDeletionProblem>() {
                    // The message pattern is read once for the transform and reused for every
                    // child.
                    private final String fmt = NLSResources.getInstance().get("jpaDomainService_cannotDeleteEnvironmentWithDerivedEnvironments");
                    @Override
                    public NonOverridableEnvironmentDeletionProblem apply(final Environment input) {
                        return new NonOverridableEnvironmentDeletionProblem(MessageFormat.format(fmt, base.getName(), input.getName()));
                    }
                }));
    }

    /**
     * Combines three assessments: the lock held by another user, derived environments and the
     * listeners' in-use answers for this environment. Only a composite verdict of
     * BY_OVERRIDING_PROBLEMS is filtered against forceOverrides; any other verdict,
     * non-overridable problems included, is returned as it stands. A lone lock problem covered by
     * the overrides gives IS_DELETABLE, and a lock problem left uncovered gives an assessment with
     * just that problem.
     */
    private EnvironmentDeletionAssessment canDeleteEnvironment(
            final Domain domain,
            final Environment environment,
            final ForceOverrides forceOverrides) {

        final EnvironmentId environmentId = getEnvironmentId(domain, environment);
        final CompositeEnvironmentDeletionAssessment envDeletionAssessment = new CompositeEnvironmentDeletionAssessment();

        envDeletionAssessment.add(getEnvironmentDeletionAssessmentFromLock(environmentId));
        envDeletionAssessment.add(checkForDerivedEnvironments(domain, environment));

        final DomainInUseResponse result = isDomainInUse(domain);
        envDeletionAssessment.add(result.getEnvironmentDeletionAssessment(environmentId));

        final IsDeletable isEnvDeletable = envDeletionAssessment.isDeletable();
        switch (isEnvDeletable) {
            case BY_OVERRIDING_PROBLEMS: {
                final Set<OverridableEnvironmentDeletionProblem> problems = envDeletionAssessment.getOverridableProblems();
                // Filtering works on a copy, so the composite's own problem set is left as it was.
                final Set<OverridableEnvironmentDeletionProblem> problemsToFilter = new HashSet<OverridableEnvironmentDeletionProblem>(problems);
                FilterProblemsByForceOverrides.filterIgnoredProblemIdentifiers(forceOverrides, problemsToFilter);
                final boolean allProblemsOverridden = problemsToFilter.isEmpty();
                if (allProblemsOverridden) {
                    return EnvironmentDeletionAssessment.IS_DELETABLE;
                }
                return new OverridableEnvironmentDeletionAssessment(problemsToFilter);
            }
            default:
                return envDeletionAssessment;
        }
    }

    /**
     * No lock, or the current user's own lock, reads as deletable. Another user's lock becomes an
     * overridable problem naming the lock holder and the reason, with an empty reason when none
     * was given.
     */
    private EnvironmentDeletionAssessment getEnvironmentDeletionAssessmentFromLock(final EnvironmentId environmentId) {
        if (isEnvironmentLockedByOtherUser(environmentId)) {
            final EnvironmentDetails environmentDetails = getEnvironmentDetails(environmentId);
            String lockReason = environmentDetails.lock.lockReason;
            if (lockReason == null) {
                lockReason = "";
            }
            return new OverridableEnvironmentDeletionAssessment(new OverridableEnvironmentDeletionProblem(LOCKED_ENVIRONMENT_PROBLEM_IDENTIFIER,
                    NLSResources.getInstance().get("jpaDomainService_environmentLockedInfo", environmentDetails.lock.lockedBy, lockReason)));
        }
        return EnvironmentDeletionAssessment.IS_DELETABLE;
    }

    @Override
    public synchronized DomainInUseResponse deleteDomain(final Domain domain) {
        final CompositeDomainInUseResponse responses = isDomainInUse(domain);
        if (responses.isInUse()) {
            auditService.log(Level.INFO, "jpaDomainService_attemptedToDeleteDomainButPreventedInfo",
                    AuditAction.DELETE_DOMAIN, domain, null, domain.getName(), responses.getMessages().toString());
            return responses;
        }
        auditService.log(Level.INFO, "jpaDomainService_domainDeletedInfo",
                AuditAction.DELETE_DOMAIN, domain, null, domain.getName());
        domains.remove(domain);
        domainManager.delete(domain);
        for (DomainServiceListener listener : listeners) {
            listener.domainDeleted(domain);
        }
        return DomainNotInUseResponse.INSTANCE;
    }

    public CompositeDomainInUseResponse isDomainInUse(final Domain domain) {
        // Asks every listener in registration order; a null answer adds nothing, so the composite
        // holds only real answers.
        final CompositeDomainInUseResponse responses = new CompositeDomainInUseResponse();
        for (DomainServiceListener listener : listeners) {
            final DomainInUseResponse result = listener.isDomainInUse(domain);
            if (result != null) {
                responses.add(result);
            }
        }
        return responses;
    }

    @Override
    public void addListener(final DomainServiceListener l) {
        // Membership uses equals, so registering an equal listener twice keeps one entry.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void removeListener(final DomainServiceListener l) {
        listeners.remove(l);
    }

    @Override
    public Environment getExclusiveLockForCurrentUser(
            final Domain templateDomain,
            final Environment templateEnvironment,
            final Long expectedLockDurationMillis,
            final String reason)
                    throws EnvironmentLockedException {
        final Domain domain;
        final Environment environment;
        synchronized (getLockObject()) {
            domain = getDomain(templateDomain);
            environment = getEnvironment(templateDomain, templateEnvironment);
            final User user = getCurrentUser();
            //the default user may not lock environments when security is enabled
            if (user == User.DEFAULT_USER && securityEnablementService.isSecurityEnabled()) {
                throw new UnauthorizedException();
            }
            final String lockedBy = user.getName();
            // Compares user names, so the same user from another session counts as the holder.
            final boolean isLockedByCurrentUser = lockedBy != null && lockedBy.equals(environment.getLockedBy());
            if (environment.isLocked() && !isLockedByCurrentUser) {
                throw new EnvironmentLockedException(domain, environment);
            }
            auditService.log(Level.INFO, "jpaDomainService_environmentLockedInfo", AuditAction.LOCK, domain, environment, lockedBy, reason);
            environment.setLocked(true);
            environment.setLockedBy(lockedBy);
            environment.setLockedAt(timestampService.currentTimeMillis());
            environment.setExpectedLockDuration(expectedLockDurationMillis);
            environment.setLockReason(reason);
            // Saving environment is private - just go with domain
            domainManager.saveOrUpdate(domain);
        }
        // Listeners run after the monitor is released, with the domain and environment captured
        // inside it.
        for (DomainServiceListener listener : listeners) {
            listener.onLockChanged(domain, environment);
        }
        return environment;
    }

    @Override
    public Environment releaseExclusiveLockForCurrentUser(final Domain templateDomain, final Environment templateEnvironment)
            throws EnvironmentLockedException {
        final Domain domain;
        final Environment environment;
        synchronized (getLockObject()) {
            domain = getDomain(templateDomain);
            environment = getEnvironment(templateDomain, templateEnvironment);
            final User user = getCurrentUser();
            if (user == null) {
                throw new RuntimeException("No user defined");
            }
            if (environment.isLocked()) {
                final boolean isLockingUser = environment.getLockedBy() != null && environment.getLockedBy().equals(user.getName());
                // The permission is checked in this domain's context with the caller's security
                // token, so the same user can hold the permission in one domain and not in
                // another.
                HasSecurityContext securityContext = new SecurityContext(contextService.getCommandContext().getSecurityToken(), new DomainId(domain.getId()));
                PermissionsService permissionService = permissionServiceFactory.getPermissionService(securityContext);
                boolean canUnlockOthers = permissionService.isPermissioned(Permission.ENVIRONMENT_UNLOCK_OTHERS);
                if (!isLockingUser && !canUnlockOthers) {
                    throw new EnvironmentLockedException(domain, environment);
                }
                if (isLockingUser) {
                    auditService.log(Level.INFO, "jpaDomainService_environmentUnlockedInfo", AuditAction.UNLOCK, domain, environment);
                }
                else {
                    auditService.log(Level.INFO, "jpaDomainService_environmentUnlockedByAdminInfo", AuditAction.UNLOCK, domain, environment, environment.getLockedBy());
                }
                releaseExclusiveLock(domain, environment);
            }
        }
        for (DomainServiceListener listener : listeners) {
            listener.onLockChanged(domain, environment);
        }
        return environment;
    }

    /**
     * Clears every lock field and records the current context user as the last unlocker, so a
     * command context with a user must be set up on the calling thread. The save comes before the
     * removal of the unlock request, and that removal also notifies listeners.
     */
    private void releaseExclusiveLock(final Domain domain, final Environment environment) {
        environment.setLocked(false);
        environment.setLockedBy(null);
        environment.setLockedAt(null);
        environment.setExpectedLockDuration(null);
        environment.setLockReason(null);
        environment.setLastUnlockedBy(getCurrentUser().getName());
        domainManager.saveOrUpdate(domain);
        // The environment is now unlocked, so remove the request.
        removeEnvironmentUnlockRequest(domain, environment);
    }

    @Override
    public synchronized void requestEnvironmentUnlock(final Domain templateDomain, final Environment templateEnvironment, final String unlockReason)
            throws EnvironmentAlreadyHasUnlockRequestException {
        final Domain domain;
        final Environment environment;
        synchronized (getLockObject()) {
            domain = getDomain(templateDomain);
            environment = getEnvironment(templateDomain, templateEnvironment);
            if (environment == null) {
                logger.warning("Unlock request received for environment " + templateEnvironment.getName() + ", which does not exist");
                return;
            }
            if (!environment.isLocked()) {
                logger.info("Unlock request received for environment " + environment.getName() + ", which is not locked");
                return;
            }
            final EnvironmentUnlockRequest existingRequest = environmentUnlockRequests.get(templateDomain, environment);
            if (existingRequest != null) {
                throw new EnvironmentAlreadyHasUnlockRequestException(existingRequest);
            }
            final User currentUser = getCurrentUser();
            auditService.log(Level.INFO,
                    "jpaDomainService_currentUserHasRequested",
                    AuditAction.REQUEST_UNLOCK,
                    templateDomain,
                    environment,
                    currentUser.getName(),
                    environment.getLockedBy(),
                    environment.getName(),
                    templateDomain.getName(),
                    unlockReason);
            final long unlockRequestTime = timestampService.currentTimeMillis();
            // With a timeout of 300000 ms, a request made at 1000000 becomes due at 1300000.
            final long unlockRequestAutoApproveTime = unlockRequestTime + unlockRequestTimeout;
            final EnvironmentUnlockRequest unlockRequest =
                    new EnvironmentUnlockRequest(
                            currentUser.getName(),
                            unlockRequestTime,
                            unlockRequestAutoApproveTime,
                            unlockReason);
            // The request is stored under the template domain that the caller passed in.
            environmentUnlockRequests.put(templateDomain, environment, unlockRequest);
        }
        for (DomainServiceListener listener : listeners) {
            listener.onLockChanged(domain, environment);
        }
    }

    @Override
    public synchronized EnvironmentUnlockRequest getEnvironmentUnlockRequest(final Domain domain, final Environment environment) {
        return environmentUnlockRequests.get(domain, environment);
    }

    @Override
    public void removeEnvironmentUnlockRequest(final Domain templateDomain, final Environment templateEnvironment) {
        final Domain domain;
        final Environment environment;
        synchronized (getLockObject()) {
            domain = getDomain(templateDomain);
            environment = getEnvironment(templateDomain, templateEnvironment);
            if (environment == null) {
                logger.warning("Remove unlock request received for environment " + templateEnvironment.getName() + ", which does not exist");
                return;
            }
            environmentUnlockRequests.remove(domain, environment);
        }
        for (DomainServiceListener listener : listeners) {
            listener.onLockChanged(domain, environment);
        }
    }

    @Override
    public void checkUnlockRequestTimeouts() {
        final long currentTimeMillis = timestampService.currentTimeMillis();
        final List<Pair<Domain, Environment>> toUnlock = new LinkedList<Pair<Domain, Environment>>();
        synchronized (getLockObject()) {
            // The internal context lists every domain without permission checks.
            for (Domain domain : getDomains(SecurityContext.INTERNAL)) {
                for (Environment environment : getEnvironments(domain)) {
                    final EnvironmentUnlockRequest request = environmentUnlockRequests.get(domain, environment);
                    if (request != null && request.unlockRequestAutoApproveTime <= currentTimeMillis) {
                        toUnlock.add(new Pair<Domain, Environment>(domain, environment));
                    }
                }
            }
            for (Pair<Domain, Environment> domainAndEnvironment : toUnlock) {
                final Domain domain = domainAndEnvironment.getFirst();
                final Environment environment = domainAndEnvironment.getSecond();
                // The request is removed before the lock is released, so the audit entry can still
                // name the requesting user.
                final EnvironmentUnlockRequest request = environmentUnlockRequests.remove(domain, environment);
                auditService.log(
                        Level.INFO,
                        "jpaDomainService_theLockOnEnvironmentInTheDomainHasBeenReleased",
                        AuditAction.UNLOCK,
                        request.user,
                        domain,
                        environment,
                        environment.getName(),
                        domain.getName(),
                        environment.getLockedBy(),
                        request.user);
                // The lock release records the current context user as the last unlocker, so this
                // method needs a command context with a user on its thread.
                releaseExclusiveLock(domain, environment);
            }
        }
        // Need to fire the events outside of the synchronized block
        for (Pair<Domain, Environment> unlocked : toUnlock) {
            for (DomainServiceListener listener : listeners) {
                listener.onLockChanged(unlocked.getFirst(), unlocked.getSecond());
            }
        }
    }

    @Override
    public synchronized void checkCurrentUserEnvironmentLockStatusAndThrowException(final Domain templateDomain, final Environment templateEnvironment) {
        if (templateDomain == null || templateEnvironment == null) {
            return;
        }

        final EnvironmentId environmentId = getEnvironmentId(templateDomain, templateEnvironment);
        checkCurrentUserEnvironmentLockStatusAndThrowException(environmentId);
    }

    @Override
    public synchronized void checkCurrentUserEnvironmentLockStatusAndThrowException(final EnvironmentId environmentId) {
        // The decision is left to User.isEnvironmentLockedByOtherUser, given the environment's
        // details, which carry a null lock when unlocked.
        final EnvironmentDetails environmentDetails = getEnvironmentDetails(environmentId);

        final boolean isLocked = getCurrentUser().isEnvironmentLockedByOtherUser(environmentDetails);

        if (isLocked) {
            logger.fine("Environment " + environmentDetails.name + " is locked by current user");
            final DomainReference domainReference = getDomainReference(environmentId.domainId);
            throw new EnvironmentLockedException(domainReference, environmentDetails);
        }
    }

    @Override
    public boolean isEnvironmentLockedByOtherUser(final Domain templateDomain, final Environment templateEnvironment) {
        if (templateDomain == null || templateEnvironment == null) {
            return false;
        }

        final EnvironmentId environmentId = getEnvironmentId(templateDomain, templateEnvironment);
        return isEnvironmentLockedByOtherUser(environmentId);
    }

    /**
     * Same test as the throwing check but returns the result; the log line names the lock holder
     * taken from the details.
     */
    private boolean isEnvironmentLockedByOtherUser(final EnvironmentId environmentId) {
        final EnvironmentDetails environmentDetails = getEnvironmentDetails(environmentId);

        final boolean lockedByOtherUser = getCurrentUser().isEnvironmentLockedByOtherUser(environmentDetails);

        if (lockedByOtherUser) {
            logger.fine("Environment " + environmentDetails.name + " is locked by " + environmentDetails.lock.lockedBy);
        }

        return lockedByOtherUser;
    }

    @Override
    public EnvironmentExistsResponse environmentExists(final EnvironmentId environmentId) {
        if (environmentId == null) {
            return EnvironmentExistsResponse.DOMAIN_NOT_FOUND;
        }

        Environment environment = getEnvironment(environmentId);
        if (environment == null) {
            final Domain domain = getDomain(environmentId.domainId);
            if (domain == null) {
                return EnvironmentExistsResponse.DOMAIN_NOT_FOUND;
            }
            else {
                return EnvironmentExistsResponse.ENVIRONMENT_NOT_FOUND;
            }
        }
        return EnvironmentExistsResponse.EXISTS;
    }

    /**
     * Reads the user from the current command context, so callers need a context set up on their
     * thread.
     */
    private User getCurrentUser() {
        return contextService.getCommandContext().getUser();
    }

    @Override
    public Object getLockObject() {
        return this;
    }

    @Override
    public long getUnlockRequestTimeout() {
        return unlockRequestTimeout;
    }

    @Override
    public boolean isLimitReached() {
        return isLimitExceeded(getDomains().size() + 1);
    }

    private boolean isLimitExceeded(final int domainCount) {
        // Strictly greater, so a count equal to the limit is still allowed.
        return licensedDomains != null && domainCount > licensedDomains;
    }

    @Override
    public void setDomainLimit(final Integer limit) {
        this.licensedDomains = limit;
    }

    @Override
    public Integer getLimitFromKey() throws IOException, SetException {
        try {
            if (key == null) {
                key = licenceHandler.load();
            }
            if (key == null) {
                return null;
            }
            final Pair<Integer, Integer> response = licenceHandler.getDomainLimitAndLicenceExpiry(key);
            this.expiry = response.getSecond();
            return response.getFirst();
        } catch (SetException | IOException e) {
            logger.warning("Invalid Key");
            key = null;
            throw e;
        }
    }

    @Override
    public long getAgentsFromKey() {
        try {
            getLimitFromKey();
            final Long value = licenceHandler.getAgents(key);
            if (value == null) {
                return -1;
            }
            return value;
        } catch (SetException | IOException e) {
        }
        return 1;
    }

    @Override
    public void setKey(final String key) {
        this.key = key;
    }

    @Override
    public void setLicenceHandler(final ILicenceHandler licenceHandler) {
        // The handler is stored first because getLimitFromKey reads it.
        this.licenceHandler = licenceHandler;
        try {
            // On failure the previous limit stays in place. A null key yields a null limit, which
            // means no limit.
            licensedDomains = getLimitFromKey();
        } catch (SetException | IOException e) {
        }
    }

    @Override
    public boolean hasValidState() {
        return key != null && !isLimitExceeded(getDomains().size());
    }

    @Override
    public Integer getExpiry() {
        return expiry;
    }
}
