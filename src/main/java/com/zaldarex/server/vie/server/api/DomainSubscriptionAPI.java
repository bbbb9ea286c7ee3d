/*
 * Listens for domain service events and republishes them as WebSocket messages through
 * SimpMessagingTemplate. Domain creation and deletion go to one shared domains topic. Environment
 * creation, deletion and lock changes go to a per-domain topic built from the domain id. The
 * object registers itself with the domain service when constructed, and answers usage and
 * deletion-readiness queries in a way that never holds up deletion.
 */
package com.zaldarex.server.vie.server.api;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;

/**
 *  Publishes domain and environment change notifications to WebSocket topics
 *
 */
@Component
public class DomainSubscriptionAPI implements DomainServiceListener {

  private static final String DOMAINS_TOPIC = "/topics/domains/";
  /**
   * MessageFormat fills {0} with the domain id. The id is turned into a String first because
   * MessageFormat applies locale grouping to Number arguments, while a string goes in as is,
   * giving for example /topics/42/environments/.
   */
  private static final String ENVIRONMENTS_TOPIC = "/topics/{0}/environments/";

  private static final Logger logger = LoggerFactory.getLogger(DomainSubscriptionAPI.class);


  private final SimpMessagingTemplate messagingTemplate;
  private final DomainService domainService;

  @Autowired
  public DomainSubscriptionAPI(final SimpMessagingTemplate messagingTemplate, DomainService domainService) {
    this.messagingTemplate = messagingTemplate;
    this.domainService = domainService;
    // Both fields are assigned before registering, so a callback that arrives at once finds the
    // messaging template set. Events reach this listener from construction onward.
    this.domainService.addListener(this);
  }

  @Override
  public void domainAdded(Domain domain) {
    // Every subscriber of the shared domains topic gets this message, whichever domain it
    // concerns.
    logger.debug("Sending WS notification about domain creation");
    this.messagingTemplate
        .convertAndSend(DOMAINS_TOPIC,
            new DomainCreatedNotification(domain));
  }

  @Override
  public void domainDeleted(Domain domain) {
    logger.debug("Sending WS notification about domain deletion");
    this.messagingTemplate
        .convertAndSend(DOMAINS_TOPIC,
            new DomainDeletedNotification(domain));
  }

  @Override
  public void environmentAdded(Domain domain, Environment env) {
    // The environment notifications below build the same per-domain topic, so a client subscribes
    // once per domain to see all of its environment changes.
    String topic = MessageFormat.format(ENVIRONMENTS_TOPIC, String.valueOf(domain.getId()));
    logger.debug("Sending WS notification about environment creation to {}", topic);
    this.messagingTemplate
        .convertAndSend(topic,
            new EnvironmentCreatedNotification(domain, env));
  }

  @Override
  public void environmentDeleted(Domain domain, Environment env) {
    String topic = MessageFormat.format(ENVIRONMENTS_TOPIC, String.valueOf(domain.getId()));
    logger.debug("Sending WS notification about environment deletion to {}", topic);
    this.messagingTemplate
        .convertAndSend(topic,
            new EnvironmentDeletedNotification(domain, env));
  }

  @Override
  public void onLockChanged(Domain domain, Environment env) {
    String topic = MessageFormat.format(ENVIRONMENTS_TOPIC, String.valueOf(domain.getId()));
    logger.debug("Sending WS notification about environment lock change to {}", topic);
    this.messagingTemplate
        .convertAndSend(topic,
            new EnvironmentLockUpdatedNotification(domainService, domain, env));

  }

  @Override
  public DomainInUseResponse isDomainInUse(Domain domain) {
    // Always reports not in use, so this listener never blocks domain removal.
    return DomainNotInUseResponse.INSTANCE;
  }

  @Override
  public DeletionReadinessMonitor prepareEnvironmentForDeletion(EnvironmentId environmentId) {
    // ALWAYS_READY means environment deletion is never delayed on this listener's account.
    return DeletionReadinessMonitor.ALWAYS_READY;
  }

}
