package com.talnoro.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * <p>
 * A statement executor that updates data in the datastore
 * </p>
 */
public class UpdateStatementExecutor extends QueryStatementExecutor<Integer> {

  public UpdateStatementExecutor(DataSource datasource, String sql) {
    super(datasource, sql);
  }

  /**
   * @see com.talnoro.sql.QueryStatementExecutor#execute(java.sql.PreparedStatement)
   */
  @Override
  protected Integer execute(PreparedStatement stmt) throws SQLException {
    // Returns the affected row count. Because this overrides the query path, execute(ResultSet) is
    // never called.
    return stmt.executeUpdate();
  }
}
