package com.zaldarex.server.container.server.util;

import java.util.Locale;
import java.util.Map;

public class LocaleResolver {

  /**
   * Resolve the entry in this Map for the given locale...or the
   * default if locale is null, falling back to less specific locales.
   * 
   * @param <T>
   *          type of the values in the Map
   * @param map
   *          The Map of locales to values
   * @param locale
   *          The locale to resolve
   * @return the resolved value, or null if none matches
   */
  public static <T> T resolveLocale(
	  final Map<Locale, ? extends T> map, Locale locale) {
    // A null locale falls back to the JVM default, not to the root locale.
    if (locale == null) {
      locale = Locale.getDefault();
    }

    T resource = map.get(locale);

    if (resource == null) {
      String localeStr = locale.toString();

      if (localeStr.length() == 0) {
	return null;
      }

      // Each retry drops the last underscore-separated part of toString(). With no underscore left
      // the root locale "" is tried. Its empty string ends the recursion with null.
      int lastSeparator = localeStr.lastIndexOf('_');

      if (lastSeparator == -1) {
	return resolveLocale(map, new Locale(""));
      }

      String[] parts = localeStr.substring(0, lastSeparator).split("_", 3);
      Locale parent = new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
      if (parent.toString().equals(locale.toString())) {
	parent = new Locale(parts[0], parts[1]);
      }

      return resolveLocale(map, parent);
    }

    return resource;
  }

}
