package com.zaldarex.server.container.server.util;

import com.zaldarex.server.container.shared.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A set of utilities to help with management of the application version.
 *
 */
public class VersionUtils {

  /**
   * @return the current application {@link Version}.
   */
  public static Version getVersion() {
    return new Version(com.zaldarex.vie.comms.version.Version.CURRENT_VERSION,
	com.zaldarex.vie.comms.version.Version.BUILD_ID,
	com.zaldarex.vie.comms.version.Version.RELEASE_YEAR,
	com.zaldarex.vie.comms.version.Version.MARKETING_RELEASE);
  }

  /**
   * @param release1
   *          the first release version
   * @param release2
   *          the second release version to compare to
   * @return 0 if equal, positive if strictly newer, negative if strictly older.
   *         Note: Only supports numeric "marketing versions" for now.
   *         Differentiators (alpha, beta, M), etc, are dropped from the string
   *         before comparison.
   */
  public static int compareReleases(String release1, String release2) {
    // Null sorts before any non-null release, and two nulls are equal.
    if (release1 == null && release2 == null) {
      return 0;
    }
    if (release1 == null) {
      return -1;
    }
    if (release2 == null) {
      return 1;
    }

    // Only one trailing letter is removed. "8.5b" becomes "8.5", while "8.5beta" becomes "8.5bet"
    // and then decomposes to no parts.
    release1 = stripDifferentiator(release1);
    release2 = stripDifferentiator(release2);

    Iterator<Integer> release2PartsIt = decomposeVersionString(release2)
	.iterator();

    // An equal shorter prefix is older. "8.5.1" against "8.5" gives 1.
    for (Integer part : decomposeVersionString(release1)) {
      if (release2PartsIt.hasNext()) {
	// The result is the difference of the parts, so only its sign is meaningful. "8.5" against
	// "8.7" gives -2.
	int comparison = part - release2PartsIt.next();
	if (comparison != 0) {
	  return comparison;
	}
      } else {
	// release1 is longer than release2. Must be newer.
	return 1;
      }
    }

    if (release2PartsIt.hasNext()) {
      // release2 is longer than release1.
      return -1;
    }

    return 0;
  }

  /**
   * @param version
   *          the version String to explode
   * @return the list of (numeric) sections in the string, empty if the string
   *         contains non-numeric parts
   */
  private static List<Integer> decomposeVersionString(final String version) {
    String[] parts = version.split("\\.");
    List<Integer> decomposed = new ArrayList<>(parts.length);
    for (String part : parts) {
      try {
	decomposed.add(Integer.parseInt(part));
      } catch (NumberFormatException e) {
	// Any non-numeric part empties the whole list. An empty list compares older than any version
	// with parts, and equal to another empty one.
	return Collections.<Integer> emptyList();
      }
    }

    return decomposed;
  }

  /**
   * @param version
   *          the full version string (including text extension)
   * @return the given version string with the textual extension stripped off
   */
  private static String stripDifferentiator(final String version) {
    if (version != null && version.length() > 0) {
      // An empty string is returned unchanged.
      char lastChar = version.charAt(version.length() - 1);
      if (Character.isLetter(lastChar)) {
	return version.substring(0, version.length() - 1);
      }
    }

    return version;
  }

}
