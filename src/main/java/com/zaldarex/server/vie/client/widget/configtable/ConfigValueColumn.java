package com.zaldarex.server.vie.client.widget.configtable;

import com.google.gwt.cell.client.EditTextCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.user.cellview.client.AbstractCellTable;
import com.google.gwt.user.cellview.client.Column;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;

/**
 * The editable value of a configuration row. A null value shows as empty; editing sets the value
 * and redraws the table, so the null check box follows.
 */
public class ConfigValueColumn extends Column<ConfigRow<? extends ConfigParameter>, String> {

	public ConfigValueColumn(final AbstractCellTable<?> table) {
		super(new EditTextCell());
		setFieldUpdater(new FieldUpdater<ConfigRow<? extends ConfigParameter>, String>() {
			@Override
			public void update(int index, ConfigRow<? extends ConfigParameter> row, String value) {
				row.setValue(value);
				table.redraw();
			}
		});
	}

	@Override
	public String getValue(ConfigRow<? extends ConfigParameter> row) {
		return row.getValue() == null ? "" : row.getValue();
	}
}
