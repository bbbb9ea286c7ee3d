/*
 * Runs one prepared query at a time and lets another thread cancel it. executeQuery records the
 * statement under the monitor, runs it, then clears it. cancel calls cancel on whatever statement
 * is recorded and sets a flag that is never reset. After that, every later executeQuery returns
 * null without running its statement.
 */
package com.talnoro.ghTester.results.model;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CancellablePreparedStatementExecutor {
    private volatile boolean m_isCancelled = false;
    private volatile PreparedStatement m_statement = null;
    
    public ResultSet executeQuery(PreparedStatement statement) throws SQLException {
        // The statement is recorded under the same lock cancel takes. A cancel can therefore never
        // fall between the flag check and the recording.
        synchronized(this) {
            if (!m_isCancelled) {
                m_statement = statement;
            }
        }
    
        try {
            if (m_isCancelled || m_statement==null) {
                return null; // not cause an error to be displayed, we only get here in response to a cancel
            } else {
                return statement.executeQuery();
            }
        } finally {
            synchronized(this) {
                // Clearing the field stops a later cancel from reaching a statement that has
                // already finished.
                m_statement = null;
            }
        }
    }
    
    public void cancel() {
        synchronized(this) {
            if (m_statement != null) {
                try {
                    m_statement.cancel();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            m_isCancelled = true;
        }
    }
}
