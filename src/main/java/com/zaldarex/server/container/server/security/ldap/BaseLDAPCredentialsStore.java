/*
 * Loads LDAP settings for the credentials store. Any plaintext admin password is encrypted in the
 * stored properties, while the plaintext is kept in the in-memory config that is used for binding.
 * init rewrites the stored properties only when at least one password was plaintext. It then lets
 * the superclass build config, puts the plaintext passwords back, splits config into named
 * configurations with a lazily created parser, and derives userNameAttribute from userFilter where
 * it is missing. getConfiguration picks a user's named configuration or falls back to the base
 * config.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.BaseThirdPartyCredentialsStore;
import com.zaldarex.server.container.server.security.ConfigProvider;
import com.zaldarex.server.container.server.security.ConfigurationParser;
import com.zaldarex.server.container.server.security.util.CryptUtils;
import com.zaldarex.server.container.server.security.util.password.Password;
import com.zaldarex.server.container.server.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseLDAPCredentialsStore extends BaseThirdPartyCredentialsStore implements LDAPCredentialsStore, CommonLDAPConfigurationAttributes {

	private static final Logger logger = Logger.getLogger(BaseLDAPCredentialsStore.class.getName());

	/**
	 * Captures the attribute compared with the {0} placeholder, e.g.
	 * "(&(objectClass=person)(uid={0}))" gives "uid". "(objectClass=person)" is skipped because it
	 * has no {0} before its closing parenthesis.
	 */
	private static final Pattern userNameAttributeFilterPattern = Pattern.compile("\\(([^()=]+)=[^)]*\\{0\\}");

	/**
	 * Named configurations produced by the parser, keyed by index name.
	 */
	protected Map<String, Map<String, String>> configurations;

	private ConfigurationParser configurationParser;

	protected BaseLDAPCredentialsStore(final ConfigProvider configProvider) {
		super(configProvider);
	}

	@Override
	public final void close() {
		// nothing to close
	}

	@Override
	public void init() {
		final Properties properties = getConfigurationProperties();
		boolean requiresStore = false;
		String unencryptedpassword;
		final Map<String, String> unencryptedPasswords = new HashMap<>();
		for (final String key : properties.stringPropertyNames()) {
			// Matches every key that begins with adminpassword, so each configuration's admin
			// password is handled.
			if (key.startsWith("adminpassword")) {
				final String password = properties.getProperty(key);
				final boolean requiresEncryption = !Password.isEncrypted(password);
				// The assignment sets requiresStore to true whenever encryption is needed, so the
				// whole condition equals requiresEncryption.
				if (requiresEncryption && (requiresStore = requiresStore || requiresEncryption)) {
					logger.info("Encrypting password in security.config");
					properties.setProperty(key, CryptUtils.encrypt(password));
					unencryptedpassword = password;
				} else {
					// An already encrypted value is decrypted so that config can hold plaintext
					// for the bind.
					unencryptedpassword = CryptUtils.decrypt(properties.getProperty(key));
				}
				unencryptedPasswords.put(key, unencryptedpassword);
			}
		}
		if (requiresStore) {
			storeConfigurationProperties(properties);
		}
		super.init();
		// Runs after super.init() so that the plaintext values replace the entries config received
		// from the properties.
		for (final String key : unencryptedPasswords.keySet()) {
			config.put(key, unencryptedPasswords.get(key));
		}
		configurations = getConfigurationParser().parseConfigurations(config);
		addCalculatedProperties(config);
		for (final Map<String, String> configMap : configurations.values()) {
			addCalculatedProperties(configMap);
		}
	}

	/**
	 * An explicit userNameAttribute always wins. With a blank filter or no match the key stays
	 * absent, and getUserName then returns null.
	 */
	public static void addCalculatedProperties(final Map<String, String> configMap) {
		if (!configMap.containsKey("userNameAttribute")) {
			final String userFilter = configMap.get("userFilter");
			if (!StringUtils.isBlank(userFilter)) {
				final String userNameAttribute = extractUserNameAttributeFromUserFilter(userFilter);
				if (userNameAttribute != null) {
					configMap.put("userNameAttribute", userNameAttribute);
				}
			}
		}
	}

	private static String extractUserNameAttributeFromUserFilter(final String userFilter) {
		final Matcher matcher = userNameAttributeFilterPattern.matcher(userFilter);
		if (matcher.find()) {
			return matcher.group(1);
		} else {
			logger.severe("Could not find user name attribute in filter: " + userFilter + ". Specify userNameAttribute in security.properties in the RTCP workspace.");
			return null;
		}
	}

	protected Map<String, String> getConfiguration(final String user) {
		final String indexName = getConfigurationParser().getConfigurationIndexNameFromUsername(user);
		// Falls back to the base config when no configuration matches the user's index name.
		return configurations.containsKey(indexName) ? configurations.get(indexName) : config;
	}

	@Override
	public ConfigurationParser getConfigurationParser() {
		// Creates the parser on first use and reuses it after that.
		return configurationParser = configurationParser == null ? makeConfigurationParser() : configurationParser;
	}

	protected abstract ConfigurationParser makeConfigurationParser();

}
