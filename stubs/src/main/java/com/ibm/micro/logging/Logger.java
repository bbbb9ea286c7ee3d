/*
 * Stand-in for com.ibm.micro.logging.Logger of the IBM micro broker library (com.ibm.micro), which no Maven registry
 * serves. It holds only the members the project's microbroker calls; the broker itself is
 * played by the embedded MQTT broker Moquette (io.moquette:moquette-broker).
 */
package com.ibm.micro.logging;

/**
 * The broker's logger, handed to access control handles for dumps.
 */
public interface Logger {
}
