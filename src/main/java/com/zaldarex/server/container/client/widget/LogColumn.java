package com.zaldarex.server.container.client.widget;

import com.google.gwt.cell.client.Cell;

import java.util.Map;

/**
 * LogColumn is a natural table column to be used to show a value of a log table that is based on Map.
 * 
 * Log is based on a map for which the keys represent the fields of each recorded log event.
 * The generic parameter COLUMN_FIELD_ID is not strictly required, but is here for consistency with the LogTable.
 * 
 * @param <COLUMN_FIELD_ID> the type used to identify the columns in the log
 * @param <COLUMN_VALUE> the type used for the value items specific to the column
 */
public abstract class LogColumn<COLUMN_FIELD_ID, COLUMN_VALUE> extends RtcpColumn<Map<COLUMN_FIELD_ID, String>, COLUMN_VALUE> {
    
    /**
     * Constructor.
     * @param cell
     *            the {@link Cell} used to render the column
     * @param width
     *            the {@link ColumnWidth} value for the column
     */
    public LogColumn(Cell<COLUMN_VALUE> cell, ColumnWidth width) {
        // Each row is a map from field id to that field's text for one log event; subclasses
        // decide how a row becomes the column value and supply the header.
        super(cell, width);
    }

    
}
