/*
 * Stores and loads Domain entities through JPA. Each method opens its own EntityManager from the
 * factory and does its work inside a resource-local transaction. If a RuntimeException or Error
 * escapes, it rolls back the transaction when it is still active and rethrows, and it closes the
 * EntityManager in finally. No EntityManager or transaction is shared between calls, so returned
 * entities are detached once the method ends.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DomainManagerImpl implements DomainManager {

    private static final Logger logger = Logger.getLogger(DomainManagerImpl.class.getName());

    private final EntityManagerFactory sessionFactory;

    public DomainManagerImpl(final EntityManagerFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public void persist(final Domain entity) {
        final EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            session.persist(entity);
            // Flushing writes the insert before commit, so a constraint violation is raised by
            // flush while the transaction is still active and can be rolled back below.
            session.flush();
            tx.commit();
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Domain> findAll() {
        final EntityManager session = getSession();
        @SuppressWarnings("rawtypes")
        List objects = new ArrayList<Domain>(0);
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            final Query query = session.createQuery("SELECT d FROM Domain d");
            // This is an unchecked conversion: the JPQL result list is returned as List<Domain>
            // without checking element types.
            objects = query.getResultList();
            tx.commit();
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }

        return objects;
    }

    @Override
    public SaveDomainResponse saveOrUpdate(final Domain domain) {
        final EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            // A null id marks a domain that was never stored, so no lookup is made and the domain
            // is persisted as new. An id with no matching row is persisted as new too.
            final Long id = domain.getId();
            Object dbDomain = null;
            if (id != null) {
                dbDomain = session.find(Domain.class, id);
            }
            SaveDomainResponse response = null;
            if (dbDomain == null) {
                session.persist(domain);
                response = new DomainWasSavedResponse(domain);
            } else if (dbDomain instanceof Domain) {
                final Domain managedDomain = (Domain) dbDomain;
                // Copies the incoming values onto the managed instance, and the commit writes them
                // back. The response carries the managed copy, not the argument.
                managedDomain.updateFrom(domain);
                response = new DomainWasSavedResponse(managedDomain);
            } else {
                // should never occur
                logger.severe("bad object in database of class: " + dbDomain.getClass().getName());
                response = new DomainNotSavedResponse();
            }
            tx.commit();
            return response;
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    @Override
    public boolean delete(final Domain... domains) {
        final EntityManager session = getSession();

        try {
            for (final Domain domain : domains) {
                final Long id = domain.getId();
                // This lookup runs outside any transaction. Each domain that is found is then
                // removed in its own transaction.
                final Object dbDomain = session.find(Domain.class, id);

                if (dbDomain != null) {
                    EntityTransaction tx = null;
                    // Because each domain has its own transaction, domains removed earlier stay
                    // deleted if a later removal fails and the exception propagates.
                    try {
                        tx = session.getTransaction();
                        tx.begin();
                        session.remove(dbDomain);
                        tx.commit();
                    } catch (RuntimeException | Error ex) {
                        if (tx != null && tx.isActive()) {
                            tx.rollback();
                        }
                        throw ex;
                    }
                } else {
                    // Domains with no stored row are logged and skipped, so the method still
                    // returns true.
                    logger.warning("no domain in db found for id: " + id + " (" + domain.getName() + ")");
                }
            }
        } finally {
            session.close();
        }
        return true;
    }

    @Override
    public Domain getById(final Long id) {
        final EntityManager session = getSession();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            final Object obj = session.find(Domain.class, id);
            // The commit happens before the type check. A missing id gives null from find, which
            // fails the instanceof test, so null is returned after a fine-level log.
            tx.commit();
            if (obj instanceof Domain) {
                return (Domain) obj;
            } else {
                logger.fine("failed to find domain for id: " + id);
                return null;
            }
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    /**
     * Creates a fresh EntityManager on each call. The caller must close it, and every method here
     * does so in finally.
     */
    private EntityManager getSession() {
        return sessionFactory.createEntityManager();
    }

}
