/*
 * Writes an environment task's name into a cell as escaped HTML, and leaves the cell empty for a
 * null task.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.vie.client.datamodel.EnvironmentTask;

/**
 * Renders the name of an environment task.
 */
public class EnvironmentTaskNameCell extends AbstractCell<EnvironmentTask> {

	@Override
	public void render(Context context, EnvironmentTask value, SafeHtmlBuilder sb) {
		if (value != null) {
			// Escaping makes markup inside a name show as plain text.
			sb.appendEscaped(value.getName());
		}
	}
}
