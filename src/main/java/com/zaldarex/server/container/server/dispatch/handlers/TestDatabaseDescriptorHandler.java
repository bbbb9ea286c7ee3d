/*
 * Tries a database connection with the settings in an action and reports the outcome as a message,
 * where a null message means the connection worked. execute first chooses which password to use.
 * It then maps the wire driver type to a persistence provider with convert. Finally it hands both
 * to testDatabaseConnection, which calls DatabaseDescriptorService and turns any SQLException into
 * localized error text. Password, driver and connection failures all come back as result messages
 * rather than exceptions.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.Password;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;
import com.zaldarex.server.container.shared.action.TestDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.TestDatabaseDescriptorResult;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.container.shared.dispatch.ServerSideSQLException;
import com.zaldarex.vie.comms.proxy.util.Java5SafeIDNUtils;

import java.sql.SQLException;
import java.util.Objects;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class TestDatabaseDescriptorHandler extends ContainerBaseHandler<TestDatabaseDescriptorAction, TestDatabaseDescriptorResult> {
  private final DatabaseDescriptorService descriptorService;

  public TestDatabaseDescriptorHandler(final DatabaseDescriptorService descriptorService) {
    this.descriptorService = descriptorService;
  }

  @Override
  public TestDatabaseDescriptorResult execute(final TestDatabaseDescriptorAction action, final ExecutionContext context) throws DispatchException {

    final WireResultsDatabaseDescriptor wireDescriptor;

    final String password;

    wireDescriptor = action.getResultsDatabaseDescriptor();

    // A descriptor with no id is not yet persisted, and a changed password replaces the stored
    // one. In both cases the password sent from the client is used and nothing is loaded.
    if (wireDescriptor.getId() == null || wireDescriptor.isPasswordChanged()) {
      password = wireDescriptor.getNewPassword();
    } else {

      // load the persisted data so that we can get the password to
      // use
      final DatabaseDescriptor descriptor = descriptorService.getDatabaseDescriptorById(wireDescriptor.getId());
      // Otherwise the stored encrypted password is decrypted, but only for the stored URL: a test
      // against another URL gets the password sent from the client. Decryption failures come back
      // as the result message rather than being thrown.
      try {
        // The client URL is passed through encodeHostWithinURI before the comparison, so it must
        // match the stored form exactly. Because Objects.equals is used, two null URLs also count
        // as equal.
        password = Objects.equals(descriptor.getUrl(), Java5SafeIDNUtils.encodeHostWithinURI(wireDescriptor.getUrl()))
            ? new Password(descriptor.getEncryptedPassword()).getPassword() : wireDescriptor.getNewPassword();
      } catch (UnknownAlgorithmException e) {
        return new TestDatabaseDescriptorResult(e.getMessage());
      } catch (InvalidPasswordException e) {
        return new TestDatabaseDescriptorResult(e.getMessage());
      }
    }

    // The driver is mapped only after the password step, so a password error is reported even when
    // no driver was chosen.
    final DatabaseDescriptor.Provider provider = convert(wireDescriptor.getDriver());

    // A null provider covers both a missing driver and a driver value that convert has no case
    // for.
    if (provider == null) {
      return new TestDatabaseDescriptorResult(NLSResources.getInstance().get("testDatabaseDescriptorHandler_databaseTypeMustProvided"));
    }

    final String errorMessage = testDatabaseConnection(wireDescriptor, password, provider);
    return new TestDatabaseDescriptorResult(errorMessage);
  }

  /**
   * Returns null on success, otherwise the localized connection error. The URL is encoded the same
   * way as in the comparison in execute.
   */
  private String testDatabaseConnection(final WireResultsDatabaseDescriptor wireDescriptor, final String password, final DatabaseDescriptor.Provider provider) {

    try {
      descriptorService.testDatabaseConnection(provider.getDriverClass(), Java5SafeIDNUtils.encodeHostWithinURI(wireDescriptor.getUrl()), wireDescriptor.getUsername(), password);
    } catch (SQLException e) {

      // The message of the deepest cause is tried first, falling back to the top-level exception's
      // message when that one is null.
      String message = ServerSideSQLException.getRootCause(e).getLocalizedMessage();

      if (message == null) {
        message = e.getLocalizedMessage();
      }
      // A bare "No suitable driver" message, matched without regard to case, is swapped for its
      // own localized text before being wrapped.
      if ("No suitable driver".equalsIgnoreCase(message)) {
        message = NLSResources.getInstance().get("databaseDescriptorServiceImpl_noSuitableDriverException");
      }
      // Whatever message was chosen is inserted into the general connecting-error text, and that
      // text is returned.
      return NLSResources.getInstance().get("databaseDescriptorServiceImpl_connectingDatabaseError", message);
    }

    return null;
  }

  @Override
  public Permission getRequiredPermission() {
    return Permission.DATABASE_DESCRIPTORS_TEST;
  }

  // maps the wire driver type to the persistence provider
  private static DatabaseDescriptor.Provider convert(final DatabaseDriver driver) {
    // A null driver yields null, which execute turns into the database-type-required message.
    if (driver == null)
      return null;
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
    default:
      // Any driver value without a case above also maps to null.
      return null;
    }
  }

}
