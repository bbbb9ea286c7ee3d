/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>PropertyType</b></em>'.
 */
public enum PropertyType implements Enumerator {
	/**
	 * Each literal passes its integer value, name and literal in that order; the three int
	 * constants below must stay equal to these values for get(int) to map them.
	 */
	STRING(0, "STRING", "STRING"),

	BOOLEAN(1, "BOOLEAN", "BOOLEAN"),

	INTEGER(2, "INTEGER", "INTEGER");

	public static final int STRING_VALUE = 0;

	public static final int BOOLEAN_VALUE = 1;

	public static final int INTEGER_VALUE = 2;

	/**
	 * Cached once because values() returns a new array copy on every call; the lookups below loop
	 * over this cache.
	 */
	private static final PropertyType[] VALUES_ARRAY = values();

	public static final List<PropertyType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Matches on toString(), which returns the literal; AgentFactoryImpl.createFromString uses
	 * this and turns a null result into an IllegalArgumentException.
	 */
	public static PropertyType get(String literal) {
		for (PropertyType result : VALUES_ARRAY) {
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static PropertyType getByName(String name) {
		for (PropertyType result : VALUES_ARRAY) {
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Example: get(1) returns BOOLEAN, while get(3) or any other unlisted number falls through the
	 * switch and returns null.
	 */
	public static PropertyType get(int value) {
		switch (value) {
			case STRING_VALUE: return STRING;
			case BOOLEAN_VALUE: return BOOLEAN;
			case INTEGER_VALUE: return INTEGER;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private PropertyType(int value, String name, String literal) {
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
		return literal;
	}
}
