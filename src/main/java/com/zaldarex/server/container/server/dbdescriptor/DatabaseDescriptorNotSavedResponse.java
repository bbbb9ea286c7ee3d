package com.zaldarex.server.container.server.dbdescriptor;

/**
 * The descriptor could not be saved.
 */
public class DatabaseDescriptorNotSavedResponse extends AbstractSaveDatabaseDescriptorResponse {

    public DatabaseDescriptorNotSavedResponse() {
        super(false, false, null);
    }
}
