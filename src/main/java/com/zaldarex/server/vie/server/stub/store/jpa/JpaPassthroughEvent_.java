/*
 * Static metamodel whose attributes name each string column of the embedded event for type-checked
 * JPA Criteria queries.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaPassthroughEvent.class)
public class JpaPassthroughEvent_ {
    /**
     * The persistence provider fills these in when the persistence unit starts, and they stay null
     * before that.
     */
    public volatile static SingularAttribute<JpaPassthroughEvent, String> stubId;
    public volatile static SingularAttribute<JpaPassthroughEvent, String> name;
    public volatile static SingularAttribute<JpaPassthroughEvent, String> uuid;
    public volatile static SingularAttribute<JpaPassthroughEvent, String> transportType;
    public volatile static SingularAttribute<JpaPassthroughEvent, String> behaviour;
    public volatile static SingularAttribute<JpaPassthroughEvent, String> properties;

}
