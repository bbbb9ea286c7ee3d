/*
 * Enumerates the two kinds of project the server distinguishes.
 */
package com.zaldarex.server.vie.server.project;

public enum ProjectType {
    VIRTUALIZATION,
    TEST_EXECUTION
}
