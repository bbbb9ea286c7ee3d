/*
 * Holds an engine's dedicated flag and its JVM option list as a bean, with equality and hashing
 * over both fields. A default-built engine is not dedicated and has an empty, growable list. A
 * list passed to the constructor or setter is stored as given, so later changes by the caller show
 * through. The option list is compared in order, so the same options in another order make a
 * different engine.
 */
package com.zaldarex.server.vie.server.rest.stubs;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class Engine {

	private boolean dedicated = false;
	private List<String> jvmOptions = new LinkedList<>();

	public Engine() {
		super();
	}

	public Engine(final boolean dedicated, final List<String> jvmOptions) {
		this.dedicated = dedicated;
		this.jvmOptions = jvmOptions;
	}

	public boolean isDedicated() {
		return dedicated;
	}

	public void setIsDedicated(final boolean dedicatedEngine) {
		this.dedicated = dedicatedEngine;
	}

	public List<String> getJvmOptions() {
		return jvmOptions;
	}

	public void setJvmOptions(final List<String> jvmOptions) {
		this.jvmOptions = jvmOptions;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = (prime * result) + (dedicated ? 1231 : 1237);
		result = (prime * result) + ((jvmOptions == null) ? 0 : jvmOptions.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Engine other = (Engine) obj;
		if (dedicated != other.dedicated) {
			return false;
		}
		if (jvmOptions == null) {
			if (other.jvmOptions != null) {
				return false;
			}
		} else if (!jvmOptions.equals(other.jvmOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// A null list prints as null; otherwise the options print as an array, such as [-Xmx1g,
		// -ea].
		return "Engine [dedicated=" + dedicated + ", jvmOptions=" + ((jvmOptions == null) ? null : Arrays.toString(jvmOptions.toArray())) + "]";
	}

}
