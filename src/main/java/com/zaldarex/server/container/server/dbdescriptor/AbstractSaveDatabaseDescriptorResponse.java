/*
 * Immutable outcome of one attempt to save a database descriptor: success and in-use flags, the
 * descriptor, and any messages. Subclasses fix the flags and supply the message, and the getters
 * return exactly what the constructor stored.
 */
package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;

import java.util.Arrays;
import java.util.List;

public class AbstractSaveDatabaseDescriptorResponse implements SaveDatabaseDescriptorResponse {

    private final boolean success;

    private final boolean inUse;

    private final DatabaseDescriptor descriptor;

    private final List<String> messages;

    public AbstractSaveDatabaseDescriptorResponse(final boolean success, final boolean inUse, final DatabaseDescriptor descriptor,
            final String... messages) {
        super();
        this.success = success;
        this.inUse = inUse;
        // Arrays.asList wraps the varargs array as a fixed-size list, so passing no messages
        // yields an empty list, and callers cannot add or remove entries.
        this.messages = Arrays.asList(messages);
        this.descriptor = descriptor;
    }

    @Override
    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public boolean isInUse() {
        return this.inUse;
    }

    @Override
    public DatabaseDescriptor getDatabaseDescriptor() {
        return this.descriptor;
    }

    @Override
    public List<String> getMessages() {
        return this.messages;
    }
}
