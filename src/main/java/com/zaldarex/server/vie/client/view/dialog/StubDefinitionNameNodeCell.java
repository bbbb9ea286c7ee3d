/*
 * Writes a stub name node's name into a browser cell as escaped text. A null node renders nothing.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * Renders a stub name in the stub browser.
 */
public class StubDefinitionNameNodeCell extends AbstractCell<StubDefinitionNameNode> {

	@Override
	public void render(Context context, StubDefinitionNameNode value, SafeHtmlBuilder sb) {
		if (value != null) {
			// Escaping stops a name from being read as markup.
			sb.appendEscaped(value.getName());
		}
	}
}
