package com.ibm.zaldarex.server.microbroker.security;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.ibm.micro.internal.security.access.AccessCtrlHandle;
import com.ibm.micro.internal.security.access.DecisionRequest;
import com.ibm.micro.internal.security.access.Environment;
import com.ibm.micro.spi.AccessController;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decisions return 1 to allow and 0 to deny. Unknown resource types are denied.
 */
public class RtcpAccessController implements AccessController {
	private static final Logger LOGGER = Logger.getLogger(RtcpAccessController.class.getName());

	public void initialise() throws Exception {
		// Nothing to do here
	}

	public int checkAccess(AccessCtrlHandle handle, DecisionRequest dr) {
		// Handles not created by init() below are denied.
		if(!(handle instanceof RtcpAccessCtrlHandle)){
			return 0;
		}

		// resource types: 1 = topic, 2 = queue, 3 = broker
		switch(dr.resourceType){
			case DecisionRequest.TOPIC:
				return handleTopicRequest((RtcpAccessCtrlHandle)handle, dr);
			case 2:
				return handleQueueRequest((RtcpAccessCtrlHandle)handle, dr);
			case DecisionRequest.BROKER:
				return handleBrokerRequest((RtcpAccessCtrlHandle)handle, dr);
		}

		return 0;
	}

	public AccessCtrlHandle init(String uname, Environment env) {
		return new RtcpAccessCtrlHandle(uname, env);
	}

	public boolean isSupportedOnJVM() throws Error {
		return true;
	}

	/*
	 * Handle requests to access a broker. Allow the request if the security service allows the
	 * API_BROKER_CONNECT permission.
	 */
	private int handleBrokerRequest(final RtcpAccessCtrlHandle handle, final DecisionRequest dr){
		final int action = dr.action;

		// Only action 16 is checked. Every other broker action is denied.
		switch(action){
			case DecisionRequest.CONNECT:
				if(SecurityManager.getInstance().isConnectionAllowed(handle.getUsername())){
					return 1;
				} else {
					return 0;
				}
		}
		return 0;
	}

	/*
	 * Handle requests to access topics, based on subscribe/publish permissions for a given product
	 * domain
	 */
	private int handleTopicRequest(final RtcpAccessCtrlHandle handle, final DecisionRequest dr){
		// A null domain id makes SecurityManager deny both subscribe and publish. This covers
		// wildcards, non-observation topics and non-numeric domains.
		final DomainId domainId = getDomainIdFromTopic(dr);
		// allow the subscription if permitted for the domain
		if(dr.action == DecisionRequest.SUBSCRIBE && SecurityManager.getInstance().isSubscribeAllowed(handle.getUsername(), domainId)){
			return 1;
		}
		// allow the publish if permitted for the domain
		if(dr.action == DecisionRequest.PUBLISH && SecurityManager.getInstance().isPublishAllowed(handle.getUsername(), domainId)){
			return 1;
		}
		return 0;
	}

	// Queues not used
	private int handleQueueRequest(final RtcpAccessCtrlHandle handle, final DecisionRequest dr){
		return 0;
	}

	/*
	 * @param dr the decision request
	 * @return the domain id represented by the topic in this decision request or null if this is
	 * the wildcard subscription to the entire observation space or not an observation
	 * subscription
	 */
	private DomainId getDomainIdFromTopic(final DecisionRequest dr) {
		final String topic = dr.resourceName;

		// only observation intercept topics carry a domain id
		if(topic != null && topic.startsWith("observation/intercept/")){
			final String[] levels = topic.split("/");
			if(levels.length >= 3){
				try{
					final String domain = levels[2];
					if("#".equals(domain) || "+".equals(domain)){
						return null;
					}
					// A non-numeric level throws NumberFormatException. It is logged and treated
					// as no domain.
					final long l = Long.parseLong(domain);
					return new DomainId(l);
				} catch (Exception e){
					LOGGER.log(Level.FINEST, "Invalid domain found request for access to topic " + topic);
				}

			}
		}

		return null;
	}
}
