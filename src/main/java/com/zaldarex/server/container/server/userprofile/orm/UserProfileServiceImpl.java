/*
 * Stores each user's default domain and auto-update choice as a UserProfile entity keyed by user
 * name. Writes go through setUserProfile, which updates the existing record or persists a new one
 * inside a transaction. Reads turn the record into UserProfileDetails, resolving the stored domain
 * id through DomainService. setDefaultDomain and getDefaultDomain are built on those two calls.
 */
package com.zaldarex.server.container.server.userprofile.orm;

import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.userprofile.UserProfileService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserProfileServiceImpl implements UserProfileService {
    private static final Logger log = Logger.getLogger(UserProfileServiceImpl.class.getName());
    private final EntityManager entityManager;
    private final DomainService domainService;

    public UserProfileServiceImpl(EntityManagerFactory entityManagerFactory, DomainService domainService) {
        // One EntityManager is created per service and shared by all of its calls.
        this.entityManager = entityManagerFactory.createEntityManager();
        this.domainService = domainService;
    }

    @Override
    public void setUserProfile(String user, DomainId defaultDomain, boolean autoUpdate) {
        EntityTransaction tx = null;
        try {
            tx = entityManager.getTransaction();
            tx.begin();
            UserProfile userProfile = getUserRecord(user);
            // The entity stores the inverse flag, so passing autoUpdate true saves manualUpdate
            // false.
            boolean manualUpdate = !autoUpdate;
            if (userProfile == null) {
                log.log(Level.FINER,
                        "Could not get UserProfile for update as database not initialised. Will try creating a new UserProfile.");
                entityManager.persist(new UserProfile(user, defaultDomain.id, manualUpdate));
            } else {
                userProfile.setDefaultDomainId(defaultDomain.id);
                userProfile.setManualUpdate(manualUpdate);
            }
            tx.commit();
        } catch (RuntimeException | Error ex) {
            // tx stays null if getTransaction itself failed. Otherwise an open transaction is
            // rolled back before the original exception is rethrown.
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            throw ex;
        }
    }

    @Override
    public UserProfileDetails getUserProfile(String user) {
        UserProfile userProfile = getUserRecord(user);
        if (userProfile == null) {
            // With no record, the result has no domain and auto update on.
            return new UserProfileDetails(null, true);
        }
        DomainReference domain = domainService.getDomainReference(new DomainId(userProfile.getDefaultDomainId()));
        boolean autoUpdate = !userProfile.isManualUpdate();
        return new UserProfileDetails(domain, autoUpdate);
    }

    /**
     * Keeps the user's auto update setting.
     */
    @Override
    public void setDefaultDomain(String user, DomainId defaultDomain) {
        // The read and the write are separate steps, with only the write inside a transaction. A
        // user without a record gets one with auto update on.
        setUserProfile(user, defaultDomain, getUserProfile(user).autoUpdate);
    }

    @Override
    public DomainReference getDefaultDomain(String user) {
        return getUserProfile(user).domain;
    }

    private UserProfile getUserRecord(String user) {
        return entityManager.find(UserProfile.class, user);
    }
}
