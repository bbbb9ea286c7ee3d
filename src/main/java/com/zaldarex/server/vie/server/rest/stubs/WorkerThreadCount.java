/*
 * Holds a worker thread count as an unparsed string, and compares and hashes it by that string.
 * Two unset counts are equal.
 */
package com.zaldarex.server.vie.server.rest.stubs;

/**
 * An object encapsulating the worker thread count value.
 */
public class WorkerThreadCount {

	private String workerThreadCount;

	/**
	 * Default constructor
	 */
	public WorkerThreadCount() {
	}

	/**
	 * Constructor used when creating objects.
	 *
	 * @param threadCount
	 *            worker thread count
	 */
	public WorkerThreadCount(final String threadCount) {
		this.workerThreadCount = threadCount;
	}

	public String getCount() {
		return this.workerThreadCount;
	}

	public void setCount(final String workerThreadCount) {
		this.workerThreadCount = workerThreadCount;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = 1;
		final int prime = 31;
		// Equal strings give equal hashes, and an unset count adds 0, which keeps this in step
		// with equals.
		result = (prime * result) + ((this.workerThreadCount == null) ? 0 : this.workerThreadCount.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object other) {

		if (other == this) {
			return true;
		}
		// The instanceof check also returns false for null, so no separate null check is needed.
		if (!(other instanceof WorkerThreadCount)) {
			return false;
		}
		final WorkerThreadCount otherWorkerThreadCount = (WorkerThreadCount) other;
		if (otherWorkerThreadCount.workerThreadCount != null) {
			if (!otherWorkerThreadCount.workerThreadCount.equals(this.workerThreadCount)) {
				return false;
			}
		} else {
			if (this.workerThreadCount != null) {
				return false;
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns the raw value, so an unset count gives null, which Configuration.toString prints
		// as the text null.
		return this.workerThreadCount;

	}
}
