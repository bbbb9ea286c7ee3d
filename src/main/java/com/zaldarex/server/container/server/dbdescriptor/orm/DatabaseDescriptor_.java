/*
 * Holds the JPA static metamodel for DatabaseDescriptor. The persistence provider fills these
 * attribute fields, so criteria queries can name the entity's persistent attributes with type
 * checking.
 */
package com.zaldarex.server.container.server.dbdescriptor.orm;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DatabaseDescriptor.class)
public class DatabaseDescriptor_ {
    public static volatile SingularAttribute<DatabaseDescriptor, Long> id;

    public static volatile SingularAttribute<DatabaseDescriptor, String> name;

    public static volatile SingularAttribute<DatabaseDescriptor, DatabaseDescriptor.Type> type;

    public static volatile SingularAttribute<DatabaseDescriptor, DatabaseDescriptor.Provider> provider;

    public static volatile SingularAttribute<DatabaseDescriptor, String> url;

    public static volatile SingularAttribute<DatabaseDescriptor, String> username;

    /**
     * The password is mapped under the attribute name encryptedPassword.
     */
    public static volatile SingularAttribute<DatabaseDescriptor, String> encryptedPassword;
}
