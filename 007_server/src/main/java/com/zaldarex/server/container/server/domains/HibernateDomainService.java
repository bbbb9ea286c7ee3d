/*
 * Keeps an insertion-ordered in-memory set of domains and a set of environments for each domain,
 * kept in step with the database through DomainManager, and enforces a licensed domain limit read
 * from a key. init must run before the domains are used: it registers unknown folders under the
 * repository folder, then loads every stored domain through internalAddDomain. That call gives
 * each domain an empty environment set and notifies listeners. Rename and delete ask every
 * listener whether the domain is in use, add and rename validate the name with checkName, and
 * results are audited. The licence key, limit and expiry are fetched lazily from the
 * ILicenceHandler given to setLicenceHandler.
 */
package com.zaldarex.server.container.server.domains;

import com.google.common.collect.Sets;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.datamodel.DatabaseDetails;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.handlers.ILicenceHandler;
import com.zaldarex.server.container.server.domains.usage.CompositeDomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DeployedProjectUsingDomainResponse;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DuplicateNameRenameDomainResponse;
import com.zaldarex.server.container.server.domains.usage.EmptyNameRenameDomainResponse;
import com.zaldarex.server.container.server.domains.usage.SaveFailedBecauseDomainIsInUse;
import com.zaldarex.server.container.shared.dispatch.SetException;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HibernateDomainService implements DomainService {
    private static final String DOMAIN_PROPERTIES_FILE = "domain.properties";
    private static final String DESCRIPTION_KEY = "description";
    private static final Logger logger = Logger.getLogger(HibernateDomainService.class.getName());

    /**
     * Collections.synchronizedSet requires iteration to hold the set's lock, which is why the
     * lookups below loop inside synchronized (domains).
     */
    private final Set<Domain> domains;
    /**
     * Each value is itself a synchronized set. getEnvironments hands out copies, so callers never
     * touch a live set. Lookups depend on Domain equality.
     */
    private final Map<Domain, Set<Environment>> environments;
    private final AuditService auditService;
    /**
     * addListener skips duplicates by equals. Notifications and in-use checks walk the listeners
     * in registration order.
     */
    private final List<DomainServiceListener> listeners = new ArrayList<DomainServiceListener>();
    /**
     * Null means no limit, and isLimitExceeded then always answers false.
     */
    private Integer licensedDomains;
    /**
     * Cached licence key: set by setKey or loaded by getLimitFromKey, and cleared again when
     * reading it fails.
     */
    private String key;
    private ILicenceHandler licenceHandler;
    /**
     * Expiry from the last successful getLimitFromKey; null until then.
     */
    private Integer expiry;

    private final File repositoryFolder;
    private final DomainManager domainManager;

    public HibernateDomainService(final String workingDirectory, final AuditService auditService,
                                  DomainManager domainManager) {
        this.auditService = auditService;
        this.domainManager = domainManager;
        repositoryFolder = new File(workingDirectory, "/repository");
        domains = Collections.synchronizedSet(Sets.<Domain> newLinkedHashSet());
        environments = new ConcurrentHashMap<>();
    }

    @Override
    public void init() {
        // Folder reconciliation runs first so that domains it persists can be returned by findAll
        // below and loaded into memory.
        checkDomainFoldersWithDB();
        List<Domain> domains = domainManager.findAll();
        for (Domain domain : domains) {
            internalAddDomain(domain);
        }
    }

    // Registers repository folders that have no matching domain in the database and renames them to the new domain id.
    private void checkDomainFoldersWithDB() {
        if (repositoryFolder.exists() && repositoryFolder.isDirectory()) {
            String[] files = repositoryFolder.list();
            for (String file : files) {
                File f = new File(repositoryFolder, file);
                if (f.isDirectory()) {
                    // The description comes from an optional domain.properties file in the folder.
                    // A missing or unreadable file leaves it as the empty string, and a file
                    // without the key yields null.
                    File domainPropertiesFile = new File(f, DOMAIN_PROPERTIES_FILE);
                    Properties properties = new Properties();
                    FileReader reader = null;
                    String description = "";
                    try {
                        reader = new FileReader(domainPropertiesFile);
                        properties.load(reader);
                        reader.close();
                        description = properties.getProperty(DESCRIPTION_KEY);
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    Domain existing = null;
                    try {
                        // Folder names are expected to be domain ids. A non-numeric name such as
                        // sales leaves existing null, so it is persisted as a domain named sales
                        // and, if given id 42, the folder becomes repository/42.
                        Long domainId = Long.valueOf(file);
                        existing = domainManager.getById(domainId);
                    } catch (NumberFormatException e) {
                    }
                    if (existing == null) {
                        Domain domain = Domain.create(file, description);
                        domainManager.persist(domain);
                        // The id assigned by persist becomes the new folder name, so it must exist
                        // before renaming.
                        if (domain.getId() == null) {
                            throw new IllegalStateException("id should not be null!");
                        }
                        File dest = new File(repositoryFolder, String.valueOf(domain.getId()));
                        boolean renamed = f.renameTo(dest);
                        if (!renamed) {
                            logger.warning("Failed to rename directory: " + file + " to: " + domain.getId());
                        } else {
                            // The properties file is removed only after a successful rename, since
                            // its description has already been passed to the persisted domain.
                            boolean deleted = new File(dest, DOMAIN_PROPERTIES_FILE).delete();
                            System.out.println(deleted);
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<Domain> getDomains() {
        // Returns a copy so callers can iterate without the lock and cannot alter the set.
        return new ArrayList<Domain>(domains);
    }

    @Override
    public Domain getDomain(final String name) {
        synchronized (domains) {
            for (Domain domain : domains) {
                // Exact, case-sensitive match; the first hit in insertion order wins. checkName
                // uses this for its duplicate test.
                if (domain.getName().equals(name)) {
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
                // A template id of null or -1 means match by name; any other id matches only by id
                // and ignores the name. Example: template (7, "x") returns the domain with id 7
                // whatever its name. Template (-1, "Sales") returns the first domain named sales
                // in any case. Template (null, null) returns the first domain.
                final boolean matchAnyId = templateDomain.getId() == null || templateDomain.getId() == -1;
                final boolean idMatches = !matchAnyId && (templateDomain.getId().equals(domain.getId()));
                final boolean nameMatches = templateDomain.getName() == null
                    || templateDomain.getName().equalsIgnoreCase(domain.getName());
                if (idMatches || matchAnyId && nameMatches) {
                    return domain;
                }
            }
            return null;
        }
    }

    @Override
    public boolean domainExists(final Domain domain) {
        return getDomain(domain) != null;
    }

    @Override
    public Set<Environment> getEnvironments(final Domain domain) {
        if (domain != null) {
            Set<Environment> set = environments.get(domain);
            if (set != null) {
                synchronized (set) {
                    // The copy is taken under the set's own lock, as iterating a synchronized set
                    // needs. An unknown or null domain gives null, not an empty set.
                    return new HashSet<Environment>(set);
                }
            }
        }
        return null;
    }

    @Override
    public Environment getEnvironment(final Domain domain, final String environmentName) {
        Set<Environment> envs = getEnvironments(domain);
        if (envs != null) {
            for (Environment env : envs) {
                // Environment names are compared ignoring case.
                if (env.getName().equalsIgnoreCase(environmentName)) {
                    return env;
                }
            }
        }
        return null;
    }

    @Override
    public Environment getEnvironment(final Domain templateDomain, final Environment templateEnvironment) {
        // The template is first resolved to the stored domain, so it can identify the domain by id
        // or by name and still hit the map key.
        Domain domain = getDomain(templateDomain);
        return getEnvironment(domain, templateEnvironment.getName());
    }

    @Override
    public boolean environmentExists(final Domain domain, final Environment environment) {
        return getEnvironment(domain, environment) != null;
    }

    @Override
    public SaveDomainResponse alterDomain(final Domain domainToAlter, final String name, final String description,
                                          final DatabaseDetails updatedDatabaseDetails) {
        // A case-sensitive comparison, so a change only in letter case counts as a rename: it is
        // audited and is blocked while the domain is in use.
        final boolean nameChanged = !domainToAlter.getName().equals(name);
        // The stored values are wrapped with a null password before comparing. A null update is
        // never equal to the new object, so it always counts as a change.
        final boolean databaseDetailsChanged = !new DatabaseDetails(domainToAlter.getDatabaseDriverClass(),
            domainToAlter.getDatabaseUrl(), domainToAlter.getDatabaseUsername(), null)
            .equals(updatedDatabaseDetails);

        if (nameChanged) {
            logger.finest("Setting domain: " + domainToAlter.getId() + " name to: " + name);
        }

        // In-use reports are gathered before taking the domains lock, so listener callbacks run
        // outside it.
        final CompositeDomainInUseResponse domainInUseResponse = isDomainInUse(domainToAlter);

        synchronized (domains) {
            CompositeSaveDomainResponse domainNameResponse = new CompositeSaveDomainResponse(domainToAlter);

            checkName(domainToAlter, name, domainNameResponse);
            // Only a rename is blocked by in-use reports. Description and database changes still
            // go through while listeners report the domain in use.
            boolean nameChangeWhileInUse = nameChanged && domainInUseResponse.isInUse();
            if (!nameChangeWhileInUse && domainNameResponse.isSuccess()) {
                Domain d = null;
                // Looks up the stored instance equal to the argument, so the object held in memory
                // is the one modified and saved.
                for (Domain next : domains) {

                    if (next.equals(domainToAlter)) {
                        d = next;
                        break;
                    }
                }
                if (d != null) {
                    String oldName = d.getName();
                    d.setName(name);
                    d.setDescription(description);

                    // A null update turns overrides off but leaves the stored driver, URL,
                    // username and password as they were. A non-null update with a null password
                    // keeps the stored password.
                    if (updatedDatabaseDetails == null) {
                        d.setUsingDatabaseOverrides(false);
                    } else {
                        d.setUsingDatabaseOverrides(true);
                        d.setDatabaseDriverClass(updatedDatabaseDetails.getDriverClassName());
                        d.setDatabaseUrl(updatedDatabaseDetails.getUrl());
                        d.setDatabaseUsername(updatedDatabaseDetails.getUsername());
                        if (updatedDatabaseDetails.getPassword() != null) {
                            d.setDatabasePassword(updatedDatabaseDetails.getPassword());
                        }
                    }

                    SaveDomainResponse saveDomainResponse = domainManager.saveOrUpdate(d);
                    if (saveDomainResponse.isSuccess()) {
                        if (nameChanged) {
                            auditService.log(Level.INFO, "Renamed domain \"" + oldName + "\" to \"" + name + "\"",
                                "rename_domain", domainToAlter, null);
                        }
                        // True only when the details changed and some listener reported a
                        // DeployedProjectUsingDomainResponse, so the caller learns that deployed
                        // projects use the domain.
                        boolean databaseDetailsInUse = false;
                        if (databaseDetailsChanged) {
                            for (DomainInUseResponse singleResponse : domainInUseResponse) {
                                if (singleResponse instanceof DeployedProjectUsingDomainResponse) {
                                    databaseDetailsInUse = true;
                                    break;
                                }
                            }
                        }

                        return new DomainWasSavedResponse(d, databaseDetailsInUse);
                    } else {
                        return saveDomainResponse;
                    }
                } else {
                    logger.severe("Domain not found while editing domain: " + domainToAlter.getId());
                    throw new IllegalStateException("unknown domain, shouldn't happen!");
                }
            } else {
                // The blocked attempt is audited only for renames.
                if (nameChanged) {
                    auditService.log(Level.INFO, "Attempted to rename domain \"" + domainToAlter.getName()
                        + "\" to \"" + name + "\", but was prevented: " + domainInUseResponse.getMessages(),
                        "rename_domain", domainToAlter, null);
                }
                // Both the in-use part and the name-check part are added, whichever one caused the
                // rejection.
                CompositeSaveDomainResponse failureResponses = new CompositeSaveDomainResponse(domainToAlter);
                failureResponses.add(new SaveFailedBecauseDomainIsInUse(domainInUseResponse, domainToAlter));
                failureResponses.add(domainNameResponse);
                return failureResponses;
            }

        }
    }

    @Override
    public SaveDomainResponse addDomain(final Domain domain) {
        // isLimitReached asks whether one more domain would go over the licence.
        if (!isLimitReached()) {
            CompositeSaveDomainResponse responses = new CompositeSaveDomainResponse(null);
            // With no domain being altered, any existing domain with this exact name counts as a
            // duplicate, since equals(null) is false.
            checkName(null, domain.getName(), responses);
            if (!responses.isSuccess()) {
                return responses;
            }
            SaveDomainResponse response = domainManager.saveOrUpdate(domain);
            if (response.isSuccess()) {
                // Only after a successful save is the domain added to memory, given an environment
                // set and announced to listeners.
                internalAddDomain(domain);
                return new DomainWasSavedResponse(domain);
            } else {
                return response;
            }
        } else {
            auditService.log(Level.WARNING, "Could not create domain \"" + domain.getName()
                + "\" as the licensed limit has been reached", "create_domain", domain, null);
            return new DomainNotSavedResponse();
        }
    }

    private void checkName(Domain domainToAlter, String newName, CompositeSaveDomainResponse responses) {
        // Rules are checked in order and only the first failing one is reported: blank after
        // trimming, then bad characters or a trailing period, then a clash with a different
        // domain. Renaming a domain to its own current name passes because the only clash is with
        // itself.
        if (newName.trim().isEmpty()) {
            responses.add(new EmptyNameRenameDomainResponse(domainToAlter));
        } else if (domainNameIsInvalid(newName)) {
            responses.add(new DomainNameInvalidResponse(domainToAlter));
        } else {
            Domain existingDomain = getDomain(newName);
            if (existingDomain != null && !existingDomain.equals(domainToAlter)) {
                responses.add(new DuplicateNameRenameDomainResponse(domainToAlter));
            }
        }
    }

    private boolean domainNameIsInvalid(String newName) {
        // Example: "sales." and "a#b" are invalid, "a.b" is valid.
        if (newName.endsWith(".")) {
            return true;
        }
        for (String invalidChar : DomainService.INVALID_NAME_CHARACTERS) {
            if (newName.contains(invalidChar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Locks on this rather than on domains. put replaces any environment set already stored for
     * the domain with a new empty one.
     */
    private synchronized Domain internalAddDomain(final Domain domain) {
        domains.add(domain);
        environments.put(domain, Collections.synchronizedSet(new HashSet<Environment>()));
        for (DomainServiceListener listener : listeners) {
            listener.domainAdded(domain);
        }
        return domain;
    }

    @Override
    public void addEnvironment(final Domain domain, final Environment env) {
        // The set is created on demand through putIfAbsent, so two concurrent callers share one
        // set instead of one overwriting the other.
        Set<Environment> envs = environments.get(domain);
        if (envs == null) {
            envs = Collections.synchronizedSet(new HashSet<Environment>());
            Set<Environment> existingEnvs = environments.putIfAbsent(domain, envs);
            if (existingEnvs != null) {
                envs = existingEnvs;
            }
        }
        envs.add(env);
        // Listeners are notified even when the environment was already in the set.
        for (DomainServiceListener listener : listeners) {
            listener.environmentAdded(domain, env);
        }
    }

    @Override
    public DomainInUseResponse deleteDomain(final Domain domain) {
        final CompositeDomainInUseResponse responses = isDomainInUse(domain);

        // The composite holds only in-use reports, so any entry means some listener blocks the
        // deletion.
        if (responses.size() > 0) {
            auditService.log(Level.INFO, "Attempted to delete domain \"" + domain.getName() + "\", but was prevented: "
                + responses.getMessages(), "delete_domain", domain, null);
            return responses;
        } else {
            auditService.log(Level.INFO, "Domain deleted: " + domain.getName(), "delete_domain", domain, null);
            // The domain leaves memory, the database and the environment map before listeners hear
            // of the deletion.
            domains.remove(domain);
            domainManager.delete(domain);
            environments.remove(domain);
            for (DomainServiceListener listener : listeners) {
                listener.domainDeleted(domain);
            }
            return DomainNotInUseResponse.INSTANCE;
        }
    }

    private CompositeDomainInUseResponse isDomainInUse(Domain domain) {
        CompositeDomainInUseResponse responses = new CompositeDomainInUseResponse();
        for (DomainServiceListener listener : listeners) {
            DomainInUseResponse result = listener.isDomainInUse(domain);
            boolean isInUse;
            // A null answer counts as not in use. Reports that are not in use are dropped, so the
            // composite holds only blocking reasons.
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
    public void addListener(final DomainServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(final DomainServiceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isLimitReached() {
        // Passing count + 1 tests one more domain. With a limit of 3 and 3 domains, 4 > 3, so the
        // limit is reached; with 2 domains, 3 > 3 is false.
        int domainCount = getDomains().size();
        return isLimitExceeded(domainCount + 1);
    }

    /**
     * Tests the current count, so a limit of 3 with 3 domains still counts as within the limit;
     * only 4 or more exceed it.
     */
    private boolean isLimitExceeded() {
        int domainCount = getDomains().size();
        return isLimitExceeded(domainCount);
    }

    private boolean isLimitExceeded(int domainCount) {
        boolean limitSet = licensedDomains != null;
        if (limitSet) {
            boolean limitExceeded = domainCount > licensedDomains;
            return limitExceeded;
        } else {
            return false;
        }
    }

    @Override
    public void setDomainLimit(Integer limit) {
        // Null removes the limit.
        licensedDomains = limit;
    }

    @Override
    public Integer getLimitFromKey() throws IOException, SetException {
        try {
            // The key is loaded from the handler only when none is cached, and it stays cached for
            // later calls.
            if (key == null) {
                key = licenceHandler.load();
            }
            if (key == null) {
                return null;
            }
            // The limit and the expiry arrive together. The expiry is cached for getExpiry, while
            // the limit is only returned; setLicenceHandler is what stores it.
            Pair<Integer, Integer> response = licenceHandler.getDomainLimitAndLicenceExpiry(key);
            Integer limit = response.getFirst();
            expiry = response.getSecond();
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

    @Override
    public long getAgentsFromKey() {
        try {
            // Called to load the key if none is cached. A null agent count from the handler gives
            // -1, and a failure while reading the key skips to the final return of 1.
            getLimitFromKey();
            Long value = licenceHandler.getAgents(key);
            if (value == null) {
                return -1;
            } else {
                return value;
            }
        } catch (SetException e) {
        } catch (IOException e) {
        }
        return 1;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setLicenceHandler(ILicenceHandler licenceHandler) {
        this.licenceHandler = licenceHandler;
        try {
            // Reads the limit as soon as a handler is set. If no key is available the limit
            // becomes null, meaning no limit; if reading throws, the previous limit stays.
            licensedDomains = getLimitFromKey();
        } catch (SetException e) {
        } catch (IOException e) {
        }
    }

    @Override
    public boolean hasValidState() {
        // Needs a key and a current domain count that does not exceed the licensed limit.
        return key != null && !isLimitExceeded();
    }

    @Override
    public Integer getExpiry() {
        return expiry;
    }
}
