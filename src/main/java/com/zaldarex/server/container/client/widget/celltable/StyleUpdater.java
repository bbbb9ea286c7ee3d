/*
 * Copies the HTML into a builder, each time looking from the current position for the next "<tr"
 * and the next td opening that starts with a class attribute, and acting on whichever comes first.
 * A row start resets the column count. A cell gets the function's class name for the current
 * column inserted at the front of its class value.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.zaldarex.server.container.shared.utils.Function;

/**
 * Adds a class name per column to the cells of rendered table rows. The column index restarts at
 * each row; a null or empty class name leaves the cell as it is.
 */
public class StyleUpdater {
    private static final String ROW_START = "<tr";
    private static final String CELL_CLASS = "<td class=\"";

    private final String html;
    private final Function<Integer, String> classNameFunction;

    public StyleUpdater(final String html, final Function<Integer, String> classNameFunction) {
        this.html = html;
        this.classNameFunction = classNameFunction;
    }

    public String updateStyle() {
        final StringBuilder result = new StringBuilder(html.length());
        int column = 0;
        int position = 0;
        while (true) {
            final int nextRow = html.indexOf(ROW_START, position);
            final int nextCell = html.indexOf(CELL_CLASS, position);
            // Once no class-bearing td is left, the loop ends and the rest of the string is copied
            // unchanged.
            if (nextCell < 0) {
                break;
            }
            // Only a td written exactly as <td class=" is matched. A td with other attributes
            // before class, or with no class, is not counted and does not advance the column.
            if (nextRow >= 0 && nextRow < nextCell) {
                column = 0;
                result.append(html, position, nextRow + ROW_START.length());
                position = nextRow + ROW_START.length();
                continue;
            }
            final int classStart = nextCell + CELL_CLASS.length();
            result.append(html, position, classStart);
            final String className = classNameFunction.apply(column++);
            if (className != null && !className.isEmpty()) {
                // The trailing space separates the inserted name from the existing classes:
                // class="a" becomes class="x a".
                result.append(className).append(' ');
            }
            position = classStart;
        }
        result.append(html, position, html.length());
        return result.toString();
    }
}
