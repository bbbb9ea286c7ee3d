/*
 * Declares the persistence operations for user role mappings, which are looked up by a numeric
 * domain id and a user id string, by domain alone, or by user alone.
 */
package com.zaldarex.server.container.server.security.role;

import java.util.Collection;

public interface JpaRoleManager {

    public Collection<JpaUserRoleMapping> getByDomain(final long domainId);

    public JpaUserRoleMapping getByDomainAndName(final long domainId, final String userId);

    public void saveOrUpdate(final JpaUserRoleMapping... userRoleMappings);

    public void delete(long domainId, String userId);

    public Collection<JpaUserRoleMapping> getByUser(String userId);

}
