/*
 * Declares a string constant giving the attribute key for the credentials store.
 */
package com.zaldarex.server.container.server.security;

public interface SecurityConfigurationAttributes {
    String CREDENTIALS_STORE = "credentialsStore";
}
