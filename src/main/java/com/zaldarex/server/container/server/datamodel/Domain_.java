/*
 * Static JPA metamodel for the Domain entity. The persistence provider fills each public static
 * attribute at startup, and Criteria queries use them to name Domain's columns, and its set of
 * Environment values, in a type-checked way.
 */
package com.zaldarex.server.container.server.datamodel;

import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Domain.class)
public class Domain_ {

	public static volatile SingularAttribute<Domain, String> description;
	public static volatile SingularAttribute<Domain, String> name;
	public static volatile SingularAttribute<Domain, String> databaseUrl;
	public static volatile SingularAttribute<Domain, String> databaseUsername;
	public static volatile SingularAttribute<Domain, String> encryptedDatabasePassword;
	public static volatile SetAttribute<Domain, Environment> environments;
	public static volatile SingularAttribute<Domain, Long> id;
	public static volatile SingularAttribute<Domain, String> agentTags;
	public static volatile SingularAttribute<Domain, Boolean> usingDatabaseOverrides;
    public static volatile SingularAttribute<Domain, String> databaseDriverClass;

}
