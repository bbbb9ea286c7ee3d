/*
 * Stores user role mappings through JPA, with each method opening its own EntityManager and
 * resource-local transaction from the shared factory. Every method follows the same pattern:
 * begin, run a named query or find/persist, commit, then on any RuntimeException or Error roll
 * back if still active and rethrow, and close the session in finally. Because the session is
 * closed before returning, returned entities are detached, so callers change them and send them
 * back through saveOrUpdate.
 */
package com.zaldarex.server.container.server.security.role;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class JpaRoleManagerImpl implements JpaRoleManager {

    private static final Logger logger = Logger.getLogger(JpaRoleManagerImpl.class.getName());

    /**
     * This is the only field; each call creates and closes its own EntityManager from it, so no
     * session outlives a method.
     */
    private final EntityManagerFactory sessionFactory;

    public JpaRoleManagerImpl(final EntityManagerFactory sessionFactory) {
	this.sessionFactory = sessionFactory;
    }

    @Override
    public JpaUserRoleMapping getByDomainAndName(final long domainId, final String userId) {

	final EntityManager session = this.sessionFactory.createEntityManager();
	EntityTransaction tx = null;
	try {
	    tx = session.getTransaction();
	    tx.begin();
	    final TypedQuery<JpaUserRoleMapping> query = session.createNamedQuery("USER_ROLE_MAPPING.findByDomainIdAndUsername", JpaUserRoleMapping.class);
	    query.setParameter("domain_id", domainId);
	    query.setParameter("userId", userId);
	    JpaUserRoleMapping object;
	    try {
		// getSingleResult throws NoResultException when nothing matches, and that case becomes
		// null; the inner finally still commits the transaction before the null is returned.
		object = query.getSingleResult();
	    } catch (final NoResultException e) {
		return null;
	    } finally {
		tx.commit();
	    }
	    return object;
	} catch (RuntimeException | Error ex) {
	    // tx stays null if getTransaction itself threw, and the isActive check avoids rolling back
	    // a transaction that is no longer active, for example after commit has already run.
	    if ((tx != null) && tx.isActive()) {
		tx.rollback();
	    }
	    throw ex;
	} finally {
	    session.close();
	}
    }

    @Override
    public Collection<JpaUserRoleMapping> getByDomain(final long domainId) {

	final EntityManager session = this.sessionFactory.createEntityManager();
	List<JpaUserRoleMapping> results = null;
	EntityTransaction tx = null;
	try {
	    tx = session.getTransaction();
	    tx.begin();
	    final TypedQuery<JpaUserRoleMapping> query = session.createNamedQuery("USER_ROLE_MAPPING.findByDomainId", JpaUserRoleMapping.class);
	    query.setParameter("domain_id", domainId);
	    try {
		// If NoResultException is caught, results stays null and the method ends by returning an
		// empty list, so callers never receive null.
		results = query.getResultList();
	    } catch (final NoResultException e) {
	    }
	    tx.commit();
	} catch (RuntimeException | Error ex) {
	    if ((tx != null) && tx.isActive()) {
		tx.rollback();
	    }
	    throw ex;
	} finally {
	    session.close();
	}
	if (results == null) {
	    return Collections.emptyList();
	} else {
	    return results;
	}
    }

    @Override
    public void saveOrUpdate(final JpaUserRoleMapping... userRoleMappings) {

	final EntityManager session = this.sessionFactory.createEntityManager();
	EntityTransaction tx = null;
	try {
	    tx = session.getTransaction();
	    tx.begin();
	    // All mappings share one transaction, so an exception on any of them rolls back the whole
	    // batch.
	    for (final JpaUserRoleMapping roleMapping : userRoleMappings) {
		final Long id = JpaUserRoleMapping.pcGetid(roleMapping);
		// The stored row is looked up by the id read through pcGetid. If it is null, the mapping
		// is new and is persisted; otherwise the managed instance found here is given roleMapping
		// through updateFrom, and the caller's detached object is never attached.
		final Object dbRoleMapping = session.find(JpaUserRoleMapping.class, id);
		if (dbRoleMapping == null) {
		    session.persist(roleMapping);
		} else if (dbRoleMapping instanceof JpaUserRoleMapping) {
		    ((JpaUserRoleMapping) dbRoleMapping).updateFrom(roleMapping);
		} else {
		    // The object is logged and skipped rather than thrown, so the other mappings in the
		    // batch are still saved.
		    JpaRoleManagerImpl.logger.severe("bad object in database of class: " + dbRoleMapping.getClass().getName());
		}
	    }
	    tx.commit();
	} catch (RuntimeException | Error ex) {
	    if ((tx != null) && tx.isActive()) {
		tx.rollback();
	    }
	    throw ex;
	} finally {
	    session.close();
	}

    }

    @Override
    public void delete(final long domainId, final String userId) {

	final EntityManager session = this.sessionFactory.createEntityManager();
	EntityTransaction tx = null;
	try {
	    tx = session.getTransaction();
	    tx.begin();
	    final TypedQuery<JpaUserRoleMapping> query = session.createNamedQuery("USER_ROLE_MAPPING.delete", JpaUserRoleMapping.class);
	    query.setParameter("domain_id", domainId);
	    query.setParameter("userId", userId);
	    try {
		// This runs the named bulk delete for the domain and user, and it removes nothing when no
		// row matches.
		query.executeUpdate();
	    } catch (final NoResultException e) {
	    }
	    tx.commit();
	} catch (RuntimeException | Error ex) {
	    if ((tx != null) && tx.isActive()) {
		tx.rollback();
	    }
	    throw ex;
	} finally {
	    session.close();
	}

    }

    @Override
    public Collection<JpaUserRoleMapping> getByUser(final String userId) {
	final EntityManager session = this.sessionFactory.createEntityManager();
	List<JpaUserRoleMapping> results = null;
	EntityTransaction tx = null;
	try {
	    tx = session.getTransaction();
	    tx.begin();
	    final TypedQuery<JpaUserRoleMapping> query = session.createNamedQuery("USER_ROLE_MAPPING.findByUserId", JpaUserRoleMapping.class);
	    query.setParameter("user_id", userId);
	    try {
		// This returns the mappings for this user across all domains, which the role store's
		// hasRoleInAnyDomain scans.
		results = query.getResultList();
	    } catch (final NoResultException e) {
	    }
	    tx.commit();
	} catch (RuntimeException | Error ex) {
	    if ((tx != null) && tx.isActive()) {
		tx.rollback();
	    }
	    throw ex;
	} finally {
	    session.close();
	}
	if (results == null) {
	    return Collections.emptyList();
	} else {
	    return results;
	}
    }
}
