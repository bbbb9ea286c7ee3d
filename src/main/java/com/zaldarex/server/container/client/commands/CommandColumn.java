/*
 * Icon-width table column that renders one command as a clickable image for each row, passing the
 * row value itself to the cell.
 */
package com.zaldarex.server.container.client.commands;

import com.zaldarex.server.container.client.widget.IdentityRtcpColumn;
import com.zaldarex.server.container.client.widget.RtcpColumn;

public class CommandColumn<T> extends IdentityRtcpColumn<T> {

	public CommandColumn(UiCommand<? super T> command) {
		super(new CommandImageCell<T>(command), RtcpColumn.ColumnWidth.ICON, null);
	}
}
