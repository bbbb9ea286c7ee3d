/*
 * A cell table of configuration rows with three columns, for name, value and a "Null?" checkbox.
 * The value and checkbox columns are given the table itself.
 */
package com.zaldarex.server.vie.client.widget.configtable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.CellTable;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.celltable.CustomCellTableResources;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;

public final class ConfigurationTable extends CellTable<ConfigRow<? extends ConfigParameter>> {

	public ConfigurationTable() {
		this("Name");
	}

	public ConfigurationTable(String nameColumnHeader) {
		// A page size of Integer.MAX_VALUE keeps all rows on a single page.
		super(Integer.MAX_VALUE, getTableResources());

		ConfigNameColumn nameColumn = new ConfigNameColumn();
		ConfigValueColumn valueColumn = new ConfigValueColumn(this);
		ConfigValueNullCheckBoxColumn valueNullCheckBoxColumn = new ConfigValueNullCheckBoxColumn(this);
		addColumn(nameColumn, nameColumnHeader);
		addColumn(valueColumn, "Value");
		addColumn(valueNullCheckBoxColumn, "Null?");
		setColumnWidth(nameColumn, "50%");
		setColumnWidth(valueColumn, "50%");
		// Name and value split the width evenly, and the checkbox column gets 0%.
		setColumnWidth(valueNullCheckBoxColumn, "0%");

	}

	/**
	 * GWT.create builds a new CustomCellTableResources when Client has no resources, and otherwise
	 * the shared client resources are reused.
	 */
	private static Resources getTableResources() {
		if (Client.getResources() == null) {
			return GWT.create(CustomCellTableResources.class);
		} else
			return Client.getResources().customCellTableResources();
	}
}
