package com.zaldarex.server.container.server.rest;

/**
 * Sub status codes for error responses.
 */
public enum SubStatus {
	MISMATCHED_STUBS(1);

	private final int value;

	SubStatus(final int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
