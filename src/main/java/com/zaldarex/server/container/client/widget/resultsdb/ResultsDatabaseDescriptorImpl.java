/*
 * Read-only descriptor that passes every getter on to a wrapped wire descriptor. Each getter
 * returns null when that wire is null, and equality is based on the id.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

import com.zaldarex.server.container.shared.datamodel.DatabaseDescriptorType;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

/**
 * Descriptor backed by the one the server sent; a null wire descriptor gives null values.
 */
public class ResultsDatabaseDescriptorImpl implements ResultsDatabaseDescriptor {
    private final WireResultsDatabaseDescriptor wire;

    public ResultsDatabaseDescriptorImpl(final WireResultsDatabaseDescriptor wire) {
        this.wire = wire;
    }

    @Override
    public Long getId() {
        return wire == null ? null : wire.getId();
    }

    @Override
    public String getName() {
        return wire == null ? null : wire.getName();
    }

    @Override
    public String getShortDisplayName() {
        return getName();
    }

    @Override
    public String getLongDisplayName() {
        // Adds the URL in parentheses when there is one: name db1 with URL u gives "db1 (u)", and
        // with no URL the result is "db1". With a null wire the result is null.
        return getUrl() == null ? getName() : getName() + " (" + getUrl() + ")";
    }

    @Override
    public DatabaseDescriptorType getType() {
        return wire == null ? null : wire.getType();
    }

    @Override
    public DatabaseDriver getDriver() {
        return wire == null ? null : wire.getDriver();
    }

    @Override
    public String getUrl() {
        return wire == null ? null : wire.getUrl();
    }

    @Override
    public String getUsername() {
        return wire == null ? null : wire.getUsername();
    }

    /**
     * Descriptors saved on the server are equal when their ids are.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // A null id matches nothing but the same object, so unsaved descriptors compare by
        // identity. Any ResultsDatabaseDescriptor with the same id matches, an editable copy
        // included.
        return getId() != null && obj instanceof ResultsDatabaseDescriptor
            && getId().equals(((ResultsDatabaseDescriptor) obj).getId());
    }

    @Override
    public int hashCode() {
        // Every null id hashes to 0, which keeps the hash consistent with equals.
        return getId() == null ? 0 : getId().hashCode();
    }
}
