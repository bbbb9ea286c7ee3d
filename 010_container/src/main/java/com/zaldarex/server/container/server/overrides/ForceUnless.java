package com.zaldarex.server.container.server.overrides;

import java.util.Collection;
import java.util.Set;

/**
 * A {@code ForceUnless} instance instructs the server to ignore all problem types
 * except the given ones.<br>
 * <br>
 * {@link #getIgnoredProblemIdentifiers} returns always null,<br>
 * {@link #getRespectedProblemIdentifiers} returns the value passed in via
 * the constructor (A list of types to respect and not ignore.) ,<br>
 * {@link #shouldIgnoreAllProblems} returns false.<br>
 * <br>
 * Compare with {@link ForceIf}.
 */
public class ForceUnless implements ForceOverrides
{
   /**
    * The set is kept by reference, so later changes to the caller's set change which problems are
    * respected.
    */
   private final Set<String> problemIdentifiers;

   public ForceUnless(final Set<String> problemIdentifiers)
   {
      // Null is rejected because the filter would then fall back to shouldIgnoreAllProblems, which
      // is false here. An empty set means every problem is ignored.
      if (problemIdentifiers == null)
      {
         throw new NullPointerException("problemIdentifiers must not be null");
      }
      this.problemIdentifiers = problemIdentifiers;
   }

   @Override
   public Collection<String> getIgnoredProblemIdentifiers()
   {
      return null;
   }

   @Override
   public Collection<String> getRespectedProblemIdentifiers()
   {
      return problemIdentifiers;
   }

   @Override
   public boolean shouldIgnoreAllProblems()
   {
      return false;
   }
}
