/*
 * Stand-in for com.ibm.micro.admin.LocalBroker of the IBM micro broker library (com.ibm.micro), which no Maven registry
 * serves. It holds only the members the project's microbroker calls; the broker itself is
 * played by the embedded MQTT broker Moquette (io.moquette:moquette-broker).
 */
package com.ibm.micro.admin;

import com.ibm.micro.internal.security.access.AccessControllerFactory;
import com.ibm.micro.internal.security.access.AccessCtrlHandle;
import com.ibm.micro.internal.security.access.DecisionRequest;
import com.ibm.micro.internal.security.access.Environment;
import com.ibm.micro.spi.AccessController;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;

import java.io.File;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * A broker in this process, served by Moquette on the definition's port. With security enabled
 * each connection but the process's own (LOCAL_USER) logs in through the JAAS entry named by the
 * definition (the Configuration class is named by the system property
 * com.ibm.zaldarex.microbroker.configuration), then the access controller decides connect, publish
 * and subscribe.
 */
public class LocalBroker {
    static final String CONFIGURATION_PROPERTY = "com.ibm.zaldarex.microbroker.configuration";
    private static final Logger LOGGER = Logger.getLogger(LocalBroker.class.getName());
    /**
     * The user name of the clients in the broker's own process (the library's local route): drawn
     * afresh in each run and known only inside it, so those clients need no login and no access
     * decision; every other client goes through the login module and the access controller.
     */
    public static final String LOCAL_USER = UUID.randomUUID().toString();

    private final BrokerDefinition definition;
    private Server server;

    LocalBroker(BrokerDefinition definition) {
        this.definition = definition;
    }

    public synchronized void start() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("host", "0.0.0.0");
        properties.setProperty("port", Integer.toString(definition.port));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("telemetry_enabled", "false");
        properties.setProperty("allow_anonymous", Boolean.toString(!definition.securityEnabled));
        if (definition.dataDirectory != null) {
            new File(definition.dataDirectory).mkdirs();
            properties.setProperty("persistence_enabled", "true");
            properties.setProperty("data_path", definition.dataDirectory);
        } else {
            properties.setProperty("persistence_enabled", "false");
        }
        Server s = new Server();
        if (definition.securityEnabled) {
            AccessController controller = AccessControllerFactory.createClientAccessController();
            Configuration configuration = (Configuration) Class.forName(System.getProperty(CONFIGURATION_PROPERTY), true,
                    Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
            s.startServer(new MemoryConfig(properties), Collections.emptyList(), null,
                    authenticator(configuration, controller), authorizator(controller));
        } else {
            s.startServer(new MemoryConfig(properties));
        }
        server = s;
    }

    public synchronized void stop(boolean immediate) {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }

    private IAuthenticator authenticator(final Configuration configuration, final AccessController controller) {
        return (clientId, username, password) -> {
            if (LOCAL_USER.equals(username)) {
                return true;
            }
            try {
                LoginContext login = new LoginContext(definition.authenticationModuleName, null, callbacks -> {
                    ((NameCallback) callbacks[0]).setName(username);
                    ((PasswordCallback) callbacks[1]).setPassword(password == null ? null : new String(password).toCharArray());
                }, configuration);
                login.login();
            } catch (LoginException e) {
                LOGGER.log(Level.FINE, "Login refused for client " + clientId, e);
                return false;
            }
            return controller == null || allowed(controller, username, clientId,
                    new DecisionRequest(DecisionRequest.BROKER, DecisionRequest.CONNECT, definition.name));
        };
    }

    private static IAuthorizatorPolicy authorizator(final AccessController controller) {
        return new IAuthorizatorPolicy() {
            @Override
            public boolean canWrite(Topic topic, String user, String client) {
                return controller == null || allowed(controller, user, client,
                        new DecisionRequest(DecisionRequest.TOPIC, DecisionRequest.PUBLISH, topic.toString()));
            }

            @Override
            public boolean canRead(Topic topic, String user, String client) {
                return controller == null || allowed(controller, user, client,
                        new DecisionRequest(DecisionRequest.TOPIC, DecisionRequest.SUBSCRIBE, topic.toString()));
            }
        };
    }

    private static boolean allowed(AccessController controller, String user, String client, DecisionRequest request) {
        if (LOCAL_USER.equals(user)) {
            return true;
        }
        AccessCtrlHandle handle = controller.init(user, new Environment(client));
        return controller.checkAccess(handle, request) == 1;
    }
}
