/*
 * Removes in place from a caller's collection each problem that the given overrides allow to be
 * ignored, and leaves the collection untouched when the overrides are null. One predicate is
 * chosen up front from the overrides and then tested against every element during a single pass.
 */
package com.zaldarex.server.container.server.overrides;

import com.zaldarex.server.container.shared.overrides.HasProblemIdentifier;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.Collection;
import java.util.Iterator;

public final class FilterProblemsByForceOverrides {

	public static <T extends HasProblemIdentifier> void filterIgnoredProblemIdentifiers(final ForceOverrides forceOverrides, final Collection<T> problems) {
		if (forceOverrides == null) {
			return;
		}
		final Collection<String> ignoredProblemIds = forceOverrides.getIgnoredProblemIdentifiers();
		final Collection<String> respectedProblemIds = forceOverrides.getRespectedProblemIdentifiers();
		final Function<T, Boolean> canIgnoreEvaluator;
		// The ignored list takes precedence and decides alone. Otherwise a respected list removes
		// everything not in it, and with neither list the ignore-all flag removes every element or
		// none. For example, respected {"X"} keeps only problems whose identifier is "X".
		if (ignoredProblemIds != null) {
			canIgnoreEvaluator = new Function<T, Boolean>() {

				@Override
				public Boolean apply(final T problemType) {
					return ignoredProblemIds.contains(problemType.getProblemIdentifierString());
				}
			};
		} else if (respectedProblemIds != null) {
			canIgnoreEvaluator = new Function<T, Boolean>() {

				@Override
				public Boolean apply(final T problemType) {
					return !respectedProblemIds.contains(problemType.getProblemIdentifierString());
				}
			};
		} else {
			canIgnoreEvaluator = new Function<T, Boolean>() {

				@Override
				public Boolean apply(final T problemType) {
					return forceOverrides.shouldIgnoreAllProblems();
				}
			};
		}

		for (final Iterator<T> problemsIterator = problems.iterator(); problemsIterator.hasNext();) {
			final T problem = problemsIterator.next();
			if (canIgnoreEvaluator.apply(problem)) {
				problemsIterator.remove();
			}
		}
	}
}
