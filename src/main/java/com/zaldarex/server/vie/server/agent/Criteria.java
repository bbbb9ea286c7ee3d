/*
 * Describes an immutable filter for agent lookups: an optional domain id, an optional environment
 * name, and sets of required capabilities and tags. Values are gathered in a mutable Builder;
 * build returns the shared NONE instance when nothing was set, otherwise a Criteria whose sets are
 * immutable copies, so later builder changes do not leak in.
 */
package com.zaldarex.server.vie.server.agent;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.container.shared.datamodel.DomainId;

import java.util.HashSet;
import java.util.Set;

public class Criteria {

    /**
     * Built through the private constructor instead of build(), because build() would return NONE
     * itself, which is still null while the class initializes.
     */
    public static final Criteria NONE = new Criteria(Criteria.builder().anyDomain().anyEnvironment());
    public final com.google.common.base.Optional<DomainId> domainId;
    public final com.google.common.base.Optional<String> environmentName;
    public final Set<String> capabilities;
    public final Set<String> tags;

    private Criteria(final Builder builder) {
        this.domainId = Optional.fromNullable(builder.domainId);
        this.environmentName = Optional.fromNullable(builder.environmentName);
        this.capabilities = ImmutableSet.copyOf(builder.capabilities);
        this.tags = ImmutableSet.copyOf(builder.tags);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private DomainId domainId;
        private String environmentName;
        private final Set<String> capabilities = new HashSet<>();
        private final Set<String> tags = new HashSet<>();

        public Builder domainId(final DomainId domainId) {
            this.domainId = domainId;
            return this;
        }

        public Builder anyDomain() {
            domainId = null;
            return this;
        }

        public Builder environmentName(final String environmentName) {
            this.environmentName = environmentName;
            return this;
        }

        public Builder anyEnvironment() {
            environmentName = null;
            return this;
        }

        /**
         * Returns the live set, so callers may add capabilities directly before build.
         */
        public Set<String> capabilities() {
            return capabilities;
        }

        public Builder capabilities(final Set<? extends String> capabilities) {
            this.capabilities.addAll(capabilities);
            return this;
        }

        public Set<String> tags() {
            return tags;
        }

        public Builder tags(final Set<? extends String> tags) {
            this.tags.addAll(tags);
            return this;
        }

        /**
         * E.g. a builder with only tag "gpu" yields a new Criteria; an untouched builder yields
         * NONE.
         */
        public Criteria build() {
            if (domainId == null && environmentName == null && capabilities.isEmpty() && tags.isEmpty())
                return Criteria.NONE;
            else
                return new Criteria(this);
        }

    }
}
