package com.zaldarex.server.container.server.util;

/**
 * A set of utilities to help pull meaningful information from exceptions.
 *
 */
public final class ExceptionUtils {

  /**
   * Unwrap the throwable into a string representation for users to see.
   * 
   * Iterates through the chain of throwables and returns a string describing
   * the problem.
   *
   * @param t
   *          the top level throwable
   * @return a string describing the wrapped throwables
   */
  public static String throwableToString(final Throwable t) {
    // The top-level message is always used, even when null. With no causes the result is then
    // null. With causes it starts with "null".
    String msg = getString(t);

    Throwable c = t.getCause();
    while (c != null) {
      // Causes with a null message are skipped, including a NullPointerException that has no
      // message.
      if (c.getMessage() != null) {
	msg += "\n" + getString(c);
      }
      c = c.getCause();
    }
    return msg;
  }

  /**
   * Handle NullPointerExceptions slightly differently, as they contain no
   * information and/or no message.
   *
   * @param t
   *          the throwable to stringify.
   * @return the string representation.
   */
  private static String getString(final Throwable t) {
    if (t instanceof NullPointerException && t.getStackTrace().length > 0) {
      String msg = "NPE in " + t.getStackTrace()[0].getClassName() + ":"
	  + t.getStackTrace()[0].getMethodName();
      // A non-positive line number means it is unknown, so it is left out.
      if (t.getStackTrace()[0].getLineNumber() > 0) {
	msg += " (" + t.getStackTrace()[0].getLineNumber() + ").";
      }
      return msg;
    } else {
      return t.getMessage();
    }
  }
}
