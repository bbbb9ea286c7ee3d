/*
 * Maps a cell's column index to a style name, giving odd-indexed and even-indexed columns
 * different classes.
 */
package com.zaldarex.server.container.client.widget.celltable;

import com.zaldarex.server.container.shared.utils.Function;

final class AlternateCells implements Function<Integer, String> {

    private final String oddStyleName;

    private final String evenStyleName;

    AlternateCells(String oddStyleName, String evenStyleName) {
        this.oddStyleName = oddStyleName;
        this.evenStyleName = evenStyleName;
    }

    @Override
    public String apply(Integer tdTagIndex) {
        // Index 3 gives the odd name and 4 the even one; Java's remainder makes -3 % 2 equal -1,
        // so negative odd indexes get the even name.
        return (tdTagIndex % 2 == 1) ? oddStyleName : evenStyleName;
    }

}
