package com.talnoro.sql;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Utilities to work with SQL
 * </p>
 *
 * @see java.sql.SQLException
 */
public class SQLUtils {

  private SQLUtils() {
  }

  /**
   * <p>
   * Test whether a throwable indicates and integrity constraint error
   * </p>
   *
   * @param t the throwable
   *
   * @return true if it is an integrity constraint error
   */
  public static boolean isIntegrityConstraintViolation(Throwable t) {
    // Matches the dedicated subclass, or any SQLException whose state is exactly 23000. Other
    // 23xxx states do not match.
    if (t instanceof SQLIntegrityConstraintViolationException) {
      return true;
    }

    if (t instanceof SQLException) {
      return "23000".equals(((SQLException)t).getSQLState());
    }

    return false;
  }

  /**
   * <p>
   * Extract the statements from a nominated string.
   * </p>
   *
   * <p>
   * The algorithm extract stops at any ';' token that falls outside of a single-quoted
   * string
   * </p>
   */
  public static List<String> extractSQLStatements(String sql) {
    List<String> ret = new ArrayList<String>();
    boolean inQuoteMode = false;
    // Example: a;'x;y';b splits into a, 'x, y', b. The odd quote count in 'x sets inQuoteMode, so
    // y' is rejoined as 'x;y'.
    String[] split = sql.split(";");
    for (int splitIndex = 0; splitIndex < split.length; splitIndex++){
      String splitPart = split[splitIndex];
      boolean appendToPrevious = inQuoteMode;
      for (char c : splitPart.toCharArray()){
        if (c == '\'') {
          inQuoteMode = !inQuoteMode;
        }
      }
      if (appendToPrevious){
        splitPart = ret.remove(ret.size() - 1) + ";" + splitPart;
      }
      // Only a blank final piece is dropped, so "a;  " gives just [a]. Blank pieces in the middle
      // are kept.
      if (splitIndex != split.length - 1 || !splitPart.matches("^\\s*$")) {
        ret.add(splitPart);
      }
    }
    return ret;
  }

}
