/*
 * Holds one configuration parameter with its current string value, which starts at the parameter's
 * default, and notifies an optional listener only when setValue really changes the value. The
 * null-aware valueEquals drives both change detection in setValue and hasChanged against the
 * default.
 */
package com.zaldarex.server.vie.client.widget.configtable;

import com.zaldarex.server.vie.client.datamodel.ConfigParameter;

public class ConfigRow<PARAMETER_TYPE extends ConfigParameter> {
	private final PARAMETER_TYPE parameter;
	private String value;
	/**
	 * Only one listener is held, and setting another replaces it.
	 */
	private ConfigRowValueChangeListener valueChangeListener;

	public interface ConfigRowValueChangeListener {
		void valueChanged();
	}

	public ConfigRow(PARAMETER_TYPE parameter) {
		this.parameter = parameter;
		value = parameter.getDefaultValue();
	}

	public PARAMETER_TYPE getParameterDefinition() {
		return parameter;
	}

	public String getName() {
		return parameter.getKey();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		// Setting an equal value, including null over null, changes nothing and fires no
		// notification.
		if (!valueEquals(newValue)) {
			value = newValue;
			if (valueChangeListener != null) {
				valueChangeListener.valueChanged();
			}
		}
	}

	public boolean valueEquals(String otherValue) {
		if (value == otherValue) {
			return true; // same reference, including both null
		} else if (value != null && value.equals(otherValue)) {
			return true;
		} else {
			return false;
		}
	}

	public void setValueChangeListener(ConfigRowValueChangeListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}

	public boolean hasChanged() {
		// if it's changed now to its default value then hasChanged returns false
		return !valueEquals(parameter.getDefaultValue());
	}
}
