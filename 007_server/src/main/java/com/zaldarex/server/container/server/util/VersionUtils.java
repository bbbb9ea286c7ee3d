/*
 * Builds the running application's Version from build-info.properties on the context class loader,
 * and orders versions by comparing their dot-separated integer parts. Both the release and the
 * revision are compared with compareReleases.
 */
package com.zaldarex.server.container.server.util;

import com.zaldarex.server.container.shared.Version;
import com.zaldarex.vie.comms.version.ReleaseVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class VersionUtils {

  private static final Logger logger = Logger.getLogger(VersionUtils.class.getName());

  public static Version getVersion() {
    // getResourceAsStream yields null when the resource is absent, which the else branch handles;
    // try-with-resources closes a non-null stream.
    try (InputStream propertiesStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("build-info.properties")) {
      Properties properties = new Properties();
      if (propertiesStream != null) {
        properties.load(propertiesStream);
        // For example, major=2, minor=0 and point=3 give "2.0.3"; a missing key is concatenated as
        // the text "null".
        String versionString = properties.getProperty("major") + "." + properties.getProperty("minor") + "." + properties.getProperty("point");
        String releaseVersionString;
        if (properties.containsKey("release") && !StringUtils.isBlank(properties.getProperty("release"))) {
          releaseVersionString = versionString + "." + properties.getProperty("release");
        } else {
          releaseVersionString = versionString;
        }
        return new Version(releaseVersionString, properties.getProperty("buildID"));
      } else {
        logger.log(Level.WARNING, "build-info.properties could not be found");
        return new Version(ReleaseVersion.CURRENT_VERSION.toString(), "DEV");
      }
    } catch (IOException e) {
      logger.log(Level.WARNING, "Unable to load build-info.properties", e);
    }
    // Reached only when loading or closing the properties stream throws IOException.
    return new Version("<no release>", "<no revision>");
  }

  public static int compareVersions(Version version1, Version version2) {
    // Revisions are compared numerically as well, so a revision with any non-numeric part is
    // treated as having no parts.
    int releaseCompare = compareReleases(version1.getRelease(), version2.getRelease());
    return (releaseCompare == 0) ? compareReleases(version1.getRevision(), version2.getRevision()) : releaseCompare;
  }

  /**
   * A null sorts before any non-null value. Only the sign of the result is meaningful: "2.0.3"
   * against "2.0.10" returns 3-10=-7, and "2.0" against "2.0.0" returns -1.
   */
  public static int compareReleases(String release1, String release2) {
    if (release1 == null && release2 == null) {
      return 0;
    } else if (release1 == null) {
      return -1;
    } else if (release2 == null) {
      return 1;
    } else {
      List<Integer> release2Parts = decomposeVersionString(release2);
      Iterator<Integer> release2PartsIt = release2Parts.iterator();
      List<Integer> release1Parts = decomposeVersionString(release1);
      for (Integer part : release1Parts) {
        if (release2PartsIt.hasNext()) {
          int comparison = part - release2PartsIt.next();
          if (comparison != 0) {
            return comparison;
          }
        } else {
          // release2 is shorter, and all its parts were equal
          return 1;
        }
      }
      // All of release 1's parts were equal so far, so check if release2 isn't just longer
      return release2PartsIt.hasNext() ? -1 : 0;
    }
  }

  /**
   * Decompose a release into its constituent parts. May decompose more than three number parts.
   * Returns an empty list if any part is not an integer.
   * 
   * @param version: the version to decompose
   * @return the parts, dot separated integers, parsed as integers
   */
  private static List<Integer> decomposeVersionString(String version) {
    // The dot is escaped because split takes a regex. Trailing empty parts are dropped, so "2.0."
    // gives [2,0], while "2..0" or "" hits a blank part and returns an empty list.
    String[] parts = version.split("\\.");
    List<Integer> decomposed = new ArrayList<>(parts.length);
    for (String part : parts) {
      try {
        decomposed.add(Integer.parseInt(part));
      } catch (NumberFormatException e) {
        return Collections.emptyList();
      }
    }
    return decomposed;
  }

}
