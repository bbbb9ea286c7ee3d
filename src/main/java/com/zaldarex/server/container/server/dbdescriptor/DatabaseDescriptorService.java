/*
 * Declares lookup, add, alter, delete and connection-test operations on results-database
 * descriptors. The alter handler calls addDatabaseDescriptor for a wire descriptor with a null id,
 * and otherwise calls getDatabaseDescriptorById and then alterDatabaseDescriptor.
 */
package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;

import java.sql.SQLException;
import java.util.List;

/**
 * Keeps the descriptors of the results databases the server can connect to.
 */
public interface DatabaseDescriptorService {

    void init();

    List<DatabaseDescriptor> getDatabaseDescriptors();

    DatabaseDescriptor getDatabaseDescriptor(String name);

    DatabaseDescriptor getDatabaseDescriptorById(Long id);

    /**
     * The alter handler passes a null password here when the client did not flag the password as
     * changed.
     */
    SaveDatabaseDescriptorResponse alterDatabaseDescriptor(DatabaseDescriptor descriptorToAlter, String name,
            DatabaseDescriptor.Type type, DatabaseDescriptor.Provider provider, String url, String username, String password);

    SaveDatabaseDescriptorResponse addDatabaseDescriptor(DatabaseDescriptor descriptor);

    boolean deleteDatabaseDescriptor(DatabaseDescriptor descriptor);

    void testDatabaseConnection(String driverClass, String url, String username, String password) throws SQLException;
}
