/*
 * Declares the persistence operations for agent results: persisting one, merging several, listing
 * all, and fetching one by row id, by task instance or by scenario within a domain's environment.
 */
package com.zaldarex.server.vie.server.agent.jpa;

import com.zaldarex.server.container.server.orm.EntityManager;

import java.util.List;

public interface JpaAgentResultManager extends EntityManager<JpaAgentResult> {

    @Override
    public void persist(JpaAgentResult entity);

    public List<JpaAgentResult> findAll();

    public JpaAgentResult get(long domainId, String environmentName, String taskInstanceId);

    public JpaAgentResult get(long domainId, String environmentName, long scenarioId);
    
    public JpaAgentResult get(long id);

    public void saveOrUpdate(JpaAgentResult... results);

}
