/*
 * An override that names the problems to keep: its set is the respected list with no ignored list,
 * so the filter removes every problem not in it. A null set is refused.
 */
package com.zaldarex.server.container.server.overrides;

import java.util.Collection;
import java.util.Set;

public class ForceUnless implements ForceOverrides {

	private final Set<String> problemIdentifiers;

	public ForceUnless(final Set<String> problemIdentifiers) {
		if (problemIdentifiers == null) {
			throw new NullPointerException("problemIdentifiers must not be null");
		}
		this.problemIdentifiers = problemIdentifiers;
	}

	@Override
	public Collection<String> getIgnoredProblemIdentifiers() {
		return null;
	}

	@Override
	public Collection<String> getRespectedProblemIdentifiers() {
		return problemIdentifiers;
	}

	@Override
	public boolean shouldIgnoreAllProblems() {
		return false;
	}
}
