/*
 * Immutable id-and-name pair handed out as an ExecutionRecordRef; both values are fixed at
 * construction and returned exactly as given, a null name included.
 */
package com.zaldarex.server.results.client.datamodel;

import com.zaldarex.server.results.client.view.IExecutionsView.ExecutionRecordRef;

public class ExecutionRecordRefImpl implements ExecutionRecordRef {

    private final long id;
    private final String name;

    public ExecutionRecordRefImpl(long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
