package com.zaldarex.server.proxies.server.observation;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;

import java.util.Collection;

/**
 * Carries observation messages posted by proxies over the microbroker, one topic per environment
 * and proxy.
 */
public interface ProxyPubSubService {

	void subscribe(EnvironmentId envId, ProxyId proxyId) throws Exception;

	void unsubscribe(EnvironmentId envId, ProxyId proxyId);

	void publish(Collection<EnvironmentId> envIds, ProxyId proxyId, String message);

	void initSubscriber(MessageReceivedCallback callback);

	interface MessageReceivedCallback {
		void onMessageReceived(EnvironmentId envId, ProxyId proxyId, String message);
	}
}
