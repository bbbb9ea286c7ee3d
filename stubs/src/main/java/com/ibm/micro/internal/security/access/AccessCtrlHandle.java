/*
 * Stand-in for com.ibm.micro.internal.security.access.AccessCtrlHandle of the IBM micro broker library (com.ibm.micro), which no Maven registry
 * serves. It holds only the members the project's microbroker calls; the broker itself is
 * played by the embedded MQTT broker Moquette (io.moquette:moquette-broker).
 */
package com.ibm.micro.internal.security.access;

import com.ibm.micro.logging.Logger;

/**
 * The access control state of one connected user.
 */
public abstract class AccessCtrlHandle {
    protected String username;
    protected Environment environment;

    public AccessCtrlHandle(String uname, Environment env) {
        this.username = uname;
        this.environment = env;
    }

    public abstract void dump(String request, Logger logger);
}
