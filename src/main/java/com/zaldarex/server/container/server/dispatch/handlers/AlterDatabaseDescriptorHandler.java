/*
 * Handles a request to create or edit a database descriptor after checking that the caller may
 * edit descriptors. A denied request is written to the audit log and answered with a localized
 * message rather than an exception. A request without an id is converted into a new descriptor,
 * forced to the custom type and added. A request with an id loads the stored descriptor and hands
 * the changed fields to the descriptor service. The private convert overloads translate between
 * the wire and stored types in both directions, encoding the URL host on the way in and decoding
 * it on the way out.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.SaveDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.AlterDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.AlterDatabaseDescriptorResult;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.DatabaseDescriptorType;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.vie.comms.proxy.util.Java5SafeIDNUtils;

import java.util.Arrays;
import java.util.logging.Level;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class AlterDatabaseDescriptorHandler
    extends
        ContainerBaseHandler<AlterDatabaseDescriptorAction, AlterDatabaseDescriptorResult> {

    private final DatabaseDescriptorService descriptorService;
    private final PermissionsServiceFactory permissionServiceFactory;
    private final AuditService auditService;

    public AlterDatabaseDescriptorHandler(final DatabaseDescriptorService descriptorService,
                                          final PermissionsServiceFactory permissionServiceFactory,
                                          final AuditService auditService) {
        this.descriptorService = descriptorService;
        this.permissionServiceFactory = permissionServiceFactory;
        this.auditService = auditService;
    }

    @Override
    public AlterDatabaseDescriptorResult execute(final AlterDatabaseDescriptorAction action,
                                                 final ExecutionContext context) throws DispatchException {
        // The permission service is built for this action, so the check below runs against the
        // permissions of the user who sent it.
        PermissionsService permissionService = permissionServiceFactory.getPermissionService(action);

        // Editing needs DATABASE_DESCRIPTORS_EDIT, which is checked here rather than through
        // getRequiredPermission.
        if (!permissionService.isPermissioned(Permission.DATABASE_DESCRIPTORS_EDIT)) {
            auditService.log(Level.SEVERE, "handler_notAuthorized", AuditAction.ALTER_DATABASE_DESCRIPTOR,
                    action.getCurrentUser().getName());
            String message = NLSResources.getInstance().get("handler_notAuthorized", action.getCurrentUser().getName());
            // A refused request still returns a normal result, carrying a one-element message
            // list, so the client shows the reason instead of receiving a dispatch error.
            return new AlterDatabaseDescriptorResult(Arrays.asList(new String[] { message }));
        }

        WireResultsDatabaseDescriptor wireDescriptor = action.getResultsDatabaseDescriptor();

        // A null id is the only signal that separates adding from altering; any non-null id is
        // looked up as an existing descriptor.
        if (wireDescriptor.getId() == null) {
            DatabaseDescriptor descriptor = convert(wireDescriptor);
            // must be new user defined database
            descriptor.setType(DatabaseDescriptor.Type.CUSTOM);
            // The service response is converted into the client result, so a failed save returns
            // the service's messages rather than throwing.
            return convert(descriptorService.addDatabaseDescriptor(descriptor));
        }

        // else it's an existing database to alter
        DatabaseDescriptor descriptor = descriptorService.getDatabaseDescriptorById(wireDescriptor.getId());
        // The new password is passed only when the client flags it as changed; otherwise null is
        // passed in its place.
        return convert(descriptorService.alterDatabaseDescriptor(descriptor,
                                                                 wireDescriptor.getName(),
                                                                 convert(wireDescriptor.getType()),
                                                                 convert(wireDescriptor.getDriver()),
                                                                 Java5SafeIDNUtils.encodeHostWithinURI(wireDescriptor.getUrl()),
                                                                 wireDescriptor.getUsername(),
                                                                 wireDescriptor.isPasswordChanged()
                                                                         ? wireDescriptor.getNewPassword()
                                                                         : null));
    }

    @Override
    public Permission getRequiredPermission() {
        // The dispatcher only requires the general view permission; the stricter edit check is
        // done inside execute.
        return Permission.RTCP_VIEW;
    }

    /**
     * Copies every wire field onto a new stored descriptor. The password is copied from
     * getNewPassword with no check of the changed flag, so this converter fits the add path, where
     * the whole record is new.
     */
    private static DatabaseDescriptor convert(final WireResultsDatabaseDescriptor wireDescriptor) {
        DatabaseDescriptor descriptor = new DatabaseDescriptor();
        descriptor.setId(wireDescriptor.getId());
        descriptor.setName(wireDescriptor.getName());
        descriptor.setType(convert(wireDescriptor.getType()));
        descriptor.setProvider(convert(wireDescriptor.getDriver()));
        descriptor.setUrl(Java5SafeIDNUtils.encodeHostWithinURI(wireDescriptor.getUrl()));
        descriptor.setUsername(wireDescriptor.getUsername());
        descriptor.setPassword(wireDescriptor.getNewPassword());
        return descriptor;
    }

    /**
     * Any enum constant not listed, and null, map to null; the default branch is placed first, but
     * Java switch semantics make its position irrelevant.
     */
    private static DatabaseDescriptor.Type convert(final DatabaseDescriptorType type) {
        if (type == null) {
            return null;
        }

        switch (type) {
        default:
            return null;
        case CUSTOM:
            return DatabaseDescriptor.Type.CUSTOM;
        case PROJECT:
            return DatabaseDescriptor.Type.PROJECT;
        }
    }

    /**
     * Maps each listed driver to the provider of the same name; null or any other constant gives
     * null.
     */
    private static DatabaseDescriptor.Provider convert(final DatabaseDriver driver) {
        if (driver == null) {
            return null;
        }

        switch (driver) {
        default:
            return null;
        case DB2:
            return DatabaseDescriptor.Provider.DB2;
        case MYSQL:
            return DatabaseDescriptor.Provider.MYSQL;
        case ORACLE:
            return DatabaseDescriptor.Provider.ORACLE;
        case SQLSERVERJTDS:
            return DatabaseDescriptor.Provider.SQLSERVERJTDS;
        case SQLSERVER:
            return DatabaseDescriptor.Provider.SQLSERVER;
        }
    }

    /**
     * Builds the client view of a stored descriptor with its URL host decoded; no password is
     * passed to the wire object.
     */
    private static WireResultsDatabaseDescriptor convert(final DatabaseDescriptor descriptor) {
        return new WireResultsDatabaseDescriptor(descriptor.getId(),
                descriptor.getName(),
                convert(descriptor.getType()),
                convert(descriptor.getProvider()),
                Java5SafeIDNUtils.decodeHostWithinURI(descriptor.getUrl()),
                descriptor.getUsername());
    }

    /**
     * Reverse of the type mapping above: CUSTOM and PROJECT map across, anything else or null
     * gives null.
     */
    private static DatabaseDescriptorType convert(final DatabaseDescriptor.Type type) {
        if (type == null) {
            return null;
        }

        switch (type) {
        default:
            return null;
        case CUSTOM:
            return DatabaseDescriptorType.CUSTOM;
        case PROJECT:
            return DatabaseDescriptorType.PROJECT;
        }
    }

    /**
     * Reverse of the driver mapping above, with the same five names and null for anything else.
     */
    private static DatabaseDriver convert(final DatabaseDescriptor.Provider provider) {
        if (provider == null) {
            return null;
        }

        switch (provider) {
        default:
            return null;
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
    }

    /**
     * A successful save returns the converted descriptor; a failed one returns only the service's
     * messages, so the result carries either a descriptor or messages.
     */
    private static AlterDatabaseDescriptorResult convert(final SaveDatabaseDescriptorResponse response) {
        if (response.isSuccess()) {
            return new AlterDatabaseDescriptorResult(convert(response.getDatabaseDescriptor()));
        }
        return new AlterDatabaseDescriptorResult(response.getMessages());
    }
}
