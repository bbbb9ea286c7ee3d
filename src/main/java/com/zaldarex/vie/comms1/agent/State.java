/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>State</b></em>'.
 */
public enum State implements Enumerator {
	/**
	 * Values 0, 1 and 2 given here are repeated in OK_VALUE, WARNING_VALUE and DISCONNECTED_VALUE,
	 * which get(int) switches on, so the two must change together.
	 */
	OK(0, "OK", "OK"),

	WARNING(1, "WARNING", "WARNING"),

	DISCONNECTED(2, "DISCONNECTED", "DISCONNECTED");

	public static final int OK_VALUE = 0;

	public static final int WARNING_VALUE = 1;

	public static final int DISCONNECTED_VALUE = 2;

	private static final State[] VALUES_ARRAY = values();

	public static final List<State> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Looks up by literal through toString(); a null or unknown literal returns null rather than
	 * throwing, since equals on a non-null literal is false for null.
	 */
	public static State get(String literal) {
		for (State result : VALUES_ARRAY) {
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static State getByName(String name) {
		for (State result : VALUES_ARRAY) {
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Example: get(2) gives DISCONNECTED; any number outside 0 to 2 returns null.
	 */
	public static State get(int value) {
		switch (value) {
			case OK_VALUE: return OK;
			case WARNING_VALUE: return WARNING;
			case DISCONNECTED_VALUE: return DISCONNECTED;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private State(int value, String name, String literal) {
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

	/**
	 * Returning the literal makes AgentFactoryImpl.convertToString and State.get(String)
	 * round-trip: WARNING becomes the string WARNING and back again.
	 */
	@Override
	public String toString() {
		return literal;
	}
}
