/*
 * Stores, loads, updates and removes DatabaseDescriptor entities through JPA. Each public method
 * opens its own EntityManager from the factory and runs its work inside a resource-local
 * transaction. If a runtime exception or error escapes while that transaction is active, the
 * method rolls it back and rethrows, and a finally block closes the manager. No manager or
 * transaction is shared between calls, so entities returned here are detached once the method
 * returns.
 */
package com.zaldarex.server.container.server.dbdescriptor.orm;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorNotSavedResponse;
import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorWasSavedResponse;
import com.zaldarex.server.container.server.dbdescriptor.SaveDatabaseDescriptorResponse;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DatabaseDescriptorManagerImpl implements DatabaseDescriptorManager {
	private static final Logger logger = Logger.getLogger(DatabaseDescriptorManagerImpl.class.getName());
	private final EntityManagerFactory sessionFactory;

	public DatabaseDescriptorManagerImpl(final EntityManagerFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	@Override
	public void persist(final DatabaseDescriptor entity) {
		final EntityManager session = getSession();
		EntityTransaction tx = null;
		try {
			tx = session.getTransaction();
			tx.begin();

			session.persist(entity);
			// Flushing sends the insert before commit, so a database error surfaces inside the try
			// block and reaches the rollback path.
			session.flush();
			tx.commit();
		} catch (final RuntimeException | Error ex) {
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw ex;
		} finally {
			session.close();
		}
	}

	@Override
	public List<DatabaseDescriptor> findAll() {
		final EntityManager session = getSession();
		List<DatabaseDescriptor> objects = new ArrayList<DatabaseDescriptor>(0);
		EntityTransaction tx = null;
		try {
			tx = session.getTransaction();
			tx.begin();

			final Query query = session.createQuery("SELECT d FROM DatabaseDescriptor d");
			// The untyped Query yields a raw List that is assigned unchecked; the JPQL selects
			// only DatabaseDescriptor rows.
			objects = query.getResultList();

			tx.commit();
		} catch (final RuntimeException | Error ex) {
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
	public SaveDatabaseDescriptorResponse saveOrUpdate(final DatabaseDescriptor descriptor) {
		final EntityManager session = getSession();
		EntityTransaction tx = null;
		try {
			tx = session.getTransaction();
			tx.begin();

			final Long id = descriptor.getId();
			Object dbDescriptor = null;
			// A null id means the descriptor was never stored, so the lookup is skipped and the
			// descriptor is persisted as new; an id with no matching row is persisted as well.
			if (id != null) {
				dbDescriptor = session.find(DatabaseDescriptor.class, id);
			}
			final SaveDatabaseDescriptorResponse response;
			if (dbDescriptor == null) {
				session.persist(descriptor);
				response = new DatabaseDescriptorWasSavedResponse(descriptor);
			} else if (dbDescriptor instanceof DatabaseDescriptor) {
				final DatabaseDescriptor existingDescriptor = (DatabaseDescriptor) dbDescriptor;
				// The found instance is managed by this session, so values copied onto it by
				// updateFrom are written at commit, while the caller's descriptor stays untouched
				// and detached.
				existingDescriptor.updateFrom(descriptor);
				response = new DatabaseDescriptorWasSavedResponse(existingDescriptor);
			} else {
				logger.severe("bad object in database of class: " + dbDescriptor.getClass().getName());
				response = new DatabaseDescriptorNotSavedResponse();
			}
			tx.commit();

			return response;
		} catch (final RuntimeException | Error ex) {
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw ex;
		} finally {
			session.close();
		}
	}

	@Override
	public boolean delete(final DatabaseDescriptor... descriptors) {
		final EntityManager session = getSession();
		try {
			// Each descriptor is looked up and removed in its own transaction on one shared
			// manager. An exception stops the loop, but removals already committed stay committed.
			for (final DatabaseDescriptor descriptor : descriptors) {
				final Long id = descriptor.getId();
				final Object dbDescriptor = session.find(DatabaseDescriptor.class, id);

				if (dbDescriptor != null) {
					EntityTransaction tx = null;
					try {
						tx = session.getTransaction();
						tx.begin();

						session.remove(dbDescriptor);

						tx.commit();
					} catch (final RuntimeException | Error ex) {
						if (tx != null && tx.isActive()) {
							tx.rollback();
						}
						throw ex;
					}
				} else {
					// An id with no stored row is only logged and skipped.
					logger.warning("no database descriptor in db found for id: " + id + " (" + descriptor.getName() + ")");
				}
			}
		} finally {
			session.close();
		}
		// True is returned whenever no exception escapes, including when none of the descriptors
		// were found.
		return true;
	}

	@Override
	public DatabaseDescriptor getById(final Long id) {
		final EntityManager session = getSession();
		EntityTransaction tx = null;
		try {
			tx = session.getTransaction();
			tx.begin();

			final Object obj = session.find(DatabaseDescriptor.class, id);

			tx.commit();

			// A missing row makes find return null, which fails the instanceof test, so null is
			// returned after a fine-level log entry.
			if (obj instanceof DatabaseDescriptor) {
				return (DatabaseDescriptor) obj;
			}
			logger.fine("failed to find database descriptor for id: " + id);
			return null;
		} catch (final RuntimeException | Error ex) {
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw ex;
		} finally {
			session.close();
		}
	}

	private EntityManager getSession() {
		return sessionFactory.createEntityManager();
	}

}
