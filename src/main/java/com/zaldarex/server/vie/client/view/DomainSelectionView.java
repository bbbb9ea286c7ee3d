/*
 * Builds a two-pane picker: a table of domains and a table of environments for the chosen domain,
 * where each row is a link to an Environments place. The presenter fills both tables through
 * addDomain and addEnvironment, which return the new row's index. Later calls such as
 * setDomainDescription, selectDomain and selectEnvironment address rows by that index. Clicks and
 * double clicks are mapped to a row with getCellForEvent, styled as selected and reported to the
 * presenter. setPresenter must be called before any user input, because the handlers call the
 * presenter directly.
 */
package com.zaldarex.server.vie.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.HtmlTemplates;
import com.zaldarex.server.container.client.Resources;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.widget.A;
import com.zaldarex.server.container.client.widget.ImageButton;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.client.place.Environments;
import com.zaldarex.server.vie.client.view.dialog.EnvironmentLockInfoDialog;

import java.util.ArrayList;
import java.util.List;

public class DomainSelectionView extends Composite implements IDomainSelectionView {

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);
    private static final Resources RESOURCES = Client.getResources();
    
	/**
	 * Column indices in environmentTable. Every row gets both cells styled, even when no lock icon
	 * is placed in column 0.
	 */
	private static final int ENVIRONMENT_LOCK_COLUMN = 0;
	private static final int ENVIRONMENT_NAME_COLUMN = 1;

	private static DomainSelectionViewUiBinder uiBinder = GWT
			.create(DomainSelectionViewUiBinder.class);

	final HtmlTemplates templates = GWT.create(HtmlTemplates.class);

	@UiField
	DockLayoutPanel dockLayoutPanel;

	@UiField
	VerticalPanel eastPanel;

	@UiField
	ScrollPanel envScrollPanel;

	@UiField
	FlexTable environmentTable;

	@UiField
	ScrollPanel domainsScrollPanel;

	@UiField
	FlexTable domainTable;

	@UiField
	Button viewDashboard;

	@UiField
	Label domainTitle;

	@UiField
	Label envTitle;

	@UiField
	Style style;

	@UiField
	Label domainsNotFoundMessage;

	@UiField
	Label environmentsNotFoundMessage;

	@UiField
	A editDomainsAnchor;

	/**
	 * -1 means no row is highlighted. Otherwise the value is the index whose selected style must
	 * be removed before another row is highlighted.
	 */
	private int currentDomainRow = -1;
	private int currentEnvRow = -1;
	private Presenter presenter;
	/**
	 * Index i holds the description label of domain row i, because addDomain appends to this list
	 * and to domainTable together. setDomainDescription depends on that match.
	 */
	private final List<Label> domainDescriptions = new ArrayList<Label>();

	interface DomainSelectionViewUiBinder extends
			UiBinder<Widget, DomainSelectionView> {
	}

	public DomainSelectionView() {
		initWidget(uiBinder.createAndBindUi(this));

		domainTable.addStyleName(style.domainTable());
		environmentTable.addStyleName(style.envTable());
		domainTitle.addStyleName(style.domainTitle());
		envTitle.addStyleName(style.envTitle());
		// Tab index 0 makes the scroll panels focusable, so domainSelected can move keyboard focus
		// into the environment list.
		envScrollPanel.getElement().setTabIndex(0);
		domainsScrollPanel.getElement().setTabIndex(0);
		// Widen the east panel for Japanese and Korean locales.
        String locale = LocaleInfo.getCurrentLocale().getLocaleName();
        // The east panel size is raised to 30, in the dock panel's own unit, for any locale name
        // starting with ja or ko.
        if (locale.startsWith("ja") || locale.startsWith("ko")) {
            dockLayoutPanel.setWidgetSize(eastPanel, 30);
        }
		addDomainSelectionListeners();
		addEnvSelectListener(environmentTable);
		editDomainsAnchor.setHref(Administration.DOMAIN);
	}

	@Override
	public void setPresenter(Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public AcceptsOneWidget getContentPanel() {
		// Returns a new SimplePanel on each call; it is not attached anywhere in this view.
		return new SimplePanel();
	}

	@Override
	public int addDomain(String name, String description) {
		domainsNotFoundMessage.setVisible(false);
		// Rows are only appended, so the new index is the count before the add. For example, with
		// two rows present the new domain gets row 2.
		int row = domainTable.getRowCount();
		domainTable.getRowFormatter().setVerticalAlign(row,
				HasVerticalAlignment.ALIGN_MIDDLE);
		domainTable.getRowFormatter().addStyleName(row,
				style.domainRowSelectable());
		
		Label nameWidget = new Label(name); 
		nameWidget.setWidth("100%");
		Label descriptionWidget = new Label(description);
		domainDescriptions.add(descriptionWidget);
		// A one-row grid places the name and description side by side, with the name column at
		// half width. The grid is then wrapped with an Environments place for this domain.
		Grid grid = new Grid(1,2);
		grid.setWidget(0, 0, nameWidget);
		grid.setWidget(0,  1,  descriptionWidget);
		grid.getCellFormatter().addStyleName(0, 0, style.nameCell());
		grid.getCellFormatter().addStyleName(0, 1, style.descriptionCell());
		grid.getColumnFormatter().setWidth(0, "50%");
		A link = new A(new Environments(name), grid);
		domainTable.setWidget(row, 0, link);
		return row;
	}

	@Override
	public void clearEnvironments() {
		environmentTable.removeAllRows();
		// The old row indices no longer exist after removal, so the remembered selection must be
		// dropped with them.
		currentEnvRow = -1;
	}

	@Override
	public int addEnvironment(final DomainDetails domain, final EnvironmentDetails environment) {
		environmentsNotFoundMessage.setVisible(false);
		int row = environmentTable.getRowCount();
		environmentTable.getRowFormatter().setVerticalAlign(row,
				HasVerticalAlignment.ALIGN_MIDDLE);
		environmentTable.getRowFormatter().addStyleName(row,
				style.envRowSelectable());

		// The icon is added only when the environment carries a lock. The icon and tooltip depend
		// on whether the current user holds the lock, and clicking either icon opens the lock info
		// dialog for this domain and environment.
		if (environment.lock != null) {
		    final ImageResource icon;
		    final String tooltip;
		    if (Client.getUser().isEnvironmentLockedByCurrentUser(environment)) {
		        icon = RESOURCES.lockCurrentUserIcon();
                tooltip = ghMessages.domainSelectionView_lockThisEnviroment();
		    } else {
		        icon = RESOURCES.lockInformationIcon();
                tooltip = ghMessages.domainSelectionView_environmentLocked();
		    }
			ImageButton imageWidget = new ImageButton(icon, new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						EnvironmentLockInfoDialog.showLockInfoDialog(domain, environment);
					}
				}, tooltip);
			environmentTable.setWidget(row, ENVIRONMENT_LOCK_COLUMN, imageWidget);
		}

		Label nameWidget = new Label(environment.name); 
        A link = new A(new Environments(domain.name, environment.name), nameWidget);		

		environmentTable.setWidget(row, ENVIRONMENT_NAME_COLUMN, link);
		environmentTable.getCellFormatter().addStyleName(row, ENVIRONMENT_LOCK_COLUMN, style.lockCell());
		environmentTable.getCellFormatter().addStyleName(row, ENVIRONMENT_NAME_COLUMN, style.nameCell());
		return row;
	}
	
    @Override
    public void setDomainDescription(int row, String description) {
        // The row must be one returned by addDomain. ArrayList.get throws
        // IndexOutOfBoundsException for any other index.
        Label descriptionWidget = domainDescriptions.get(row);
        descriptionWidget.setText(description);
        
    }
	
    @Override
    public void displayNoDomainsMessage() {
        domainsNotFoundMessage.setVisible(true);
    }

    @Override
    public void displayNoEnvironmentsMessage() {
        environmentsNotFoundMessage.setVisible(true);
    }

	private void addDomainSelectionListeners() {
		domainTable.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				domainSelected(event);
				// Prevents the browser's default handling of the click on the link inside the row,
				// so the row is selected here instead.
				event.getNativeEvent().preventDefault();
			}
		});

		domainTable.addDoubleClickHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				// A double click on a domain does the same as a single click.
				ClickEvent e = fabricateEvent(event);
				domainSelected(e);
				event.getNativeEvent().preventDefault();
			}
		});
	}

	// Wraps the double click's native event in a click event so the click
	// handling code can be reused.
	private ClickEvent fabricateEvent(DoubleClickEvent event) {
		// The empty anonymous subclass is needed because ClickEvent's constructor is protected.
		ClickEvent e = new ClickEvent() {
		};
		e.setNativeEvent(event.getNativeEvent());
		return e;
	}

	private void domainSelected(ClickEvent event) {
		HTMLTable.Cell cell = domainTable.getCellForEvent(event);
		// getCellForEvent gives null when the click does not land in a table cell, and then
		// nothing changes.
		if (cell == null) {
			return;
		}
		int row = cell.getRowIndex();
		// Clicking the already selected row removes the style and adds it back, so the row stays
		// selected and the presenter is notified again.
		if (currentDomainRow != -1) {
			setSelection(currentDomainRow, false);
		}
		setSelection(row, true);
		currentDomainRow = row;
		presenter.setDomainSelected(row);
		// Moves focus to the environment list that the presenter is expected to refill for the new
		// domain.
		envScrollPanel.getElement().focus();
	}

	private void addEnvSelectListener(FlexTable widget) {
		ClickHandler clickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				HTMLTable.Cell cell = environmentTable.getCellForEvent(event);
				if (cell != null) {
					int row = cell.getRowIndex();
					clickEnv(row);
				}

				// The default action is cancelled even when the click hits no cell.
				event.getNativeEvent().preventDefault();
			}
		};

		widget.addClickHandler(clickHandler);
		widget.addDoubleClickHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				ClickEvent e = fabricateEvent(event);
				HTMLTable.Cell cell = environmentTable.getCellForEvent(e);
				if (cell == null) {
					return;
				}
				int row = cell.getRowIndex();
				// A double click selects the row without the toggle used by clickEnv, then goes
				// straight to the dashboard.
				setEnvRowSelection(row, true);
				currentEnvRow = row;
				event.getNativeEvent().preventDefault();
				presenter.viewDashboardClicked();
			}
		});
	}

	/**
	 * Toggles the selection. With currentEnvRow 2, clicking row 5 deselects 2 and selects 5.
	 * Clicking row 2 again deselects it, once in the first step and again in the toggle branch,
	 * and leaves -1.
	 */
	protected void clickEnv(int row) {
		if (currentEnvRow != -1) {
			setEnvRowSelection(currentEnvRow, false);
		}
		if (currentEnvRow == row) {
			// second click toggles selected state
			setEnvRowSelection(row, false);
			currentEnvRow = -1;
		} else {
			setEnvRowSelection(row, true);
			currentEnvRow = row;
		}
	}

	protected void setSelection(int row, boolean select) {
		HTMLTable.RowFormatter formatter = domainTable.getRowFormatter();
		if (select) {
			formatter.addStyleName(row, style.domainRowSelected());
		} else {
			formatter.removeStyleName(row, style.domainRowSelected());
		}
	}

	/**
	 * Only changes the style. setEnvRowSelection also notifies the presenter and moves focus.
	 */
	protected void setEnvSelection(int row, boolean select) {
		HTMLTable.RowFormatter formatter = environmentTable.getRowFormatter();
		if (select) {
			formatter.addStyleName(row, style.envRowSelected());
		} else {
			formatter.removeStyleName(row, style.envRowSelected());
		}
	}

	protected void setEnvRowSelection(int row, boolean select) {
		setEnvSelection(row, select);
		presenter.setEnvSelected(row, select);
		if (select) {
			// Focus moves to the dashboard button only on select, so Enter can continue from
			// there.
			viewDashboard.setFocus(true);
		}
	}

	@Override
	public void setContinueAllowed(boolean enable) {
		viewDashboard.setEnabled(enable);
	}

	@Override
	public void selectDomain(Integer row) {
		if (currentDomainRow != -1) {
			setSelection(currentDomainRow, false);
		}
		setSelection(row, true);
		currentDomainRow = row;
	}

	@Override
	public void selectEnvironment(Integer row) {
		if (currentEnvRow != -1) {
			setEnvSelection(currentEnvRow, false);
		}
		setEnvSelection(row, true);
		currentEnvRow = row;
	}

	@UiHandler("viewDashboard")
	void onViewDashboardButtonClick(ClickEvent event) {
		presenter.viewDashboardClicked();
	}

	/**
	 * Each method returns a class name from the CSS bound in the UiBinder template. Each name must
	 * match a class defined there.
	 */
	public interface Style extends CssResource {
		String domainRowSelected();
		String lockCell();
		String nameCell();
		String descriptionCell();
		String domainRowSelectable();
		String envRowSelected();
		String envRowSelectable();
		String domainTable();
		String envTable();
		String domainTitle();
		String envTitle();
	}

}
