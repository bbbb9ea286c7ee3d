/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>OperationType</b></em>'.
 */
public enum OperationType implements Enumerator {
	STANDARD(0, "STANDARD", "STANDARD"),

	DB(1, "DB", "DB");

	public static final int STANDARD_VALUE = 0;

	public static final int DB_VALUE = 1;

	/**
	 * VALUES_ARRAY is scanned by the lookups below so they avoid the new array values() returns
	 * each time; VALUES exposes it as a read-only list.
	 */
	private static final OperationType[] VALUES_ARRAY = values();

	public static final List<OperationType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Case-sensitive match on the literal; "DB" finds DB, while "db", an unknown word or null all
	 * return null.
	 */
	public static OperationType get(String literal) {
		for (OperationType result : VALUES_ARRAY) {
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Name and literal are the same text for both constants, so this lookup agrees with
	 * get(String).
	 */
	public static OperationType getByName(String name) {
		for (OperationType result : VALUES_ARRAY) {
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Turns the stored number back into a constant: 0 gives STANDARD, 1 gives DB, anything else
	 * null.
	 */
	public static OperationType get(int value) {
		switch (value) {
			case STANDARD_VALUE: return STANDARD;
			case DB_VALUE: return DB;
		}
		return null;
	}

	private final int value;
	private final String name;
	private final String literal;

	private OperationType(int value, String name, String literal) {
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
