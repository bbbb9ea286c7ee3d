package com.zaldarex.server.container.server.overrides;

import com.zaldarex.server.container.shared.overrides.HasProblemIdentifier;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.Collection;
import java.util.Iterator;

/**
 * Stateless helper that applies a ForceOverrides policy to a problem collection in place.
 */
public final class FilterProblemsByForceOverrides
{
   /**
    * Removes from the collection every problem that the given overrides allow to be ignored.
    * If {@link ForceOverrides#getIgnoredProblemIdentifiers} is not null, a problem is ignored
    * when its {@link HasProblemIdentifier#getProblemIdentifierString} is contained in it.
    * Otherwise, if {@link ForceOverrides#getRespectedProblemIdentifiers} is not null, a problem
    * is ignored when its identifier is not contained in it.  Otherwise every problem is ignored
    * if {@link ForceOverrides#shouldIgnoreAllProblems} is true.
    *
    * @param <T> The problem type
    * @param forceOverrides The forceOverrides to inspect to determine if the problems
    *                       should be ignored; nothing is removed if null.
    * @param problems       The collection to filter in place
    */
   public static <T extends HasProblemIdentifier> void filterIgnoredProblemIdentifiers(
           final ForceOverrides forceOverrides, final Collection<T> problems)
   {
      if (forceOverrides == null)
      {
         return;
      }
      final Collection<String> ignoredProblemIds = forceOverrides.getIgnoredProblemIdentifiers();
      final Collection<String> respectedProblemIds = forceOverrides.getRespectedProblemIdentifiers();
      // Only the first non-null source is used: ignored ids win over respected ids, which win over
      // the ignore-all flag. For example, ForceIf({"a"}) applied to problems a, b, a leaves only
      // b.
      final Function<T, Boolean> canIgnoreEvaluator;
      if (ignoredProblemIds != null)
      {
         canIgnoreEvaluator = new Function<T, Boolean>()
         {
            @Override
            public Boolean apply(final T problemType)
            {
               return ignoredProblemIds.contains(problemType.getProblemIdentifierString());
            }
         };
      }
      else if (respectedProblemIds != null)
      {
         canIgnoreEvaluator = new Function<T, Boolean>()
         {
            @Override
            public Boolean apply(final T problemType)
            {
               return !respectedProblemIds.contains(problemType.getProblemIdentifierString());
            }
         };
      }
      else
      {
         canIgnoreEvaluator = new Function<T, Boolean>()
         {
            @Override
            public Boolean apply(final T problemType)
            {
               // The flag is read for each problem rather than once, so it reflects the overrides
               // instance at iteration time.
               return forceOverrides.shouldIgnoreAllProblems();
            }
         };
      }
      // Removal goes through the iterator so the collection is not modified behind the loop. The
      // collection must support Iterator.remove if any problem matches.
      final Iterator<T> problemsIterator = problems.iterator();
      while (problemsIterator.hasNext())
      {
         final T problem = problemsIterator.next();
         if (canIgnoreEvaluator.apply(problem))
         {
            problemsIterator.remove();
         }
      }
   }
}
