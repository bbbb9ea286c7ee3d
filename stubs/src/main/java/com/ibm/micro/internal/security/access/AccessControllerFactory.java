/*
 * Stand-in for com.ibm.micro.internal.security.access.AccessControllerFactory of the IBM micro broker library (com.ibm.micro), which no Maven registry
 * serves. It holds only the members the project's microbroker calls; the broker itself is
 * played by the embedded MQTT broker Moquette (io.moquette:moquette-broker).
 */
package com.ibm.micro.internal.security.access;

import com.ibm.micro.spi.AccessController;

/**
 * Holds the class of the access controller that brokers use for client requests.
 */
public final class AccessControllerFactory {
    private static volatile String clientAccessControllerClass;

    private AccessControllerFactory() {
    }

    public static void setClientAccessControllerClass(String className) {
        clientAccessControllerClass = className;
    }

    /**
     * A new, initialised instance of the configured controller, or null when none is set.
     */
    public static AccessController createClientAccessController() throws Exception {
        if (clientAccessControllerClass == null) {
            return null;
        }
        AccessController controller = (AccessController) Class.forName(clientAccessControllerClass, true,
                Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
        controller.initialise();
        return controller;
    }
}
