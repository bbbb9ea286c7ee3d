/*
 * Declares descriptor storage on top of the generic entity manager; saveOrUpdate reports its
 * outcome as a save response, and delete takes any number of descriptors and returns a boolean.
 */
package com.zaldarex.server.container.server.dbdescriptor.orm;

import com.zaldarex.server.container.server.dbdescriptor.SaveDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.orm.EntityManager;

/**
 * Stores database descriptors.
 */
public interface DatabaseDescriptorManager extends EntityManager<DatabaseDescriptor> {

    SaveDatabaseDescriptorResponse saveOrUpdate(DatabaseDescriptor descriptor);

    boolean delete(DatabaseDescriptor... descriptors);

    DatabaseDescriptor getById(Long id);
}
