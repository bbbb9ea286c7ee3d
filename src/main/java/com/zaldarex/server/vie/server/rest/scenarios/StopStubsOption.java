/*
 * Enumerates two stop options, ALL and OPERATIONS, with no other behaviour.
 */
package com.zaldarex.server.vie.server.rest.scenarios;

public enum StopStubsOption {
    ALL,
    OPERATIONS
}
