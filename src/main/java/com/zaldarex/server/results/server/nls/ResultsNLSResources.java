/*
 * Singleton that looks up the results message bundle in the calling thread's locale, falling back
 * to the JVM default, and fills message placeholders with MessageFormat.
 */
package com.zaldarex.server.results.server.nls;

import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResultsNLSResources {
  private static final ResultsNLSResources instance = new ResultsNLSResources();

  private ResultsNLSResources() {
  }

  public static ResultsNLSResources getInstance() {
    return instance;
  }

  public ResourceBundle getBundle() {
    Locale locale = LocaleThreadLocal.get();

    if (locale == null) {
      locale = Locale.getDefault();
    }

    // The bundle is resolved again on every call, so each thread gets its own locale.
    return ResourceBundle.getBundle("com.zaldarex.server.results.server.nls.resultsMessages", locale);
  }

  public String get(final String key, final Object... messages) {
    // A key missing from the bundle makes getString throw MissingResourceException, and the
    // arguments fill the pattern's {0}, {1} and so on in order.
    return MessageFormat.format(getBundle().getString(key), messages);

  }
}
