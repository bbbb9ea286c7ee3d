/*
 * A check box column that reports, and lets the user toggle, whether a configuration row's value
 * is null.
 */
package com.zaldarex.server.vie.client.widget.configtable;

import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.user.cellview.client.AbstractCellTable;
import com.google.gwt.user.cellview.client.Column;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;

/**
 * Checked while a configuration row has no value. Checking it clears the value; unchecking it sets
 * an empty one.
 */
public class ConfigValueNullCheckBoxColumn extends Column<ConfigRow<? extends ConfigParameter>, Boolean> {

	public ConfigValueNullCheckBoxColumn(final AbstractCellTable<?> table) {
		super(new CheckboxCell());
		setFieldUpdater(new FieldUpdater<ConfigRow<? extends ConfigParameter>, Boolean>() {
			@Override
			public void update(int index, ConfigRow<? extends ConfigParameter> row, Boolean isNull) {
				// A null isNull counts as unchecked, so the value also becomes "" in that case.
				row.setValue(Boolean.TRUE.equals(isNull) ? null : "");
				// Redraws every row, so other columns reading this row's value pick up the change.
				table.redraw();
			}
		});
	}

	@Override
	public Boolean getValue(ConfigRow<? extends ConfigParameter> row) {
		// True exactly when the value is null. An empty string shows as unchecked.
		return row.getValue() == null;
	}
}
