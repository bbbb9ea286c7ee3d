/*
 * Stand-in for com.ibm.micro.admin.BrokerDefinition of the IBM micro broker library (com.ibm.micro), which no Maven registry
 * serves. It holds only the members the project's microbroker calls; the broker itself is
 * played by the embedded MQTT broker Moquette (io.moquette:moquette-broker).
 */
package com.ibm.micro.admin;

/**
 * The settings of a named broker.
 */
public class BrokerDefinition {
    final String name;
    String dataDirectory;
    String authenticationModuleName;
    boolean securityEnabled;
    int port = 1883;

    BrokerDefinition(String name) {
        this.name = name;
    }

    public void setDataDirectory(String dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    public void setAuthenticationModuleName(String authenticationModuleName) {
        this.authenticationModuleName = authenticationModuleName;
    }

    public void setSecurityEnabled(boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
