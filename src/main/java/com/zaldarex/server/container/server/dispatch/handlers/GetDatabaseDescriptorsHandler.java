/*
 * Answers a request for the stored database descriptors by loading them from the injected
 * DatabaseDescriptorService, turning each into a WireResultsDatabaseDescriptor and returning the
 * list sorted by name without regard to case. The server-side descriptor type and provider enums
 * are mapped onto their shared counterparts through two static convert overloads. The URL is
 * passed through Java5SafeIDNUtils before it goes on the wire. The handler reports RTCP_VIEW as
 * the permission it requires.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.GetDatabaseDescriptorsAction;
import com.zaldarex.server.container.shared.action.GetDatabaseDescriptorsResult;
import com.zaldarex.server.container.shared.datamodel.DatabaseDescriptorType;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.vie.comms.proxy.util.Java5SafeIDNUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetDatabaseDescriptorsHandler extends
		ContainerBaseHandler<GetDatabaseDescriptorsAction, GetDatabaseDescriptorsResult> {
	    private final DatabaseDescriptorService descriptorService;
	    
	    public GetDatabaseDescriptorsHandler(final DatabaseDescriptorService descriptorService){
	        this.descriptorService = descriptorService;
	    }
		
		@Override
		public GetDatabaseDescriptorsResult execute(
				final GetDatabaseDescriptorsAction action,
				final ExecutionContext context) throws DispatchException {
	        List<DatabaseDescriptor> databaseDescriptors = descriptorService.getDatabaseDescriptors();
	        List<WireResultsDatabaseDescriptor> wireDatabaseDescriptors = new ArrayList<WireResultsDatabaseDescriptor>();
	        for(DatabaseDescriptor descriptor : databaseDescriptors){
	        	// The id is unboxed with longValue, so a descriptor whose id is null throws a
	        	// NullPointerException here. The URL goes through decodeHostWithinURI, and the
	        	// other fields are copied as they are.
	        	wireDatabaseDescriptors.add(new WireResultsDatabaseDescriptor(descriptor.getId().longValue(), descriptor.getName(), 
	        			convert(descriptor.getType()), convert(descriptor.getProvider()), Java5SafeIDNUtils.decodeHostWithinURI(descriptor.getUrl()), descriptor.getUsername()));
	        }
	        // An entry that is null or has a null name is checked first and is placed before the
	        // other entry. Otherwise the names are lowercased before comparing, so "alpha" sorts
	        // before "Beta" even though 'B' comes before 'a' in plain string order.
	        Collections.sort(wireDatabaseDescriptors, new Comparator<WireResultsDatabaseDescriptor>(){
	            @Override
	            public int compare(final WireResultsDatabaseDescriptor first,
	                    final WireResultsDatabaseDescriptor second) {
	                if (first == null || first.getName() == null) {
	                    return -1;
	                } else if (second == null || second.getName() == null) {
	                    return 1;
	                } else {
	                    return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
	                }
	            }
	        });
	        return new GetDatabaseDescriptorsResult(wireDatabaseDescriptors);
		}

		@Override
		public Permission getRequiredPermission() {
			return Permission.RTCP_VIEW;
		}

		/**
		 * Maps the ORM descriptor type onto the shared DatabaseDescriptorType by matching constant
		 * names. A null input, or any constant not named in the switch, falls through to null.
		 */
		private static DatabaseDescriptorType convert(DatabaseDescriptor.Type type) {
	        // The guard is needed because a switch on a null enum reference throws a
	        // NullPointerException.
	        if (type == null) {
	            return null;
	        }
	        switch (type) {
	        case CUSTOM:
	            return DatabaseDescriptorType.CUSTOM;
	        case PROJECT:
	            return DatabaseDescriptorType.PROJECT;
	        }
	        return null;
	    }

	    /**
	     * Maps each of the five named providers one-to-one onto the DatabaseDriver constant of the
	     * same name. A null input, or any other constant, yields null.
	     */
	    private static DatabaseDriver convert(DatabaseDescriptor.Provider provider) {
	        if (provider == null) {
	            return null;
	        }
	        switch (provider) {
	        case DB2:
	            return DatabaseDriver.DB2;
	        case MYSQL:
	            return DatabaseDriver.MYSQL;
	        case ORACLE:
	            return DatabaseDriver.ORACLE;
	        case SQLSERVERJTDS:
	            return DatabaseDriver.SQLSERVERJTDS;
	        case SQLSERVER:
	            return DatabaseDriver.SQLSERVER;
	        }
	        return null;
	    }
}
