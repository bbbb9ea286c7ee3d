package com.zaldarex.server.container.server.overrides;

import java.util.Collection;

/**
 * An interface for subclasses to provide overrides, and alternative testing
 * strategies for a set of problems.
 */
public interface ForceOverrides
{
   /**
    * @return A Collection of problem identifiers (strings), or {@code
    * null} if no problems are to be ignored individually.
    */
   Collection<String> getIgnoredProblemIdentifiers();

   /**
    * @return A Collection of problem identifiers (strings) that should
    * be respected (not ignored,) or {@code null}. If this method does not
    * return null, then its checks override the flag returned by {@link
    * #shouldIgnoreAllProblems}.
    */
   Collection<String> getRespectedProblemIdentifiers();

   /**
    * @return Returns true if all problems should be ignored; only used when
    * both identifier collections are null.
    */
   boolean shouldIgnoreAllProblems();
}
