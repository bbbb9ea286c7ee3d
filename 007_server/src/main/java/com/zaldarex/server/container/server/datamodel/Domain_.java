/*
 * JPA static metamodel for the Domain entity: the persistence provider fills each attribute when
 * the metamodel is initialised, giving type-checked references for Criteria queries.
 */
package com.zaldarex.server.container.server.datamodel;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Domain.class)
public class Domain_ {

	/**
	 * Null until the provider assigns them; volatile makes that assignment visible to other
	 * threads.
	 */
	public static volatile SingularAttribute<Domain, String> databaseDriverClass;
	public static volatile SingularAttribute<Domain, String> databaseUrl;
	public static volatile SingularAttribute<Domain, String> databaseUsername;
	public static volatile SingularAttribute<Domain, String> description;
	public static volatile SingularAttribute<Domain, String> encryptedDatabasePassword;
	public static volatile SingularAttribute<Domain, Long> id;
	public static volatile SingularAttribute<Domain, String> name;
	public static volatile SingularAttribute<Domain, Boolean> usingDatabaseOverrides;

}
