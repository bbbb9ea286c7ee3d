/*
 * Lists the stored database descriptors for the client. Each descriptor is copied into a wire
 * object, with its type and provider mapped onto the shared enums. The list is then sorted by
 * name, ignoring case, before it is returned.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.GetDatabaseDescriptorsAction;
import com.zaldarex.server.container.shared.action.GetDatabaseDescriptorsResult;
import com.zaldarex.server.container.shared.datamodel.DatabaseDescriptorType;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetDatabaseDescriptorsHandler extends ContainerBaseHandler<GetDatabaseDescriptorsAction, GetDatabaseDescriptorsResult> {

	private final DatabaseDescriptorService descriptorService;


	public GetDatabaseDescriptorsHandler(DatabaseDescriptorService descriptorService) {
		this.descriptorService = descriptorService;
	}


	@Override
	public GetDatabaseDescriptorsResult execute(final GetDatabaseDescriptorsAction action, final ExecutionContext context)
	    throws DispatchException {
		List<DatabaseDescriptor> databaseDescriptors = descriptorService.getDatabaseDescriptors();
		List<WireResultsDatabaseDescriptor> wireDatabaseDescriptors = new ArrayList<WireResultsDatabaseDescriptor>();
		for (DatabaseDescriptor databaseDescriptor : databaseDescriptors) {
			// Id, name, url and username are copied as stored; only the type and provider go
			// through the convert overloads.
			wireDatabaseDescriptors.add(new WireResultsDatabaseDescriptor(databaseDescriptor.getId(), databaseDescriptor
			    .getName(), convert(databaseDescriptor.getType()), convert(databaseDescriptor.getProvider()), databaseDescriptor
			    .getUrl(), databaseDescriptor.getUsername()));
		}
		// Compares lower-cased names, so MySQL-a sorts before mysql-b; an entry that is null or
		// has no name is placed ahead of a named one.
		Collections.sort(wireDatabaseDescriptors, new Comparator<WireResultsDatabaseDescriptor>() {
			@Override
			public int compare(WireResultsDatabaseDescriptor object1, WireResultsDatabaseDescriptor object2) {
				if (object1 == null || object1.getName() == null) {
					return -1;
				}
				if (object2 == null || object2.getName() == null) {
					return 1;
				}
				return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
			}
		});
		return new GetDatabaseDescriptorsResult(wireDatabaseDescriptors);
	}

	/**
	 * Maps the stored type onto the shared enum: CUSTOM and PROJECT have counterparts, and null or
	 * any other value gives null.
	 */
	private static DatabaseDescriptorType convert(DatabaseDescriptor.Type type) {
		if (type == null) {
			return null;
		}
		switch (type) {
		case CUSTOM:
			return DatabaseDescriptorType.CUSTOM;
		case PROJECT:
			return DatabaseDescriptorType.PROJECT;
		default:
			return null;
		}
	}

	/**
	 * Maps the provider to a driver: MYSQL, ORACLE and SQLSERVER map one to one, and null or any
	 * other provider becomes null, which the wire object then carries.
	 */
	private static DatabaseDriver convert(DatabaseDescriptor.Provider provider) {
		if (provider == null) {
			return null;
		}
		switch (provider) {
		case MYSQL:
			return DatabaseDriver.MYSQL;
		case ORACLE:
			return DatabaseDriver.ORACLE;
		case SQLSERVER:
			return DatabaseDriver.SQLSERVER;
		default:
			return null;
		}
	}
}
