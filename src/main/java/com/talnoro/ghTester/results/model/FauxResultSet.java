package com.talnoro.ghTester.results.model;

import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * An in-memory result set of action-execution rows assembled by hand:
 * id, parent_id, received, level, uniqueid (columns 1 to 5).
 */
public class FauxResultSet extends SimpleResultSet {

    public FauxResultSet() {
        addColumn("id", Types.BIGINT, 19, 0);
        addColumn("parent_id", Types.BIGINT, 19, 0);
        addColumn("received", Types.BLOB, 0, 0);
        addColumn("level", Types.INTEGER, 10, 0);
        addColumn("uniqueid", Types.VARCHAR, 255, 0);
    }
}
