/*
 * Keeps a process-wide full-edition flag, taken from the first Edition constructed and read
 * through isFull.
 */
package com.zaldarex.server.container.server;

public class Edition {
	private static Edition self = null;
	private boolean isFull = false;
	public Edition(final boolean isFull) {
		if(self == null) {
			self = this;
		}
		this.isFull = isFull;
	}
	
	public static boolean isFull() {
		return self.isFull;
	}
}
