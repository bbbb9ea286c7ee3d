package com.zaldarex.server.container.server.audit;

import java.io.File;
import java.util.logging.Logger;

/**
 * Utility for defining the DB properties used for the Audit logger.
 * <p>
 * If property values are null, or if they are not provided then {@link #driver}
 * , {@link #url}, {@link #user} and {@link #password} will have default values.
 */
public class AuditDBResolver {

  private static final Logger logger = Logger
      .getLogger(AuditDBResolver.class.getName());

  private static final String DEFAULT_DRIVER = "org.h2.Driver";

  public String driver = DEFAULT_DRIVER;
  public String url;
  public String user = "";
  public String password = "";

  /**
   * Define the properties used for connecting to the audit DB.
   * 
   * @param workspaceDirectory
   *          the path to the workspace directory used for initialising the DB.
   * @param driverPropVal
   *          the value of the property used for audit logging DB driver.
   * @param urlPropVal
   *          the value of the property used for audit logging DB url.
   * @param userPropVal
   *          the value of the property used for audit logging DB user.
   * @param passwordPropVal
   *          the value of the property used for audit logging DB password.
   */
  public AuditDBResolver(final String workspaceDirectory,
      final String driverPropVal, final String urlPropVal,
      final String userPropVal, final String passwordPropVal) {
    // Both null and empty input keep the H2 default driver.
    if (driverPropVal != null && !driverPropVal.isEmpty()) {
      this.driver = driverPropVal;
    }

    if (urlPropVal != null && !urlPropVal.isEmpty()) {
      this.url = urlPropVal;
    } else {
      // With no URL given, an H2 database file named "db" is placed under the workspace. For
      // example, workspace "/ws" on a Unix-like system gives "jdbc:h2:/ws/db;NON_KEYWORDS=KEY,VALUE;DB_CLOSE_DELAY=-1".
      // The activity log SQL names the columns KEY and VALUE, which H2 2 otherwise reserves.
      this.url = "jdbc:h2:" + workspaceDirectory + File.separator + "db;NON_KEYWORDS=KEY,VALUE;DB_CLOSE_DELAY=-1";
    }

    // Unlike driver and URL, an empty user or password is kept as given. Only null falls back to
    // the empty default.
    if (userPropVal != null) {
      this.user = userPropVal;
    }

    if (passwordPropVal != null) {
      this.password = passwordPropVal;
    }

    // Only the driver and URL are logged. User and password are left out of the log.
    logger.info("Audit DB driver resolved to " + driver);
    logger.info("Audit DB URL resolved to " + url);

  }

}
