/*
 * Saves a database descriptor sent from the client, either creating a new one or updating a stored
 * one, and returns the outcome in wire form. execute picks the path by whether the incoming
 * descriptor has an id, then hands the work to DatabaseDescriptorService. A set of private static
 * convert overloads translates between the wire types and the persistent DatabaseDescriptor,
 * mapping the type and driver enums one constant at a time. Another overload turns the service's
 * SaveDatabaseDescriptorResponse into a result holding either the saved descriptor or the
 * service's messages. The handler keeps no state beyond the injected service.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.SaveDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.AlterDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.AlterDatabaseDescriptorResult;
import com.zaldarex.server.container.shared.datamodel.DatabaseDescriptorType;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class AlterDatabaseDescriptorHandler extends ContainerBaseHandler<AlterDatabaseDescriptorAction, AlterDatabaseDescriptorResult> {

    private final DatabaseDescriptorService descriptorService;

    public AlterDatabaseDescriptorHandler(DatabaseDescriptorService descriptorService) {
        this.descriptorService = descriptorService;
    }

    @Override
    public AlterDatabaseDescriptorResult execute(AlterDatabaseDescriptorAction action, ExecutionContext context)
                    throws DispatchException {
        WireResultsDatabaseDescriptor wireDescriptor = action.getResultsDatabaseDescriptor();
        // A null id marks a descriptor the client has never saved, so it is added; any other id is
        // looked up and altered.
        if (wireDescriptor.getId() == null) {
            DatabaseDescriptor descriptor = convert(wireDescriptor);
            // Descriptors added through this handler are set to CUSTOM whatever type the client
            // sent, overwriting the type convert copied from the wire.
            descriptor.setType(DatabaseDescriptor.Type.CUSTOM);

            return convert(this.descriptorService.addDatabaseDescriptor(descriptor));
        } else {
            // The stored entity is loaded instead of being built from wire data, and the edited
            // values are passed to alterDatabaseDescriptor as separate arguments.
            DatabaseDescriptor descriptor = this.descriptorService.getDatabaseDescriptorById(wireDescriptor.getId());

            // The new password is forwarded only when the client flags it as changed; otherwise
            // null is passed. For example, renaming a descriptor without touching its password
            // sends null in that position.
            return convert(this.descriptorService.alterDatabaseDescriptor(descriptor, wireDescriptor.getName(),
                            convert(wireDescriptor.getType()), convert(wireDescriptor.getDriver()), wireDescriptor.getUrl(),
                            wireDescriptor.getUsername(),
                            wireDescriptor.isPasswordChanged() ? wireDescriptor.getNewPassword() : null));
        }
    }

    /**
     * Builds a fresh entity from the wire object, copying id, name, type, driver, URL, username
     * and new password. It is used on the add path, where the id is null.
     */
    private static DatabaseDescriptor convert(WireResultsDatabaseDescriptor wireDescriptor) {
        DatabaseDescriptor descriptor = new DatabaseDescriptor();

        descriptor.setId(wireDescriptor.getId());
        descriptor.setName(wireDescriptor.getName());
        descriptor.setType(convert(wireDescriptor.getType()));
        descriptor.setProvider(convert(wireDescriptor.getDriver()));
        descriptor.setUrl(wireDescriptor.getUrl());
        descriptor.setUsername(wireDescriptor.getUsername());
        descriptor.setPassword(wireDescriptor.getNewPassword());

        return descriptor;
    }

    /**
     * Maps the wire descriptor type to the entity enum. Null in gives null out, and the trailing
     * return null covers any constant without a case.
     */
    private static DatabaseDescriptor.Type convert(DatabaseDescriptorType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
        case CUSTOM:
            return DatabaseDescriptor.Type.CUSTOM;
        case PROJECT:
            return DatabaseDescriptor.Type.PROJECT;
        }
        return null;
    }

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

    /**
     * The returned wire object carries no password: the constructor receives only id, name, type,
     * driver, URL and username.
     */
    private static WireResultsDatabaseDescriptor convert(DatabaseDescriptor descriptor) {
        return new WireResultsDatabaseDescriptor(
            descriptor.getId(),
            descriptor.getName(),
            convert(descriptor.getType()),
            convert(descriptor.getProvider()),
            descriptor.getUrl(),
            descriptor.getUsername());
    }

    private static DatabaseDescriptorType convert(DatabaseDescriptor.Type type) {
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
        }
        return null;
    }

    /**
     * A successful save yields a result carrying the saved descriptor converted back to wire form.
     * A failed save yields a result carrying only the service's messages.
     */
    private static AlterDatabaseDescriptorResult convert(SaveDatabaseDescriptorResponse response) {
        if (response.isSuccess()) {
            return new AlterDatabaseDescriptorResult(convert(response.getDatabaseDescriptor()));
        } else {
            return new AlterDatabaseDescriptorResult(response.getMessages());
        }
    }

}
