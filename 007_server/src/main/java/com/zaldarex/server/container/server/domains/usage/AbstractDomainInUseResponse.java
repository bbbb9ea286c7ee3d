package com.zaldarex.server.container.server.domains.usage;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic implementation of the {@link DomainInUseResponse} class. By this time
 * we already know if the domain is in use (probably), so the response contains
 * static list of one message and boolean answer set at construction time.
 * 
 */
public abstract class AbstractDomainInUseResponse implements
		DomainInUseResponse {

	/**
	 * Equality and hashing use only isInUse and the concrete class, so two responses that differ
	 * only in message compare equal.
	 */
	private final boolean isInUse;

	private final String message;

	public AbstractDomainInUseResponse(boolean isInUse) {
		this(isInUse, "");
	}

	public AbstractDomainInUseResponse(boolean isInUse, String message) {
		this.isInUse = isInUse;
		this.message = message;
	}

	@Override
	public boolean isInUse() {
		return isInUse;
	}

	@Override
	public List<String> getMessages() {
		// A fresh one-element list is built on each call, so callers may change it freely; the
		// one-argument constructor makes that element an empty string.
		List<String> list = new ArrayList<String>(1);
		list.add(message);
		return list;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (isInUse ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AbstractDomainInUseResponse other = (AbstractDomainInUseResponse) obj;
		if (isInUse != other.isInUse) {
			return false;
		}
		return true;
	}

}
