/*
 * Tracks per-proxy observation subscriptions and turns pub/sub messages into resource and
 * statistics views. setSubscriptionLevel adds, replaces or removes an observation rule through the
 * rule service and subscribes or unsubscribes with the pub/sub service. onMessageReceived queues
 * raw messages only for proxies that have a rule id, and the getters drain that queue through
 * processMessages, which parses it into a resource map, a field order list and a statistics matrix
 * per proxy. All per-proxy state is changed under the monitor from getLock. Proxy registration and
 * removal events set the initial level and level zero.
 */
package com.zaldarex.server.proxies.server.observation;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.proxies.ConfiguredProxy;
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

public class AgentPageProxyObservationServiceImpl implements AgentPageProxyObservationService, ProxyPubSubService.MessageReceivedCallback,
    ProxyServiceListener {
  private static final Logger log = Logger.getLogger(AgentPageProxyObservationServiceImpl.class.getName());

  /**
   * Cap on statistics matrix entries: after each parsed message, if the matrix holds more than 10
   * entries, the oldest one is removed.
   */
  public static final int STATISTICS_ENTRY_MAX = 10;

  private final ProxyRuleService proxyRuleService;
  private final ProxyPubSubService pubSubService;
  private final ProxyService proxyService;
  private final NLSResolver nlsResolver;

  /**
   * A proxy counts as subscribed exactly while it has an entry here; onMessageReceived drops
   * messages for proxies without one, and pollProxyId heartbeats the stored rule.
   */
  private final Map<ProxyId, ProxyObservationRuleId> proxyObservationRuleIds = new ConcurrentHashMap<>();

//  Received messages per proxy, waiting to be processed.
//  Synchronized version can atomically handle proxyIdToObsMessages.removeAll(proxyId).
  private final ListMultimap<ProxyId, String> proxyIdToObsMessages = Multimaps.synchronizedListMultimap(LinkedListMultimap.<ProxyId, String>create());

  private final Map<ProxyId, ConcurrentHashMap<String, ObservedResource>> proxyIdToObsResources = new ConcurrentHashMap<>();
  private final Map<ProxyId, List<String>> proxyIdToFieldOrder = new ConcurrentHashMap<>();
  private final Map<ProxyId, ProxyObservationStatisticsMatrix> proxyIdToObsStats = new ConcurrentHashMap<>();

  /**
   * Written at the end of each processMessages run and read by checkUnprocessedMessages to find
   * queues left undrained for more than 20 seconds.
   */
  private final Map<ProxyId, Long> proxyIdToLastProcessedTime = new ConcurrentHashMap<>();

  /**
   * One monitor per proxy, created on demand by getLock; its key set is also the list of proxies
   * that checkUnprocessedMessages scans.
   */
  private final ConcurrentHashMap<ProxyId, Object> lockObjects = new ConcurrentHashMap<>();

  public AgentPageProxyObservationServiceImpl(ProxyRuleService proxyRuleService,
                                              ProxyPubSubService pubSubService, ProxyService proxyService, NLSResolver nlsResolver) {
    this.proxyRuleService = proxyRuleService;
    this.pubSubService = pubSubService;
    this.proxyService = proxyService;
    this.nlsResolver = nlsResolver;
    // Registers this object as the message callback and as a proxy listener, so messages and proxy
    // events can arrive as soon as construction finishes.
    pubSubService.initSubscriber(this);
    proxyService.addListener(this);
  }

  @Override
  public void setSubscriptionLevel(ProxyId proxyId, int level) throws Exception {
    log.entering(AgentPageProxyObservationServiceImpl.class.getName(), "setSubscriptionLevel", new Object[]{proxyId, level});
    synchronized (getLock(proxyId)) {
      if (level == WireProxy.OBSERVATION_LEVEL_NONE) {
        // Removing the id first means that messages arriving after this point are discarded by
        // onMessageReceived, even before the unsubscribe call.
        ProxyObservationRuleId ruleId = proxyObservationRuleIds.remove(proxyId);
        if ( ruleId != null) {
          log.log(Level.FINE, "Removing rule {0} for proxy {1}", new Object[]{ruleId.id, proxyId.id});
          proxyRuleService.removeObservationRule(ruleId);
          log.log(Level.FINE, "Unsubscribing from proxy {0}", proxyId.id);
          pubSubService.unsubscribe(null, proxyId);
        }
      } else {
        ProxyObservationRuleId existingRuleId = proxyObservationRuleIds.get(proxyId);
        ProxyObservationRule existingRule = null;
        // An id whose rule the rule service no longer returns is handled like having no rule, so a
        // fresh rule is added and the proxy is subscribed again.
        if (existingRuleId != null) {
          existingRule = proxyRuleService.getObservationRule(existingRuleId);
        }

        // create new rule
        ProxyObservationRule newRule = new ProxyObservationRule(proxyId, null, level);

        if (existingRule == null) {
          log.log(Level.FINE, "Adding new obs rule with level {0} for proxy {1}", new Object[]{level, proxyId.id});
          ProxyObservationRuleId newRuleId = proxyRuleService.addObservationRule(newRule);
          log.log(Level.FINER, "New rule ID: {0}", newRuleId);

          try {
            // subscribe by proxyId
            log.log(Level.FINE, "Subscribing to proxy {0}", proxyId.id);
            pubSubService.subscribe(null, proxyId);
            // The rule id is stored only after subscribe succeeds; on failure the new rule is
            // removed and the exception rethrown, so no rule stays recorded without a
            // subscription.
            proxyObservationRuleIds.put(proxyId, newRuleId);
          } catch(Exception e) {
            log.log(Level.SEVERE, "Failed to start subscription for proxy " + proxyId.id, e);
            proxyRuleService.removeObservationRule(newRuleId);
            throw e;
          }
        } else {
          if (!newRule.equals(existingRule)) {
            log.log(Level.FINE, "Changing obs level to {0} for proxy {1}", new Object[]{level, proxyId.id});
            // The new rule is added before the old one is removed, so the proxy always has at
            // least one observation rule during a level change.
            ProxyObservationRuleId newRuleId = proxyRuleService.addObservationRule(newRule);
            log.log(Level.FINER, "New rule ID: {0}", newRuleId.id);
            log.log(Level.FINER, "Removing rule {0}", existingRuleId);
            proxyRuleService.removeObservationRule(existingRuleId);
            proxyObservationRuleIds.put(proxyId, newRuleId);
          } else {
            log.log(Level.FINE, "Leaving obs level at {0} for proxy {1}", new Object[]{existingRule.level, proxyId.id});
          }
        }
      }

      // Runs for every level, including an unchanged one, dropping any data the new level no
      // longer covers.
      clearDataAboveLevel(proxyId, level);
    }
    log.exiting(AgentPageProxyObservationServiceImpl.class.getName(), "setSubscriptionLevel");
  }

  @Override
  public int getSubscriptionLevel(ProxyId proxyId) {
    synchronized (getLock(proxyId)) {
      ProxyObservationRuleId ruleId = proxyObservationRuleIds.get(proxyId);
      if (ruleId != null) {
        ProxyObservationRule rule = proxyRuleService.getObservationRule(ruleId);
        if (rule != null) {
          return rule.level;
        }
      }
      // A proxy with no rule id, or whose rule lookup returns null, reports level zero.
      return 0;
    }
  }

  @Override
  public ProxyObservedResourcesMatrix getResources(ProxyId proxyId) {
    synchronized (getLock(proxyId)) {
      processMessages(proxyId);
      ProxyObservedResourcesMatrix resourcesMatrix = new ProxyObservedResourcesMatrix();
      // The field order comes from the parsed messages; count and lastSeen columns are always
      // appended after those fields, so the matrix has two more columns than the parsed order.
      List<String> order = proxyIdToFieldOrder.get(proxyId);
      if (order != null) {
        List<ObservationResourcePropertyName> fieldOrder = new ArrayList<>();
        for (String o : order) {
          ObservationResourcePropertyName f = new ObservationResourcePropertyName();
          f.key = o;
          f.name = nlsResolver.getDisplayValue(o);
          fieldOrder.add(f);
        }
        ObservationResourcePropertyName count = new ObservationResourcePropertyName();
        count.key = "http://jazz.net/ns/qm/rtcp/intercept#count";
        count.name = nlsResolver.getDisplayValue("http://jazz.net/ns/qm/rtcp/intercept#count");
        fieldOrder.add(count);
        ObservationResourcePropertyName lastSeen = new ObservationResourcePropertyName();
        lastSeen.key = "http://jazz.net/ns/qm/rtcp/intercept#lastSeen";
        lastSeen.name = nlsResolver.getDisplayValue("http://jazz.net/ns/qm/rtcp/intercept#lastSeen");
        fieldOrder.add(lastSeen);

        resourcesMatrix.setFieldOrder(fieldOrder);
      }
      Map<String, ObservedResource> resources = proxyIdToObsResources.get(proxyId);
      // Resources stay null here when the level is below the resources level, because
      // processMessages creates the map only at or above that level.
      ObservationMessageParser.convertToSetWithCountField(resources, resourcesMatrix.matrix);
      return resourcesMatrix;
    }
  }

  @Override
  public ProxyObservationStatisticsMatrix getStatistics(ProxyId proxyId) {
    synchronized (getLock(proxyId)) {
      processMessages(proxyId);
      return new ProxyObservationStatisticsMatrix(proxyIdToObsStats.get(proxyId));
    }
  }

  @Override
  public WireProxy.WireActivityLevel getActivityLevel(ProxyId proxyId) {
    synchronized (getLock(proxyId)) {
      // getSubscriptionLevel takes the same per-proxy monitor again; Java monitors are reentrant,
      // so this nested lock does not block.
      if (getSubscriptionLevel(proxyId) == WireProxy.OBSERVATION_LEVEL_NONE) {
        return WireProxy.WireActivityLevel.UNKNOWN;
      }

      processMessages(proxyId);

      ProxyObservationStatisticsMatrix p = new ProxyObservationStatisticsMatrix(proxyIdToObsStats.get(proxyId));

      // Maps the count of active periods to a level: 0 gives NONE, 1 to 3 give LOW, 4 to 7 give
      // MEDIUM, and 8 or more give HIGH. For example, 5 active periods give MEDIUM.
      int t = p.getNumberOfActivePeriods();

      if (t == 0) {
        return WireProxy.WireActivityLevel.NONE;
      } else if (t < 4) {
        return WireProxy.WireActivityLevel.LOW;
      } else if (t < 8) {
        return WireProxy.WireActivityLevel.MEDIUM;
      } else {
        return WireProxy.WireActivityLevel.HIGH;
      }
    }
  }

  private void clearDataAboveLevel(ProxyId proxyId, int level) {
    // The NONE case has no break and falls through into the STATISTICS case, so level zero clears
    // queued messages, statistics, resources and field order, while the statistics level clears
    // only resources and field order. Other levels clear nothing.
    switch (level) {
      case WireProxy.OBSERVATION_LEVEL_NONE:
        log.log(Level.FINE, "Clearing all messages and stats for proxy {0}", proxyId.id);
        proxyIdToObsMessages.removeAll(proxyId);
        proxyIdToObsStats.remove(proxyId);
      case WireProxy.OBSERVATION_LEVEL_STATISTICS:
        log.log(Level.FINE, "Clearing resources for proxy {0}", proxyId.id);
        proxyIdToObsResources.remove(proxyId);
        proxyIdToFieldOrder.remove(proxyId);
        break;
      default:
        break;
    }
    log.log(Level.FINE, "Nothing to clean up for proxy {0}", proxyId.id);
  }

  /**
   * WARNING: caller should use synchronized block with getLock(proxyId)
   *
   * @param proxyId
   */
  private void processMessages(ProxyId proxyId) {
      // The level decides whether resource data is kept: below the resources level a null map is
      // passed to the parser, while the statistics matrix and field order list are created at any
      // level.
      int level = getSubscriptionLevel(proxyId);

      ConcurrentHashMap<String, ObservedResource>  resources = null;
      if (level >= WireProxy.OBSERVATION_LEVEL_RESOURCES) {
        resources = proxyIdToObsResources.get(proxyId);
        if (resources == null) {
          resources = new ConcurrentHashMap<>();
          proxyIdToObsResources.put(proxyId, resources);
        }
      }

      ProxyObservationStatisticsMatrix statsMatrix = proxyIdToObsStats.get(proxyId);
      if (statsMatrix == null) {
        statsMatrix = new ProxyObservationStatisticsMatrix();
        proxyIdToObsStats.put(proxyId, statsMatrix);
      }

      List<String> fieldOrder = proxyIdToFieldOrder.get(proxyId);
      if (fieldOrder == null) {
        fieldOrder = new ArrayList<>();
        proxyIdToFieldOrder.put(proxyId, fieldOrder);
      }

      // removeAll: need to atomically perform removal, or another thread may insert before we
      // have a chance to call removeAll, in which case we will process it twice
      Collection<String> messages = proxyIdToObsMessages.removeAll(proxyId);
      processMessages(messages, resources, statsMatrix, fieldOrder);

      // The time is recorded even when no messages were waiting, which resets the 20-second idle
      // check for this proxy.
      proxyIdToLastProcessedTime.put(proxyId, System.currentTimeMillis());
  }

  private void processMessages(Collection<String> messages,
                               ConcurrentHashMap<String, ObservedResource>  resources,
                               ProxyObservationStatisticsMatrix statsMatrix,
                               List<String> fieldOrder) {
    for (String message : messages) {
      Map<String, Integer> statistics = new HashMap<>();

      ObservationMessageParser.parseMessage(message, resources, statistics, fieldOrder, nlsResolver);
      statsMatrix.addNewerStatistics(statistics);

      // The cap is checked after every message rather than once per batch, so a large batch cannot
      // push the matrix far beyond the limit.
      if (statsMatrix.matrix.size() > STATISTICS_ENTRY_MAX) {
        statsMatrix.removeOldestEntry();
      }
    }
  }

  private Object getLock(ProxyId proxyId) {
    // The plain get avoids creating an object on the common path; putIfAbsent settles races so
    // that two threads asking at once both get whichever lock was stored first.
    Object lock = lockObjects.get(proxyId);
    if (lock == null) {
      lock = new Object();
      Object existing = lockObjects.putIfAbsent(proxyId, lock);
      if (existing != null) {
        lock = existing;
      }
    }
    return lock;
  }

  @Override
  public void onMessageReceived(EnvironmentId envId, ProxyId proxyId, String message) {
    log.log(Level.FINE, "Message received for proxy {0} in environment {1}", new Object[]{proxyId.id, envId});
    synchronized (getLock(proxyId)) {
      // The check runs under the same per-proxy lock as setSubscriptionLevel, so a message cannot
      // be stored after the level-zero clear that removed the rule id.
      if (proxyObservationRuleIds.containsKey(proxyId)) {
        log.fine("Storing proxy message against subscription");
        proxyIdToObsMessages.put(proxyId, message);
      } else {
        log.fine("Discarding message, as not subscribed");
      }
    }
  }

  public void checkUnprocessedMessages() {
    List<ProxyId> proxies = new ArrayList<>();
    // The key set is copied into a list first so that the loop iterates over a fixed set of
    // proxies while other threads add locks.
    proxies.addAll(lockObjects.keySet());

    for (ProxyId proxyId : proxies) {
      if (proxyId == null) {
        continue;
      }

      Long lastProcessed = proxyIdToLastProcessedTime.get(proxyId);
      if (lastProcessed == null) {
        lastProcessed = new Long(0);
      }

      // A proxy never processed counts as last processed at time 0, so it is drained on the first
      // check; otherwise it is drained once more than 20,000 ms have passed.
      if (System.currentTimeMillis() - lastProcessed > 20 * 1000) {
        synchronized (getLock(proxyId)) {
          processMessages(proxyId);
        }
      }
    }
  }

  @Override
  public void onProxyRegistered(ProxyId proxyId) {
    int initialObservaitionLevel = proxyService.getInitialObservationLevel(proxyId);
    try {
      // Any failure in setting the level or in the heartbeat is logged and not passed on, so the
      // listener call itself never throws.
      setSubscriptionLevel(proxyId, initialObservaitionLevel);
      pollProxyId(proxyId);
    } catch (Exception e) {
      log.log(Level.SEVERE, "Could not set initial observaion level on " + proxyId.id, e);
    }
  }

  @Override
  public void onProxyUpdated(ConfiguredProxy proxy) {}

  @Override
  public void onProxyRemoved(ConfiguredProxy proxy) {
    // The removed proxy's id is rebuilt from its details and set to level zero, which removes its
    // rule, unsubscribes it and clears all its stored data.
    ProxyId proxyId = new ProxyId(proxy.getDetails().getId());
    try {
      setSubscriptionLevel(proxyId, WireProxy.OBSERVATION_LEVEL_NONE);
    } catch (Exception e) {
      log.log(Level.SEVERE, "Could not set observaion level on " + proxyId.id + " to 0.", e);
    }
  }

  @Override
  public void pollProxyId(ProxyId proxyId) {
    // This runs without the per-proxy lock and sends a heartbeat only when a rule id is currently
    // stored.
    ProxyObservationRuleId proxyObservationRuleId = proxyObservationRuleIds.get(proxyId);
    if (proxyObservationRuleId != null) {
      proxyRuleService.heartbeatObservationRule(proxyObservationRuleId, -1L);
    }
  }

  @Override
  public void applyCurrentBlockStartTimeAdjustment(ProxyId proxyId, long adjust) {
    synchronized (getLock(proxyId)) {
      ProxyObservationStatisticsMatrix m = proxyIdToObsStats.get(proxyId);
      // The adjustment applies only once statistics exist, which requires at least one
      // processMessages run for this proxy.
      if (m != null) {
        m.applyCurrentBlockStartTimeAdjustment(adjust);
      }
    }
  }
}
