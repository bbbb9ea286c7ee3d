/*
 * Maps a status string, ignoring case, to FAILED or PASSED. Null or any other text resolves to
 * UNKNOWN.
 */
package com.zaldarex.server.results.server.datamodel;

public enum ExecutionStatus {
	PASSED,
	FAILED,
	UNKNOWN;

	public static ExecutionStatus resolve(final String string) {
		if ("failed".equalsIgnoreCase(string)) {
			return ExecutionStatus.FAILED;
		}
		if ("passed".equalsIgnoreCase(string)) {
			return ExecutionStatus.PASSED;
		}
		return ExecutionStatus.UNKNOWN;
	}

}
