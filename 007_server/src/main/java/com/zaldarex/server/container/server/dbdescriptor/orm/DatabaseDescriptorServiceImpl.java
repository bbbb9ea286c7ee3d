/*
 * Keeps an in-memory, insertion-ordered cache of database descriptors that mirrors what
 * `descriptorManager` persists. `init` fills the cache from storage, and the lookups scan the
 * cache linearly by name or id. Add and alter both validate name, provider and URL while holding
 * the cache's lock, then persist through `saveOrUpdate`; only after a successful save does an add
 * enter the cache. `testDatabaseConnection` is independent of the cache: it opens one connection
 * through a throwaway pool and reports the outcome as a nullable message.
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
import com.zaldarex.server.container.shared.dispatch.ServerSideSQLException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.lang.StringUtils;

public class DatabaseDescriptorServiceImpl implements DatabaseDescriptorService{
	private static final Logger logger = Logger.getLogger(DatabaseDescriptorServiceImpl.class.getName());

	private final DatabaseDescriptorManager descriptorManager;
	/**
	 * Synchronized `LinkedHashSet`, so iteration order is insertion order; any iteration must hold
	 * the lock on this set itself, which every scanning method here does.
	 */
	private final Set<DatabaseDescriptor> descriptors;
	
	public DatabaseDescriptorServiceImpl(DatabaseDescriptorManager descriptorManager) {
		super();
		this.descriptorManager = descriptorManager;
		this.descriptors = Collections.synchronizedSet(Sets.<DatabaseDescriptor>newLinkedHashSet());
	}

	@Override
	public void init() {
		// Until this runs the cache is empty, so every lookup returns null and any rename passes
		// the duplicate-name check.
		List<DatabaseDescriptor> descriptors = descriptorManager.findAll();
		for (DatabaseDescriptor descriptor : descriptors) {
			internalAddDatabaseDescriptor(descriptor);
		}
	}

	@Override
	public List<DatabaseDescriptor> getDatabaseDescriptors() {
		// The copy constructor goes through the synchronized wrapper's `toArray`, so the snapshot
		// is taken atomically and callers may change the returned list freely.
		return new ArrayList<DatabaseDescriptor>(descriptors);
	}

	@Override
	public DatabaseDescriptor getDatabaseDescriptor(String name) {
		// Exact, case-sensitive match on the first descriptor in insertion order; a null argument
		// matches nothing and yields null.
		synchronized (descriptors) {
			for (DatabaseDescriptor descriptor : descriptors) {
				if(descriptor.getName().equals(name)){
					return descriptor;
				}
			}
			return null;
		}
	}

	@Override
	public DatabaseDescriptor getDatabaseDescriptorById(Long id) {
		synchronized (descriptors) {
			for (DatabaseDescriptor descriptor : descriptors) {
				// Compares boxed ids with `equals`, so a null argument never matches.
				if(descriptor.getId().equals(id)){
					return descriptor;
				}				
			}
		}
		return null;
	}

	
	@Override
	public SaveDatabaseDescriptorResponse alterDatabaseDescriptor(DatabaseDescriptor descriptorToAlter,
			String name, DatabaseDescriptor.Type type, DatabaseDescriptor.Provider provider, String url,
			String username, String password) {
		// Used only for the trace message; the name is reassigned below whether or not it changed.
		boolean nameChanged = !descriptorToAlter.getName().equals(name);
		if(nameChanged){
			logger.finest("Setting database descriptor: " + descriptorToAlter.getId() + " name to: " + name);
		}
		
		// The lock covers validation and update together, so no other add or rename can take the
		// same name in between; `validateFields` re-enters this monitor through
		// `getDatabaseDescriptor`, which Java's reentrant monitors allow.
		synchronized (descriptors) {
			// Collects every validation failure; when it reports failure it is returned as the
			// reply and nothing is changed.
			CompositeSaveDatabaseDescriptorResponse descriptorNameResponse = new CompositeSaveDatabaseDescriptorResponse(descriptorToAlter);
			validateFields(descriptorToAlter, name, provider, url, descriptorNameResponse);
			
			if(descriptorNameResponse.isSuccess()){
				DatabaseDescriptor descriptor = null;
				// The fields are set on the cached instance, not on the argument, so later lookups
				// see the new values.
				for (DatabaseDescriptor d : descriptors) {
					if(d.equals(descriptorToAlter)){
						descriptor = d;
						break;
					}
				}
				if(descriptor != null){
					descriptor.setName(name);
					descriptor.setType(type);
					descriptor.setProvider(provider);
					descriptor.setUrl(url);
					descriptor.setUsername(username);
					// A null password keeps the stored one, while username and the other fields
					// are overwritten even when null.
					if(password != null){
						descriptor.setPassword(password);
					}
					
					// A failed persist returns the manager's own response rather than the saved
					// response.
					SaveDatabaseDescriptorResponse saveDatabaseDecriptorResponse = descriptorManager.saveOrUpdate(descriptor);
					if(!saveDatabaseDecriptorResponse.isSuccess()){
						return saveDatabaseDecriptorResponse;
					}
					return new DatabaseDescriptorWasSavedResponse(descriptor);
				}else{
					logger.severe("Database descriptor not found while editing descriptor: " + descriptorToAlter.getId());
					// The argument passed validation but has no equal entry in the cache.
					throw new IllegalStateException("unknown database descriptor, shouldn't happen!");
				}
			}else{
				return descriptorNameResponse;
			}
		}
	}

	@Override
	public SaveDatabaseDescriptorResponse addDatabaseDescriptor(DatabaseDescriptor descriptor) {
		// Null stands for the descriptor being validated, so in `validateFields` any existing
		// descriptor with the same name counts as a duplicate, because nothing equals null.
		CompositeSaveDatabaseDescriptorResponse responses = new CompositeSaveDatabaseDescriptorResponse(null);
		
		synchronized (descriptors) {
			validateFields(null, descriptor.getName(), descriptor.getProvider(), descriptor.getUrl(), responses);
			
			if(!responses.isSuccess()){
				return responses;
			}
			
			// Persist first; the cache is changed only after success, so a failed save leaves the
			// cache untouched.
			SaveDatabaseDescriptorResponse response = descriptorManager.saveOrUpdate(descriptor);
			if(response.isSuccess()){
				internalAddDatabaseDescriptor(descriptor);
				return new DatabaseDescriptorWasSavedResponse(descriptor);
			}else{
				return response;
			}
		}
	}
	/**
	 * The three name checks exclude each other (empty, then bad characters, then duplicate), while
	 * provider and URL are checked separately. Example: name "  ", provider null, URL "" gives
	 * three responses: empty name, missing provider and missing URL.
	 */
	private void validateFields(DatabaseDescriptor descriptorToAlter,
			String newName, DatabaseDescriptor.Provider newProvider,
			String newUrl, CompositeSaveDatabaseDescriptorResponse responses) {
		if(newName.trim().isEmpty()){
			responses.add(new EmptyNameRenameDatabaseDescriptorResponse(descriptorToAlter));
		}else if(databaseNameIsInvalid(newName)){
			responses.add(new InvalidDatabaseDescriptorNameResponse(descriptorToAlter));
		}else{
			DatabaseDescriptor existingDescriptor = getDatabaseDescriptor(newName);
			// Keeping a descriptor's own name is allowed, because the found entry equals the one
			// being altered.
			if(existingDescriptor != null && !existingDescriptor.equals(descriptorToAlter)){
				responses.add(new DuplicateNameRenameDatabaseDescriptorResponse(descriptorToAlter));
			}
		}
		if(newProvider == null){
			responses.add(new MissingProviderSaveDatabaseDescriptorResponse(descriptorToAlter));
		}
		if(StringUtils.isBlank(newUrl)){
			responses.add(new MissingUrlSaveDatabaseDescriptorResponse(descriptorToAlter));
		}
	}
	private boolean databaseNameIsInvalid(String newName) {
		// Substring test; the first listed character found makes the name invalid.
		for(String invalidChar : DomainService.INVALID_NAME_CHARACTERS){
			if(newName.contains(invalidChar)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Locks the service instance, not the set; the set's synchronized wrapper makes the `add`
	 * itself atomic.
	 */
	private synchronized DatabaseDescriptor internalAddDatabaseDescriptor(DatabaseDescriptor descriptor) {
		descriptors.add(descriptor);
		return descriptor;
	}

	@Override
	public boolean deleteDatabaseDescriptor(DatabaseDescriptor descriptor) {
		// The descriptor leaves the cache before storage deletion, and true is returned whatever
		// the outcome.
		descriptors.remove(descriptor);
		descriptorManager.delete(descriptor);
		return true;
	}

	@Override
	public String testDatabaseConnection(String driverClass, String url,
			String username, String password) {
		// A fresh pool per call, closed in the finally block, so nothing outlives the test.
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName(driverClass);
		dataSource.setUrl(url);
		dataSource.setUsername(username);
		dataSource.setPassword(password);
		
		Connection connection = null;
		try{
		    connection = dataSource.getConnection();
		    
		    // Null signals success; any non-null return is the error text for the user.
		    return null;
		} catch (SQLException e){
			// Reports the innermost cause's message, which usually names the driver-level problem.
			return "The following error occurred in connecting to the database:\n\n" + ServerSideSQLException.getRootCause(e).getMessage();
		} finally{
			// Close failures are ignored so they cannot replace the result already chosen.
			if(connection != null){
				try {
					connection.close();
				} catch (SQLException s){
					// do nothing
				}
			}
			try {
				dataSource.close();
			} catch (SQLException s){
				// do nothing
			}
		}
		
	}
	
}
