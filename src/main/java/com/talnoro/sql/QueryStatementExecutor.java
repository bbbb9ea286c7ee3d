package com.talnoro.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * <p>
 * A class to execute SQL statements
 * </p>
 */
public class QueryStatementExecutor<T> {
  /**
   * Runs one fixed SQL string. Subclasses override prepare to bind parameters and
   * execute(ResultSet) to read rows.
   */
  private final DataSource datasource;
  private final String sql;

  public QueryStatementExecutor(DataSource datasource, String sql) {
    this.datasource = datasource;
    this.sql = sql;
  }

  /**
   * Use this method to set the statements for the query
   *
   * @param stmt the statement to prepare
   *
   * @throws SQLException if the statement cannot be prepared
   */
  protected void prepare(PreparedStatement stmt) throws SQLException {

  }

  /**
   * Execute a given statement
   * @param stmt the statement to execute
   * @return the result of executing the statement
   * @throws SQLException if the statement cannot be executed
   */
  protected T execute(PreparedStatement stmt) throws SQLException {
    // The result set is closed here even if execute(ResultSet) throws, so an override must not
    // keep it after returning.
    ResultSet rs = stmt.executeQuery();
    try {
      // defers to other method for default behaviour to be kept
      return execute(rs);
    }
    finally {
      if (rs != null) {
        try {
          rs.close();
        }
        catch (SQLException e) {
          Logger.getLogger(QueryStatementExecutor.class.getName()).log(Level.SEVERE, null, e);
        }
      }
    }
  }

  /**
   * By default every query yields null. The result set is still open when this runs.
   */
  protected T execute(ResultSet rs) throws SQLException {
    return null;
  }

  /**
   * Closes the statement but leaves the connection open. Closing the connection is the caller's
   * job.
   */
  protected T execute(Connection cn) throws SQLException {
    PreparedStatement stmt = null;
    try {
      stmt = cn.prepareStatement(sql);
      prepare(stmt);
      return execute(stmt);
    }
    finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException e) {
          Logger.getLogger(QueryStatementExecutor.class.getName()).log(Level.SEVERE, null, e);
        }
      }
    }
  }

  /**
   * Use this method to execute the query
   *
   * @return the result of executing the statement
   *
   * @throws SQLException if the statement cannot be executed for any reason
   */
  public T execute() throws SQLException {
    // Each call takes a fresh connection and always closes it. Close failures are logged, not
    // thrown.
    Connection cn = null;
    try {
      cn = datasource.getConnection();
      return execute(cn);
    }
    catch (SQLException s) {
      // The SQL text is logged at FINE and the original exception is rethrown unchanged.
      Logger.getLogger(QueryStatementExecutor.class.getName()).log(Level.FINE, (sql + " -> " + s.toString()));
      throw s;
    }
    finally {
      if (cn != null) {
        try {
          cn.close();
        }
        catch (SQLException e) {
          Logger.getLogger(QueryStatementExecutor.class.getName()).log(Level.SEVERE, null, e);
        }
      }
    }
  }
}
