package com.zaldarex.server.container.server.overrides;

import java.util.Collection;

/**
 * A {@code ForceAll} instance instructs the server to ignore all problem types.<br>
 * <br>
 * {@link #getIgnoredProblemIdentifiers} returns {@code null},<br>
 * {@link #getRespectedProblemIdentifiers} returns {@code null},<br>
 * {@link #shouldIgnoreAllProblems} returns true.
 */
public class ForceAll implements ForceOverrides
{
   /**
    * This is the only instance, because the constructor is private.
    */
   public static final ForceAll INSTANCE = new ForceAll();

   private ForceAll()
   {
   }

   @Override
   public Collection<String> getIgnoredProblemIdentifiers()
   {
      return null;
   }

   @Override
   public Collection<String> getRespectedProblemIdentifiers()
   {
      return null;
   }

   /**
    * Both identifier getters return null, so the filter reaches this flag and removes every
    * problem.
    */
   @Override
   public boolean shouldIgnoreAllProblems()
   {
      return true;
   }
}
