package com.zaldarex.server.container.shared.utils;

/**
 * Gives a value each time it is asked.
 */
public interface Supplier<T> {
	public T get();
}
