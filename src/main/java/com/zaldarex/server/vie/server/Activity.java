/*
 * Immutable record of a typed event with an optional time in epoch milliseconds and an optional
 * `by` string. Each Type carries an isStateChange flag. BY_DATE sorts activities by time, and
 * IS_STATE_CHANGE filters them down to state changes.
 */
package com.zaldarex.server.vie.server;

import com.google.common.base.CaseFormat;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;

import java.text.MessageFormat;
import java.util.Date;

public class Activity { 

   public static enum Type { 

      PROJECT_PUBLISHED(false), 

      STUB_DEFINITION_CREATED(false), 
      STUB_DEFINITION_UPDATED(false), 
      STUB_CLONED(false), 

      STUB_SWITCHED_ON(false), 
      STUB_SWITCHED_OFF(false), 
      STUB_RECONFIGURED(false), 
      STUB_INSTANCE_INVOCATION_COUNT_RESET(false),

      SCENARIO_CREATED(false), 
      SCENARIO_UPDATED(false), 
      SCENARIO_SWITCHED_ON(false), 
      SCENARIO_SWITCHED_OFF(false), 

      STUB_WAITING(true), 
      STUB_STARTING(true), 
      STUB_RUNNING(true), 
      STUB_RECONFIGURING(true), 
      STUB_BROKEN(true), 
      STUB_REPAIRING(true), 
      STUB_STOPPING(true), 
      STUB_STOPPED(true); 

      /**
       * True only for the eight constants from STUB_WAITING to STUB_STOPPED, and false for the
       * twelve before them.
       */
      public final boolean isStateChange; 

      Type(final boolean isStateChange) { 
         this.isStateChange = isStateChange; 
      } 
   } 

   public final Type type; 
   public final Long at; 
   public final String by; 

   /**
    * Stamps the current wall-clock time in epoch milliseconds and leaves `by` null.
    */
   public static Activity now(final Type type) { 
      return new Activity(type, System.currentTimeMillis()); 
   } 

   public Activity(final Type type, final Long at) { 
      this(type, at, null); 
   } 

   public Activity(final Type type, final Long at, final String by) { 
      this.type = type; 
      this.at = at; 
      this.by = by; 
      // Only `type` is checked. A null `at` (no time recorded) is accepted; BY_DATE puts it first.
      Preconditions.checkArgument(type != null, "Missing activity type"); 
   } 

   /**
    * Compares only `at`, so two activities at the same millisecond rank equal whatever their type;
    * the outer nullsFirst also puts a null Activity ahead of the rest.
    */
   public static Ordering<Activity> BY_DATE = new Ordering<Activity>() { 
      @Override 
      public int compare(final Activity o1, final Activity o2) { 
         return Ordering.<Long>natural().nullsFirst().compare(o1.at, o2.at); 
      } 
   }.nullsFirst(); 

   /**
    * For example, STUB_RUNNING passes and STUB_SWITCHED_ON does not.
    */
   public static Predicate<Activity> IS_STATE_CHANGE = new Predicate<Activity>() { 
      @Override 
      public boolean apply(final Activity input) { 
         return input.type.isStateChange; 
      } 
   }; 

   @Override 
   public int hashCode() { 
      final int prime = 31; 
      int result = 1; 
      // Uses the same three fields that equals compares, so equal activities hash alike.
      result = prime * result + (at == null ? 0 : at.hashCode()); 
      result = prime * result + (by == null ? 0 : by.hashCode()); 
      result = prime * result + type.hashCode(); 
      return result; 
   } 

   @Override 
   public boolean equals(final Object obj) { 
      if (this == obj) 
         return true; 
      if (obj == null) 
         return false; 
      // Requires an exact class match, so a subclass instance never equals an Activity even with
      // the same fields.
      if (getClass() != obj.getClass()) 
         return false; 
      final Activity other = (Activity) obj; 
      if (at == null ? other.at != null : !at.equals(other.at)) 
         return false; 
      if (by == null) { 
         if (other.by != null) 
            return false; 
      } else if (!by.equals(other.by)) 
         return false; 
      if (type != other.type) 
         return false; 
      return true; 
   } 

   @Override 
   public String toString() { 
      if (by == null) { 
         // The type name goes to lower hyphen case, so STUB_SWITCHED_ON prints as
         // stub-switched-on. `at` is wrapped in a Date for MessageFormat to render, and a null
         // `at` prints as null.
         return MessageFormat.format("Activity({0} at {1})", CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_HYPHEN, type.name()), at == null ? null : new Date(at)); 
      } else { 
         return MessageFormat.format("Activity({0} at {1} by {2})", CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_HYPHEN, type.name()), at == null ? null : new Date(at), Optional.fromNullable(by).or("an unknown user")); 
      } 
   } 

}
