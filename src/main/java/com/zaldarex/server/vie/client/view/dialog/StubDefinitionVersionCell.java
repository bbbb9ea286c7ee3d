package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;

/**
 * Renders the version of a stub definition in the stub browser.
 */
public class StubDefinitionVersionCell extends AbstractCell<StubDefinition> {

	@Override
	public void render(Context context, StubDefinition value, SafeHtmlBuilder sb) {
		if (value != null) {
			sb.appendEscaped(value.getVersion());
		}
	}
}
