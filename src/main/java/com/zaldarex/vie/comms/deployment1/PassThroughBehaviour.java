/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>PassThroughBehaviour</b></em>'.
 */
public enum PassThroughBehaviour implements Enumerator {
	/**
	 * Each literal carries the same text as its name, so get(String) and getByName find the same
	 * constant for a given string.
	 */
	DISCARD(0, "DISCARD", "DISCARD"),

	DELAY(1, "DELAY", "DELAY"),

	SIMULATE_ERROR(2, "SIMULATE_ERROR", "SIMULATE_ERROR");

	public static final int DISCARD_VALUE = 0;

	public static final int DELAY_VALUE = 1;

	public static final int SIMULATE_ERROR_VALUE = 2;

	/**
	 * Cached once because values() builds a new array on every call; the lookups below scan this
	 * copy.
	 */
	private static final PassThroughBehaviour[] VALUES_ARRAY = values();

	public static final List<PassThroughBehaviour> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	public static PassThroughBehaviour get(String literal) {
		for (PassThroughBehaviour result : VALUES_ARRAY) {
			// Matches on toString, which returns the literal, so a null or unknown string matches
			// nothing and yields null.
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static PassThroughBehaviour getByName(String name) {
		for (PassThroughBehaviour result : VALUES_ARRAY) {
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Maps the integer value back to its constant: 1 gives DELAY, and any other number, such as 3,
	 * gives null.
	 */
	public static PassThroughBehaviour get(int value) {
		switch (value) {
			case DISCARD_VALUE: return DISCARD;
			case DELAY_VALUE: return DELAY;
			case SIMULATE_ERROR_VALUE: return SIMULATE_ERROR;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private PassThroughBehaviour(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getLiteral() {
		return literal;
	}

	@Override
	public String toString() {
		// get(String) depends on this returning the literal.
		return literal;
	}
}
