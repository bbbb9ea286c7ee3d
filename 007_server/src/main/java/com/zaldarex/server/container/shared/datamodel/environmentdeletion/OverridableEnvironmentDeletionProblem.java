/*
 * An overridable reason that blocks deletion, named by an identifier and carrying a readable
 * message. Equality and hash code use only the identifier. So two problems with the same
 * identifier but different messages count as one in any set, which is how the composite merges
 * them.
 */
package com.zaldarex.server.container.shared.datamodel.environmentdeletion;

import com.zaldarex.server.container.shared.overrides.HasProblemIdentifier;

public class OverridableEnvironmentDeletionProblem implements EnvironmentDeletionProblem,
		HasProblemIdentifier {

	public String problemIdentifier;
	public String message;

	/**
	 * The no-argument constructor is for serialisation; both fields stay null until filled.
	 */
	@SuppressWarnings("unused")
	OverridableEnvironmentDeletionProblem() {
		// for serialisation
	}

	public OverridableEnvironmentDeletionProblem(String problemIdentifier,
			String message) {
		this.problemIdentifier = problemIdentifier;
		this.message = message;
	}

	@Override
	public String getProblemIdentifierString() {
		return problemIdentifier;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null identifier hashes to 31*1+0 = 31. This matches equals, which treats two null
		// identifiers as equal.
		result = prime
				* result
				+ ((getProblemIdentifierString() == null) ? 0
						: getProblemIdentifierString().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check means an instance of a subclass is never equal to an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		OverridableEnvironmentDeletionProblem other = (OverridableEnvironmentDeletionProblem) obj;
		if (getProblemIdentifierString() == null) {
			if (other.getProblemIdentifierString() != null)
				return false;
		} else if (!getProblemIdentifierString().equals(
				other.getProblemIdentifierString()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "OverridableEnvironmentDeletionProblem [getProblemIdentifierString()="
				+ getProblemIdentifierString()
				+ ", getMessage()="
				+ getMessage() + "]";
	}

}
