/*
 * Exposes the store built by CredentialsStoreFactory as a Spring singleton bean of type
 * CredentialsStore. init must run before Spring calls getObject, or the bean is null; isSingleton
 * true makes Spring reuse that one store.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.util.SecurityEnablementService;

import org.springframework.beans.factory.FactoryBean;

public class CredentialsStoreFactoryBean implements FactoryBean<CredentialsStore> {
    private final CredentialsStoreFactory credentialsStoreFactory;

    public CredentialsStoreFactoryBean(final String workingDirectory, final SecurityEnablementService securityEnablementService) {
        credentialsStoreFactory = new CredentialsStoreFactory(workingDirectory, securityEnablementService);
    }

    public void init() {
        credentialsStoreFactory.init();
    }

    @Override
    public CredentialsStore getObject() throws Exception {
        return credentialsStoreFactory.getObject();
    }

    @Override
    public Class<CredentialsStore> getObjectType() {
        return CredentialsStore.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

}
