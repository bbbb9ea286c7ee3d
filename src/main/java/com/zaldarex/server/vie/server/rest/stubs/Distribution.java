/*
 * Five distribution constants with no fields, parameters or methods.
 */
package com.zaldarex.server.vie.server.rest.stubs;

public enum Distribution {
    FIXED, UNIFORM, GAUSSIAN, AS_PUBLISHED, NO_DELAY
}
