/*
 * Collects the problem identifiers to ignore or respect when a stub is force-started, and exposes
 * them through ForceOverrides. Each setter takes a space-separated string, splits it into a set
 * and clears the ignore-all flag, so ignore-all stays true only while neither setter has been
 * called. A blank string still clears the flag but leaves the matching set unset, so the getters
 * can return null instead of an empty collection.
 */
package com.zaldarex.server.vie.server.rest.stubs;

import com.zaldarex.server.container.server.overrides.ForceOverrides;
import com.zaldarex.server.container.server.util.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ForcedStubStartParameters implements ForceOverrides {

	/**
	 * If someone explicitly calls a setter then set this  to false (default to be true)
	 */
	private boolean ignoreAll = true;
	private Set<String> ignoredProblemIds;
	private Set<String> respectedProblemIds;

	private void unpackIdentifiers(final Collection<String> destination, final String values) {
		// Splits on single spaces, so repeated spaces give empty identifiers: "a  b" adds "a", ""
		// and "b". Both callers pass a set, so repeated identifiers collapse into one.
		destination.addAll(Arrays.asList(values.split(" ")));
	}

	public void setProblemIdsToIgnore(final String values) {
		this.ignoreAll = false;
		if (!StringUtils.isBlank(values)) {
			// A new set replaces any earlier one rather than merging, so calling with "a" and then
			// "b" leaves only {b}; a later blank call keeps the earlier set.
			this.ignoredProblemIds = new HashSet<>();
			unpackIdentifiers(this.ignoredProblemIds, values);
		}
	}

	public void setProblemIdsToRespect(final String values) {
		this.ignoreAll = false;
		if (!StringUtils.isBlank(values)) {
			this.respectedProblemIds = new HashSet<>();
			unpackIdentifiers(this.respectedProblemIds, values);
		}
	}

	public Collection<String> getIgnoredProblemIdentifiers() {
		return this.ignoredProblemIds;
	}

	public Collection<String> getRespectedProblemIdentifiers() {
		return this.respectedProblemIds;
	}

	public boolean shouldIgnoreAllProblems() {
		return this.ignoreAll;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same 1231 and 1237 constants as Boolean.hashCode for true and false.
		result = (prime * result) + (this.ignoreAll ? 1231 : 1237);
		result = (prime * result) + ((this.ignoredProblemIds == null) ? 0 : this.ignoredProblemIds.hashCode());
		result = (prime * result) + ((this.respectedProblemIds == null) ? 0 : this.respectedProblemIds.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ForcedStubStartParameters other = (ForcedStubStartParameters) obj;
		if (this.ignoreAll != other.ignoreAll) {
			return false;
		}
		if (this.ignoredProblemIds == null) {
			if (other.ignoredProblemIds != null) {
				return false;
			}
		} else if (!this.ignoredProblemIds.equals(other.ignoredProblemIds)) {
			return false;
		}
		if (this.respectedProblemIds == null) {
			if (other.respectedProblemIds != null) {
				return false;
			}
		} else if (!this.respectedProblemIds.equals(other.respectedProblemIds)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ForcedStubStartParameters [ignoreAll=" + this.ignoreAll + ", ignoredProblemIds=" + this.ignoredProblemIds
				+ ", respectedProblemIds=" + this.respectedProblemIds + "]";
	}

}
