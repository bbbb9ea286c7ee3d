/*
 * Tests a database connection described by the client without saving anything. execute picks which
 * password to use, maps the wire driver to a provider and returns the service's connection-test
 * outcome in a TestDatabaseDescriptorResult. Password decoding problems and a missing database
 * type come back as a result carrying a message rather than as an exception.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.Password;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;
import com.zaldarex.server.container.shared.action.TestDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.TestDatabaseDescriptorResult;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

import java.util.Objects;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class TestDatabaseDescriptorHandler extends ContainerBaseHandler<TestDatabaseDescriptorAction, TestDatabaseDescriptorResult> {

    private final DatabaseDescriptorService descriptorService;


    public TestDatabaseDescriptorHandler(DatabaseDescriptorService descriptorService) {
        this.descriptorService = descriptorService;
    }

    @Override
    public TestDatabaseDescriptorResult execute(TestDatabaseDescriptorAction action,
            ExecutionContext context) throws DispatchException {

        WireResultsDatabaseDescriptor wireDescriptor = action.getResultsDatabaseDescriptor();

        String password;

        // A descriptor with no id has not been stored yet, and a changed password has to be tested
        // as typed, so both cases use the password sent by the client.
        if (wireDescriptor.getId() == null || wireDescriptor.isPasswordChanged()) {
            password = wireDescriptor.getNewPassword();
        }
        else {
            DatabaseDescriptor descriptor = descriptorService.getDatabaseDescriptorById(wireDescriptor.getId());

            // the stored password only goes to the stored URL; another URL gets the password sent
            try {
                // Objects.equals counts two null URLs as equal. When the URL was edited, the
                // client's new-password field is used instead, so the stored password only ever
                // goes to the URL it was saved with.
                password = Objects.equals(descriptor.getUrl(), wireDescriptor.getUrl())
                        ? new Password(descriptor.getEncryptedPassword()).getPassword() : wireDescriptor.getNewPassword();
            } catch (UnknownAlgorithmException e) {
                // A stored password that cannot be decoded is reported as the result message
                // instead of being thrown.
                return new TestDatabaseDescriptorResult(e.getMessage());
            } catch (InvalidPasswordException e) {
                return new TestDatabaseDescriptorResult(e.getMessage());
            }
        }

        // The driver is checked after the password is resolved, so a stored-password error is
        // reported before a missing database type.
        DatabaseDescriptor.Provider provider = convert(wireDescriptor.getDriver());
        if (provider == null) {
            return new TestDatabaseDescriptorResult("Database type must be provided");
        }

        return new TestDatabaseDescriptorResult(descriptorService.testDatabaseConnection(
                provider.getDriverClass(), wireDescriptor.getUrl(),
                wireDescriptor.getUsername(), password));
    }

    /**
     * Maps the shared driver enum to the ORM provider. Null, or any constant not listed, gives
     * null.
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
            default:
                return null;
        }
    }

}
