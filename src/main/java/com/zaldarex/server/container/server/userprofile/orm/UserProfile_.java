/*
 * Static JPA metamodel for UserProfile; the persistence provider fills these attributes so
 * Criteria queries can name the entity's fields with type checking.
 */
package com.zaldarex.server.container.server.userprofile.orm;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserProfile.class)
public class UserProfile_ {
    public static volatile SingularAttribute<UserProfile, Long> defaultDomainId;

    public static volatile SingularAttribute<UserProfile, Boolean> manualUpdate;

    public static volatile SingularAttribute<UserProfile, String> user;

}
