/*
 * Converts between server-side Domain and Environment objects and their wire forms, DomainDetails
 * and EnvironmentDetails. Outgoing conversions copy fields and return an "unknown" placeholder for
 * null input. Incoming conversions first build a template that holds only identifying fields. They
 * then resolve that template through DomainService to the stored object, throwing
 * ServerSideException when nothing matches. toRealEnvironment needs a domain, such as the one
 * toRealDomain returns.
 */
package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;

import java.util.ArrayList;
import java.util.List;

public class DomainDetailsFactory
{
    private final DomainService domainService;

    public DomainDetailsFactory(final DomainService domainService)
    {
        super();
        this.domainService = domainService;
    }

    public DomainDetails toDomainDetails(final Domain domain)
    {
        final DomainDetails domainDetails;
        // A null domain gives a placeholder with a null id and the name "unknown" rather than a
        // null result.
        if (domain != null)
        {
            domainDetails = new DomainDetails(domain.getId(), domain.getName());
            domainDetails.description = domain.getDescription();
            domainDetails.agentTags = domain.getAgentTags();
            // The database override settings are copied field by field, but toTemplateDomain does
            // not carry them back.
            domainDetails.usingDatabaseOverrides = domain.isUsingDatabaseOverrides();
            domainDetails.databaseDriverClass = domain.getDatabaseDriverClass();
            domainDetails.databaseUrl = domain.getDatabaseUrl();
            domainDetails.databaseUsername = domain.getDatabaseUsername();
        }
        else
        {
            domainDetails = new DomainDetails(null, "unknown");
        }
        return domainDetails;
    }

    public EnvironmentDetails toEnvironmentDetails(final Environment environment)
    {
        EnvironmentDetails details;
        if (environment != null)
        {
            EnvironmentLock wireLock = null;
            // Lock details are sent only for a locked environment; otherwise the wire lock stays
            // null.
            if (environment.isLocked())
            {
                wireLock = new EnvironmentLock(environment.getLockedBy(), environment.getLockedAt(),
                        environment.getExpectedLockDuration(), environment.getLockReason());
            }
            details = new EnvironmentDetails(environment.getName(), wireLock);
        }
        else
        {
            details = new EnvironmentDetails("unknown");
        }
        return details;
    }

    public List<EnvironmentDetails> toEnvironmentDetailsList(final List<EnvironmentId> environmentIds)
    {
        // Makes one DomainService lookup per id, in the order given, into a list sized to the
        // input.
        final ArrayList<EnvironmentDetails> environmentDetails = new ArrayList<EnvironmentDetails>(environmentIds.size());
        for (final EnvironmentId environmentId : environmentIds)
        {
            environmentDetails.add(domainService.getEnvironmentDetails(environmentId));
        }
        return environmentDetails;
    }

    /**
     * Only the name is carried over, because the result serves as the lookup key for
     * DomainService.getEnvironment.
     */
    public Environment toTemplateEnvironment(final EnvironmentDetails environment)
    {
        return new Environment(environment.name);
    }

    public Domain toTemplateDomain(final DomainDetails domainDetails)
    {
        // A null input gives a null output.
        if (domainDetails == null)
        {
            return null;
        }

        // Only the id, name, description and agent tags are copied, and the database fields are
        // left unset.
        final Domain domain = new Domain(domainDetails.id.longValue(), domainDetails.name);
        domain.setDescription(domainDetails.description);
        domain.setAgentTags(domainDetails.agentTags);
        return domain;
    }

    public Domain toRealDomain(final DomainDetails domainDetails) throws ServerSideException
    {
        final Domain templateDomain = toTemplateDomain(domainDetails);
        // The template only identifies the domain; callers get the stored Domain that the service
        // returns.
        final Domain domain = domainService.getDomain(templateDomain);
        if (domain == null)
        {
            // A missing domain is reported with a localised message that names both the name and
            // the id from the request.
            throw new ServerSideException(NLSResources.getInstance().get("domainDetailsFactory_domainDoesNotExist",
                    domainDetails.name, domainDetails.id));
        }
        return domain;
    }

    public Environment toRealEnvironment(final Domain domain, final EnvironmentDetails environmentDetails) throws ServerSideException
    {
        final Environment templateEnvironment = toTemplateEnvironment(environmentDetails);
        final Environment environment = domainService.getEnvironment(domain, templateEnvironment);
        if (environment == null)
        {
            // Unlike the domain case, this message is not localised and uses the string form of
            // the details.
            throw new ServerSideException("Environment '" + environmentDetails + "'" + "does not exist");
        }
        return environment;
    }

}
