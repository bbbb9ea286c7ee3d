package com.zaldarex.server.results.server.datamodel;

/**
 * The execution records of one execution, held by their root record.
 */
public class ExecutionRecordTree {

	private final ExecutionRecord root;

	public ExecutionRecordTree(final ExecutionRecord root) {
		this.root = root;
	}

	public ExecutionRecord getRoot() {
		return this.root;
	}
}
