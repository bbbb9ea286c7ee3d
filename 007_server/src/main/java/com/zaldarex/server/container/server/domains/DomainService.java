/*
 * Defines the contract for holding domains and their environments: looking them up, creating,
 * renaming and deleting domains, and notifying registered listeners. It also covers a licence key,
 * from which the domain limit, an agent count and an expiry are read. Save and delete outcomes
 * come back as SaveDomainResponse and DomainInUseResponse values rather than as exceptions. Only
 * reading the limit from the key declares checked exceptions.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.DatabaseDetails;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.handlers.ILicenceHandler;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.shared.dispatch.SetException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public interface DomainService {
    /**
     * A name is rejected if it contains any of these substrings or ends with a period.
     * DomainNameInvalidResponse prints this list in its message, so editing it changes both the
     * rule and the text users see.
     */
    List<String> INVALID_NAME_CHARACTERS = Arrays.asList("\\", "/", ":", "*", "?", "\"", "<", ">", "|", "#");

    void init();

    List<Domain> getDomains();

    Domain getDomain(String name);

    Domain getDomainById(Long id);

    Domain getDomain(Domain domain);

    Set<Environment> getEnvironments(Domain domain);

    Environment getEnvironment(Domain domain, String environment);

    Environment getEnvironment(Domain domain, Environment env);

    SaveDomainResponse alterDomain(Domain domain, String name, String description, DatabaseDetails databaseDetails);

    SaveDomainResponse addDomain(Domain domain);

    void addEnvironment(Domain domain, Environment env);

    DomainInUseResponse deleteDomain(Domain domain);

    void addListener(DomainServiceListener service);

    void removeListener(DomainServiceListener service);

    boolean isLimitReached();

    void setDomainLimit(Integer value);

    boolean domainExists(Domain domain);

    boolean environmentExists(Domain domain, Environment env);

    Integer getLimitFromKey() throws IOException, SetException;

    long getAgentsFromKey();

    void setKey(String key);

    void setLicenceHandler(ILicenceHandler h);

    boolean hasValidState();

    Integer getExpiry();
}
