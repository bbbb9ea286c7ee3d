/*
 * Stand-in for com.ibm.micro.spi.AccessController of the IBM micro broker library (com.ibm.micro), which no Maven registry
 * serves. It holds only the members the project's microbroker calls; the broker itself is
 * played by the embedded MQTT broker Moquette (io.moquette:moquette-broker).
 */
package com.ibm.micro.spi;

import com.ibm.micro.internal.security.access.AccessCtrlHandle;
import com.ibm.micro.internal.security.access.DecisionRequest;
import com.ibm.micro.internal.security.access.Environment;

/**
 * Decides whether a client may connect, publish or subscribe: checkAccess answers 1 to allow and
 * 0 to deny.
 */
public interface AccessController {
    void initialise() throws Exception;

    int checkAccess(AccessCtrlHandle handle, DecisionRequest request);

    AccessCtrlHandle init(String uname, Environment env);

    boolean isSupportedOnJVM() throws Error;
}
