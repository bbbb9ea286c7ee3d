/*
 * One-argument mapping that CollectionUtils uses for transforms and Boolean filters.
 */
package com.zaldarex.server.container.shared.utils;

public interface Function<T1, T2> {
	public T2 apply(T1 parameter);

}
