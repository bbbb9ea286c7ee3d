package com.zaldarex.server.proxies.client.view.dialog;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.CellWidget;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.StackLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.container.client.JavascriptDateFormatter;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.client.widget.RtcpStackLayoutPanel;
import com.zaldarex.server.proxies.client.ProxiesClient;
import com.zaldarex.server.proxies.client.nls.GHMessages;
import com.zaldarex.server.proxies.client.view.IProxiesView;
import com.zaldarex.server.proxies.client.widget.ProxyStatsDataGrid;
import com.zaldarex.server.proxies.shared.datamodel.ObservationResourcePropertyName;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A custom dialog for viewing a proxy's routing rules.
 */
public class ProxyRulesDialog extends AbstractDialog {

	interface Binder extends UiBinder<Widget, ProxyRulesDialog> {

	}

	private static final Binder binder = GWT.create(Binder.class);

	private static final int WRAP_LENGTH = 80; // Wrapped after n characters

	private static final char[] CRLF = new char[] { '\r', '\n' };

	private static final int TEXT_LIMIT = 100;

	private static final String SUFFIX = " ...";

	private static final long DEBOUNCE_DELAY = 2000;

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);
	
	@UiField
	ProxyDialogLayout layoutPanel;

	@UiField
	Grid rulesGrid;

	@UiField
	ScrollPanel rulesGridScroller;

	@UiField
	Grid resourcesGrid;

	@UiField
	ScrollPanel resourcesGridScroller;

	@UiField
	DeckLayoutPanel rulesDeck;

	@UiField
	DeckLayoutPanel statsDeck;

	@UiField
	DeckLayoutPanel resourcesDeck;

	@UiField
	FlowPanel flowPanelContainer;

	@UiField(provided = true)
	StackLayoutPanel stack;

	@UiField(provided = true)
	ProxyStatsDataGrid statsDataGrid;

	@UiField
	Label statsDeckLabel;

	@UiField
	Label resourcesDeckLabel;

	Button closeButton;

	private final IProxiesView.Proxy proxy;

	private final IProxiesView.Presenter presenter;

	private final List<Map<String, String>> resources = new ArrayList<Map<String, String>>();

	private final List<ObservationResourcePropertyName> resourceFields = new ArrayList<ObservationResourcePropertyName>();

	private ObservationResourcePropertyName resourceSortField = null;

	private boolean sortAscending = true;

	private final DateFormatter dateFormatter = new JavascriptDateFormatter();

	final AbstractImagePrototype sortDesc = AbstractImagePrototype.create(Client.getResources().spinnerUpArrow());

	final AbstractImagePrototype sortAsc = AbstractImagePrototype.create(Client.getResources().spinnerDownArrow());

	public ProxyRulesDialog(final IProxiesView view, final IProxiesView.Presenter presenter,
			final IProxiesView.Proxy proxy, final IProxiesView.ProxyRulesMatrix proxyRulesMatrix) {
		this(view, presenter, proxy);
		setRules(proxyRulesMatrix);
	}

	private ProxyRulesDialog(final IProxiesView view, final IProxiesView.Presenter presenter,
			final IProxiesView.Proxy proxy) {
		this.proxy = proxy;
		this.presenter = presenter;
		setModal(true);

		// Stack top panel
		stack = new RtcpStackLayoutPanel(Style.Unit.EM);

		// Stack bottom panel
		statsDataGrid = new ProxyStatsDataGrid();
		// The stack and statsDataGrid fields are provided, so they must be created before
		// createAndBindUi. layoutPanel and the other bound fields can only be used after that
		// call.
		statsDataGrid.onResize();
		statsDataGrid.addStyleName(ProxiesClient.getResources().style().observationStopped());
		setWidget(binder.createAndBindUi(this));
		setText(ghMessages.proxyRulesDialog_proxyRoutingRules());

		// Make the dialog tall initially. The user can resize if necessary.
		setHeight("500px");
		setWidthToMax();

		// We need this in order for the panel to be accessible to keyboard
		// focus. The default is -1, which means that it is not focusable.
		rulesGridScroller.getElement().setTabIndex(0);
		resourcesGridScroller.getElement().setTabIndex(0);

		resourcesGrid.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				final HTMLTable.Cell cell = resourcesGrid.getCellForEvent(event);

				// Only if they clicked on the first row will we initiate
				// sorting
				if (cell != null && (cell.getRowIndex() == 0)) {
					final int column = cell.getCellIndex();
					final ObservationResourcePropertyName sortField = resourceFields.get(column);

					if (sortField != null) {
						if ((resourceSortField != null) && sortField.key.equals(resourceSortField.key)) {
							sortAscending = !sortAscending;
						} else {
							// update which column we're sorting on
							resourceSortField = sortField;
							sortAscending = true;
						}
					}
					// The list is re-sorted and the grid rebuilt on every header click, even when
					// the column has no field.
					sortResources();
					resourcesGrid.clear();
					updateResourcesGrid();
				}
			}
		});

		// Now that layoutPanel exists in the background (although its hidden)
		// we can set stuff in it.
		layoutPanel.setProxy(proxy);

		// Maximum supported level 0 means no observation at all, 1 means statistics only, and 2
		// also allows resources. Deck index 1 is the explanatory label and index 0 is the data.
		if (proxy.getMaxSupportedObservationLevel() == WireProxy.OBSERVATION_LEVEL_NONE) {

			setStatsDeckLabelText(1, ghMessages.proxyRulesDialog_statisticsNotSupported());
			setResourcesDeckLabelText(1, ghMessages.proxyRulesDialog_resourceObservationsNotSupported());

		} else if (proxy.getMaxSupportedObservationLevel() == WireProxy.OBSERVATION_LEVEL_STATISTICS) {

			setStatsDeckLabelText(1, ghMessages.proxyRulesDialog_noStatsToDisplay());
			setResourcesDeckLabelText(1, ghMessages.proxyRulesDialog_resourceObservationsNotSupported());

		} else {

			setStatsDeckLabelText(1, ghMessages.proxyRulesDialog_noStatsToDisplay());
			setResourcesDeckLabelText(1, ghMessages.proxyRulesDialog_notObservingResources());

		}

		layoutPanel.setViewPresenter(view, this.presenter);

		// Close button
		closeButton = new Button(ghMessages.proxyRulesDialog_close());
		closeButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// Closing puts both decks back on their labels and cancels the repeating
				// observation dispatch.
				view.clearSelectedProxy();

				view.clearStatsData();
				statsDeck.showWidget(1);

				view.clearResourcesData();
				resourcesDeck.showWidget(1);

				hide();
				presenter.cancelObservationRepeatingDispatcher();
			}
		});
		addButton(closeButton);
	}

	/**
	 * Set the proxy rules.
	 * 
	 * @param proxyRulesMatrix
	 *            the rules matrix to display
	 */
	public void setRules(final IProxiesView.ProxyRulesMatrix proxyRulesMatrix) {
		rulesGrid.clear();
		List<IProxiesView.ProxyRule> rules = null;
		if (proxyRulesMatrix != null) {
			rules = proxyRulesMatrix.getRules();
		}
		// A null matrix or an empty rule list shows the empty-rules label (deck 1) instead of the
		// grid.
		if ((proxyRulesMatrix == null) || rules.isEmpty()) {
			rulesDeck.showWidget(1);
			return;
		}
		rulesDeck.showWidget(0);
		final List<IProxiesView.ProxyRuleField> fields = new ArrayList<IProxiesView.ProxyRuleField>();
		fields.addAll(proxyRulesMatrix.getFields());
		// Columns are the rule fields in order, followed by an activity-id column. Row 0 holds the
		// headers.
		rulesGrid.resize(rules.size() + 1, fields.size() + 1);
		for (final IProxiesView.ProxyRuleField field : fields) {
			rulesGrid.setText(0, fields.indexOf(field), field.getName());
		}
		rulesGrid.setText(0, fields.size(), ghMessages.proxyRulesDialog_activityId());
		final HTMLTable.CellFormatter cellFormatter = rulesGrid.getCellFormatter();
		int row = 1;
		for (final IProxiesView.ProxyRule rule : rules) {
			for (final IProxiesView.ProxyRuleField field : fields) {
				rulesGrid.setText(row, fields.indexOf(field), field.getValue(rule));
				cellFormatter.removeStyleName(row, fields.size(), ProxiesClient.getResources().style()
						.activityIdCell());
			}
			rulesGrid.setText(row, fields.size(), rule.getRuleId());
			cellFormatter.setStyleName(row, fields.size(), ProxiesClient.getResources().style().activityIdCell());
			row++;
		}
	}

	/**
	 * Set the layout panel's log level field
	 * 
	 * @param logLevel
	 */
	public void setLogLevel(final String logLevel) {
		layoutPanel.setLogLevel(logLevel);
	}

	/**
	 * Clear the proxy rules.
	 */
	public void clearRules() {
		setRules(null);
	}

	public void setResources(final IProxiesView.ProxyResourcesMatrix proxyResourcesMatrix, int obsLevel) {

		// Resource data is only handled for proxies that support resource
		// observation.
		if ((proxyResourcesMatrix == null) || proxy.getMaxSupportedObservationLevel() < WireProxy.OBSERVATION_LEVEL_RESOURCES) {
			return;
		}

		final List<Map<String, String>> newResources = proxyResourcesMatrix.getResources();
		final List<ObservationResourcePropertyName> newResourceFields = proxyResourcesMatrix.getFields();
		long currentTimestamp = presenter.getObsRcvdTimestamp().getTime();
		long previousSetLevelTimestamp = presenter.getSetLevelTimestamp().getTime();

		// Empty updates that arrive within DEBOUNCE_DELAY (2000 ms) of the last level change are
		// dropped, so the current display is not replaced by an empty result.
		if (currentTimestamp - previousSetLevelTimestamp < DEBOUNCE_DELAY && newResources.isEmpty()) {
			// Ignore empty updates arriving shortly after the level was set
			return;
		}

		// With no new and no existing resources, show a label explaining why
		// nothing is displayed. If we have existing resources, we'd rather
		// keep showing those instead.
		//
		boolean update = false;
		if (newResources.isEmpty()) {
			if (resources.isEmpty()) {

				// With nothing to show at all, the label says why: either resources are not being
				// observed, or observation is on (level 2) but nothing has been seen yet.
				if (obsLevel != 2) {
					setResourcesDeckLabelText(1, ghMessages.proxyRulesDialog_notObservingResources());
				} else {
					setResourcesDeckLabelText(1, ghMessages.proxyRulesDialog_noObservedResources());
				}

				return;
			}
		} else {
			// A non-empty update with the same entries as those already shown is ignored.
			// The grid and its sort order stay as they are.
			if (resources.equals(newResources)) {
				return;
			}

			resources.clear();
			resourceFields.clear();
			resourcesGrid.clear();

			resources.addAll(newResources);
			resourceFields.addAll(newResourceFields);
			sortResources();
			update = true;
		}
		// This is also reached when the update is empty but earlier resources exist. Those stay
		// visible and the grid is not rebuilt.
		resourcesDeck.showWidget(0);

		// Only rebuild the grid when the resource set was replaced.
		if (update) {
			updateResourcesGrid();
		}
	}

	private void updateResourcesGrid() {
		/* setup top row headings */
		final HTMLTable.CellFormatter cellFormatter = resourcesGrid.getCellFormatter();
		// Row 0 holds the headers, so there is one more row than resources. Unlike the rules grid,
		// there is no extra column.
		resourcesGrid.resize(resources.size() + 1, resourceFields.size());
		for (final ObservationResourcePropertyName field : resourceFields) {
			String html = new SafeHtmlBuilder().appendEscaped(field.name).toSafeHtml().asString();

			/* Add the sort graphic */
			if ((resourceSortField != null) && field.key.equals(resourceSortField.key)) {
				html = (sortAscending ? sortAsc.getHTML() : sortDesc.getHTML()) + html;
			}
			resourcesGrid.setHTML(0, resourceFields.indexOf(field), html);
			cellFormatter.addStyleName(0, resourceFields.indexOf(field), ProxiesClient.getResources().style()
					.resourcesHeaderCursor());
		}

		int row = 1;
		for (final Map<String, String> resource : resources) {

			for (final ObservationResourcePropertyName field : resourceFields) {

				final Cell<String> cell = new TextCell();
				final CellWidget<String> cellWidget = new CellWidget<String>(cell);

				String value = resource.get(field.key);
				// A lastSeen of 0 is shown as unavailable. Any other value is formatted as a date.
				// The tooltip below still shows the raw stored value.
				if (field.key != null && field.key.contains("lastSeen")) {
					long timestamp = Long.parseLong(value);

					if (timestamp == 0) {
						value = ghMessages.proxyRulesDialog_unavailable();
					} else {
						value = dateFormatter.formatTimestamp(timestamp);
					}
				}
				cellWidget.setValue(textLimiter(value));

				cellWidget.setTitle(formatTooltip(resource.get(field.key)));
				resourcesGrid.setWidget(row, resourceFields.indexOf(field), cellWidget);
			}
			row++;
		}
	}

	private void sortResources() {
		// With no sort column chosen, resources keep the order in which they were received.
		if (resourceSortField == null) { // nothing to sort
			return;
		}
		Collections.sort(resources, new Comparator<Map<String, String>>() {
			@Override
			public int compare(final Map<String, String> res1, final Map<String, String> res2) {
				final String key = resourceSortField.key;
				final String val1 = res1.get(key);
				final String val2 = res2.get(key);

				// Keys containing "lastSeen" or "count" are compared as numbers, so "9" sorts
				// before "10". If either value fails to parse, the string comparison below is used
				// instead.
				if (key.contains("lastSeen") || key.contains("count")) {
					// Assume a Long if the key time or count is in it.
					try {
						Long long1 = Long.valueOf(val1);
						Long long2 = Long.valueOf(val2);
						if (sortAscending) {
							return long1.compareTo(long2);
						} else {
							return long2.compareTo(long1);
						}
					} catch (Exception e) {
						// well, must not have been a Long after all..
					}
				}

				if (sortAscending) {
					return val1.compareTo(val2);
				} else {
					return val2.compareTo(val1);
				}
			}
		});
	}

	public void setStatistics(final List<IProxiesView.ProxyStat> proxyStats) {
		statsDataGrid.refreshDataGrid(proxyStats);
		// The grid is only brought to the front when it has data. Otherwise the deck keeps
		// whatever it showed before.
		if (statsDataGrid.hasDisplayData()) {
			statsDeck.showWidget(0);
		}
	}

	/**
	 * 
	 * Set the view for observation status.
	 * 
	 * @param observationLevel
	 *            observation level from the server (0, 1, 2); if 0, no
	 *            observation is occurring; if 1, only stats is on, if 2,
	 *            stats/resources is on
	 */
	public void updateObservationLevel(final int observationLevel) {

		/*
		 * Set proxy respect to the set observation level.
		 */
		layoutPanel.setObservationLevel(observationLevel);
		if (observationLevel == WireProxy.OBSERVATION_LEVEL_NONE) {
			statsDataGrid.addStyleName(ProxiesClient.getResources().style().observationStopped());
			resourcesGrid.addStyleName(ProxiesClient.getResources().style().observationStopped());
			/*
			 * Can we observe stats on this proxy?
			 */
			if (proxy.getMaxSupportedObservationLevel() != WireProxy.OBSERVATION_LEVEL_NONE) {
				statsDeckLabel.setText(ghMessages.proxyRulesDialog_noStatsToDisplay());
			}
		} else if (observationLevel == WireProxy.OBSERVATION_LEVEL_STATISTICS) {
			statsDataGrid.removeStyleName(ProxiesClient.getResources().style().observationStopped());
			resourcesGrid.addStyleName(ProxiesClient.getResources().style().observationStopped());
			statsDeckLabel.setText(ghMessages.proxyDialogLayout_waitingForStatsData());
		} else if (observationLevel == WireProxy.OBSERVATION_LEVEL_RESOURCES) {
			statsDataGrid.removeStyleName(ProxiesClient.getResources().style().observationStopped());
			resourcesGrid.removeStyleName(ProxiesClient.getResources().style().observationStopped());
			statsDeckLabel.setText(ghMessages.proxyDialogLayout_waitingForStatsData());
		}
	}

	public void clearStats() {
		statsDataGrid.clearDataGrid();
	}

	/**
	 * This does not change the visible deck or the chosen sort column.
	 */
	public void clearResources() {
		resources.clear();
		resourceFields.clear();
		resourcesGrid.clear();
	}

	public IProxiesView.Proxy getProxy() {
		return proxy;
	}

	/**
	 * Set the label on the Statistics Grid when empty.
	 * 
	 * @param text
	 */
	public void setStatsDeckLabelText(final int deck, final String text) {
		// A null text keeps the current label but still switches the deck.
		if (text != null) {
			statsDeckLabel.setText(text);
		}
		statsDeck.showWidget(deck);
	}

	/**
	 * Set the label on the Resources Grid when empty.
	 * 
	 * @param text
	 */
	public void setResourcesDeckLabelText(int deck, String text) {
		if (text != null) {
			resourcesDeckLabel.setText(text);
		}
		resourcesDeck.showWidget(deck);
	}

	/*
	 * Open the stats panel for the view layout.
	 */
	public void openStatsDeck() {
		// Index 1 of the stack is the statistics panel.
		stack.showWidget(1);
	}

	private String formatTooltip(final String text) {
		if (text == null) {
			return "";
		}

		final StringBuilder builder = new StringBuilder(text);
		final int numIterations = text.length() / WRAP_LENGTH;
		for ( 
		int i = 0; i < numIterations; i++) {
			// Each earlier insertion shifted the text by two characters, so the offset adds i*2.
			// For a 170-character value there are two breaks, at 80 and at 162.
			builder.insert(((i+1) * WRAP_LENGTH) + (i * 2), CRLF);
		}

		return builder.toString();
	}

	/**
	 * Prevent text from dominating the cell
	 * 
	 * @param text
	 * @return
	 */
	private String textLimiter(final String text) {
		if (text == null) {
			return "";
		}
		if (text.length() <= TEXT_LIMIT) {
			return text;
		}
		// Truncated text stays exactly TEXT_LIMIT long with the suffix. A 150-character value
		// becomes its first 96 characters plus " ..." (100 in total).
		return text.substring(0, TEXT_LIMIT - SUFFIX.length()) + SUFFIX;
	}

}
