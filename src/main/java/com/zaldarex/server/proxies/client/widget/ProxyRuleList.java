/*
 * Panel that shows a rules matrix as a cell table, rebuilt from scratch on each setRules call, or
 * a "no rules defined" label when there is nothing to show. Each field of the matrix becomes one
 * column, and a final column of clear buttons passes the clicked rule to the listener set through
 * setListener. The listener may be set before or after setRules, because the button handler reads
 * it only when clicked.
 */
package com.zaldarex.server.proxies.client.widget;

import com.google.gwt.cell.client.ActionCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.zaldarex.server.proxies.client.ProxiesClient;
import com.zaldarex.server.proxies.client.Style;
import com.zaldarex.server.proxies.client.nls.GHMessages;
import com.zaldarex.server.proxies.client.view.IProxiesView;

/**
 * Table of rules, one column per rule field plus a column of clear buttons.
 */
public class ProxyRuleList extends Composite {

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	private final SimplePanel viewport = new SimplePanel();
	private ProxyRuleActionListener listener;

	public ProxyRuleList() {
		initWidget(viewport);
		viewport.addStyleName(ProxiesClient.getResources().style().rulesTableViewport());
	}

	public void setListener(final ProxyRuleActionListener listener) {
		this.listener = listener;
	}

	public void setRules(final IProxiesView.ProxyRulesMatrix matrix) {
		final Style style = ProxiesClient.getResources().style();
		// A null matrix and an empty one both show the label, so getFields is never read for them.
		if (matrix == null || matrix.getRules().isEmpty()) {
			final Label noRules = new Label(ghMessages.proxyRulesDialog_noRulesDefined());
			noRules.addStyleName(style.rulesTableNoRulesLabel());
			viewport.setWidget(noRules);
			return;
		}
		final CellTable<IProxiesView.ProxyRule> table = new CellTable<IProxiesView.ProxyRule>();
		table.addStyleName(style.rulesTable());
		for (final IProxiesView.ProxyRuleField field : matrix.getFields()) {
			final ProxyRuleColumn column = new ProxyRuleColumn(field);
			table.addColumn(column, column.getHeader());
		}
		// The column's value is the rule itself, so the action cell hands the whole rule to its
		// delegate.
		final Column<IProxiesView.ProxyRule, IProxiesView.ProxyRule> actions = new Column<IProxiesView.ProxyRule, IProxiesView.ProxyRule>(
				new ActionCell<IProxiesView.ProxyRule>(AbstractImagePrototype.create(ProxiesClient.getResources().clearRule()).getSafeHtml(), new ActionCell.Delegate<IProxiesView.ProxyRule>() {
					@Override
					public void execute(final IProxiesView.ProxyRule rule) {
						// Clicks made before a listener is set do nothing.
						if (listener != null) {
							listener.onClearRule(rule);
						}
					}
				})) {
			@Override
			public IProxiesView.ProxyRule getValue(final IProxiesView.ProxyRule rule) {
				return rule;
			}
		};
		actions.setCellStyleNames(style.actionsCell());
		table.addColumn(actions);
		// Setting the page size to the rule count puts every rule on one page; the table's default
		// page size would otherwise move later rules to further pages.
		table.setPageSize(matrix.getRules().size());
		table.setRowData(matrix.getRules());
		viewport.setWidget(table);
	}
}
