package com.zaldarex.server.proxies.server.observation;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Multiset;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.proxies.ProxyRuleService;
import com.zaldarex.server.proxies.ProxyService;
import com.zaldarex.server.proxies.ProxyServiceListener;
import com.zaldarex.server.proxies.server.vocab.NLSResolver;
import com.zaldarex.server.proxies.shared.datamodel.ObservationResourcePropertyName;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservationStatisticsMatrix;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservedResourcesMatrix;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Services specific to displaying proxy observation data in the collapsed-agent panel.
 *
 * @see ProxyObservationService
 *
 */
public class AgentPageProxyObservationServiceImpl implements AgentPageProxyObservationService, ProxyPubSubService.MessageReceivedCallback,
		ProxyServiceListener {

	/** The maximum number of time blocks to record in rolling statistics */
	private static final int STATISTICS_ENTRY_MAX = 10;

	private static final Logger log = Logger.getLogger(AgentPageProxyObservationServiceImpl.class.getName());

	private final ProxyRuleService proxyRuleService;

	private final ProxyPubSubService pubSubService;

	private final ProxyService proxyService;

	private final NLSResolver nlsResolver;

	/**
	 * Rule IDs used to maintain the subscription to each proxy's broker
	 */
	private final Map<ProxyId, ProxyObservationRuleId> proxyObservationRuleIds = new ConcurrentHashMap<ProxyId, ProxyObservationRuleId>();

	/**
	 * Buffer of raw incoming observation messages, to avoid blocking the thread that calls
	 * {@link #onMessageReceived(EnvironmentId, ProxyId, String)}
	 */
	private final ListMultimap<ProxyId, String> proxyIdToObsMessages = Multimaps
			.synchronizedListMultimap(LinkedListMultimap.<ProxyId, String> create());

	/**
	 * Data extracted from the observation messages
	 */

	private final Map<ProxyId, Multiset<Map<String, String>>> proxyIdToObsResources = new ConcurrentHashMap<ProxyId, Multiset<Map<String, String>>>();

	private final Map<ProxyId, List<String>> proxyIdToFieldOrder = new ConcurrentHashMap<ProxyId, List<String>>();

	private final Map<ProxyId, ProxyObservationStatisticsMatrix> proxyIdToObsStats = new ConcurrentHashMap<ProxyId, ProxyObservationStatisticsMatrix>();

	private final Map<ProxyId, Long> proxyIdToLastProcessedTime = new ConcurrentHashMap<>();

	private final ConcurrentHashMap<ProxyId, Object> lockObjects = new ConcurrentHashMap<ProxyId, Object>();

	/**
	 * @param proxyRuleService
	 *            used to keep track of which streams we are subscribed to and at what level
	 * @param pubSubService
	 *            used to manage the subscriptions on each proxy
	 * @param proxyService
	 *            if this knows about a proxy for which there is a saved observation level greater than zero, a
	 *            subscription will be started
	 * @param nlsResolver
	 *            used to resolve namespace+NLS-key combinations into human-readable strings
	 */
	public AgentPageProxyObservationServiceImpl(
			final ProxyRuleService proxyRuleService,
			final ProxyPubSubService pubSubService,
			final ProxyService proxyService,
			final NLSResolver nlsResolver) {
		this.proxyRuleService = proxyRuleService;
		this.pubSubService = pubSubService;
		this.proxyService = proxyService;
		this.nlsResolver = nlsResolver;

		// All four fields are assigned before this object is registered with either service,
		// because callbacks from both of them read these fields.
		pubSubService.initSubscriber(this);
		proxyService.addListener(this);
	}

	@Override
	public void setSubscriptionLevel(final ProxyId proxyId, final int level) throws Exception {
		log.entering(AgentPageProxyObservationServiceImpl.class.getName(), "setSubscriptionLevel", new Object[]{proxyId, level});

		// The per-proxy lock serialises rule changes with message buffering and processing for the
		// same proxy. Different proxies never block each other.
		synchronized (getLock(proxyId)) {
			if (level == 0) {
				// Removing the rule ID first makes onMessageReceived discard any later messages
				// for this proxy. Level 0 for a proxy with no rule removes and unsubscribes
				// nothing, but the data clearing below still runs.
				final ProxyObservationRuleId ruleId = proxyObservationRuleIds.remove(proxyId);
				if (ruleId != null) {
					// Delete the existing subscription rule
					log.log(Level.FINE, "Removing rule {0} for proxy {1}", new Object[]{ruleId.id, proxyId.id});
					proxyRuleService.removeRule(ruleId);
					log.log(Level.FINE, "Unsubscribing from proxy {0}", proxyId.id);
					pubSubService.unsubscribe(null, proxyId);
				}
			}
			else {
				final ProxyObservationRuleId existingRuleId = proxyObservationRuleIds.get(proxyId);
				ProxyObservationRule existingRule = null;
				if (existingRuleId != null) {
					existingRule = proxyRuleService.getRule(existingRuleId);
				}

				final ProxyObservationRule newRule = new ProxyObservationRule(proxyId, null, level);

				if (existingRule == null) {
					// No subscription rule currently exists
					log.log(Level.FINE, "Adding new obs rule with level {0} for proxy {1}", new Object[]{level, proxyId.id});
					final ProxyObservationRuleId newRuleId = proxyRuleService.addRule(newRule);
					log.log(Level.FINER, "New rule ID: {0}", newRuleId);

					// The rule ID is recorded only after subscribe succeeds, so incoming messages
					// are discarded until then. On failure the rule just added is removed, so no
					// rule is left without a subscription, and the exception is rethrown.
					try {
						log.log(Level.FINE, "Subscribing to proxy {0}", proxyId.id);
						pubSubService.subscribe(null, proxyId);
						proxyObservationRuleIds.put(proxyId, newRuleId);
					}
					catch (final Exception e) {
						log.log(Level.SEVERE, "Failed to start subscription for proxy " + proxyId.id, e);
						proxyRuleService.removeRule(newRuleId);
						throw e;
					}
				}

				else if (!newRule.equals(existingRule)) {
					// Need to change the observation level
					log.log(Level.FINE, "Changing obs level to {0} for proxy {1}", new Object[]{level, proxyId.id});
					// The new rule is added before the old one is removed, so the rule service
					// holds a rule for this proxy throughout the change.
					final ProxyObservationRuleId newRuleId = proxyRuleService.addRule(newRule);
					log.log(Level.FINER, "New rule ID: {0}", newRuleId.id);
					log.log(Level.FINER, "Removing rule {0}", existingRuleId);
					proxyRuleService.removeRule(existingRuleId);
					proxyObservationRuleIds.put(proxyId, newRuleId);
					// The broker remains subscribed, so there is no need to unsubscribe and re-subscribe here.
				}

				else {
					// The observation level is already set to what we want
					log.log(Level.FINE, "Leaving obs level at {0} for proxy {1}", new Object[]{
								existingRule.level, proxyId.id});
				}
			}

			// This runs on every path, including an unchanged level. Level 0 drops buffered
			// messages, statistics, resources and field order. Level 1 drops only resources and
			// field order. Level 2 and above keep everything.
			clearDataAboveLevel(proxyId, level);
		}

		log.exiting(AgentPageProxyObservationServiceImpl.class.getName(), "setSubscriptionLevel");
	}

	@Override
	public int getSubscriptionLevel(final ProxyId proxyId) {
		synchronized (getLock(proxyId)) {
			final ProxyObservationRuleId ruleId = proxyObservationRuleIds.get(proxyId);
			if (ruleId != null) {
				final ProxyObservationRule rule = proxyRuleService.getRule(ruleId);
				if (rule != null) {
					return rule.level;
				}
			}
			return 0;
		}
	}

	@Override
	public ProxyObservedResourcesMatrix getResources(final ProxyId proxyId) {
		final ProxyObservedResourcesMatrix resourcesMatrix;

		synchronized (getLock(proxyId)) {
			processMessages(proxyId);

			resourcesMatrix = new ProxyObservedResourcesMatrix();

			final List<String> order = proxyIdToFieldOrder.get(proxyId);
			if (order != null) {
				final List<ObservationResourcePropertyName> fieldOrder = new ArrayList<ObservationResourcePropertyName>();
				for (final String key : order) {
					final ObservationResourcePropertyName f = new ObservationResourcePropertyName();
					f.key = key;
					f.name = nlsResolver.getDisplayValue(key);
					fieldOrder.add(f);
				}
				ObservationResourcePropertyName f = new ObservationResourcePropertyName();
				f.key = ObservationMessageParser.COUNT_PROPERTY_NAME;
				f.name = nlsResolver.getDisplayValue(ObservationMessageParser.COUNT_PROPERTY_NAME);
				fieldOrder.add(f);

				resourcesMatrix.setFieldOrder(fieldOrder);
			}

			final Multiset<Map<String, String>> resources = proxyIdToObsResources.get(proxyId);
			ObservationMessageParser.convertToSetWithCountField(resources, resourcesMatrix.matrix);
		}

		return resourcesMatrix;
	}

	@Override
	public ProxyObservationStatisticsMatrix getStatistics(final ProxyId proxyId) {
		final ProxyObservationStatisticsMatrix matrix;

		synchronized (getLock(proxyId)) {
			processMessages(proxyId);
			matrix = new ProxyObservationStatisticsMatrix(proxyIdToObsStats.get(proxyId));
		}

		return matrix;
	}

	@Override
	public WireProxy.WireActivityLevel getActivityLevel(final ProxyId proxyId) {
		synchronized (getLock(proxyId)) {
			// Monitors are reentrant, so calling getSubscriptionLevel while holding this same lock
			// is allowed.
			if (getSubscriptionLevel(proxyId) == 0) {
				// Not observing
				return WireProxy.WireActivityLevel.UNKNOWN;
			}
			processMessages(proxyId);
			final ProxyObservationStatisticsMatrix p = new ProxyObservationStatisticsMatrix(proxyIdToObsStats.get(proxyId));
			// Activity thresholds: 0 active periods is NONE, 1 to 3 is LOW, 4 to 7 is MEDIUM, and
			// 8 or more is HIGH.
			final int t = p.getNumberOfActivePeriods();
			if (t == 0) {
				return WireProxy.WireActivityLevel.NONE;
			}
			if (t < 4) {
				return WireProxy.WireActivityLevel.LOW;
			}
			if (t < 8) {
				return WireProxy.WireActivityLevel.MEDIUM;
			}
			return WireProxy.WireActivityLevel.HIGH;
		}
	}

	/**
	 * case 0 deliberately falls through into case 1, so level 0 clears everything level 1 clears
	 * as well. Levels of 2 and above match no case.
	 */
	private void clearDataAboveLevel(final ProxyId proxyId, final int level) {
		switch (level) {
		case 0:
			log.log(Level.FINE, "Clearing all messages and stats for proxy {0}", proxyId.id);
			proxyIdToObsMessages.removeAll(proxyId);
			proxyIdToObsStats.remove(proxyId);
		case 1:
			log.log(Level.FINE, "Clearing resources for proxy {0}", proxyId.id);
			proxyIdToObsResources.remove(proxyId);
			proxyIdToFieldOrder.remove(proxyId);
		}
		log.log(Level.FINE, "Nothing to clean up for proxy {0}", proxyId.id);
	}

	/**
	 * Must be called while synchronising on the object returned by {@code getLock(proxyId)}.
	 */
	private void processMessages(final ProxyId proxyId) {
		// Below level 2, resources is passed as null so the parser skips resource rows. Statistics
		// are still extracted at every level.
		final int level = getSubscriptionLevel(proxyId);
		Multiset<Map<String, String>> resources;
		// Resources are only collected from level 2 upwards
		if (level >= 2) {
			resources = proxyIdToObsResources.get(proxyId);
			if (resources == null) {
				resources = HashMultiset.create();
				proxyIdToObsResources.put(proxyId, resources);
			}

		}
		else {
			resources = null;
		}
		// The per-proxy containers are created lazily on the first processing pass and then
		// reused, so the parser adds into the stored instances.
		ProxyObservationStatisticsMatrix statsMatrix = proxyIdToObsStats.get(proxyId);
		if (statsMatrix == null) {
			statsMatrix = new ProxyObservationStatisticsMatrix();
			proxyIdToObsStats.put(proxyId, statsMatrix);
		}
		List<String> fieldOrder = proxyIdToFieldOrder.get(proxyId);
		if (fieldOrder == null) {
			fieldOrder = new ArrayList<String>();
			proxyIdToFieldOrder.put(proxyId, fieldOrder);
		}
		// removeAll drains the buffer, so each message is parsed exactly once. If nothing is
		// buffered it returns an empty collection and the loop does nothing.
		final Collection<String> messages = proxyIdToObsMessages.removeAll(proxyId);
		processMessages(messages, resources, statsMatrix, fieldOrder);

		// checkUnprocessedMessages reads this timestamp to decide whether a proxy needs draining.
		proxyIdToLastProcessedTime.put(proxyId, System.currentTimeMillis());
	}

	private void processMessages(
			final Collection<String> messages,
			final Multiset<Map<String, String>> resources,
			final ProxyObservationStatisticsMatrix statsMatrix,
			final List<String> fieldOrder) {
		for (final String message : messages) {
			final Map<String, Integer> statistics = new HashMap<String, Integer>();
			ObservationMessageParser.parseMessage(message, resources, statistics, fieldOrder, nlsResolver);
			statsMatrix.addNewerStatistics(statistics);
			// This keeps a rolling window: once the matrix holds more than STATISTICS_ENTRY_MAX
			// rows after a message, the oldest row is dropped. For example, an 11th row removes
			// the first.
			if (statsMatrix.matrix.size() > STATISTICS_ENTRY_MAX) {
				statsMatrix.removeOldestEntry();
			}
		}
	}

	/**
	 * Lock objects are created on first use and never removed. putIfAbsent ensures every thread
	 * ends up with the same lock for a given proxy.
	 */
	private Object getLock(final ProxyId proxyId) {
		Object lock = lockObjects.get(proxyId);
		if (lock == null) {
			lock = new Object();
			final Object existing = lockObjects.putIfAbsent(proxyId, lock);
			if (existing != null) {
				// Another thread just beat us to it, so use their existing lock object.
				lock = existing;
			}
		}
		return lock;
	}

	@Override
	public void onMessageReceived(final EnvironmentId envId, final ProxyId proxyId, final String message) {
		// Callback from the pub-sub service
		log.log(Level.FINE, "Message received for proxy {0} in environment {1}", new Object[]{proxyId.id, envId});
		synchronized (getLock(proxyId)) {
			// Messages are buffered only while a rule ID is recorded, which means between a
			// successful subscribe and a change to level 0.
			if (proxyObservationRuleIds.containsKey(proxyId)) {
				log.fine("Storing proxy message against subscription");
				proxyIdToObsMessages.put(proxyId, message);
			}
			else {
				// No subscription rule exists for this proxy
				log.fine("Discarding message, as not subscribed");
			}
		}
	}

	/**
	 * Check for proxy IDs whose messages have not been processed recently. If any are found, process their
	 * messages.
	 */
	public void checkUnprocessedMessages() {
		// This takes a snapshot of the keys, so proxies added during the loop are handled on the
		// next call. Every proxy that has ever been locked is checked.
		final List<ProxyId> proxies = new ArrayList<>();
		proxies.addAll(lockObjects.keySet());

		for (final ProxyId proxyId : proxies) {
			if (proxyId == null) {
				continue;
			}
			Long lastProcessed = proxyIdToLastProcessedTime.get(proxyId);
			// A proxy that has never been processed counts as last processed at time 0, so it is
			// drained on its first check.
			if (lastProcessed == null) {
				lastProcessed = new Long(0);
			}
			// A proxy is drained once nothing has read its data for more than 20000 ms (20
			// seconds). This keeps its buffer from growing while no client asks for data.
			if (System.currentTimeMillis() - lastProcessed > 20000L) {
				// Process any messages still in the queue.
				synchronized (getLock(proxyId)) {
					processMessages(proxyId);
				}
			}
		}
	}

	/**
	 * ProxyServiceListener method - set initial subscription level.
	 */
	@Override
	public void onProxyRegistered(final ProxyId proxyId) {

		final int initialObservaitionLevel = proxyService.getInitialObservationLevel(proxyId);

		try {
			// A failure to set the level is logged and not passed back to the proxy service.
			setSubscriptionLevel(proxyId, initialObservaitionLevel);
			// Polling happens after the level is set, because pollProxyId does nothing until a
			// rule ID has been recorded.
			pollProxyId(proxyId);
		}
		catch (final Exception e) {
			log.log(Level.SEVERE, "Could not set initial observaion level on " + proxyId.id, e);
		}
	}

	@Override
	public void onProxyRemoved(final ProxyId proxyId) {

		try {
			setSubscriptionLevel(proxyId, 0);
		}
		catch (final Exception e) {
			log.log(Level.SEVERE, "Could not set observaion level on " + proxyId.id + " to 0.", e);
		}
	}

	/**
	 * Request the rule poller service to update the ProxyObservationRule for this proxy.
	 *
	 * @param proxyId
	 */
	@Override
	public void pollProxyId(final ProxyId proxyId) {
		// This is read without the per-proxy lock; the concurrent map allows that.
		final ProxyObservationRuleId proxyObservationRuleId = proxyObservationRuleIds.get(proxyId);
		if (proxyObservationRuleId != null) {
			proxyRuleService.pollObservationRule(proxyObservationRuleId, proxyRuleService
					.getProxyObservationRuleTimeout());
		}
	}

	/**
	 * Call the same method in the proxy's {@code ProxyObservationStatisticsMatrix} object so long as statistics
	 * exist for this proxy.
	 */
	@Override
	public void applyCurrentBlockStartTimeAdjustment(final ProxyId proxyId, final long adjust) {
		synchronized (getLock(proxyId)) {
			final ProxyObservationStatisticsMatrix m = proxyIdToObsStats.get(proxyId);
			if (m != null) {
				m.applyCurrentBlockStartTimeAdjustment(adjust);
			}
		}
	}
}
