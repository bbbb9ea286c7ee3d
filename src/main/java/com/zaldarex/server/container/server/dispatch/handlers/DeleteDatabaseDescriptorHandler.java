/*
 * Deletes a stored database descriptor described by the client. The caller must hold
 * DATABASE_DESCRIPTORS_EDIT. Otherwise the refusal is audited at SEVERE level, and a failed result
 * with a localised message naming the caller is returned. When permitted, the wire descriptor is
 * copied field by field into a DatabaseDescriptor entity, with its driver mapped onto the entity's
 * Provider enum. The entity is then handed to DatabaseDescriptorService, whose boolean answer
 * becomes the result's success flag.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.shared.action.DeleteDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.DeleteDatabaseDescriptorResult;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/**
 * Handler to delete a database descriptor.
 *
 */
public class DeleteDatabaseDescriptorHandler extends
        ContainerBaseHandler<DeleteDatabaseDescriptorAction, DeleteDatabaseDescriptorResult> {

    private final DatabaseDescriptorService descriptorService;
    private final PermissionsServiceFactory permissionServiceFactory;
    private final AuditService auditService;

    public DeleteDatabaseDescriptorHandler(final DatabaseDescriptorService service,
            final PermissionsServiceFactory permissionServiceFactory, final AuditService auditService) {
        this.descriptorService = service;
        this.permissionServiceFactory = permissionServiceFactory;
        this.auditService = auditService;
    }

    @Override
    public DeleteDatabaseDescriptorResult execute(final DeleteDatabaseDescriptorAction action,
            final ExecutionContext context) throws DispatchException {
        final PermissionsService permissionService = this.permissionServiceFactory.getPermissionService(action);
        if (!permissionService.isPermissioned(Permission.DATABASE_DESCRIPTORS_EDIT)) {
            // The audit entry and the returned message both use the caller's name, so the log and
            // the client see the same refused user.
            this.auditService.log(Level.SEVERE, "handler_notAuthorized",
                    AuditAction.DELETE_DATABASE_DESCRIPTOR, action.getCurrentUser().getName());
            final String errorMessage = NLSResources.getInstance().get("handler_notAuthorized",
                    action.getCurrentUser().getName());
            return new DeleteDatabaseDescriptorResult(false, Arrays.asList(errorMessage));
        }

        // The entity is built from the wire object rather than loaded from storage, so every field
        // the service reads has to be copied in convert.
        final DatabaseDescriptor descriptor = convert(action.getResultsDatabaseDescriptor());
        // On this path the message list is always empty, even when the service reports false.
        return new DeleteDatabaseDescriptorResult(this.descriptorService.deleteDatabaseDescriptor(descriptor),
                Collections.<String> emptyList());
    }

    /**
     * Only RTCP_VIEW is declared here; the edit permission is checked in execute.
     */
    @Override
    public Permission getRequiredPermission() {
        return Permission.RTCP_VIEW;
    }

    /**
     * The password copied into the entity is the wire descriptor's new-password value.
     */
    private static DatabaseDescriptor convert(final WireResultsDatabaseDescriptor wireDescriptor) {
        final DatabaseDescriptor descriptor = new DatabaseDescriptor();
        descriptor.setId(wireDescriptor.getId());
        descriptor.setName(wireDescriptor.getName());
        descriptor.setProvider(convert(wireDescriptor.getDriver()));
        descriptor.setUrl(wireDescriptor.getUrl());
        descriptor.setUsername(wireDescriptor.getUsername());
        descriptor.setPassword(wireDescriptor.getNewPassword());
        return descriptor;
    }

    /**
     * Maps each client driver to the Provider of the same name. A driver with no case here falls
     * through to null, and a null driver makes the switch throw NullPointerException.
     */
    private static DatabaseDescriptor.Provider convert(final DatabaseDriver driver) {
        switch (driver) {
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
        return null;
    }
}
