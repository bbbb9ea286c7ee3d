/*
 * Deletes a database descriptor by converting the client's wire copy into an entity and passing it
 * to DatabaseDescriptorService.deleteDatabaseDescriptor. The result carries the service's return
 * value together with an empty message list. The conversion helpers follow the same wire-to-entity
 * mapping as the alter handler's helpers, except that the type is not copied.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.DeleteDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.DeleteDatabaseDescriptorResult;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

import java.util.Collections;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class DeleteDatabaseDescriptorHandler extends ContainerBaseHandler<DeleteDatabaseDescriptorAction, DeleteDatabaseDescriptorResult> {

    private final DatabaseDescriptorService descriptorService;

    public DeleteDatabaseDescriptorHandler(DatabaseDescriptorService descriptorService) {
        this.descriptorService = descriptorService;
    }

    @Override
    public DeleteDatabaseDescriptorResult execute(DeleteDatabaseDescriptorAction action, ExecutionContext context)
                    throws DispatchException {
        DatabaseDescriptor descriptor = convert(action.getResultsDatabaseDescriptor());
        // The explicit type argument gives a typed empty List of String. Messages from this
        // handler are empty whatever the delete returned.
        return new DeleteDatabaseDescriptorResult(descriptorService.deleteDatabaseDescriptor(descriptor), Collections.<String>emptyList());
    }

    /**
     * Copies id, name, driver, URL, username and new password into a new entity. The descriptor
     * type is not copied, so it keeps the entity's initial value.
     */
    private static DatabaseDescriptor convert(WireResultsDatabaseDescriptor wireDescriptor) {
        DatabaseDescriptor descriptor = new DatabaseDescriptor();

        descriptor.setId(wireDescriptor.getId());
        descriptor.setName(wireDescriptor.getName());
        descriptor.setProvider(convert(wireDescriptor.getDriver()));
        descriptor.setUrl(wireDescriptor.getUrl());
        descriptor.setUsername(wireDescriptor.getUsername());
        descriptor.setPassword(wireDescriptor.getNewPassword());

        return descriptor;
    }

    /**
     * Maps the wire driver to the entity provider enum. Null maps to null, as does any constant
     * without a case.
     */
    private static DatabaseDescriptor.Provider convert(DatabaseDriver driver) {
        if (driver == null) {
            return null;
        }
        switch (driver) {
        case MYSQL:
            return DatabaseDescriptor.Provider.MYSQL;
        case ORACLE:
            return DatabaseDescriptor.Provider.ORACLE;
        case SQLSERVER:
            return DatabaseDescriptor.Provider.SQLSERVER;
        }
        return null;
    }

}
