/*
 * Wraps a worker thread count held as a String in a GWT RPC value, with equality and hash
 * following that string and a null count handled on both sides.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class StubWorkerThreadCountDetails implements IsSerializable {

	private String workerThreadCount;

	StubWorkerThreadCountDetails() {
		// for serialisation
	}

	public StubWorkerThreadCountDetails(String threadCount) {
		this.workerThreadCount = threadCount;
	}

	public String getWorkerThreadCount() {
		return workerThreadCount;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((workerThreadCount == null) ? 0 : workerThreadCount
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		// instanceof lets a subclass instance compare equal, and a null argument fails the test
		// and returns false.
		if (!(other instanceof StubWorkerThreadCountDetails))
			return false;
		final StubWorkerThreadCountDetails otherDetails = (StubWorkerThreadCountDetails) other;
		if (otherDetails.workerThreadCount != null) {
			if (!otherDetails.workerThreadCount.equals(this.workerThreadCount))
				return false;
		} else {
			if (this.workerThreadCount != null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		// Returns the raw count, which is null when built with null or by the serialisation
		// constructor.
		return workerThreadCount;
	}
}
