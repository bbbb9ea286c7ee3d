/*
 * Declares the outcome of a save; the alter handler sends back the descriptor on success and only
 * the messages otherwise.
 */
package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;

import java.util.List;

/**
 * The outcome of saving a database descriptor.
 */
public interface SaveDatabaseDescriptorResponse {

    boolean isSuccess();

    boolean isInUse();

    DatabaseDescriptor getDatabaseDescriptor();

    List<String> getMessages();
}
