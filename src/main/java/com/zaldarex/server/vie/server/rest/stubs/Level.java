/*
 * Four level constants, DEFAULT through DEBUG, with no fields or methods.
 */
package com.zaldarex.server.vie.server.rest.stubs;

public enum Level {
    DEFAULT, NONE, NORMAL, DEBUG
}
