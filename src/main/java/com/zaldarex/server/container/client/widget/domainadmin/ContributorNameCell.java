/*
 * Renders each domain administration contribution in a cell list as its name text only; the cell
 * context is ignored and no other part of the contribution is shown.
 */
package com.zaldarex.server.container.client.widget.domainadmin;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.event.DomainAdministrationContribution;

public class ContributorNameCell extends AbstractCell<DomainAdministrationContribution> {

	public ContributorNameCell() {
		super();
	}

	@Override
	public void render(Cell.Context context, DomainAdministrationContribution contribution, SafeHtmlBuilder sb) {
		// Escape the name before adding it to the HTML.
		sb.appendEscaped(contribution.getName());
	}
}
