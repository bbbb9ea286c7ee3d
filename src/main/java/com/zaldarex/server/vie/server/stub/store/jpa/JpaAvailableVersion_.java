/*
 * Static JPA metamodel for JpaAvailableVersion: two String attributes and two Integer attributes,
 * which the persistence provider populates for type-safe Criteria queries.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaAvailableVersion.class)
public class JpaAvailableVersion_ {
	public static volatile SingularAttribute<JpaAvailableVersion, String> artifactId;
	public static volatile SingularAttribute<JpaAvailableVersion, String> stubId;
	public static volatile SingularAttribute<JpaAvailableVersion, Integer> versionMajor;
	public static volatile SingularAttribute<JpaAvailableVersion, Integer> versionMinor;
}
