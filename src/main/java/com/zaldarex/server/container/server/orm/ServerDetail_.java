/*
 * Static JPA metamodel for ServerDetail, whose key and value handles the provider populates so
 * criteria queries can refer to the KEY_NAME and VALUE_NAME columns.
 */
package com.zaldarex.server.container.server.orm;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * JPA static metamodel for {@link ServerDetail}.
 */
@StaticMetamodel(ServerDetail.class)
public class ServerDetail_ {

    public static volatile SingularAttribute<ServerDetail, String> key;
    public static volatile SingularAttribute<ServerDetail, String> value;

}
