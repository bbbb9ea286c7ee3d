package com.zaldarex.server.container.server.overrides;

import java.util.Collection;
import java.util.Set;

/**
 * A {@code ForceIf} instance instructs the server to ignore some problem types.<br>
 * <br>
 * {@link #getIgnoredProblemIdentifiers} returns the value passed into the
 * constructor,<br>
 * {@link #getRespectedProblemIdentifiers} returns always null.<br>
 * {@link #shouldIgnoreAllProblems} returns false.<br>
 * <br>
 * Compare with {@link ForceUnless}.
 */
public class ForceIf implements ForceOverrides
{
   /**
    * The set is kept by reference, so later changes to the caller's set change which problems are
    * ignored.
    */
   private final Set<String> problemIdentifiers;

   public ForceIf(final Set<String> problemIdentifiers)
   {
      // Null is rejected because a null ignored collection would make the filter fall through to
      // the respected ids and the flag. An empty set ignores nothing.
      if (problemIdentifiers == null)
      {
         throw new NullPointerException("problemIdentifiers must not be null");
      }
      this.problemIdentifiers = problemIdentifiers;
   }

   @Override
   public Collection<String> getIgnoredProblemIdentifiers()
   {
      return problemIdentifiers;
   }

   @Override
   public Collection<String> getRespectedProblemIdentifiers()
   {
      return null;
   }

   @Override
   public boolean shouldIgnoreAllProblems()
   {
      return false;
   }
}
