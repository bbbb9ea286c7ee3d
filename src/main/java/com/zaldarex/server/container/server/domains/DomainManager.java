package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.orm.EntityManager;

public interface DomainManager extends EntityManager<Domain> {
    /**
     * The response reports success or failure instead of throwing for an unsaveable domain.
     */
    SaveDomainResponse saveOrUpdate(Domain domain);
    /**
     * @return true if we successfully deleted all the given domains.  false if partial delete 
     */
    boolean delete(Domain ...domains);
    /**
     * Returns null when no domain has the id.
     */
    Domain getById(Long id);
}
