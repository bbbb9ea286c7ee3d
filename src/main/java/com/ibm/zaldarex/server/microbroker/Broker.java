package com.ibm.zaldarex.server.microbroker;

import com.ibm.zaldarex.server.microbroker.security.SecurityConstants;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.BrokerFactory;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.internal.security.access.AccessControllerFactory;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class Broker {
	private static final Logger LOGGER = Logger.getLogger(Broker.class.getName());
	private final static String BROKER_NAME = "RTCPBroker";
	private volatile LocalBroker broker;
	private int port = 7883;
	private final String dataDirectory;

	/**
	 * A blank or null port keeps the default 7883. A non-numeric value makes the constructor throw
	 * NumberFormatException.
	 */
	public Broker(final String dataDirectory, final String port) {
		this.dataDirectory = dataDirectory;
		if (StringUtils.isNotBlank(port)){
			this.port = Integer.parseInt(port.trim());
		}
	}

	public void init() throws Exception{
		// Set the configuration that we want to use to get our LoginModule

   	   System.setProperty(SecurityConstants.CONFIGURATION_PROPERTY, SecurityConstants.CONFIGURATION_CLASS);
		// Replace the default access controller with our custom one

		AccessControllerFactory.setClientAccessControllerClass(SecurityConstants.ACCESS_CONTROLLER_CLASS);
		// A relative data directory is resolved against the process working directory at the time
		// init runs.
		final String dataDir = new File(dataDirectory).getAbsolutePath();

		// Get a BrokerFactory
		final BrokerFactory brokerFactory = BrokerFactory.INSTANCE;
		// Delete any existing broker definition
		if(brokerFactory.exists(BROKER_NAME)) {
			LOGGER.log(Level.FINEST, "Deleting existing broker");
			// Any stored definition with the same name is removed first, so each init builds the
			// definition from the current data directory and port.
			brokerFactory.delete(BROKER_NAME);
		}
		// Create a new broker definition in code
		createBroker(brokerFactory, dataDir);
		// createBroker assigns the broker field. If it throws, the field keeps its earlier value
		// and nothing is started.
		broker.start();
	}

	public synchronized void shutdown() throws Exception{
		// Calling shutdown before init, or after createBroker failed on the first init, does
		// nothing.
		if (broker != null){
			broker.stop(false);
		}
	}

	/*
	 * Method for creating a new pure java broker from code
	 */
	private void createBroker(final BrokerFactory brokerFactory,
			final String dataDir) throws Exception{
		LOGGER.log(Level.FINEST, "Creating broker");
		final BrokerDefinition brokerDef = brokerFactory.createBrokerDefinition(BROKER_NAME);
		brokerDef.setDataDirectory(dataDir);

		// Set the authentication module to be the one defined in the security configuration
		brokerDef.setAuthenticationModuleName(SecurityConstants.AUTH_MODULE_NAME);
		brokerDef.setSecurityEnabled(true);
		brokerDef.setPort(this.port);

		this.broker = brokerFactory.create(brokerDef);

	}


}
