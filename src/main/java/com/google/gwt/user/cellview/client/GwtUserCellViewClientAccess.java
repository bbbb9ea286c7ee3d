/*
 * Returns a DataGrid's table data element by reading a field that is reachable only from inside
 * this package.
 */
package com.google.gwt.user.cellview.client;

import com.google.gwt.dom.client.Element;

public class GwtUserCellViewClientAccess {
	public static Element getTableElement(final DataGrid<?> table) {
		return table.tableData.getElement();
	}
}
