package com.ibm.greenhat.server.microbroker.client;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * An MQTT connection to the server's microbroker. The broker address is the system property
 * com.ibm.greenhat.server.microbroker.client.serverURI (default tcp://localhost:7883, the broker's
 * default port). The client id is also sent as the user name; the broker's login module takes the
 * user name as a security token, so these internal clients get in while security is disabled.
 */
abstract class BrokerClient {
    static final String SERVER_URI_PROPERTY = "com.ibm.greenhat.server.microbroker.client.serverURI";

    final MqttClient client;
    private final String clientId;

    BrokerClient(final String clientId) throws MqttException {
        this.clientId = clientId;
        this.client = new MqttClient(System.getProperty(SERVER_URI_PROPERTY, "tcp://localhost:7883"), clientId,
                new MemoryPersistence());
    }

    public void connect() throws Exception {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName(clientId);
        // The broker asks every named client for a password; its login module does not read it.
        options.setPassword(new char[0]);
        client.connect(options);
    }

    public void disconnect() throws Exception {
        client.disconnect();
        client.close();
    }
}
