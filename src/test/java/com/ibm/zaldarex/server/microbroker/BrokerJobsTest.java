/*
 * Exercises the MQTT broker of the running server with Paho clients made by connect, which passes
 * a security token as the MQTT user name. One test checks that a subscriber under one domain's
 * observation topic receives what another client publishes there. Another checks that a wildcard
 * over every domain is refused. The third switches domain security on and checks that a bad token
 * fails authentication while an authenticated admin token connects. That last test adds a domain
 * and a role through the application context and turns the server-wide security setting back off
 * in finally.
 */
package com.ibm.zaldarex.server.microbroker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.role.RoleService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.testing.RunningServer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

/**
 * The server's MQTT broker: clients log in with a security token as user name and may use the
 * observation topics of a domain.
 */
class BrokerJobsTest {

    private static MqttClient connect(final String token) throws MqttException {
        // RunningServer.url() is called first, its result ignored, before any connection is tried.
        RunningServer.url();
        // The port comes from rtcp.broker.port, with 7883 as the default. A generated client id
        // keeps the two clients of one test apart, and MemoryPersistence keeps in-flight state in
        // memory.
        MqttClient client = new MqttClient("tcp://localhost:" + System.getProperty("rtcp.broker.port", "7883"),
                MqttClient.generateClientId(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        // The token is the login; the password is fixed text.
        options.setUserName(token);
        options.setPassword("unused".toCharArray());
        client.connect(options);
        return client;
    }

    @Test
    void subscriberReceivesWhatIsPublishedOnItsDomainTopic() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        MqttClient subscriber = connect("token-a");
        MqttClient publisher = connect("token-b");
        try {
            // The '#' wildcard matches every topic level below domain 3, and each arrival is
            // queued as the topic, a space and the payload.
            subscriber.subscribe("observation/intercept/3/#", (topic, message) -> received.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8)));
            // QoS 0 and not retained, so only a subscriber already in place receives it.
            publisher.publish("observation/intercept/3/dev/http/p1", "seen".getBytes(StandardCharsets.UTF_8), 0, false);
            // poll returns null after ten seconds without a message, which fails the comparison.
            assertEquals("observation/intercept/3/dev/http/p1 seen", received.poll(10, TimeUnit.SECONDS));
        } finally {
            subscriber.disconnect();
            publisher.disconnect();
        }
    }

    @Test
    void subscriptionToEveryDomainIsRefused() throws Exception {
        MqttClient client = connect("token-c");
        try {
            // '+' stands for any single level, here the domain, so this filter spans every domain
            // and the subscribe call must throw.
            assertThrows(MqttException.class, () -> client.subscribe("observation/intercept/+/dev/#", 1));
        } finally {
            // Ends the connection without the wait of an orderly disconnect.
            client.disconnectForcibly();
        }
    }

    @Test
    void withDomainSecurityOnAWrongLoginIsRefusedAndADomainUsersTokenConnects() throws Exception {
        RunningServer.url();
        final ApplicationContext context = ApplicationContextProvider.getProvider().getApplicationContext();
        final DomainService domains = context.getBean("domainService", DomainService.class);
        final Domain domain = new Domain();
        domain.setName("Broker");
        // Creates a domain named Broker. The admin user, authenticated with admin/admin, is then
        // given the USER role in it, with the domain id looked up by name.
        domains.addDomain(domain);
        final AuthenticationResponse admin = context.getBean("authenticationService", AuthenticationService.class)
                .authenticate("admin", "admin");
        // a user of any domain holds the broker permissions of an API user
        context.getBean("roleService", RoleService.class).addRole(domains.getDomainId(domains.getDomain("Broker")),
                admin.getUser(), Role.USER);
        final SecurityEnablementService security = context.getBean("securityEnablementService", SecurityEnablementService.class);
        // Turned back off in finally, so later tests see it off even when an assertion fails.
        security.setDomainSecurityEnabled(true);
        try {
            assertEquals(MqttException.REASON_CODE_FAILED_AUTHENTICATION,
                    assertThrows(MqttException.class, () -> connect("wrong-password")).getReasonCode());
            // The admin's token string as user name must connect; the client disconnects at once,
            // since reaching that point shows the login was accepted.
            connect(admin.getToken().stringValue()).disconnect();
        } finally {
            security.setDomainSecurityEnabled(false);
        }
    }
}
