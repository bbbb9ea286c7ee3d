/*
 * In-memory pub/sub that records subscriptions and published messages in public fields. Each
 * publish stores the message once and then calls the single registered callback once for each
 * given environment.
 */
package com.zaldarex.server.proxies.server.observation;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
* publish() adds the message to messages, and also triggers the callback if one is set.
*/
public class DummyPubSub implements ProxyPubSubService {
 public MessageReceivedCallback callback;
 public List<Pair<EnvironmentId, ProxyId>> subscriptions = new LinkedList<>();
 public ListMultimap<ProxyId, String> messages = LinkedListMultimap.create();

 @Override
 public void subscribe(EnvironmentId envId, ProxyId proxyId) throws Exception {
   subscriptions.add(new Pair(envId, proxyId));
 }

 @Override
 public void unsubscribe(EnvironmentId envId, ProxyId proxyId) {
   // Any unsubscribe also drops the callback, so later publish calls still store their messages
   // but deliver them to no one until initSubscriber is called again.
   callback = null;
   subscriptions.remove(new Pair(envId, proxyId));
 }

 @Override
 public void publish(Collection<EnvironmentId> envIds, ProxyId proxyId, String message) {
   messages.put(proxyId, message);
   if (callback != null) {
     // With an empty environment collection, the message is stored but the callback is never
     // called.
     for (EnvironmentId envId : envIds) {
       callback.onMessageReceived(envId, proxyId, message);
     }
   }
 }

 @Override
 public void initSubscriber(MessageReceivedCallback callback) {
   this.callback = callback;
 }
}
