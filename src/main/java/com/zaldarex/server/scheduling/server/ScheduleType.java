/*
 * Names the two schedule kinds, and maps text to one by exact, case-sensitive name, returning null
 * otherwise.
 */
package com.zaldarex.server.scheduling.server;

public enum ScheduleType {

    Once, Repeat;

    public static ScheduleType fromString(final String type) {
        for (ScheduleType t : ScheduleType.values()) {
            if (t.name().equals(type)) {
                return t;
            }
        }
        return null;
    }
}
