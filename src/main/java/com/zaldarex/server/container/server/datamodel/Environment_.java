/*
 * JPA static metamodel for Environment, letting Criteria queries name its persisted attributes as
 * typed constants instead of strings. The persistence provider fills these static fields when the
 * persistence unit starts, so they are null until then.
 */
package com.zaldarex.server.container.server.datamodel;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Environment.class)
public class Environment_ {

	public static volatile SingularAttribute<Environment, String> name;
	public static volatile SingularAttribute<Environment, String> description;
	public static volatile SingularAttribute<Environment, String> tagOverridesXml;
	public static volatile SingularAttribute<Environment, String> lockedBy;
	public static volatile SingularAttribute<Environment, String> lastUnlockedBy;
	public static volatile SingularAttribute<Environment, String> baseEnvironmentName;
	public static volatile SingularAttribute<Environment, String> lockReason;
	public static volatile SingularAttribute<Environment, Boolean> locked;
	public static volatile SingularAttribute<Environment, Long> lockedAt;
	public static volatile SingularAttribute<Environment, Long> expectedLockDuration;

}
