/*
 * Wraps a list of Stub objects that starts empty, so stubs can be added one at a time with addStub
 * or the whole list replaced with setStubs. Equality and hashing defer to the list, so the same
 * stubs in another order make a different object.
 */
package com.zaldarex.server.vie.server.rest.stubs;

import java.util.ArrayList;
import java.util.List;

public class Stubs {

	private List<Stub> stubs = new ArrayList<Stub>();

	public void addStub(final Stub stub) {
		this.stubs.add(stub);
	}

	public List<Stub> getStubs() {
		return this.stubs;
	}

	/**
	 * The list is stored as given; after setStubs(null), addStub throws NullPointerException
	 * because it adds to the field directly.
	 */
	public void setStubs(final List<Stub> stubs) {
		this.stubs = stubs;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((this.stubs == null) ? 0 : this.stubs.hashCode());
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
		final Stubs other = (Stubs) obj;
		if (this.stubs == null) {
			if (other.stubs != null) {
				return false;
			}
		} else if (!this.stubs.equals(other.stubs)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Stubs [stubs=" + this.stubs + "]";
	}

}
