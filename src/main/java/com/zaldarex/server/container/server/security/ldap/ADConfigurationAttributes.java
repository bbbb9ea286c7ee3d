/*
 * Extends the common LDAP configuration attribute keys with an extra "domain" key.
 */
package com.zaldarex.server.container.server.security.ldap;

public interface ADConfigurationAttributes extends CommonLDAPConfigurationAttributes {

    static final String DOMAIN = "domain";
}
