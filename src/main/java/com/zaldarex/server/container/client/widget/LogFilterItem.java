/*
 * Value type for a log filter entry. Equality and hash code depend only on the name, and two null
 * names count as equal.
 */
package com.zaldarex.server.container.client.widget;

/**
 * One value of a log filter list.
 */
public class LogFilterItem {
    private final String name;

    public LogFilterItem(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // An instance of a subclass with the same name also compares equal.
        if (!(obj instanceof LogFilterItem)) {
            return false;
        }
        final String other = ((LogFilterItem) obj).name;
        return name == null ? other == null : name.equals(other);
    }
}
