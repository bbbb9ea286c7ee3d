/*
 * JPA static metamodel for JpaInput; the provider fills these four attributes for typesafe
 * Criteria queries, and they are null until then.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaInput.class)
public class JpaInput_ {

	public static volatile SingularAttribute<JpaInput, String> applicableVersions;
	public static volatile SingularAttribute<JpaInput, String> name;
	public static volatile SingularAttribute<JpaInput, String> stubId;
	public static volatile SingularAttribute<JpaInput, String> value;

}
