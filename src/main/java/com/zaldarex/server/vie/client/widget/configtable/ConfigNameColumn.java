/*
 * A read-only text column showing each configuration row's name.
 */
package com.zaldarex.server.vie.client.widget.configtable;

import com.google.gwt.user.cellview.client.TextColumn;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;

/**
 * The name of a configuration row.
 */
public class ConfigNameColumn extends TextColumn<ConfigRow<? extends ConfigParameter>> {

	@Override
	public String getValue(ConfigRow<? extends ConfigParameter> row) {
		// Returned as is, because TextColumn escapes the text when it renders.
		return row.getName();
	}
}
