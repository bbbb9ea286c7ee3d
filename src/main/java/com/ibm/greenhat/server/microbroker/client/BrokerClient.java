package com.ibm.greenhat.server.microbroker.client;

import com.ibm.micro.admin.LocalBroker;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * An MQTT connection to the server's microbroker. The broker address is the system property
 * com.ibm.greenhat.server.microbroker.client.serverURI (default tcp://localhost:7883, the broker's
 * default port). These are the server's own clients: they connect on the broker's local route (its
 * user name for clients in its own process), past the login module and access controller.
 */
abstract class BrokerClient {
    static final String SERVER_URI_PROPERTY = "com.ibm.greenhat.server.microbroker.client.serverURI";

    final MqttClient client;

    BrokerClient(final String clientId) throws MqttException {
        this.client = new MqttClient(System.getProperty(SERVER_URI_PROPERTY, "tcp://localhost:7883"), clientId,
                new MemoryPersistence());
    }

    public void connect() throws Exception {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName(LocalBroker.LOCAL_USER);
        // The broker asks every named client for a password; the local route does not read it.
        options.setPassword(new char[0]);
        client.connect(options);
    }

    public void disconnect() throws Exception {
        try {
            client.disconnect();
        } finally {
            client.close();
        }
    }
}
