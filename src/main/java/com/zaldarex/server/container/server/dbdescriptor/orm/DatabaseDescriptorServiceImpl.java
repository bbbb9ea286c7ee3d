/*
 * Keeps an insertion-ordered, in-memory set of database descriptors backed by
 * DatabaseDescriptorManager, and validates changes before saving them. init loads every stored
 * descriptor into the set, and it must run before lookups, because lookups search only the set.
 * Add and alter first collect name, provider and URL problems into a composite response, then save
 * through the manager only if there are none. Delete removes a descriptor from both the set and
 * the store. testDatabaseConnection checks connection settings by opening and closing a single
 * connection.
 */
package com.zaldarex.server.container.server.dbdescriptor.orm;

import com.google.common.collect.Sets;
import com.zaldarex.server.container.server.dbdescriptor.CompositeSaveDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorWasSavedResponse;
import com.zaldarex.server.container.server.dbdescriptor.DuplicateNameRenameDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.dbdescriptor.EmptyNameRenameDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.dbdescriptor.InvalidDatabaseDescriptorNameResponse;
import com.zaldarex.server.container.server.dbdescriptor.MissingProviderSaveDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.dbdescriptor.MissingUrlSaveDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.dbdescriptor.SaveDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.domains.DomainService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.StringUtils;

public class DatabaseDescriptorServiceImpl implements DatabaseDescriptorService {

	private static final Logger logger = Logger.getLogger(DatabaseDescriptorServiceImpl.class.getName());

	private final DatabaseDescriptorManager descriptorManager;

	/**
	 * A synchronized set, so iterating over it must hold its monitor, which the lookup, alter and
	 * add methods take with synchronized(descriptors).
	 */
	private final Set<DatabaseDescriptor> descriptors;

	public DatabaseDescriptorServiceImpl(final DatabaseDescriptorManager descriptorManager) {
		this.descriptorManager = descriptorManager;
		descriptors = Collections.synchronizedSet(Sets.<DatabaseDescriptor> newLinkedHashSet());
	}

	@Override
	public void init() {
		final List<DatabaseDescriptor> descriptors = descriptorManager.findAll();
		for (final DatabaseDescriptor descriptor : descriptors) {
			internalAddDatabaseDescriptor(descriptor);
		}
	}

	@Override
	public List<DatabaseDescriptor> getDatabaseDescriptors() {
		// The copy is a snapshot, and later changes to the set do not show up in the returned
		// list.
		return new ArrayList<DatabaseDescriptor>(descriptors);
	}

	@Override
	public DatabaseDescriptor getDatabaseDescriptor(final String name) {
		synchronized (descriptors) {
			for (final DatabaseDescriptor descriptor : descriptors) {

				// The match is exact and case-sensitive, and the first hit in insertion order
				// wins.
				if (descriptor.getName().equals(name)) {
					return descriptor;
				}
			}
		}
		return null;
	}

	@Override
	public DatabaseDescriptor getDatabaseDescriptorById(final Long id) {
		synchronized (descriptors) {
			for (final DatabaseDescriptor descriptor : descriptors) {

				if (descriptor.getId().equals(id)) {
					return descriptor;
				}
			}
		}
		return null;
	}

	@Override
	public SaveDatabaseDescriptorResponse alterDatabaseDescriptor(final DatabaseDescriptor descriptorToAlter, final String name,
			final DatabaseDescriptor.Type type, final DatabaseDescriptor.Provider provider, final String url, final String username,
			final String password) {

		// The flag only decides whether the rename is logged.
		final boolean nameChanged = !descriptorToAlter.getName().equals(name);
		if (nameChanged) {
			logger.finest("Setting database descriptor: " + descriptorToAlter.getId() + " name to: " + name);
		}
		synchronized (descriptors) {
			final CompositeSaveDatabaseDescriptorResponse descriptorNameResponse = new CompositeSaveDatabaseDescriptorResponse(descriptorToAlter);

			// Passing the descriptor being edited lets it keep its own current name without that
			// name counting as a duplicate.
			validateFields(descriptorToAlter, name, provider, url, descriptorNameResponse);

			if (descriptorNameResponse.isSuccess()) {

				DatabaseDescriptor descriptor = null;

				// This finds the set's own instance equal to the argument, so the new values land
				// on the cached object that later lookups return.
				for (final DatabaseDescriptor d : descriptors) {

					if (d.equals(descriptorToAlter)) {
						descriptor = d;
						break;
					}
				}

				if (descriptor != null) {

					descriptor.setName(name);
					descriptor.setType(type);
					descriptor.setProvider(provider);
					descriptor.setUrl(url);
					descriptor.setUsername(username);
					// A null password keeps the stored one, while any non-null value, even an
					// empty string, replaces it.
					if (password != null) {
						descriptor.setPassword(password);
					}
					final SaveDatabaseDescriptorResponse saveDatabaseDescriptorResponse = descriptorManager.saveOrUpdate(descriptor);
					if (!saveDatabaseDescriptorResponse.isSuccess()) {
						// On a failed save the cached descriptor already holds the new values.
						return saveDatabaseDescriptorResponse;
					}

					return new DatabaseDescriptorWasSavedResponse(descriptor);
				}

				logger.severe("Database descriptor not found while editing descriptor: " + descriptorToAlter.getId());
				throw new IllegalStateException("unknown database descriptor, shouldn't happen!");
			} else {

				return descriptorNameResponse;
			}
		}
	}

	@Override
	public SaveDatabaseDescriptorResponse addDatabaseDescriptor(final DatabaseDescriptor descriptor) {
		// With no descriptor being edited, any cached descriptor with the same name counts as a
		// duplicate, since equals(null) is false.
		final CompositeSaveDatabaseDescriptorResponse responses = new CompositeSaveDatabaseDescriptorResponse(null);
		synchronized (descriptors) {
			validateFields(null, descriptor.getName(), descriptor.getProvider(), descriptor.getUrl(), responses);
			if (!responses.isSuccess()) {
				return responses;
			}

			// Only a successful save adds the descriptor to the set, and the reply wraps the
			// caller's descriptor rather than the manager's response.
			final SaveDatabaseDescriptorResponse response = descriptorManager.saveOrUpdate(descriptor);
			if (response.isSuccess()) {
				internalAddDatabaseDescriptor(descriptor);
				return new DatabaseDescriptorWasSavedResponse(descriptor);
			}
			return response;
		}

	}

	/**
	 * Adds a response to {@code responses} for each invalid field.
	 * 
	 * @param descriptorToAlter
	 *            Database descriptor being edited, or null if adding new.
	 */
	private void validateFields(final DatabaseDescriptor descriptorToAlter, final String newName, final DatabaseDescriptor.Provider newProvider,
			final String newUrl, final CompositeSaveDatabaseDescriptorResponse responses) {
		// Every check runs, so several problems can be reported at once. For example, a name of "
		// ", a null provider and an empty URL give three responses: empty name, missing provider
		// and missing URL. At most one name response is added, checked in this order: empty, then
		// bad characters, then duplicate.
		if (newName.trim().isEmpty()) {
			responses.add(new EmptyNameRenameDatabaseDescriptorResponse(descriptorToAlter));
		} else {
			if (databaseNameIsInvalid(newName)) {
				responses.add(new InvalidDatabaseDescriptorNameResponse(descriptorToAlter));
			} else {
				// The lookup uses the untrimmed name and re-enters the set's monitor, which the
				// calling methods already hold.
				final DatabaseDescriptor existingDescriptor = getDatabaseDescriptor(newName);
				if (existingDescriptor != null && !existingDescriptor.equals(descriptorToAlter)) {
					responses.add(new DuplicateNameRenameDatabaseDescriptorResponse(descriptorToAlter));
				}
			}
		}
		if (newProvider == null) {
			responses.add(new MissingProviderSaveDatabaseDescriptorResponse(descriptorToAlter));
		}
		if (StringUtils.isBlank(newUrl)) {
			responses.add(new MissingUrlSaveDatabaseDescriptorResponse(descriptorToAlter));
		}
	}

	private boolean databaseNameIsInvalid(final String newName) {
		// A name is rejected if any listed string appears anywhere in it.
		for (final String invalidChar : DomainService.INVALID_NAME_CHARACTERS) {
			if (newName.contains(invalidChar)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Assumes this is not already in the set.
	 * 
	 * @param descriptor
	 *            Database descriptor to add.
	 * @return The database descriptor.
	 */
	private synchronized DatabaseDescriptor internalAddDatabaseDescriptor(final DatabaseDescriptor descriptor) {
		descriptors.add(descriptor);
		return descriptor;
	}

	@Override
	public boolean deleteDatabaseDescriptor(final DatabaseDescriptor descriptor) {
		// The descriptor leaves the set before the store is touched, so it stays out of the cache
		// even if the manager's delete throws.
		descriptors.remove(descriptor);
		descriptorManager.delete(descriptor);
		return true;
	}

	@Override
	public void testDatabaseConnection(final String driverClass, final String url, final String username, final String password)
			throws SQLException {
		// Each call builds a throwaway pool, and a failure in getConnection propagates as
		// SQLException. Errors on close are swallowed so they cannot hide that outcome.
		final BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName(driverClass);
		dataSource.setUrl(url);
		dataSource.setUsername(username);
		dataSource.setPassword(password);
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (final SQLException se) {
					// failure to close is ignored
				}
			}
			try {
				dataSource.close();
			} catch (final SQLException se) {
				// failure to close is ignored
			}
		}
	}

}
