/*
 * Keeps an in-memory, insertion-ordered, synchronized set of domains that mirrors what a
 * DomainManager persists, and answers lookups of domains and their environments by name, id, id
 * object or template. init first reconciles folders under the repository directory with the
 * database, then loads every persisted domain into memory and notifies listeners of each. Renames,
 * adds and deletes ask every registered DomainServiceListener whether a domain is in use, write
 * through to domainManager, and (for adds and deletes) notify the listeners. It also applies a
 * licensed domain limit read through an ILicenceHandler. It manages exclusive environment locks
 * for the current user, plus unlock requests held only in memory, which checkUnlockRequestTimeouts
 * turns into forced releases once their auto-approve time has passed.
 */
package com.zaldarex.server.container.server.domains;

import com.google.common.collect.Sets;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.DatabaseDetails;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.dispatch.handlers.ILicenceHandler;
import com.zaldarex.server.container.server.domains.landscape.DomainMap;
import com.zaldarex.server.container.server.domains.usage.CompositeDomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DeployedProjectUsingDomainResponse;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DuplicateNameRenameDomainResponse;
import com.zaldarex.server.container.server.domains.usage.EmptyNameRenameDomainResponse;
import com.zaldarex.server.container.server.domains.usage.SaveFailedBecauseDomainIsInUse;
import com.zaldarex.server.container.server.util.TimestampService;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.dispatch.SetException;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This implementation uses a {@link DomainManager}
 * to persist data.
 */
public class JpaDomainService implements DomainService {

    /**
     * Name of the properties file read from each domain folder during init; it is deleted once its
     * folder has been renamed to the domain id.
     */
    private static final String DOMAIN_PROPERTIES_FILE = "domain.properties";

    /**
     * Property whose value becomes the description of a domain created from a repository folder.
     */
    private static final String DESCRIPTION_KEY = "description";

    /**
     * Action names passed to the audit log for lock and unlock events; forced releases after a
     * timeout also use the unlock action.
     */
    private static final String LOCK_LOG_ACTION = "lock";

    private static final String UNLOCK_LOG_ACTION = "unlock";

    private static final Logger logger = Logger
            .getLogger(JpaDomainService.class.getName());

    /**
     * Cache of all known domains; callers iterating it hold synchronized(domains), because a
     * synchronized set only guards single calls, not iteration.
     */
    private final Set<Domain> domains;
    private final AuditService auditService;
    /**
     * Listeners are told about domain and environment additions and deletions, and are asked
     * whether a domain is in use; addListener keeps each listener at most once.
     */
    private final List<DomainServiceListener> listeners = new ArrayList<>();
    /**
     * Licensed maximum number of domains; null means no limit is applied by isLimitExceeded.
     */
    private Integer licensedDomains;
    /**
     * Licence key, loaded lazily by getLimitFromKey and reset to null whenever the handler rejects
     * it, so the next call loads it again.
     */
    private String key;
    private ILicenceHandler licenceHandler;
    /**
     * Expiry value reported by the licence handler; it is only updated as a side effect of
     * getLimitFromKey.
     */
    private Integer expiry;
    private final File repositoryFolder;

    private final DomainManager domainManager;
    private final ContextService contextService;
    private final TimestampService timestampService;
    //Store active unlock requests by domain and environment in memory
    private final DomainMap<EnvironmentUnlockRequest> environmentUnlockRequests;
    /**
     * Milliseconds added to the time of an unlock request to get the time at which it is
     * auto-approved.
     */
    private final long unlockRequestTimeout;

    /**
     * Built with this service; used to turn an environment into EnvironmentDetails for the
     * other-user lock check.
     */
    private final DomainDetailsFactory domainDetailsFactory = new DomainDetailsFactory(this);

    /**
     * The constructor loads no domains and sets no licence; init must be called to fill the cache,
     * and setLicenceHandler to apply a licensed limit.
     */
    public JpaDomainService(String workingDirectory,
                            AuditService auditService,
                            DomainManager domainManager,
                            ContextService contextService,
                            TimestampService timestampService,
                            long unlockRequestTimeout) {
        this.auditService = auditService;
        this.domainManager = domainManager;
        this.contextService = contextService;
        this.timestampService = timestampService;
        this.unlockRequestTimeout = unlockRequestTimeout;
        // The child path is resolved beneath workingDirectory, giving a folder named repository
        // inside it.
        repositoryFolder = new File(workingDirectory, "/repository");
        this.domains = Collections.synchronizedSet(Sets.newLinkedHashSet());
        environmentUnlockRequests = new DomainMap<>(
                this, DomainNotInUseResponse.INSTANCE, DomainMap.Config.AUTO_CREATE_ENVIRONMENTS
        );
    }

    /**
     * initialises this service so that it contains all the persisted domains
     */
    @Override
    public void init() {
        // Reconciliation runs first because it persists domains for new folders, and findAll must
        // then return them too.
        checkDomainFoldersWithDB();
        final List<Domain> domains = domainManager.findAll();
        for (Domain domain : domains) {
            // Each loaded domain goes through internalAddDomain, so listeners registered before
            // init hear about each one.
            internalAddDomain(domain);
        }
    }

    /**
     * Ensures that all domain folders are represented in the database.
     * This must be called BEFORE domains are loaded from the database.
     */
    private void checkDomainFoldersWithDB() {
        // With no repository directory there are no folders to reconcile.
        if (!repositoryFolder.exists()
                || !repositoryFolder.isDirectory()) {
            return;
        }

        // Each entry is checked, and only directories are treated as domain folders.
        String[] files = repositoryFolder.list();
        for (String file : files) {
            File f = new File(repositoryFolder, file);
            if (!f.isDirectory()) {
                //ignore
                continue;
            }
            File domainPropertiesFile = new File(f, DOMAIN_PROPERTIES_FILE);
            Properties properties = new Properties();
            // The description stays empty if the properties file is missing or unreadable, because
            // those exceptions are swallowed; if the file lacks the key, getProperty yields null
            // instead.
            String description = "";
            try (FileReader reader = new FileReader(domainPropertiesFile)) {
                properties.load(reader);
                reader.close();
                description = properties.getProperty(DESCRIPTION_KEY);
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
            Domain existing = null;
            // A folder whose name parses as a Long matching a persisted id counts as known; a name
            // such as sales, or 42 when no domain 42 exists, leads to a new domain.
            try {
                // if file name is a number, it could be the id of an existing domain
                Long domainId = Long.valueOf(file);
                existing = domainManager.getById(domainId);
            } catch (NumberFormatException e) {
                //ignore
            }

            if (existing == null) {
                // The new domain takes the folder name as its name.
                Domain domain = Domain.create(file, description);
                domainManager.persist(domain);
                // The generated id is needed for the folder rename below, so a persist that
                // assigns none stops init.
                if (domain.getId() == null) {
                    throw new IllegalStateException("id should not be null!");
                }
                // The folder is renamed to the id, for example repository/sales to repository/17,
                // so a later init recognises it by id instead of creating it again.
                File dest = new File(repositoryFolder, String.valueOf(domain.getId()));
                boolean renamed = f.renameTo(dest);
                if (!renamed) {
                    logger.warning(
                            "Failed to rename directory: " + file + " to: " + domain.getId());
                } else {
                    // The properties file is removed only after a successful rename, since its
                    // description is now stored with the domain.
                    boolean deleted = new File(dest, DOMAIN_PROPERTIES_FILE).delete();
                    System.out.println(deleted);
                }
            }
        }

    }

    @Override
    public List<Domain> getDomains() {
        // Returns a copy so callers can iterate without holding the set's lock.
        return new ArrayList<>(domains);
    }

    @Override
    public Domain getDomain(String domainName) {
        // Exact, case-sensitive name match, giving the first match in insertion order or null; the
        // template lookup below matches names ignoring case.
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
    public Domain getDomainById(Long domainId) {
        synchronized (domains) {
            for (Domain domain : domains) {
                // Linear scan by id; returns null when no cached domain has that id.
                if (domain.getId().equals(domainId)) {
                    return domain;
                }
            }
        }
        return null;
    }

    /**
     * If the template has a real id (not null and not -1), only the id is compared. Otherwise the
     * name is compared ignoring case, and a null name matches the first domain. Example: id -1
     * with name PROD finds domain prod; id 5 with name x finds domain 5 whatever its name.
     */
    @Override
    public Domain getDomain(Domain templateDomain) {
        if (templateDomain == null) {
            return null;
        }
        synchronized (domains) {
            for (Domain domain : domains) {
                boolean matchAnyId = templateDomain.getId() == null ||
                        templateDomain.getId().longValue() == -1L;
                boolean idMatches = !matchAnyId &&
                        templateDomain.getId().equals(domain.getId());
                boolean nameMatches = templateDomain.getName() == null ||
                        templateDomain.getName().equalsIgnoreCase(domain.getName());
                if (idMatches || (matchAnyId && nameMatches)) {
                    return domain;
                }
            }
            // Returns null when nothing matches, including when the set is empty.
            return null;
        }
    }

    @Override
    public Domain getDomain(DomainId domainId) {
        if (domainId == null) {
            return null;
        }
        return getDomainById(domainId.id);
    }

    @Override
    public DomainReference getDomainReference(DomainId domainId) {
        if (domainId == null) {
            return null;
        }
        Domain domain = getDomainById(domainId.id);
        if (domain == null) {
            return null;
        }
        // A reference carries only id, name and description, copied from the cached domain.
        return new DomainReference(domain.getId(), domain.getName(), domain.getDescription());
    }

    @Override
    public DomainDetails getDomainDetails(DomainId domainId) {
        if (domainId == null) {
            return null;
        }
        Domain domain = getDomainById(domainId.id);
        if (domain == null) {
            return null;
        }
        // The password is never put into these details; they always carry null there.
        String password = null;
        return new DomainDetails(domain.getId(), domain.getName(), domain.getDescription(),
                domain.isUsingDatabaseOverrides(),
                domain.getDatabaseDriverClass(),
                domain.getDatabaseUrl(),
                domain.getDatabaseUsername(),
                password);
    }

    @Override
    public boolean domainExists(Domain domain) {
        return getDomain(domain) != null;
    }

    @Override
    public Set<Environment> getEnvironments(Domain templateDomain) {
        Domain domain = getDomain(templateDomain);
        if (domain != null) {
            // A copy of the environment set is returned. Null is returned both for an unknown
            // domain and for a domain with no set, so callers must handle null separately from an
            // empty set.
            Set<Environment> set = domain.getEnvironments();
            if (set != null) {
                return new HashSet<>(set);
            }
        }
        return null;
    }

    @Override
    public Environment getEnvironment(Domain domain, String environmentName) {
        Set<Environment> envs = getEnvironments(domain);
        if (envs != null) {
            for (Environment env : envs) {
                // Environment names are compared ignoring case, so Test finds test.
                if (env.getName().equalsIgnoreCase(environmentName)) {
                    return env;
                }
            }
        }
        return null;
    }

    @Override
    public Environment getEnvironment(
            Domain templateDomain, Environment templateEnvironment) {
        Domain domain = getDomain(templateDomain);
        // templateEnvironment must not be null. When the domain is unknown, the call with a null
        // domain ends in getDomain(null) and returns null.
        return getEnvironment(domain, templateEnvironment.getName());
    }

    @Override
    public Environment getEnvironment(EnvironmentId environmentId) {
        if (environmentId == null) {
            return null;
        }
        // The domain part of the id is resolved by numeric id only, never by name.
        Domain domain = getDomain(environmentId.domainId);
        if (domain == null) {
            return null;
        }
        return getEnvironment(domain, environmentId.name);
    }

    @Override
    public EnvironmentReference getEnvironmentReference(EnvironmentId environmentId) {
        if (environmentId == null) {
            return null;
        }
        // An unknown domain yields a null reference, which the private overload turns into a null
        // environment and so a null result.
        DomainReference domainReference = getDomainReference(environmentId.domainId);
        Environment environment = getEnvironment(domainReference, environmentId);
        if (environment == null) {
            return null;
        }
        return new EnvironmentReference(domainReference, environment.getName());
    }

    /**
     * Resolves the reference back to the cached Domain by id, then looks the environment up by
     * name.
     */
    private Environment getEnvironment(DomainReference domainReference,
                                       EnvironmentId environmentId) {
        if (domainReference == null) {
            return null;
        }
        Domain domain = getDomainById(domainReference.id);
        return getEnvironment(domain, environmentId.name);
    }

    @Override
    public EnvironmentDetails getEnvironmentDetails(EnvironmentId environmentId) {
        if (environmentId == null) {
            return null;
        }
        DomainReference domainReference = getDomainReference(environmentId.domainId);
        Environment environment = getEnvironment(domainReference, environmentId);
        if (environment == null) {
            return null;
        }
        EnvironmentLock envLock = null;
        // Lock details are filled only for a locked environment; an unlocked one gets a null lock.
        if (environment.isLocked()) {
            envLock = new EnvironmentLock(
                    environment.getLockedBy(),
                    environment.getLockedAt(),
                    environment.getExpectedLockDuration(),
                    environment.getLockReason());
        }
        return new EnvironmentDetails(environment.getName(), envLock);
    }

    @Override
    public boolean environmentExists(Domain domain, Environment environment) {
        return getEnvironment(domain, environment) != null;

    }

    @Override
    public SaveDomainResponse alterDomain(Domain domainToAlter, String name, String description,
                                          DatabaseDetails databaseDetails) {
        // The comparison is case-sensitive, so changing only the case of a name counts as a rename
        // and is blocked while the domain is in use.
        boolean nameChanged = !domainToAlter.getName().equals(name);
        // Null details mean overrides are being switched off, which is a change only if they were
        // on. Otherwise the stored driver, URL and username are compared with the new details,
        // leaving the stored password out of the comparison.
        boolean databaseDetailsChanged = databaseDetails == null
                ? domainToAlter.isUsingDatabaseOverrides()
                : !new DatabaseDetails(
                domainToAlter.getDatabaseDriverClass(),
                domainToAlter.getDatabaseUrl(),
                domainToAlter.getDatabaseUsername(),
                null //ignore password
        ).equals(databaseDetails);

        if (nameChanged) {
            logger.finest("Setting domain: " + domainToAlter.getId() + " name to: " + name);
        }

        // The listeners are asked before the domains lock is taken; the result decides both
        // whether a rename is allowed and whether a changed database setting affects a deployed
        // project.
        CompositeDomainInUseResponse domainInUseResponse = isDomainInUse(domainToAlter);
        synchronized (domains) {
            CompositeSaveDomainResponse domainNameResponse =
                    new CompositeSaveDomainResponse(domainToAlter);
            // Validation adds at most one response (empty, invalid or duplicate name), and success
            // means none was added.
            checkName(domainToAlter, name, domainNameResponse);

            // Only a rename is blocked while the domain is in use; description and database edits
            // go ahead. On failure both the in-use and the name results are returned together.
            boolean nameChangeWhileInUse = nameChanged && domainInUseResponse.isInUse();
            if (nameChangeWhileInUse || !domainNameResponse.isSuccess()) {
                if (nameChanged) {
                    // The prevented attempt is audited only when the name was actually being
                    // changed.
                    auditService.log(Level.INFO, "Attempted to rename domain \"" +
                                    domainToAlter.getName() + "\" to \"" + name +
                                    "\", but was prevented: " + domainInUseResponse.getMessages(),
                            "rename_domain", domainToAlter, null);
                }
                CompositeSaveDomainResponse failureResponses =
                        new CompositeSaveDomainResponse(domainToAlter);
                failureResponses.add(
                        new SaveFailedBecauseDomainIsInUse(domainInUseResponse, domainToAlter));
                failureResponses.add(domainNameResponse);
                return failureResponses;
            }

            // The cached instance equal to the argument is the one mutated, so every holder of the
            // cached object sees the edit.
            Domain domain = null;
            for (Domain d : domains) {
                if (d.equals(domainToAlter)) {
                    domain = d;
                    break;
                }
            }
            if (domain != null) {
                // Old values are captured so the cached domain can be restored if persisting
                // fails.
                String oldName = domain.getName();
                String oldDescription = domain.getDescription();
                boolean oldUsingDatabaseOverrides = domain.isUsingDatabaseOverrides();
                String oldDriverClass = domain.getDatabaseDriverClass();
                String oldUrl = domain.getDatabaseUrl();
                String oldUsername = domain.getDatabaseUsername();
                String oldPassword = domain.getEncryptedDatabasePassword();
                domain.setName(name);
                domain.setDescription(description);

                // Null details turn overrides off but keep the stored driver, URL and username. A
                // null password in new details keeps the stored encrypted password, so editing
                // other fields does not clear it.
                if (databaseDetails == null) {
                    domain.setUsingDatabaseOverrides(false);
                } else {
                    domain.setUsingDatabaseOverrides(true);
                    domain.setDatabaseDriverClass(databaseDetails.getDriverClassName());
                    domain.setDatabaseUrl(databaseDetails.getUrl());
                    domain.setDatabaseUsername(databaseDetails.getUsername());
                    if (databaseDetails.getPassword() != null) {
                        domain.setDatabasePassword(databaseDetails.getPassword());
                    }
                }

                // The cached domain is written as a whole, with the new values already applied to
                // it.
                SaveDomainResponse saveDomainResponse = domainManager.saveOrUpdate(domain);
                if (saveDomainResponse.isSuccess()) {
                    if (nameChanged) {
                        auditService.log(Level.INFO, "Renamed domain \"" + oldName +
                                "\" to \"" + name + "\"", "rename_domain", domainToAlter, null);
                    }
                    // Set only when the database details changed and some listener reported a
                    // DeployedProjectUsingDomainResponse; the saved response carries this flag.
                    boolean databaseDetailsInUse = false;
                    if (databaseDetailsChanged) {
                        for (DomainInUseResponse singleResponse : domainInUseResponse) {
                            if (singleResponse instanceof DeployedProjectUsingDomainResponse) {
                                //There was a project deployed
                                databaseDetailsInUse = true;
                                break;
                            }
                        }
                    }
                    return new DomainWasSavedResponse(domain, databaseDetailsInUse);
                } else {
                    // Every field is restored, including the encrypted password, so the cache
                    // matches what is still persisted.
                    domain.setName(oldName);
                    domain.setDescription(oldDescription);
                    domain.setUsingDatabaseOverrides(oldUsingDatabaseOverrides);
                    domain.setDatabaseDriverClass(oldDriverClass);
                    domain.setDatabaseUrl(oldUrl);
                    domain.setDatabaseUsername(oldUsername);
                    domain.setEncryptedDatabasePassword(oldPassword);
                    return saveDomainResponse;
                }

            } else {
                // A domain to alter that is not in the cache is treated as an error, not as a new
                // domain.
                logger.severe("Domain not found while editing domain: " + domainToAlter.getId());
                throw new IllegalStateException("unknown domain, shouldn't happen!");
            }
        }

    }

    @Override
    public SaveDomainResponse addDomain(Domain domain) {
        // The limit is checked for the count after adding one more domain.
        if (!isLimitReached()) {
            CompositeSaveDomainResponse responses = new CompositeSaveDomainResponse(null);
            // With no domain being altered, any existing domain with exactly the same name counts
            // as a duplicate.
            checkName(null, domain.getName(), responses);
            if (!responses.isSuccess()) {
                return responses;
            }
            SaveDomainResponse response = domainManager.saveOrUpdate(domain);
            if (response.isSuccess()) {
                // The domain is cached and listeners are notified only after it has been saved.
                internalAddDomain(domain);
                return new DomainWasSavedResponse(domain);
            } else {
                return response;
            }
        } else {
            auditService.log(Level.WARNING, "Could not create domain \"" + domain.getName() +
                    "\" as the licensed limit has been reached", "create_domain", domain, null);
            // The refusal because of the licensed limit is audited before this response is
            // returned.
            return new DomainNotSavedResponse();
        }

    }

    private void checkName(Domain domainToAlter, String newName,
                           CompositeSaveDomainResponse responses) {
        // Checks run in order and stop at the first failure. Example: a name of spaces only is
        // reported as empty, not as invalid.
        if (newName.trim().isEmpty()) {
            responses.add(new EmptyNameRenameDomainResponse(domainToAlter));
        } else if (domainNameIsInvalid(newName)) {
            responses.add(new DomainNameInvalidResponse(domainToAlter));
        } else {
            Domain existingDomain = getDomain(newName);
            // A domain keeping its own name is not a duplicate of itself.
            if (existingDomain != null && !existingDomain.equals(domainToAlter)) {
                responses.add(new DuplicateNameRenameDomainResponse(domainToAlter));
            }
        }
    }

    private boolean domainNameIsInvalid(String newName) {
        // A trailing dot makes a name invalid (prod. fails), as does containing any entry of
        // INVALID_NAME_CHARACTERS.
        if (newName.endsWith(".")) {
            return true;
        }
        for (String invalidChar : INVALID_NAME_CHARACTERS) {
            if (newName.contains(invalidChar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized on this service, not on the domain set; listeners are notified while that
     * monitor is held.
     */
    private synchronized Domain internalAddDomain(Domain domain) {
        domains.add(domain);
        for (DomainServiceListener l : listeners) {
            l.domainAdded(domain);
        }
        return domain;
    }

    @Override
    public void addEnvironment(Domain templateDomain, Environment env) {
        // The domain must resolve, and its environment set is created on first use. Listeners hear
        // of the addition before the save, and the save result is not checked.
        Domain domain = getDomain(templateDomain);
        Set<Environment> envs = domain.getEnvironments();
        if (envs == null) {
            envs = new HashSet<>();
            domain.setEnvironments(envs);
        }
        envs.add(env);
        for (DomainServiceListener l : listeners) {
            l.environmentAdded(domain, env);
        }
        domainManager.saveOrUpdate(domain);
    }

    @Override
    public synchronized void deleteEnvironment(
            Domain templateDomain, Environment environment) {
        // When a listener reports the environment in use, nothing is removed and the caller gets
        // no signal.
        Domain domain = getDomain(templateDomain);
        boolean isInUse = isEnvironmentInUse(domain, environment);
        if (!isInUse) {
            Set<Environment> envs = domain.getEnvironments();
            envs.remove(environment);
            domainManager.saveOrUpdate(domain);
            for (DomainServiceListener listener : listeners) {
                listener.environmentDeleted(domain, environment);
            }
        }
    }

    /**
     * An environment is in use if any listener lists it among the environments in use of its
     * domain; the lookup relies on Environment equality.
     */
    private boolean isEnvironmentInUse(Domain domain, Environment environment) {
        for (DomainServiceListener listener : listeners) {
            DomainInUseResponse result = listener.isDomainInUse(domain);
            if (result != null) {
                Collection<Environment> environmentsInUse = result.getEnvironmentsInUse();
                if (environmentsInUse != null && environmentsInUse.contains(environment)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized DomainInUseResponse deleteDomain(Domain domain) {
        // Only listener results that report in use are collected, so a non-empty composite means
        // the deletion is blocked.
        CompositeDomainInUseResponse responses = isDomainInUse(domain);

        if (responses.size() > 0) {
            auditService.log(Level.INFO, "Attempted to delete domain \"" + domain.getName() +
                    "\", but was prevented: " + responses.getMessages(), "delete_domain",
                    domain, null);
            return responses;
        }

        auditService.log(Level.INFO, "Domain deleted: " + domain.getName(), "delete_domain",
                domain, null);

        // The domain is removed from the cache, then from persistence, and only then are listeners
        // notified.
        domains.remove(domain);
        domainManager.delete(domain);
        for (DomainServiceListener listener : listeners) {
            listener.domainDeleted(domain);
        }

        return DomainNotInUseResponse.INSTANCE;
    }

    /**
     * A listener returning null is counted as not using the domain.
     */
    private CompositeDomainInUseResponse isDomainInUse(Domain domain) {
        CompositeDomainInUseResponse responses = new CompositeDomainInUseResponse();
        for (DomainServiceListener listener : listeners) {
            DomainInUseResponse result = listener.isDomainInUse(domain);
            boolean isInUse;
            if (result == null) {
                isInUse = false;
            } else {
                isInUse = result.isInUse();
            }
            if (isInUse) {
                responses.add(result);
            }
        }
        return responses;
    }

    @Override
    public void addListener(DomainServiceListener l) {
        // Adding a listener that is already registered has no effect.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Override
    public void removeListener(DomainServiceListener l) {
        listeners.remove(l);
    }

    /**
     * Example: with a limit of 3 and 3 domains, 4 exceeds 3, so the limit is reached and no fourth
     * domain can be added.
     */
    @Override
    public boolean isLimitReached() {
        int domainCount = getDomains().size();
        return isLimitExceeded(domainCount + 1);
    }

    /**
     * Checks the current count itself, so 3 domains with a limit of 3 are still valid for
     * hasValidState.
     */
    private boolean isLimitExceeded() {
        int domainCount = getDomains().size();
        return isLimitExceeded(domainCount);
    }

    /**
     * With no licensed limit set, no count is ever over the limit.
     */
    private boolean isLimitExceeded(int domainCount) {
        boolean limitSet = (licensedDomains != null);

        if (limitSet) {
            boolean limitExceeded = domainCount > licensedDomains;
            return limitExceeded;
        }
        return false;
    }

    @Override
    public void setDomainLimit(Integer limit) {
        this.licensedDomains = limit;
    }

    /**
     * Returns null when no key can be loaded. Otherwise it returns the domain limit and stores the
     * expiry, and on a SetException or IOException it clears the cached key before rethrowing.
     */
    @Override
    public Integer getLimitFromKey() throws IOException, SetException {
        try {
            if (key == null) {
                key = licenceHandler.load();
            }
            if (key == null) {
                return null;
            }
            final Pair<Integer, Integer> response = licenceHandler.getDomainLimitAndLicenceExpiry(
                    key);
            Integer limit = response.getFirst();
            this.expiry = response.getSecond();

            return limit;
        } catch (SetException e) {
            logger.warning("Invalid Key");
            key = null;
            throw e;
        } catch (IOException e) {
            logger.warning("Invalid Key");
            key = null;
            throw e;
        }
    }

    /**
     * Reloads the key and expiry first. Returns -1 when the handler reports no agent count, and 1
     * when loading or checking the key fails.
     */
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
    public void setKey(String key) {

        // Only the key changes here; the limit and expiry are recomputed on the next
        // getLimitFromKey or setLicenceHandler call.
        this.key = key;

    }

    @Override
    public void setLicenceHandler(ILicenceHandler licenceHandler) {
        // The limit is read at once. With no key it becomes null, which means no limit; on a key
        // error the previous limit is kept.
        this.licenceHandler = licenceHandler;
        try {
            licensedDomains = getLimitFromKey();
        } catch (SetException e) {
        } catch (IOException e) {
        }
    }

    @Override
    public boolean hasValidState() {
        // Valid only with a key loaded and no more domains than the licensed limit.
        return key != null && !isLimitExceeded();
    }

    @Override
    public Integer getExpiry() {
        return expiry;
    }


    @Override
    public synchronized Environment getExclusiveLockForCurrentUser(
            Domain templateDomain,
            Environment templateEnvironment,
            Long expectedLockDurationMillis, String reason) throws EnvironmentLockedException {
        // The environment is looked up from the templates, and a user must be in the command
        // context.
        Domain domain = getDomain(templateDomain);
        Environment environment = getEnvironment(templateDomain, templateEnvironment);
        User user = getCurrentUser();
        if (user == null) {
            throw new RuntimeException("No user defined");
        }
        String lockedBy = user.getName();
        // A user who already holds the lock may take it again, which refreshes its time, expected
        // duration and reason.
        boolean isLockedByCurrentUser = lockedBy != null &&
                lockedBy.equals(environment.getLockedBy());
        if (environment.isLocked() && !isLockedByCurrentUser) {
            throw new EnvironmentLockedException(domain, environment);
        } else {
            //The current user may acquire a lock they already hold.
            String message = "Environment locked by " + lockedBy + ". Reason: " + reason;
            // The audit entry is written before the lock fields are set.
            auditService.log(Level.INFO, message, LOCK_LOG_ACTION, domain, environment);
            environment.setLocked(true);
            environment.setLockedBy(lockedBy);
            // The lock time comes from the timestamp service, the same clock used for unlock
            // request timeouts.
            environment.setLockedAt(timestampService.currentTimeMillis());
            environment.setExpectedLockDuration(expectedLockDurationMillis);
            environment.setLockReason(reason);

            // The environment is persisted by saving its whole domain.
            domainManager.saveOrUpdate(domain);
        }
        return environment;
    }

    @Override
    public synchronized Environment releaseExclusiveLockForCurrentUser(
            Domain templateDomain, Environment templateEnvironment)
            throws EnvironmentLockedException {
        Domain domain = getDomain(templateDomain);
        Environment environment = getEnvironment(templateDomain, templateEnvironment);
        User user = getCurrentUser();
        if (user == null) {
            throw new RuntimeException("No user defined");
        }
        // Releasing an environment that is not locked does nothing and just returns it.
        if (environment.isLocked()) {
            boolean isLockingUser = environment.getLockedBy() != null &&
                    environment.getLockedBy().equals(user.getName());
            // Users with the admin role may release a lock held by someone else, and the audit
            // message records the previous owner.
            boolean isAdmin = user.hasRole("admin");
            if (!isLockingUser && !isAdmin) {
                throw new EnvironmentLockedException(domain, environment);
            }
            if (isLockingUser) {
                auditService.log(Level.INFO, "Environment unlocked by user who owned the lock",
                        UNLOCK_LOG_ACTION, domain, environment);
            } else {
                auditService.log(
                        Level.INFO, "Environment unlocked by administrator. " +
                                "(Lock was owned by " + environment.getLockedBy() + ")",
                        UNLOCK_LOG_ACTION, domain, environment);
            }
            releaseExclusiveLock(domain, environment, user.getName());
        }
        return environment;
    }

    /**
     * Clears every lock field, saves the domain and discards any pending unlock request, so a
     * stale request cannot later force a release.
     */
    private void releaseExclusiveLock(Domain domain, Environment environment, String user) {
        environment.setLocked(false);
        environment.setLockedBy(null);
        environment.setLockedAt(null);
        environment.setExpectedLockDuration(null);
        environment.setLockReason(null);

        domainManager.saveOrUpdate(domain);
        removeEnvironmentUnlockRequest(domain, environment);
    }

    @Override
    public synchronized void requestEnvironmentUnlock(
            Domain templateDomain, Environment templateEnvironment, String unlockReason)
            throws EnvironmentAlreadyHasUnlockRequestException {
        // Requests for missing or unlocked environments are only logged; no exception and no
        // request are created.
        Environment environment = getEnvironment(
                templateDomain, templateEnvironment);
        if (environment == null) {
            logger.warning(
                    "Unlock request received for environment " + templateEnvironment.getName() +
                            ", which does not exist");
            return;
        }
        if (!environment.isLocked()) {
            logger.info(
                    "Unlock request received for environment " + environment.getName() +
                            ", which is not locked");
            return;
        }
        // Each environment may have only one pending request; a second request raises an exception
        // carrying the existing one.
        EnvironmentUnlockRequest existingRequest =
                environmentUnlockRequests.get(templateDomain, environment);
        if (existingRequest != null) {
            throw new EnvironmentAlreadyHasUnlockRequestException(existingRequest);
        } else {
            User currentUser = getCurrentUser();
            auditService.log(
                    Level.INFO, currentUser.getName() + " has requested that " +
                            environment.getLockedBy() + " unlock the environment " +
                            environment.getName() + " in the domain " + templateDomain.getName() +
                            ". Reason: " + unlockReason,
                    "requestUnlock", templateDomain, environment);
            long unlockRequestTime = timestampService.currentTimeMillis();
            // Example: a request at 1,000,000 ms with a timeout of 300,000 ms is auto-approved
            // from 1,300,000 ms.
            long unlockRequestAutoApproveTime = unlockRequestTime + unlockRequestTimeout;
            EnvironmentUnlockRequest unlockRequest =
                    new EnvironmentUnlockRequest(
                            currentUser.getName(),
                            unlockRequestTime,
                            unlockRequestAutoApproveTime,
                            unlockReason);
            environmentUnlockRequests.put(templateDomain, environment, unlockRequest);
        }
    }

    @Override
    public synchronized EnvironmentUnlockRequest getEnvironmentUnlockRequest(
            Domain domain, Environment environment) {
        return environmentUnlockRequests.get(domain, environment);
    }

    @Override
    public synchronized void removeEnvironmentUnlockRequest(Domain domain, Environment environment){
        environmentUnlockRequests.remove(domain, environment);
    }

    @Override
    public synchronized void checkUnlockRequestTimeouts() {
        long currentTimeMillis = timestampService.currentTimeMillis();
        // Due requests are collected first and released in a second pass, so the request map is
        // not changed while the domains are scanned.
        List<Pair<Domain, Environment>> toUnlock = new LinkedList<>();
        for (Domain domain : getDomains()) {
            Set<Environment> environments = getEnvironments(domain);
            if (environments == null) {
                continue;
            }
            for (Environment environment : environments) {
                EnvironmentUnlockRequest request = environmentUnlockRequests.get(domain, environment);
                // A request is due once its auto-approve time is at or before now; the example
                // request above is due at 1,300,000 ms.
                if (request != null && request.unlockRequestAutoApproveTime <= currentTimeMillis) {
                    toUnlock.add(new Pair<>(domain, environment));
                }
            }
        }
        for (Pair<Domain, Environment> domainAndEnvironment : toUnlock) {
            Domain domain = domainAndEnvironment.getFirst();
            Environment environment = domainAndEnvironment.getSecond();
            // The removed request supplies the requesting user for the audit entry; the release
            // that follows finds nothing left to remove.
            EnvironmentUnlockRequest request = environmentUnlockRequests.remove(domain, environment);
            String message =
                    "The lock on environment " + environment.getName() +
                    " in the domain " + domain.getName() +
                    " has been released" +
                    " because the lock owner (" + environment.getLockedBy() +
                    ") did not respond to the unlock request from " + request.user +
                    " in the allotted time.";
            // The requesting user is passed to the audit log as an extra argument.
            auditService.log(
                    Level.INFO,
                    message,
                    UNLOCK_LOG_ACTION, domain, environment, request.user);
            releaseExclusiveLock(domain, environment, request.user);
        }
    }

    @Override
    public synchronized void checkCurrentUserEnvironmentLockStatusAndThrowException(
            Domain templateDomain, Environment templateEnvironment) {
        // Throws EnvironmentLockedException when another user holds the lock; otherwise it returns
        // normally.
        boolean isLocked = isEnvironmentLockedByOtherUser(templateDomain, templateEnvironment);
        if (isLocked) {
            throw new EnvironmentLockedException(templateDomain, templateEnvironment);
        }
    }

    @Override
    public boolean isEnvironmentLockedByOtherUser(
            Domain templateDomain, Environment templateEnvironment) {
        Domain domain = getDomain(templateDomain);
        Environment environment = getEnvironment(domain, templateEnvironment);
        // The decision is left to the current user, based on the details built by the factory.
        boolean isLocked = getCurrentUser().isEnvironmentLockedByOtherUser(
                domainDetailsFactory.toEnvironmentDetails(environment));
        return isLocked;
    }

    @Override
    public EnvironmentExistsResponse environmentExists(EnvironmentId environmentId) {
        // A null id is reported as a missing domain.
        if (environmentId == null) {
            return EnvironmentExistsResponse.DOMAIN_NOT_FOUND;
        }
        Environment environment = getEnvironment(environmentId);
        if (environment == null) {
            // A missing environment is told apart from a missing domain by checking the domain on
            // its own.
            Domain domain = getDomain(environmentId.domainId);
            if (domain == null) {
                return EnvironmentExistsResponse.DOMAIN_NOT_FOUND;
            } else {
                return EnvironmentExistsResponse.ENVIRONMENT_NOT_FOUND;
            }
        }
        return EnvironmentExistsResponse.EXISTS;
    }

    private User getCurrentUser() {
        // The user comes from the command context of the current call; callers handle a null user
        // themselves.
        return contextService.getCommandContext().getUser();
    }

    @Override
    public Object getLockObject() {
        // Returns this service, the same monitor its synchronized methods use, so a caller can
        // group several calls under one lock.
        return this;
    }
}
