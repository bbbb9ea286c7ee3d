/*
 * Static JPA metamodel for the record entity; the provider fills these fields at startup so
 * criteria queries can name attributes with types checked at compile time, the primitive expiry
 * appearing as Long.
 */
package com.zaldarex.server.container.server.security.token.orm;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaAuthenticationRecord.class)
public class JpaAuthenticationRecord_ {
    public static volatile SingularAttribute<JpaAuthenticationRecord, String> token;
    public static volatile SingularAttribute<JpaAuthenticationRecord, String> userId;
    public static volatile SingularAttribute<JpaAuthenticationRecord, Long> expiryTimestamp;
    public static volatile SingularAttribute<JpaAuthenticationRecord, String> description;

}
