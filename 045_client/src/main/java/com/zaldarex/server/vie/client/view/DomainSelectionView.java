/*
 * Shows two clickable tables and reports what the user picks to a Presenter: one table lists
 * domains with their descriptions, the other lists a domain's environments. The presenter fills
 * the tables through addDomain and addEnvironment. These append rows and return their indexes, and
 * the same indexes come back in setDomainSelected and setEnvSelected and are passed in to
 * selectDomain and selectEnvironment. currentDomainRow and currentEnvRow record the one
 * highlighted row per table, so the old highlight can be removed when another row is chosen.
 * setPresenter must be called before any click, because the handlers call the presenter with no
 * null check.
 */
package com.zaldarex.server.vie.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.Resources;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.view.dialog.EnvironmentLockInfoDialog;

public class DomainSelectionView extends Composite implements  IDomainSelectionView{

	
	/**
	 * In the environment table the lock icon goes in column 0 and the name in column 1, while the
	 * domain table uses column 0 for the name and column 1 for the description.
	 */
	private static final int ENVIRONMENT_LOCK_COLUMN = 0;
	private static final int ENVIRONMENT_NAME_COLUMN = 1;


	private static final Resources RESOURCES = Client.getResources();



	interface DomainSelectionViewUiBinder extends UiBinder<Widget, DomainSelectionView> {
	}

	private static DomainSelectionViewUiBinder uiBinder = GWT.create(DomainSelectionViewUiBinder.class);

	@UiField
	FlexTable environmentTable;

	@UiField
	FlexTable domainTable;

	@UiField
	Button viewDashboard;

	@UiField
	Label domainTitle;

	@UiField
	Label envTitle;

	@UiField
	Image editDomains;

	/**
	 * Bound from the template's style block; its class names are what mark rows as selectable or
	 * selected.
	 */
	@UiField
	Style style;

	@UiField
	Label domainsNotFoundMessage;
	
	@UiField
	Label environmentsNotFoundMessage;
	
	


	/**
	 * Index of the highlighted row in each table, or -1 when no row is highlighted.
	 */
	private int currentDomainRow = -1;
	private int currentEnvRow = -1;

	private Presenter presenter;


	public DomainSelectionView() {

		// createAndBindUi must run first, because it fills every @UiField and the styling and
		// handler wiring below would otherwise hit null fields.
		initWidget(uiBinder.createAndBindUi(this));

		domainTable.addStyleName(style.domainTable());
		environmentTable.addStyleName(style.envTable());
		domainTitle.addStyleName(style.domainTitle());
		envTitle.addStyleName(style.envTitle());


		addDomainSelectionListeners();
		addEnvSelectListener(environmentTable);


	}


	@Override
	public void setPresenter(Presenter p) {
		presenter = p;
	}


	@Override
	public AcceptsOneWidget getContentPanel() {
		// Builds a new, empty panel on each call rather than returning one held by this view.
		return new SimplePanel();
	}


	@Override
	public int addDomain(String domainName, String domainDescription) {

		// Adding any domain hides the empty-list message.
		domainsNotFoundMessage.setVisible(false);
		
		// The new row index equals the current row count, so the first domain lands in row 0, the
		// second in row 1, and so on.
		int row = domainTable.getRowCount();

		domainTable.getRowFormatter().setVerticalAlign(row, HasVerticalAlignment.ALIGN_MIDDLE);


		domainTable.getRowFormatter().addStyleName(row, style.domainRowSelectable());

		Label nameWidget = new Label(domainName);
		nameWidget.setWidth("100%");

		Label descriptionWidget = new Label(domainDescription);

		domainTable.setWidget(row, 0, nameWidget);
		domainTable.setWidget(row, 1, descriptionWidget);

		domainTable.getCellFormatter().addStyleName(row, 0, style.nameCell());
		domainTable.getCellFormatter().addStyleName(row, 1, style.descriptionCell());

		return row;
	}

	@Override
	public void clearEnvironments() {
		environmentTable.removeAllRows();
		// Reset so the next selection does not try to remove the highlight from a row index that
		// belonged to the removed rows.
		currentEnvRow = -1;
	}

	@Override
	public int addEnvironment(final DomainDetails domain, final EnvironmentDetails environment) {
		
		environmentsNotFoundMessage.setVisible(false);

		int row = environmentTable.getRowCount();

		environmentTable.getRowFormatter().setVerticalAlign(row, HasVerticalAlignment.ALIGN_MIDDLE);
		environmentTable.getRowFormatter().addStyleName(row, style.envRowSelectable());

		// Only locked environments get an icon; unlocked rows leave column 0 empty, though the
		// lock cell style is still applied below.
		if ( environment.lock != null ) {
			ImageResource icon = null;
			String tooltip = null;

			// The current user's own locks get a distinct icon and tooltip, and every other lock
			// shows the general lock icon.
			if ( Client.getUser().isEnvironmentLockedByCurrentUser(environment) ) {
				icon = RESOURCES.lockCurrentUserIcon();
				tooltip = "You have locked this environment";
			}
			else {
				icon = RESOURCES.lockInformationIcon();
				tooltip = "This environment is locked";
			}

			Image imageWidget = new Image(icon);
			imageWidget.setTitle(tooltip);
			// domain and environment are final parameters, so this handler can capture them and
			// open the lock dialog for exactly this row.
			imageWidget.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					EnvironmentLockInfoDialog.showLockInfoDialog(domain, environment);
				};
			} );

			environmentTable.setWidget(row, ENVIRONMENT_LOCK_COLUMN, imageWidget);
		}

		Label nameWidget = new Label(environment.name);
		environmentTable.setWidget(row, ENVIRONMENT_NAME_COLUMN, nameWidget);

		environmentTable.getCellFormatter().addStyleName(row, ENVIRONMENT_LOCK_COLUMN, style.lockCell());
		environmentTable.getCellFormatter().addStyleName(row, ENVIRONMENT_NAME_COLUMN, style.nameCell());


		return row;
	}

	@Override
	public void setDomainDescription(int row, String description) {
		// Precondition: row was returned by addDomain, so column 1 holds a Label; an empty cell or
		// another widget type makes the cast or setText fail.
		Label descriptionWidget = (Label)domainTable.getWidget(row, 1);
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
			}
		});

		domainTable.addDoubleClickHandler(new DoubleClickHandler() {

			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				// getCellForEvent accepts only a ClickEvent, so the double-click is wrapped in one
				// to locate the row.
				ClickEvent e = fabricateEvent(event);
				domainSelected(e);
			}
		});
	}

	/**
	 * Builds a ClickEvent carrying the native event of a double-click, so
	 * double-clicks can be handled by the click-based selection code.
	 */
	private ClickEvent fabricateEvent(DoubleClickEvent event) {
        // ClickEvent's constructor is protected, so an empty anonymous subclass is used to create
        // an instance.
        ClickEvent e = new ClickEvent() {  } ;
        e.setNativeEvent(event.getNativeEvent());
		return e;
	}

	
	private void domainSelected(ClickEvent event) {
		
		HTMLTable.Cell cell = domainTable.getCellForEvent(event);
		// The cell is null when the click did not land inside a table cell, and then nothing
		// changes.
		if ( cell == null ) {
			return;
		}
		int row = cell.getRowIndex();

		// Clicking the row that is already selected removes and re-adds its highlight, and the
		// presenter is still notified.
		if ( currentDomainRow != -1 ) {
			setSelection(currentDomainRow, false);
		}

		setSelection(row, true);
		this.currentDomainRow = row;
		
		presenter.setDomainSelected(row);
	}

	private void addEnvSelectListener(FlexTable widget) {

		ClickHandler clickHandler = new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				HTMLTable.Cell cell  = environmentTable.getCellForEvent(event);
				if ( cell != null ) {
					int row = cell.getRowIndex();
					clickEnv(row);
				}
			}

		};

		widget.addClickHandler(clickHandler);
		
		// The browser delivers a double-click's two single clicks first, which toggle the row on
		// and then off through clickEnv, so this handler selects the row explicitly and then goes
		// straight to the dashboard.
		widget.addDoubleClickHandler(new DoubleClickHandler() {

			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				ClickEvent e = fabricateEvent(event);
				HTMLTable.Cell cell = environmentTable.getCellForEvent(e);
				if ( cell == null ) {
					return;
				}
				int row = cell.getRowIndex();
				setEnvRowSelection(row, true);
				currentEnvRow = row;
				presenter.viewDashboardClicked();
			}
		});
	}



	/**
	 * Toggles the environment highlight. With row 2 selected, clicking row 3 unhighlights 2 and
	 * selects 3. Clicking row 2 again unhighlights it and leaves currentEnvRow at -1; in that case
	 * the presenter receives setEnvSelected(2, false) twice.
	 */
	protected void clickEnv(int row) {

		if ( currentEnvRow != -1 ) {
			setEnvRowSelection(currentEnvRow, false);
		}

		if ( currentEnvRow == row ) {
			setEnvRowSelection(row, false);
			currentEnvRow = -1;
		}
		else {
			setEnvRowSelection(row, true);
			currentEnvRow = row;
		}
	}

	protected void setSelection(int row, boolean select) {
		HTMLTable.RowFormatter formatter = domainTable.getRowFormatter();

		if ( select ) {
			formatter.addStyleName(row, style.domainRowSelected());
		}
		else {
			formatter.removeStyleName(row, style.domainRowSelected());
		}
	}

	protected void setEnvSelection(int row, boolean select) {
		HTMLTable.RowFormatter formatter = environmentTable.getRowFormatter();

		if ( select ) {
			formatter.addStyleName(row, style.envRowSelected());
		}
		else {
			formatter.removeStyleName(row, style.envRowSelected());
		}
	}


	/**
	 * Unlike setEnvSelection, this also informs the presenter, so user clicks take this path while
	 * selectEnvironment uses the style-only one.
	 */
	protected void setEnvRowSelection(int row, boolean select) {
		setEnvSelection(row, select);
		presenter.setEnvSelected(row, select);
	}

	

	@Override
	public void setContinueAllowed(boolean enable) {
		viewDashboard.setEnabled(enable);
	}


	@UiHandler("viewDashboard")
	void onViewDashboardButtonClick(ClickEvent event) {
		presenter.viewDashboardClicked();
	}


	@UiHandler("editDomains")
	void onEditDomainsClick(ClickEvent event) {
		presenter.editDomains();

	}



	/**
	 * Interface to represent the styles required by this UiBinder template.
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


	/**
	 * Changes only the highlight and currentDomainRow and does not call the presenter, so the
	 * presenter can set the view from its own state without receiving an event back.
	 */
	@Override
	public void selectDomain(Integer row){

		if ( currentDomainRow != -1 ) {
			setSelection(currentDomainRow, false);
		}

		setSelection(row, true);
		this.currentDomainRow = row;

	}

	/**
	 * Like selectDomain, this is style-only and sends no setEnvSelected call to the presenter.
	 */
	@Override
	public void selectEnvironment(Integer row) {

		if(currentEnvRow != -1){
			setEnvSelection(currentEnvRow, false);
		}

		setEnvSelection(row, true);
		this.currentEnvRow = row;


	}



}
