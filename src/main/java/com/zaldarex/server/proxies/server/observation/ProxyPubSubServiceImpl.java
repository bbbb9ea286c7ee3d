package com.zaldarex.server.proxies.server.observation;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.proxies.ConfiguredProxy;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.vie.comms.proxy.util.ProxyTypeMapper;
import com.ibm.greenhat.server.microbroker.client.MessageReceiver;
import com.ibm.greenhat.server.microbroker.client.Publisher;
import com.ibm.greenhat.server.microbroker.client.Subscriber;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Implementation of ProxyPubSubService interface.
*/
public class ProxyPubSubServiceImpl implements ProxyPubSubService {

	private final static Logger LOGGER = Logger.getLogger(ProxyPubSubServiceImpl.class.getName());

	/**
	 * Client identifiers for subscriber/publisher
	 */
	private final static String SUBSCRIBER_CLIENT_ID = "PPSSSubscriber";
	private final static String PUBLISHER_CLIENT_ID = "PPSSPublisher";

	
	/**
	 * Used in topic names in place of a null environment, null name or null domain.
	 */
	private final static String NULL_DOMAIN_ID = "PPSSNullDomainId";
	private final static String NULL_ENVIRONMENT_ID = "PPSSNullEnvId";

	private Subscriber subscriber;
	private Publisher publisher;
	private final ProxyService proxyService;
	
	/**
	 * Callback notified of received messages
	 */
	private MessageReceivedCallback callback = null;

	private boolean subscribeNullErrorLogged = false;
	private boolean publishNullErrorLogged = false;

	/**
	 * Set to true if in the process of being shut down.
	 */
	private volatile boolean stopped = false;

	/**
	 * Map of subscriptions. Maps Topic Name -> Env ID, Proxy ID pair
	 */
	private final Map<String,Pair<EnvironmentId, ProxyId>> subscriptionMap = new ConcurrentHashMap<String,Pair<EnvironmentId, ProxyId>>();

	/**
	 * A failed connect is only logged and leaves that client null. Later subscribe, unsubscribe or
	 * publish calls then return without doing anything.
	 */
	public ProxyPubSubServiceImpl(final ProxyService proxyService) {
		this.proxyService = proxyService;

		// create subscriber
		try {
			subscriber = new Subscriber(SUBSCRIBER_CLIENT_ID, new PubSubMessageRecevier());
			subscriber.connect();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "An error occurred creating internal subscriber", e);
		}

		// create publisher
		try {
			publisher = new Publisher(PUBLISHER_CLIENT_ID);
			publisher.connect();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "An error occurred creating internal publisher", e);
		}
	}

	/**
	 * Clean up the service on a server shutdown. This will disconnect the subscriber and publisher.
	 */
	public void shutdown() {
		// Set first, so that calls arriving during shutdown return early. Locking each client
		// waits for any call in progress on it.
		stopped = true;
		if (subscriber != null) {
			synchronized (subscriber) {
				try {
					subscriber.disconnect();
				} catch (Exception e) {
					// ignored while shutting down
				}
			}
		}
		if (publisher != null) {
			synchronized (publisher) {
				try {
					publisher.disconnect();
				} catch (Exception e) {
					// ignored while shutting down
				}
			}
		}
	}

	@Override
	public void initSubscriber(final MessageReceivedCallback callback) {
		this.callback = callback;
	}

	@Override
	public void subscribe(final EnvironmentId envId, final ProxyId proxyId) throws Exception {
		if (stopped) return;
		if (subscriber == null) {
			// Logged only the first time, so repeated calls do not flood the log.
			if (!subscribeNullErrorLogged) {
				LOGGER.log(Level.SEVERE, "Unable to subscribe on behalf of proxies, subcriber is null");
			}
			subscribeNullErrorLogged = true;
			return;
		}
		// determine the topic
		String topic = createTopicName(envId, proxyId);
		// subscribe on topic
		synchronized (subscriber) {
			try {
				subscriber.subscribe(Collections.singleton(topic));
				// Recorded only after the subscribe call succeeds. The receiver drops messages on
				// topics that are not in this map.
				subscriptionMap.put(topic, new Pair<EnvironmentId, ProxyId>(envId, proxyId));
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to subscribe on behalf of proxy " + proxyId.id, e);
			}	
		}
	}

	@Override
	public void unsubscribe(final EnvironmentId envId, final ProxyId proxyId) {
		if (stopped) return;
		if (subscriber == null) {
			// Don't bother logging on every update.
			return;
		}
		try {
			// determine the topic
			String topic = createTopicName(envId, proxyId);
			// unsubscribe
			synchronized (subscriber) {
				subscriber.unsubscribe(Collections.singleton(topic));
				// If unsubscribe throws, the mapping is kept and messages on the topic are still
				// delivered.
				subscriptionMap.remove(topic);	
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to unsubscribe on behalf of proxy " + proxyId.id, e);
		}	
	}

	@Override
	public void publish(final Collection<EnvironmentId> envIds, final ProxyId proxyId, final String message) {
		if (stopped) return;
		if (publisher == null) {
			if (!publishNullErrorLogged) {
				LOGGER.log(Level.SEVERE, "Unable to publish a message on behalf of proxies, publisher is null");
			}
			publishNullErrorLogged = true;
			return;
		}
		try {
			// A set, so environments that yield the same topic receive the message once. A failure
			// on any one environment, such as an unknown proxy, aborts the publish for all of
			// them.
			Set<String> topics = new HashSet<String>();
			for (EnvironmentId envId : envIds) {
				// determine the topic
				String topic = createTopicName(envId, proxyId);
				topics.add(topic);
			}
			// publish the message
			synchronized (publisher) {
				// UTF-8 here matches the decoding in the receiver.
				publisher.publishMessage(topics, message.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to publish message in relation to proxy " + proxyId.id, e);
		}
	}

	/**
	 * Creates a topic name for the given environment and proxy.  If either of the ids are null, default ids are used.
	 * @param envId environment identifier. May be null.
	 * @param proxyId proxy identifier.  May not be null.
	 * @return topic name
	 */
	private String createTopicName(final EnvironmentId envId, final ProxyId proxyId) throws Exception {
		String environmentId = NULL_ENVIRONMENT_ID;
		String domainId = NULL_DOMAIN_ID;
		if (envId != null) {
			if (envId.name != null) {
				environmentId = envId.name;
				// '%' is escaped first so the escapes added below are not escaped again. For
				// example, "a b/c" becomes "a%20b%2Fc", so a name can never add a "/" level to the
				// topic.
				environmentId = environmentId.replace("%", "%25");
				environmentId = environmentId.replace(" ", "%20");
				environmentId = environmentId.replace("#", "%23");
				environmentId = environmentId.replace("+", "%2B");
				environmentId = environmentId.replace("/", "%2F");
			}
			if (envId.domainId != null) {
				domainId = String.valueOf(envId.domainId.id);
			}
		}
		// get the proxy to determine its type
		ConfiguredProxy proxy = proxyService.getProxy(proxyId.id);
		if (proxy == null) {
			throw new Exception("Unable to determine topic name, proxy "+proxyId.id+" was not found");
		}
		String interceptType = ProxyTypeMapper.getInterceptTypeForProxy(proxy.getDetails());
		StringBuilder sb = new StringBuilder();
		// For example, domain 3, environment "dev" and proxy id P give
		// "observation/intercept/3/dev/<interceptType>/P".
		sb.append("observation/intercept/").append(domainId);
		sb.append("/").append(environmentId);
		sb.append("/").append(interceptType);
		sb.append("/").append(proxyId.id);
		return sb.toString();
	}

	/**
	 * Handles received messages.
	 */
	private class PubSubMessageRecevier implements MessageReceiver {
		public void onMessage(final byte[] payload, final String destination) {
			// Messages are dropped until initSubscriber has set a callback, and also for any topic
			// with no recorded subscription.
			Pair<EnvironmentId, ProxyId> pair = subscriptionMap.get(destination);
			if (callback != null && pair != null) {
				try {
					callback.onMessageReceived(pair.getFirst(), pair.getSecond(), new String(payload, "UTF-8"));
				} catch (UnsupportedEncodingException e) {}
			}
		}
	}
}
