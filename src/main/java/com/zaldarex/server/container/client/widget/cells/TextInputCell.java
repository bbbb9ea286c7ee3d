package com.zaldarex.server.container.client.widget.cells;

/**
 * Editable text cell of the application's tables.
 */
public class TextInputCell extends com.google.gwt.cell.client.TextInputCell {
}
