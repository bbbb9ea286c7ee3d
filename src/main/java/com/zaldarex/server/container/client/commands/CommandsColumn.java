/*
 * Table column that shows several commands side by side in one cell, with one image sub-cell per
 * command, each given the row value.
 */
package com.zaldarex.server.container.client.commands;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.HasCell;
import com.google.gwt.user.cellview.client.IdentityColumn;

import java.util.ArrayList;
import java.util.List;

public class CommandsColumn<T> extends IdentityColumn<T> {

	@SafeVarargs
	public CommandsColumn(UiCommand<T>... commands) {
		this(createSubColumns(commands));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private CommandsColumn(List<HasCell<T, ?>> subColumns) {
		// The raw cast fits CompositeCell's generic type to the column's cell type; passing no
		// commands gives a composite with no sub-cells.
		super((Cell) new CompositeCell(subColumns));
	}

	@SafeVarargs
	private static <T> List<HasCell<T, ?>> createSubColumns(UiCommand<? super T>... commands) {
		List<HasCell<T, ?>> result = new ArrayList<HasCell<T, ?>>(commands.length);
		for (UiCommand<? super T> command : commands) {
			// The images appear in the order the commands were passed.
			result.add((HasCell<T, ?>) new CommandColumn<T>(command));
		}
		return result;
	}
}
