package com.ibm.zaldarex.server.microbroker.security;

/**
 * These names tie the pieces together. Broker points CONFIGURATION_PROPERTY at CONFIGURATION_CLASS
 * and installs ACCESS_CONTROLLER_CLASS, and RtcpConfiguration answers only for AUTH_MODULE_NAME.
 * Classes are named by string, so renaming or moving one without updating these fails only at
 * runtime.
 */
public class SecurityConstants {
	// The name that we are using for our auth module. This must be the same as
	// the one defined by the broker configuration file
	public static final String AUTH_MODULE_NAME = "RTCPAuth";
	// The name of the system property that we need to set to tell the microbroker
	// what configuration to use - this configuration should define how to get the
	// LoginModule to use.
	public static final String CONFIGURATION_PROPERTY = "com.ibm.zaldarex.microbroker.configuration";
	// The class with the microbroker configuration for our security
	public static final String CONFIGURATION_CLASS = "com.ibm.zaldarex.server.microbroker.security.RtcpConfiguration";
	// The class that we will use to allow/deny requests
	public static final String ACCESS_CONTROLLER_CLASS = "com.ibm.zaldarex.server.microbroker.security.RtcpAccessController";
	// The login module that we will use to get the users
	public static final String RTCP_BROKER_LOGIN_MODULE = "com.ibm.zaldarex.server.microbroker.security.RtcpLoginModule";
}
