/*
 * Wraps a single JVM option string as a serializable value; getValue returns the raw string, and
 * equality and hashing use it alone.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * One JVM option for a dedicated engine.
 */
public class EngineJvmOption implements IsSerializable {

	public String optionValue;

	EngineJvmOption() {
		// for serialisation
	}

	public EngineJvmOption(final String optionValue) {
		this.optionValue = optionValue;
	}

	public String getValue() {
		return optionValue;
	}

	@Override
	public int hashCode() {
		return Objects.hash(optionValue);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final EngineJvmOption other = (EngineJvmOption) obj;
		// Two options match only on identical text, so any difference in whitespace or case makes
		// them distinct.
		return Objects.equals(optionValue, other.optionValue);
	}

	@Override
	public String toString() {
		return "EngineJvmOption [optionValue=" + optionValue + "]";
	}
}
