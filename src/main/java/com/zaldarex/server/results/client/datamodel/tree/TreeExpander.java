package com.zaldarex.server.results.client.datamodel.tree;

/**
 * Opens the tree down to an item.
 */
public interface TreeExpander<T> {
	void expandTreeTo(T item);
}
