/*
 * Makes the WebSocket container use one shared WebSocketEndpointV1 for every connection; a request
 * for any other endpoint class throws InstantiationException.
 */
package com.ibm.greenhat.metric.server;

import jakarta.websocket.server.ServerEndpointConfig;

public class Configurator extends ServerEndpointConfig.Configurator {

    static final WebSocketEndpointV1 INSTANCE = new WebSocketEndpointV1();

    @Override
    public <T> T getEndpointInstance(Class<T> endpointClass) throws InstantiationException {
        if (WebSocketEndpointV1.class.equals(endpointClass)) {
            return endpointClass.cast(INSTANCE);
        }
        throw new InstantiationException();
    }

}
