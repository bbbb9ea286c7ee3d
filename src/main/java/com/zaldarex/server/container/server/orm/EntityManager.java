package com.zaldarex.server.container.server.orm;

import java.util.List;

/**
 * Stores and lists entities of one type.
 */
public interface EntityManager<T> {

    void persist(T entity);

    List<T> findAll();
}
