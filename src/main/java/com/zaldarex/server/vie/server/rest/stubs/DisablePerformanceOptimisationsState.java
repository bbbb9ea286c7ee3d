package com.zaldarex.server.vie.server.rest.stubs;

/**
 * Whether performance optimisations are disabled
 */
public class DisablePerformanceOptimisationsState {

	private boolean disabled;

	/**
	 * Default constructor
	 */
	public DisablePerformanceOptimisationsState() {

	}

	/**
	 * Public constructor to make creation of DisablePerformanceOptimisations less troublesome
	 *
	 * @param disabled
	 *            whether optimisations are disabled
	 */
	public DisablePerformanceOptimisationsState(final boolean disabled) {
		// Goes through the setter so that the field has a single write path.
		this.setDisabled(disabled);
	}

	public boolean isOptimisationDisabled() {
		return this.disabled;
	}

	public void setDisabled(final boolean disabled) {
		this.disabled = disabled;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = 1;
		final int prime = 31;
		// Gives 31 when optimisations are enabled and 32 when disabled.
		result = (prime * result) + (disabled ? 1 : 0);

		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object other) {

		if (this == other) {
			return true;
		}
		// instanceof also rejects null, so no separate null check is needed. It also lets a
		// subclass instance compare equal.
		if (!(other instanceof DisablePerformanceOptimisationsState)) {
			return false;
		}
		final DisablePerformanceOptimisationsState otherState = (DisablePerformanceOptimisationsState) other;
		if (otherState.isOptimisationDisabled() != this.disabled) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		if (this.disabled) {
			return "optimisations disabled";
		} else {
			return "optimisations enabled";

		}

	}
}
