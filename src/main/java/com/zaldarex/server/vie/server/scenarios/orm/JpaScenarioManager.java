/*
 * Declares storage operations for scenario rows: single inserts, batched insert-or-update,
 * lookups, and deletes by entity, by domain, or by domain and environment name.
 */
package com.zaldarex.server.vie.server.scenarios.orm;

import com.zaldarex.server.container.server.orm.EntityManager;

import java.util.List;

/**
 * Stores the saved (legacy) scenarios.
 */
public interface JpaScenarioManager extends EntityManager<JpaScenario> {

    /**
     * Callers read the generated id from the entity after this returns.
     */
    @Override
    public void persist(JpaScenario entity);

    /**
     * Ids with no stored row are inserted; the others have their data copied onto the stored row.
     */
    public void saveOrUpdate(JpaScenario... scenarios);

    public List<JpaScenario> findAll();

    /**
     * The implementation throws rather than returning null when zero or several rows match.
     */
    public JpaScenario findByName(long domainId, String environmentName, String scenarioName);

    public void deleteByDomainId(Long domainId);

    public void deleteByDomainIdAndEnvName(Long domainId, String environmentName);

    /**
     * @return true when the scenario was found and deleted
     */
    public boolean delete(JpaScenario entity);

}
