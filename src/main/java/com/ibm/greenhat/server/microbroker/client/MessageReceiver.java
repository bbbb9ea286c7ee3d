package com.ibm.greenhat.server.microbroker.client;

/**
 * Receives the messages a Subscriber gets from the broker.
 */
public interface MessageReceiver {
    void onMessage(byte[] payload, String destination);
}
