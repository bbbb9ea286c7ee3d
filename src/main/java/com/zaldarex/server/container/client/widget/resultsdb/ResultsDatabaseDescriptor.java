/*
 * Read-only view of a results database connection. The wire-backed descriptor and the editable
 * copy both implement it, so cells and forms can treat them alike.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

import com.zaldarex.server.container.shared.datamodel.DatabaseDescriptorType;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;

/**
 * Client view of a results database connection.
 */
public interface ResultsDatabaseDescriptor {
    Long getId();

    String getName();

    String getShortDisplayName();

    String getLongDisplayName();

    DatabaseDescriptorType getType();

    DatabaseDriver getDriver();

    String getUrl();

    String getUsername();
}
