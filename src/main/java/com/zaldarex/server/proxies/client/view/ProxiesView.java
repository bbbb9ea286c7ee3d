/*
 * Shows one grid row per proxy or engine, with its type, host, port, domains, status, activity
 * level and action buttons, and hands all user actions to the presenter set through setPresenter.
 * setProxies rebuilds the grid and records each proxy id's row in rowMap, so the highlighted
 * selection survives a refresh. At most one drill-down dialog (proxy rules or agent instances) is
 * open at a time: data for the proxy it shows updates it, data for another proxy is dropped while
 * it is open, and otherwise a new dialog opens. The stats, resources and observation-level methods
 * work on the rules dialog, so one must have been opened by setProxyRules first.
 */
package com.zaldarex.server.proxies.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.ToggleButton;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.Style;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.client.widget.ImageButton;
import com.zaldarex.server.proxies.client.ProxiesClient;
import com.zaldarex.server.proxies.client.nls.GHMessages;
import com.zaldarex.server.proxies.client.view.dialog.AgentInstancesDialog;
import com.zaldarex.server.proxies.client.view.dialog.AgentTagCloudDialog;
import com.zaldarex.server.proxies.client.view.dialog.ProxyRulesDialog;
import com.zaldarex.server.proxies.client.widget.ProxiesLastPollLabel;
import com.zaldarex.server.proxies.client.widget.ProxyRuleActionListener;
import com.zaldarex.server.proxies.client.widget.ProxyRuleList;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;
import com.zaldarex.server.vie.client.widget.AgentWidget;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the Proxy rule administration view.
 */
public class ProxiesView extends Composite implements IProxiesView {

	interface Binder extends UiBinder<Widget, ProxiesView> {
	};

	/**
	 * GWT.create uses deferred binding to generate the implementations of both interfaces at
	 * compile time.
	 */
	private static final Binder binder = GWT.create(Binder.class);
	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	/**
	 * Renderer to convert proxy status enum to text.
	 */
	private static final ProxyStatusRenderer proxyStatusRenderer = new ProxyStatusRenderer(ghMessages);

	/**
	 * Row 0 holds the column headers; proxy rows start at 1, and ProxiesViewField gives each
	 * column index.
	 */
	@UiField
	Grid proxiesPanel;

	@UiField
	DockLayoutPanel dockPanel;

	@UiField
	ScrollPanel proxiesPanelScroller;

	/**
	 * Every domain-wide rule, shown in a second scroller whose share of the dock
	 * setDomainRulesVisible sets.
	 */
	@UiField
	ProxyRuleList domainRules;

	@UiField
	ScrollPanel domainRulesScroller;

	private IProxiesView.Presenter presenter;

	/**
	 * The rules dialog most recently opened; it stays set after the dialog is hidden, and the
	 * isShowing checks tell whether it is still open.
	 */
	private ProxyRulesDialog rulesDialog;
	private AgentInstancesDialog instancesDialog;
	/**
	 * Stays null until setViewContext runs, so setDomainRulesVisible must not be called before it.
	 */
	private ToggleButton viewDomainRulesButton;
	/**
	 * Id of the highlighted proxy, or null when none is selected.
	 */
	private String selectedProxy = null;

	/**
	 * Maps proxy id to grid row, so the highlight can be found and moved without scanning the
	 * grid; setProxies rebuilds it each time.
	 */
	private final Map<String, Integer> rowMap = new HashMap<String, Integer>();
	private ProgressDialog progressDialog;

	/**
	 * Constructor.
	 */
	public ProxiesView() {
		initWidget(binder.createAndBindUi(this));
		// Tab index 0 puts both scrollers in the keyboard tab order, so they can be scrolled from
		// the keyboard.
		proxiesPanelScroller.getElement().setTabIndex(0);
		domainRulesScroller.getElement().setTabIndex(0);
	}

	/**
	 * Calling this again with a new snapshot reuses the existing grid rows, so every cell and the
	 * row highlight are written again for each proxy.
	 */
	@Override
	public void setProxies(final IProxiesView.SizedIterable<Proxy> proxies) {
		// clear the grid
		proxiesPanel.resizeRows(1);

		// make room for one row per proxy
		int rowCount = proxies.size();
		// Resizing to 1 first drops every old row; the grid then grows to one row per proxy plus
		// the header, so 3 proxies give 4 rows.
		proxiesPanel.resizeRows(rowCount + 1);

		int rowIndex = 1; // start at 1 so that headers are visible
		rowMap.clear();
		for (final Proxy proxy : proxies) {

			setCellText(rowIndex, ProxiesViewField.TYPE, proxy.getTypeDisplayName());

			setCellText(rowIndex, ProxiesViewField.IDENTIFIER, proxy.getIdentifierName());

			setCellText(rowIndex, ProxiesViewField.HOST, proxy.getHost());

			setCellText(rowIndex, ProxiesViewField.PORT, proxy.getPort());

			setCellHtml(rowIndex, ProxiesViewField.DOMAINS, proxy.getDomainText());

			setCellWidget(rowIndex, ProxiesViewField.HAD_REGISTRATION_PROBLEMS, createProblemsIcon(proxy));

			setCellText(rowIndex, ProxiesViewField.VERSION, proxy.getVersion());

			// Tags are joined into one cell, for example "a, b".
			String tagText = buildTextFromCollection(proxy.getTags());
			setCellText(rowIndex, ProxiesViewField.TAGS, tagText);

			setCellText(rowIndex, ProxiesViewField.STATUS, proxyStatusRenderer.apply(proxy.getStatus()));

			setCellWidget(rowIndex, ProxiesViewField.ACTIVITY_LEVEL, createActivityLevelIcon(proxy));

			setCellWidget(rowIndex, ProxiesViewField.LAST_POLL, new ProxiesLastPollLabel(proxy));

			setCellWidget(rowIndex, ProxiesViewField.BUTTONS, createProxyButtonPanel(proxy));

			// Rows are reused across refreshes, so styleRow must clear a stale highlight as well
			// as add the current one.
			rowMap.put(proxy.getId(), rowIndex);
			styleRow(proxy.getId(), rowIndex);

			rowIndex++;
		}

		// An open drill-down dialog is reloaded with the proxy it shows; passing false asks the
		// presenter again without the flag the activity-level icon sets.
		if (isAnyDrillDownDialogVisible()) {
			// then redraw the dialog with the updated data
			if (rulesDialog != null) {
				// reload the rules into the dialog
				presenter.onViewProxyRules(rulesDialog.getProxy(), false);
			}

			if (instancesDialog != null) {
				presenter.onViewProxyRules(instancesDialog.getProxy(), false);
			}
		}
	}

	@Override
	public void clearSelectedProxy() {
		// Clearing the selection removes the highlight from the row rowMap gives for the old id.
		setSelectedProxy(null);
	}

	@Override
	public void clearStatsData() {
		// rulesDialog is null until setProxyRules first opens it, so this and the other
		// rules-dialog methods depend on that call.
		rulesDialog.clearStats();
	}

	@Override
	public void clearResourcesData() {
		rulesDialog.clearResources();
	}

	/**
	 * Each tag is appended with ", ", then trim drops the trailing space and the last comma is
	 * cut: ["a","b"] gives "a, b, ", then "a, b,", then "a, b". An empty collection gives "".
	 */
	private String buildTextFromCollection(Collection<String> tags) {
		// comma separated list of the tags
		String result = "";
		for (String tag : tags) {
			result = result + tag + ", ";
		}
		result = result.trim();
		if (result.endsWith(",")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	private Widget createProblemsIcon(final Proxy proxy) {

		// The warning icon's title and alt text carry the same message, for hover and for screen
		// readers.
		if (proxy.hadRegistrationProblems()) {
			// warning icon
			final Image image = new Image(Client.getResources().warningSmall());
			image.setTitle(ghMessages.proxiesView_proxyNotRegisteredTitle());
			image.setAltText(ghMessages.proxiesView_proxyNotRegisteredTitle());
			return image;
		} else {
			// empty placeholder
			return new Label();
		}
	}

	/**
	 * The panel is returned even when empty, so an engine row still gets a widget that replaces
	 * the old cell content.
	 */
	private Widget createActivityLevelIcon(final Proxy proxy) {
		FlowPanel panel = new FlowPanel();
		// the activity level is not shown for engines
		if (!"ENGINE".equalsIgnoreCase(proxy.getType())) {
			ImageResource image;
			String title;
			// Any level not listed, including ones added to the enum later, falls to the unknown
			// icon and title.
			switch (proxy.getActivityLevel()) {
			case NONE:
				image = ProxiesClient.getResources().activityLevelNone();
				title = ghMessages.proxiesView_activityLevelNone();
				break;
			case LOW:
				image = ProxiesClient.getResources().activityLevelLow();
				title = ghMessages.proxiesView_activityLevelLow();
				break;
			case MEDIUM:
				image = ProxiesClient.getResources().activityLevelMedium();
				title = ghMessages.proxiesView_activityLevelMedium();
				break;
			case HIGH:
				image = ProxiesClient.getResources().activityLevelHigh();
				title = ghMessages.proxiesView_activityLevelHigh();
				break;
			default:
				image = ProxiesClient.getResources().activityLevelUnknown();
				title = ghMessages.proxiesView_activityLevelUnknown();
			}
			// create a button with the icon that opens the rules dialog
			ImageButton activityLevelIcon = new ImageButton(image, new ClickHandler() {

				@Override
				public void onClick(ClickEvent event) {
					// Selecting before the presenter call highlights the row at once; the true
					// flag is the one difference from the view-rules button.
					setSelectedProxy(proxy.getId());
					presenter.onViewProxyRules(proxy, true);
				}
			}, title);
			panel.add(activityLevelIcon);
		}
		return panel;
	}

	private Widget createProxyButtonPanel(final Proxy proxy) {

		FlowPanel panel = new FlowPanel();
		Widget viewRulesButton = createViewRulesButton(proxy);
		panel.add(viewRulesButton);

		// The remove button appears only for engines that are disconnected; other proxies get the
		// view-rules button alone.
		if (proxy.getStatus() == ProxyStatus.DISCONNECTED && "ENGINE".equalsIgnoreCase(proxy.getType())) {

			Widget removeProxyButton = createRemoveProxyButton(proxy);
			panel.add(removeProxyButton);
		}

		return panel;
	}

	private Widget createRemoveProxyButton(final Proxy proxy) {

		ImageButton removeProxyButton = new ImageButton(//
				Client.getResources().delete(), //
				new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						// Show confirmation dialog - on ok request the removal, on cancel do nothing
						String message = ghMessages.proxiesView_removeEngineMessage(proxy.getHost());
						// Removal runs only from ok(), so a click alone never removes an engine.
						ConfirmDialog confirm = new ConfirmDialog(message, new ConfirmDialog.ResponseCallback() {
							@Override
							public void ok() {
								presenter.onRequestRemoveEngine(proxy);
							}

							@Override
							public void cancel() {
								// do nothing
							}
						});
						confirm.center();
					}
				}, //
				ghMessages.proxiesView_removeEngineTitle());
		return removeProxyButton;
	}

	private Widget createViewRulesButton(final Proxy proxy) {
		String altText;
		// Engines and routing proxies share the same icon but get different tooltips.
		if ("ENGINE".equalsIgnoreCase(proxy.getType())) {
			altText = ghMessages.proxiesView_viewDeployedTitle();
		} else {
			altText = ghMessages.proxiesView_viewRountingTitle();
		}

		// create a view rule button with the icon that opens the dialog
		ImageButton viewRulesButton = new ImageButton(ProxiesClient.getResources().viewRules(), new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				setSelectedProxy(proxy.getId());
				presenter.onViewProxyRules(proxy, false);
			}
		}, altText);
		return viewRulesButton;
	}

	/**
	 * rowMap lookups may return null when the id is not in the current grid; the highlight step is
	 * then skipped, but selectedProxy still keeps the id so styleRow can highlight it after a
	 * later refresh.
	 */
	private void setSelectedProxy(String id) {
		Style style = Client.getResources().style();
		// remove styling from old row
		if (selectedProxy != null) {
			Integer row = rowMap.get(selectedProxy);
			if (row != null) {
				proxiesPanel.getRowFormatter().removeStyleName(row, style.rowHighlight());
			}
		}

		// set new selection
		selectedProxy = id;
		if (selectedProxy != null) {
			Integer row = rowMap.get(selectedProxy);
			if (row != null) {
				proxiesPanel.getRowFormatter().addStyleName(row, style.rowHighlight());
			}
		}
	}

	private void styleRow(final String id, final int row) {
		Style style = Client.getResources().style();
		// id must not be null, as equals is called on it; selectedProxy may be null, which counts
		// as no match.
		if (id.equals(selectedProxy)) {
			proxiesPanel.getRowFormatter().addStyleName(row, style.rowHighlight());
		} else {
			proxiesPanel.getRowFormatter().removeStyleName(row, style.rowHighlight());
		}
	}

	private void setCellWidget(final int rowIndex, final ProxiesViewField column, final IsWidget widget) {
		proxiesPanel.setWidget(rowIndex, column.getColumnIndex(), widget);
	}

	private void setCellText(final int rowIndex, final ProxiesViewField column, final String text) {
		proxiesPanel.setText(rowIndex, column.getColumnIndex(), text);
	}

	private void setCellHtml(final int rowIndex, final ProxiesViewField column, final SafeHtml html) {
		proxiesPanel.setHTML(rowIndex, column.getColumnIndex(), html);
	}

	/**
	 * Sets the snapshot of agent instances found on a particular proxy.
	 *
	 * @param proxy
	 *            the proxy
	 * @param instances
	 *            agent instances
	 */
	@Override
	public void setAgentInstances(final Proxy proxy, final List<AgentInstanceModel> instances) {
		// A dialog already showing this proxy is updated in place; if another proxy's dialog is
		// open the data is ignored, and only when no drill-down is open does a new dialog appear.
		if (isDrillDownDialogVisible(proxy)) {
			instancesDialog.setInstances(instances);
		} else if (!isAnyDrillDownDialogVisible()) {
			// Open a new dialog
			instancesDialog = new AgentInstancesDialog(this, proxy, instances, new StopStubCommand.StopStubCallback() {

				@Override
				public void stopStub(StubInstance stub) {
					presenter.stopStub(stub);
				}
			}, new AgentWidget.ClearAgentCallback() {

				// One set per dialog, holding instance ids that a clear was requested for; it is
				// only added to, so an instance stays marked as clearing while this dialog lives.
				Set<String> clearing = new HashSet<String>();

				/**
				 * Clears the specified agent.
				 *
				 * @param agentModel
				 *            the agent to be cleared
				 */
				@Override
				public void clearAgent(AgentInstanceModel agentModel) {
					clearing.add(agentModel.getInstanceId());
					presenter.clearAgent(agentModel);
				}

				@Override
				public boolean isClearing(AgentInstanceModel agentModel) {
					// A null model is reported as not clearing instead of failing on
					// getInstanceId.
					if (agentModel == null) {
						return false;
					} else {
						return clearing.contains(agentModel.getInstanceId());
					}
				}
			});
			instancesDialog.center();
		} else {
			// another drilldown has the focus
		}
	}

	@Override
	public void setProxyRules(final Proxy proxy, final ProxyRulesMatrix rules) {
		// Same three cases as setAgentInstances: update the matching dialog with new rules and log
		// level, open one when none is visible, or drop the data.
		if (isDrillDownDialogVisible(proxy)) {
			rulesDialog.setRules(rules);
			rulesDialog.setLogLevel(proxy.getLogLevel());
		} else if (!isAnyDrillDownDialogVisible()) {
			// Open a new dialog
			rulesDialog = new ProxyRulesDialog(this, presenter, proxy, rules);
			rulesDialog.center();
		} else {
			// another drilldown has the focus
		}
	}

	@Override
	public void openStatsDeck() {
		rulesDialog.openStatsDeck();
	}

	@Override
	public void setProxyObservations(Proxy proxy, ProxyResourcesMatrix resourcesSnapshot, List<ProxyStat> statsSnapshot,
			int obsLevel) {

		// Either snapshot may be null; only the non-null ones are pushed into the rules dialog, so
		// stats can update without resources and the reverse.
		if (resourcesSnapshot != null) {
			rulesDialog.setResources(resourcesSnapshot, obsLevel);
		}

		if (statsSnapshot != null) {
			rulesDialog.setStatistics(statsSnapshot);
		}
	}

	@Override
	public void updateObservationLevel(int level) {
		rulesDialog.updateObservationLevel(level);
	}

	@Override
	public void setDomainRules(final ProxyRulesMatrix ruleMatrix) {
		// The listener is replaced on every call, so rule clear requests always reach the current
		// presenter.
		domainRules.setListener(new ProxyRuleActionListener() {

			@Override
			public void onClearRule(final ProxyRule ruleToClear) {
				presenter.onClearRule(ruleToClear);
			}
		});
		domainRules.setRules(ruleMatrix);
	}

	@Override
	public void setDomainRulesVisible(final boolean visible) {
		// Keeps the toggle's pressed state matching when the presenter changes visibility.
		viewDomainRulesButton.setDown(visible);
		if (visible) {
			// Shrinks the proxies scroller to 50 in the dock's unit so the domain rules list
			// shares the space; at 100 the proxies table takes it all.
			dockPanel.setWidgetSize(proxiesPanelScroller, 50.0);
		} else {
			dockPanel.setWidgetSize(proxiesPanelScroller, 100.0);
		}
	}

	@Override
	public void setPresenter(IProxiesView.Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void setViewContext(final IViewContext viewContext) {
		// add an Agent Tag Cloud view to the view context
		viewContext.addButton(ghMessages.proxiesView_viewAttributeCloud(), new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				presenter.showAgentTags();
			}
		});
		viewContext.addButton(ghMessages.proxiesView_removeAlldisconnectedEngines(), new ClickHandler() {

			@Override
			public void onClick(final ClickEvent event) {
				// Show confirmation dialog - on ok request the removal, on cancel do nothing
				String message = ghMessages.proxiesView_removeAllDisconnectedEnginesMessage();
				ConfirmDialog confirm = new ConfirmDialog(message, new ConfirmDialog.ResponseCallback() {
					@Override
					public void ok() {
						presenter.onRequestRemoveAllEngines();
					}

					@Override
					public void cancel() {
						// do nothing
					}
				});
				confirm.center();
			}
		});
		// The field is assigned from the return value, and the click handler reads it only later,
		// on a click, when it is already set.
		viewDomainRulesButton = viewContext.addToggleButton(ghMessages.proxiesView_showAllrules(), new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// The button's new state goes to the presenter, which decides visibility;
				// setDomainRulesVisible then applies it.
				presenter.setViewDomainRulesVisible(viewDomainRulesButton.isDown());
			}
		});
	}

	@Override
	public void showAgentTags(final Map<String, Integer> tags) {
		AgentTagCloudDialog dialog = new AgentTagCloudDialog(tags);
		dialog.center();
	}

	@Override
	public void showProgressDialog(final String caption) {
		// The reference is replaced, so hideProgressDialog only hides the dialog opened last.
		progressDialog = new ProgressDialog(caption);
		progressDialog.center();
	}

	@Override
	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.hide();
			// Clearing the field makes a second hide call do nothing.
			progressDialog = null;
		}
	}

	private boolean isDrillDownDialogVisible(Proxy proxy) {
		// Matches only a dialog still on screen for an equal proxy, so a hidden dialog left in the
		// field is ignored.
		boolean rulesDialogMatches = rulesDialog != null && rulesDialog.isShowing() && proxy.equals(rulesDialog.getProxy());
		boolean instancesDialogMatches = instancesDialog != null && instancesDialog.isShowing()
				&& proxy.equals(instancesDialog.getProxy());

		return rulesDialogMatches || instancesDialogMatches;
	}

	private boolean isAnyDrillDownDialogVisible() {
		boolean rulesDialogIsVisible = rulesDialog != null && rulesDialog.isShowing();
		boolean instancesDialogIsVisible = instancesDialog != null && instancesDialog.isShowing();

		return rulesDialogIsVisible || instancesDialogIsVisible;
	}

	@Override
	public void updateDisplayForStartStatsObserving() {
		rulesDialog.clearStats();
		// Deck index 1 shows a waiting message after the old stats are cleared, until new data
		// arrives.
		rulesDialog.setStatsDeckLabelText(1, ghMessages.proxyDialogLayout_waitingForStatsData());
	}

	@Override
	public void updateDisplayForStartResourcesObserving() {
		rulesDialog.clearResources();
		// Same pattern for resources: clear old data, then show the waiting text on deck index 1.
		rulesDialog.setResourcesDeckLabelText(1, ghMessages.proxyDialogLayout_waitingForResourcesData());
	}
}
