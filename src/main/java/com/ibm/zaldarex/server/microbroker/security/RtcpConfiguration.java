package com.ibm.zaldarex.server.microbroker.security;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/*
 * A Configuration class that defines which LoginModule the microbroker will use - this overrides the default implementation.
 */
public class RtcpConfiguration extends Configuration {

	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String configName) {
		// Only the name in AUTH_MODULE_NAME gets an entry. Any other name gets null, meaning there
		// is no configuration for it.
		if(SecurityConstants.AUTH_MODULE_NAME.equals(configName)){
			// We use the same configuration for all pub/subs
			return new AppConfigurationEntry[]{ getEntry() };
		}

		return null;
	}

	private AppConfigurationEntry getEntry(){
		final Map<String, Object> options = new HashMap<String, Object>();
		// REQUIRED means this module's login must succeed for the whole login to succeed. A new
		// entry with an empty options map is built on each call.
		final AppConfigurationEntry entry = new AppConfigurationEntry(SecurityConstants.RTCP_BROKER_LOGIN_MODULE,
																	  AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
																	  options);
		return entry;
	}
}
