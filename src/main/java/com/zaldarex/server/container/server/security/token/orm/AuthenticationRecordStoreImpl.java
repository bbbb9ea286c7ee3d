/*
 * Persists authentication records through JPA, mapping between the shared record type and the
 * table entity. Each method opens its own entity manager and runs its work in a transaction that
 * commits on success. On any RuntimeException or Error it rolls back and rethrows, and it closes
 * the manager in every case. Reads convert rows with a helper that drops records whose expiry has
 * passed, so lookups and listings never return lapsed records, while a separate bulk delete
 * removes them from the table.
 */
package com.zaldarex.server.container.server.security.token.orm;

import com.zaldarex.server.container.server.security.token.AuthenticationRecordStore;
import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.UserId;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class AuthenticationRecordStoreImpl implements AuthenticationRecordStore {
    
    private final static Logger logger = Logger.getLogger(AuthenticationRecordStoreImpl.class.getName());
    /**
     * A new entity manager is created per call, so no persistence context or cached entity is
     * shared between calls.
     */
    private final EntityManagerFactory sessionFactory;

    public AuthenticationRecordStoreImpl(final EntityManagerFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }


    @Override
    public AuthenticationRecord storeToken(final SecurityToken securityToken, final String userId, final long timeout, final String description) {
        final EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();

            final String token = securityToken.token;
            // Built before the lookup but persisted only when no row has this token as its key.
            final JpaAuthenticationRecord jpaToken = new JpaAuthenticationRecord(token, userId, timeout, description);
            final Object dbJpaToken = session.find(JpaAuthenticationRecord.class, token);
            AuthenticationRecord rec = null;
            if (dbJpaToken == null) {
                session.persist(jpaToken);
                // The row is saved even if its expiry already passed; in that case the converter
                // makes the returned record null.
                rec = createAuthenticationRecordFromJpaObject(jpaToken);
            } else if (dbJpaToken instanceof JpaAuthenticationRecord) {
                // only the expiry timestamp of the stored record is overwritten
                ((JpaAuthenticationRecord)dbJpaToken).expiryTimestamp = timeout;
                // The found entity is managed, so the changed expiry is written on commit; user
                // and description of the existing row stay as they were.
                rec = createAuthenticationRecordFromJpaObject((JpaAuthenticationRecord)dbJpaToken);
            } else {
                // The record stays null and the transaction still commits.
                logger.severe("bad object in database of class: " + dbJpaToken.getClass().getName());
            }

            tx.commit();
            return rec;
        } catch (RuntimeException | Error ex) {
            // tx is null if getTransaction threw, and isActive skips the rollback when the
            // transaction has already ended.
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }

    @Override
    public boolean deleteToken(final SecurityToken securityToken) {
        final EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();

            final String token = securityToken.token;
            final Object dbJpaToken = session.find(JpaAuthenticationRecord.class, token);
            boolean removed = false;
            // An expired row that is still in the table is removed too and reported as true.
            if (dbJpaToken != null) {
                session.remove(dbJpaToken);
                removed = true;
            }
            tx.commit();
            return removed;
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
    public AuthenticationRecord getAuthenticationRecord(final SecurityToken securityToken) {
        final EntityManager session = sessionFactory.createEntityManager();
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();

            final String token = securityToken.token;
            // A lapsed row is not deleted here; it is only hidden by the converter returning null.
            final JpaAuthenticationRecord dbJpaToken = session.find(JpaAuthenticationRecord.class, token);
            AuthenticationRecord authRecord = null;
            if (dbJpaToken != null) {
                authRecord = createAuthenticationRecordFromJpaObject(dbJpaToken);
            }
            tx.commit();
            return authRecord;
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
    public List<AuthenticationRecord> getTokens() {
        final EntityManager session = sessionFactory.createEntityManager();        
        // Filled inside the transaction but created outside it, so the plain records remain usable
        // after the manager closes.
        final List<AuthenticationRecord> results = new LinkedList<>();

        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            final TypedQuery<JpaAuthenticationRecord> query = session.createNamedQuery(JpaAuthenticationRecord.FIND_ALL_QUERY_NAME, JpaAuthenticationRecord.class);
            try {
                final List<JpaAuthenticationRecord> resultList = query.getResultList();
                for (JpaAuthenticationRecord jpaToken : resultList) {
                    final AuthenticationRecord token = createAuthenticationRecordFromJpaObject(jpaToken);
                    // Rows whose expiry passed are skipped, so the list may be shorter than the
                    // table.
                    if (token != null) {
                        results.add(token);
                    }
                }
            } catch (NoResultException e) {
            }

            tx.commit();
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }

        return results;
    }

    @Override
    public int expireTokens() {
        final EntityManager session = sessionFactory.createEntityManager();        
        EntityTransaction tx = null;
        try {
            tx = session.getTransaction();
            tx.begin();
            final TypedQuery<JpaAuthenticationRecord> query = session.createNamedQuery(JpaAuthenticationRecord.EXPIRE_TOKENS_QUERY_NAME, JpaAuthenticationRecord.class);
            // Rows with expiry strictly below this time are deleted; for now 5000, a row expiring
            // at 5000 survives while one at 4999 goes.
            query.setParameter("now", System.currentTimeMillis());
            // For a bulk delete the returned count is the number of rows removed.
            final int updatedCount = query.executeUpdate();
            tx.commit();

            return updatedCount;
        } catch (RuntimeException | Error ex) {
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        } finally {
            session.close();
        }
    }
    
    private AuthenticationRecord createAuthenticationRecordFromJpaObject(final JpaAuthenticationRecord jpaToken) {
        // Strict comparison: expiry 5000 is still valid at time 5000 but yields null at 5001.
        if (jpaToken.expiryTimestamp < System.currentTimeMillis()) {
            return null;
        }
        return new AuthenticationRecord(new SecurityToken(jpaToken.token), new UserId(jpaToken.userId), jpaToken.expiryTimestamp, jpaToken.description);
    }

}
