package com.zaldarex.server.container.shared.datamodel;

/**
 * Marks the value that identifies an object of type T independently of its display details.
 */
public interface LogicalIdentifier<T> {
}
