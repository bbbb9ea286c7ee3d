/*
 * An override that names the problems to ignore: its set is the ignored list, so the filter
 * removes exactly those. The respected list is null, ignore-all is false, and a null set is
 * refused.
 */
package com.zaldarex.server.container.server.overrides;

import java.util.Collection;
import java.util.Set;

public class ForceIf implements ForceOverrides {

	private final Set<String> problemIdentifiers;

	public ForceIf(final Set<String> problemIdentifiers) {
		if (problemIdentifiers == null) {
			throw new NullPointerException("problemIdentifiers must not be null");
		}
		this.problemIdentifiers = problemIdentifiers;
	}

	@Override
	public Collection<String> getIgnoredProblemIdentifiers() {
		return problemIdentifiers;
	}

	@Override
	public Collection<String> getRespectedProblemIdentifiers() {
		return null;
	}

	@Override
	public boolean shouldIgnoreAllProblems() {
		return false;
	}
}
