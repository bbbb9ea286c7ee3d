/*
 * Describes where an agent may serve as an optional domain id plus an optional environment name,
 * an absent part meaning any. Instances are immutable values whose equality covers both parts, so
 * they serve as hash keys and exact-match targets, while match builds a looser predicate that
 * treats absent registration parts as wildcards and compares environment names ignoring case.
 */
package com.zaldarex.server.vie.server.agent.alt;

import com.google.common.base.Optional;

import java.util.Locale;

public class AgentRegistration {

    /**
     * Both parts absent; any() returns this instance, and any other instance with both parts
     * absent, such as anyEnvironment(null), equals it.
     */
    public static final AgentRegistration UNRESTRICTED =
                new AgentRegistration(
                        Optional.<Long>absent(), Optional.<String>absent());

    public final Optional<Long> domainId;
    public final Optional<String> environmentName;

    public static AgentRegistration anyDomain(final String environmentName) {
        return new AgentRegistration(
                Optional.<Long>absent(), Optional.fromNullable(environmentName));
    }

    public static AgentRegistration anyEnvironment(final Long domainId) {
        return new AgentRegistration(
                Optional.fromNullable(domainId), Optional.<String>absent());
    }

    public static AgentRegistration any() {
        return UNRESTRICTED;
    }

    public static AgentRegistration create(
            final Long domainId, final String environmentName) {
        return new AgentRegistration(
                Optional.fromNullable(domainId),
                Optional.fromNullable(environmentName));
    }

    private AgentRegistration(
            final Optional<Long> domainId,
            final Optional<String> environmentName) {
        this.domainId = domainId;
        this.environmentName = environmentName;
    }

    /**
     * Keeps the domain and drops the environment, giving the domain-level key; for an unrestricted
     * registration the result equals any().
     */
    public AgentRegistration anyEnvironment() {
        return new AgentRegistration(domainId, Optional.<String>absent());
    }

    /**
     * Combines both parts with the 31-multiplier scheme so equal registrations hash alike, as
     * HashMultimap keys require.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + (domainId.isPresent() ? domainId.get().hashCode() : 0);
        result = prime * result
                + (environmentName.isPresent() ? environmentName.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AgentRegistration other = (AgentRegistration) obj;
        if (!domainId.equals(other.domainId)) {
            return false;
        }
        if (!environmentName.equals(other.environmentName)) {
            return false;
        }
        return true;
    }

    /**
     * Each of the four present/absent combinations gets its own wording.
     */
    @Override
    public String toString() {
        if (domainId.isPresent()) {
            if (environmentName.isPresent()) {
                return "AgentRegistration[Environment "
                        + environmentName.get()
                        + " in domain " + domainId.get() + " only]";
            }
            return "AgentRegistration[Any environment in domain "
                    + domainId.get() + "]";
        } else if (environmentName.isPresent()) {
            return "AgentRegistration"
                    + "[Environments called " + environmentName.get()
                    + " in any domain]";
        }
      return "AgentRegistration[Any environment in any domain]";
    }

    /**
     * Tests whether a registration admits the given domain and environment. A present registration
     * domain must equal the given one, so an absent given domain fails it. A present registration
     * environment must match after English upper-casing, so registered "prod" admits "Prod", while
     * an absent given environment fails. Absent registration parts admit anything.
     */
    public static java.util.function.Predicate<? super AgentRegistration> match(
            Optional<Long> domainId, Optional<String> environmentName) {
        return new java.util.function.Predicate<AgentRegistration>() {
            private String convertCaseForCaseInsensitiveMatch(
                    final String value) {
                if (value != null) {
                    return value.toUpperCase(Locale.ENGLISH);
                }
                return null;
            }

            @Override
            public boolean test(final AgentRegistration reg) {
                if (reg.domainId.isPresent()
                        && !reg.domainId.get().equals(domainId.orNull())) {
                    return false;
                }

                if (reg.environmentName.isPresent()) {
                    String require =
                            convertCaseForCaseInsensitiveMatch(
                                    reg.environmentName.get());
                    String actual =
                            convertCaseForCaseInsensitiveMatch(
                                    environmentName.orNull());
                    return require.equals(actual);
                }

                return true;
            }
        };
    }
}
