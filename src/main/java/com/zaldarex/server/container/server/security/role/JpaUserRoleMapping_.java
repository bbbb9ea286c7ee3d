/*
 * JPA static metamodel for JpaUserRoleMapping: typed handles to its four attributes for criteria
 * queries, which the persistence provider fills in at startup.
 */
package com.zaldarex.server.container.server.security.role;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaUserRoleMapping.class)
public class JpaUserRoleMapping_ {


	public static volatile SingularAttribute<JpaUserRoleMapping, Long> domainId;
	public static volatile SingularAttribute<JpaUserRoleMapping, Long> id;
	public static volatile SingularAttribute<JpaUserRoleMapping, String> roleNames;
	public static volatile SingularAttribute<JpaUserRoleMapping, String> userId;

}
