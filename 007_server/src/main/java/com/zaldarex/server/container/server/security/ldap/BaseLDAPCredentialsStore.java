/*
 * Shared setup for LDAP credential stores. init keeps admin passwords stored encrypted in the
 * configuration file and puts their plaintext into the in-memory configuration. It then lets a
 * subclass-supplied parser split that configuration into indexed sets. getConfiguration later
 * picks the set matching a username and falls back to the whole configuration when no index
 * matches.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.BaseThirdPartyCredentialsStore;
import com.zaldarex.server.container.server.security.ConfigurationParser;
import com.zaldarex.server.container.server.security.util.CryptUtils;
import com.zaldarex.server.container.server.security.util.password.Password;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class BaseLDAPCredentialsStore extends BaseThirdPartyCredentialsStore
		implements LDAPCredentialsStore, CommonLDAPConfigurationAttributes {

	private static final Logger logger = Logger.getLogger(BaseLDAPCredentialsStore.class
			.getName());

	protected Map<String, Map<String, String>> configurations;
	private ConfigurationParser configurationParser;

	protected BaseLDAPCredentialsStore(String workingDirectory) {
	    super(workingDirectory);
    }

	public final void close() {
		// LDAP credentials close is a no-op
	}
	
	@Override
	public void init() {
		Properties properties = getConfigurationProperties();
		Map<String, String> unencryptedPasswords = new HashMap<String, String>();
		boolean requiresStore = false;
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(ADMIN_PASSWORD)) {
				String password = properties.getProperty(key);
				boolean requiresEncryption = !Password.isEncrypted(password);
				String unencryptedpassword;
				// When requiresEncryption is true, the assignment also yields true, so this branch
				// runs exactly for plaintext passwords and marks the file for rewriting; already
				// encrypted values are decrypted instead.
				if (requiresEncryption && (requiresStore = requiresStore || requiresEncryption)) {
					logger.info("Encrypting password in security.config");
					properties.setProperty(key, CryptUtils.encrypt(password));
					unencryptedpassword = password;
				} else {
					unencryptedpassword = CryptUtils.decrypt(properties.getProperty(key));
				}
				unencryptedPasswords.put(key, unencryptedpassword);
			}
		}
		if (requiresStore) {
			// The file is rewritten at most once, after every admin password key has been handled.
			storeConfigurationProperties(properties);
		}
		super.init();
		// The plaintext is copied after super.init() and before parsing, so the parsed
		// configurations carry usable passwords.
		for (String key : unencryptedPasswords.keySet()) {
			config.put(key, unencryptedPasswords.get(key));
		}
		configurations = getConfigurationParser().parseConfigurations(config);
	}
	
	protected Map<String, String> getConfiguration(String user) {
		String indexName = getConfigurationParser().getConfigurationIndexNameFromUsername(user);
		return configurations.containsKey(indexName) ? configurations.get(indexName) : config;
	}
	
	@Override
	public ConfigurationParser getConfigurationParser() {
		// Created on first use and reused afterwards.
		return configurationParser = configurationParser == null ? makeConfigurationParser() : configurationParser;
    }

	protected abstract ConfigurationParser makeConfigurationParser();
}
