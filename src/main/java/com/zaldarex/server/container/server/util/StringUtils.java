package com.zaldarex.server.container.server.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Scanner;

/**
 * A simple set of static utility methods for dealing with Strings (Such as,
 * String.IsEmpty()).
 * 
 * Initial implementation primarily to provide a form of String.isBlank().
 * However, should ideally contain other String based utilities such as
 * stripping of special characters etc.
 *
 */
public class StringUtils {

  /**
   * Same as Apache common StringUtils.
   */
  public static final String EMPTY = "";
  
  /**
   * Case insensitive equality.
   * 
   * @param string1
   *        First string
   * @param string2
   *        Second string
   * @param locale
   *        locale with which to ignore case
   * @return true of the strings are equivalent case-insensitively.
   */
  public static boolean equalsIgnoreCase(final String string1,
      final String string2, final Locale locale) {
    // The same reference, including both null, counts as equal. Exactly one null does not.
    if (string1 == string2) {
      return true;
    }
    if (string1 == null || string2 == null) {
      return false;
    }
    // Lower-casing depends on the locale, so the same pair can compare differently under, for
    // example, a Turkish locale.
    return string1.toLowerCase(locale).equals(string2.toLowerCase(locale));
  }

  /**
   * Checks if a collection contains a string (case-insensitive equality).
   * 
   * @param collection
   *          the collection to check
   * @param quarry
   *          the item to check for
   * @param locale
   *          the locale with which to ignore case
   * @return true if the quarry is contained in the collection
   */
  public static boolean containsCaseInsensitive(
      final Iterable<String> collection, final String quarry,
      final Locale locale) {
    // The collection must not be null. Null entries are allowed, and a null quarry matches only a
    // null entry.
    for (String string : collection) {
      if (equalsIgnoreCase(string, quarry, locale)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines whether or not a string is either null or empty.
   * 
   * Follows the same logic as org.apache.commons.lang.StringUtils.
   * 
   * @param username
   *          a string to check for either null or having no
   *          content whatsoever.
   * @return true if the string is null, empty, or whitespace only.
   */
  public static boolean isBlank(final String username) {
    // trim() removes every character up to U+0020, so control characters alone also count as
    // blank.
    return null == username || EMPTY.equals(username.trim());
  }

  /**
   * This method reads an input stream and turns it into a string.
   * @param inputStream the stream to read into a string.
   * @return a string representing the data read from the stream.
   */
  public static String getInputStreamAsString(
      final InputStream inputStream) {

    Scanner s = null;
    try {
      s = new Scanner(inputStream, StandardCharsets.UTF_8.name());
      // "\\A" matches only at the start of input, so the one token is the whole stream decoded as
      // UTF-8. An empty stream gives EMPTY.
      s.useDelimiter("\\A");
      return s.hasNext() ? s.next() : EMPTY;
    } finally {
      // Closing the Scanner also closes the caller's stream.
      if (s != null) {
	s.close();
      }
    }
  }
}
