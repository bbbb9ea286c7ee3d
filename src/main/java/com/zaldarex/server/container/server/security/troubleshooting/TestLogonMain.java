/*
 * Command-line tool that checks a login against a workspace's generic LDAP security configuration
 * and explains why it failed. main checks for three arguments, warns about quoting and sets up
 * logging. It then confirms the workspace's credentials store is LDAP, initialises that store from
 * the workspace's security directory and prints its properties, minus the admin password, to
 * standard error. Finally it runs TestLogon and prints the authentication trace. The exit code
 * reports the outcome: 0 success, 1 failure without advice, 2 failure with a suggested search
 * base, -1 bad usage, -2 non-LDAP store.
 */
package com.zaldarex.server.container.server.security.troubleshooting;

import com.zaldarex.server.container.server.security.ConfigProvider;
import com.zaldarex.server.container.server.security.CredentialsStoreFactory;
import com.zaldarex.server.container.server.security.CredentialsStoreFactory.CSType;
import com.zaldarex.server.container.server.security.FileBasedConfigProvider;
import com.zaldarex.server.container.server.security.ldap.GenericLDAPAuthenticator;
import com.zaldarex.server.container.server.security.ldap.GenericLDAPCredentialsStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class TestLogonMain {

	/**
	 * Picks one of three logging setups in priority order. A config file named by the system
	 * property is left to LogManager; otherwise a logging.properties file is read; otherwise a
	 * built-in configuration sends all output to the console at FINEST. A failure while reading is
	 * printed rather than stopping the tool.
	 */
	protected static void configureLogging() {
		// You can configure logging at the command-line by specifying a logging properties file
		String loggingConfigFileProperty = System.getProperty("java.util.logging.config.file");
		if (loggingConfigFileProperty != null) {
			/*
			 * If the user has provided a custom logging properties file on the command-line: don't do anything else.
			 * The first time LogManager is initialized it looks at the value of the java.util.logging.config.file
			 * system property to determine the config file location.
			 */
			return;
		}
		
		// A relative path, so it resolves against the process's current directory, not the
		// workspace.
		File logFile = new File("logging.properties");
		if (logFile.exists()) {
			System.err.println("Configuring logging to use " + logFile.getAbsolutePath());
			try {
			    try (FileInputStream in = new FileInputStream(logFile)) {
			        LogManager.getLogManager().readConfiguration(in);
			    }
			    // The logger is fetched after readConfiguration so this message goes through the
			    // new configuration.
			    Logger logger = Logger.getLogger(TestLogonMain.class.getName());
				logger.info("Logging configured");
			} catch (Throwable e) {
			    e.printStackTrace();
			}		
		} else {
			System.err.println("Configuring logging to enable com.zaldarex logger");
			try {
				// Builds a properties text in memory: a console handler at FINEST with the simple
				// formatter, and the com.zaldarex logger tree at FINEST so authentication code
				// logs in full detail.
				LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(("handlers= "+ConsoleHandler.class.getName()+"\r\n"+
						ConsoleHandler.class.getName()+".level = FINEST"+"\r\n"+
						ConsoleHandler.class.getName()+".formatter = "+SimpleFormatter.class.getName()+"\r\n"+
						"com.zaldarex.level=FINEST").getBytes()));
			    Logger logger = Logger.getLogger(TestLogonMain.class.getName());
				logger.info("Logging configured to enable com.zaldarex logger");
			} catch (Throwable e) {
			    e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("Usage: java -jar rtcp-test-logon.jar <path to RTCP workspace> <username> <password>");
			System.out.println("e.g. java -jar rtcp-test-logon.jar C:\\IBM\\RTCP-Workspace admin password");
			System.out.println("e.g. java -jar rtcp-test-logon.jar /var/rtcp admin password");
			System.exit(-1);
		}
		String workspace = args[0];
		String username = args[1];
		String password = args[2];
		
		// Printing only the length lets the user spot added or stripped characters without echoing
		// the password; checkForQuotes refers back to this line.
		System.out.println("Password length: " + password.length());
		checkForQuotes(workspace, username, password);
		
		// Done before the store is created, so messages logged during init and during the traced
		// login follow this configuration.
		configureLogging();
		
		String securityDir = new File(workspace, "security").getAbsolutePath();
		// The store type is detected from the workspace's security directory, and anything other
		// than LDAP ends with exit code -2.
		CSType type = CredentialsStoreFactory.getType(securityDir);
		if (type != CSType.LDAP) {
			System.out.println("rtcp-test-logon.jar has only been implemented for generic LDAP authentication.");
			System.out.println("The specified workspace is using: " + type.name());
			System.exit(-2);
		}
		
		GenericLDAPCredentialsStoreExtension credentialsStore = new GenericLDAPCredentialsStoreExtension(new FileBasedConfigProvider(securityDir));
		credentialsStore.init();
		
		printSanitisedSecurityConfiguration(credentialsStore);
		
		GenericLDAPAuthenticator authenticator = credentialsStore.getAuthenticator(username);
		
		TestLogon testLogon = new TestLogon(authenticator);
		TestLogonResult result = testLogon.testLogon(username, password);
		
		System.out.println();
		System.out.println("************************");
		// The banner marks where the trace begins, because configuration and log output written
		// earlier to standard error may come before it.
		System.out.println("* AUTHENTICATION TRACE * (Start reading here)");
		System.out.println("************************");
		result.getAuthenticationTrace().print(System.out);
		System.out.println();
		
		// Exit code 2 means TestLogon found the user under a shorter search base, so the advice is
		// printed before exiting.
		if (result.isSuccess()) {
			System.exit(0);
		} else if (result.getAdvice() == null){
			System.out.println("The tool did not automatically detect any suggested changes to the configuration that might allow the login to succeed.");
			System.out.println("Review the list of steps above and verify any configuration values for any step that failed.");
			System.exit(1);
		} else {
			System.out.println("The tool automatically detected a change that could be made to the configuration that might allow the login to succeed:");
			System.out.println(result.getAdvice().getMessage());
			System.exit(2);
		}
	}

	private static void checkForQuotes(final String workspace, final String username, final String password) {
		// A quote at either end means the shell passed it through as part of the password, so it
		// is counted in the length printed earlier.
		if (password.startsWith("\"") || password.startsWith("\'") || password.endsWith("\"") || password.endsWith("\'")) {
			System.out.println("Password starts or ends with quotes. Check the password length stated above is correct."
					+ " If you did not intend to include quotes in your password, run this tool again without quotes.");
		}
		
		// The Windows note appears when any of the three arguments contains a quote character
		// anywhere in it.
		if (System.getProperty("os.name").toLowerCase().contains("windows")
				&& (containsQuotes(workspace) || containsQuotes(username) || containsQuotes(password))) {
			System.out.println("Note: This tool does not support using quotes around arguments on Windows (and therefore does not support arguments containing spaces).");
		}
	}

	private static boolean containsQuotes(final String string) {
		return string.contains("\"") || string.contains("\'");
	}

	private static void printSanitisedSecurityConfiguration(final GenericLDAPCredentialsStoreExtension credentialsStore) {
		try {
			System.err.println("Security configuration properties (after parsing properties file, with adminpassword removed):");
			Properties sanitisedProperties = new Properties();
			// Copying into a fresh Properties means the removal below changes only this copy, not
			// the store's configuration.
			sanitisedProperties.putAll(credentialsStore.getConfigurationFileProperties()); 
			// Never print the admin password
			sanitisedProperties.remove("adminpassword");
			// store writes a timestamp comment line, then each key=value pair with special
			// characters escaped.
			sanitisedProperties.store(System.err, null);
		} catch (IOException e) {
			System.err.println("Could not write out security.config properties");
		}
	}
	
	/**
	 * Subclass whose two public methods forward to the superclass, giving main access to the
	 * authenticator and the parsed configuration properties.
	 */
	public static class GenericLDAPCredentialsStoreExtension extends GenericLDAPCredentialsStore {

		public GenericLDAPCredentialsStoreExtension(final ConfigProvider configProvider) {
			super(configProvider);
		}

		@Override
		public GenericLDAPAuthenticator getAuthenticator(final String user) {
			return super.getAuthenticator(user);
		}
		
		/**
		 * @return the properties read from the security configuration file
		 */
		public Properties getConfigurationFileProperties() {
			return this.getConfigurationProperties();
		}
	}
}
