package com.ibm.greenhat.server.microbroker.client;

import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Subscribes to broker topics and hands each message received to the MessageReceiver.
 */
public class Subscriber extends BrokerClient {

    public Subscriber(final String clientId, final MessageReceiver receiver) throws Exception {
        super(clientId);
        client.setCallback(new MqttCallback() {
            @Override
            public void messageArrived(String topic, MqttMessage message) {
                receiver.onMessage(message.getPayload(), topic);
            }

            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
    }

    public void subscribe(final Set<String> topics) throws Exception {
        String[] filters = topics.toArray(new String[0]);
        int[] qos = new int[filters.length];
        java.util.Arrays.fill(qos, 1);
        client.subscribe(filters, qos);
    }

    public void unsubscribe(final Set<String> topics) throws Exception {
        client.unsubscribe(topics.toArray(new String[0]));
    }
}
