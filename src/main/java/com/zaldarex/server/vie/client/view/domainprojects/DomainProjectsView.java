/*
 * Lists a domain's projects in a table with name, environments and stubs columns plus a delete
 * command on each row. The table has no columns until setPresenter is called. That call builds the
 * columns and registers the table with the presenter's data provider, which then supplies the
 * rows. Deleting asks for confirmation and then hands the project to the presenter.
 */
package com.zaldarex.server.vie.client.view.domainprojects;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.AbstractUiCommand;
import com.zaldarex.server.container.client.commands.CommandColumn;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.vie.client.datamodel.Project;

import java.util.HashMap;
import java.util.Map;

public class DomainProjectsView extends Composite implements IDomainProjectsView {

	interface DomainManagementViewUiBinder extends UiBinder<Widget, DomainProjectsView> {
	}

	private static DomainManagementViewUiBinder uiBinder = GWT.create(DomainManagementViewUiBinder.class);

	/**
	 * With provided = true, UiBinder uses this instance, which the field initializer creates
	 * before createAndBindUi runs. A page size of Integer.MAX_VALUE puts every project on one
	 * page.
	 */
	@UiField(provided = true)
	CellTable<Project> projectsTable = new CellTable<>(Integer.MAX_VALUE, Client.getResources()
			.customCellTableResources());

	private Presenter presenter;

	private final Map<Integer, Boolean> selectedProjectsMap;

	public DomainProjectsView() {
		initWidget(uiBinder.createAndBindUi(this));
		selectedProjectsMap = new HashMap<>();

	}

	private void initProjectTable() {
		ProjectNameColumn nameColumn = new ProjectNameColumn();
		ProjectEnvironmentsColumn environmentsColumn = new ProjectEnvironmentsColumn();
		ProjectStubsColumn stubsColumn = new ProjectStubsColumn();

		CommandColumn<Project> commandColumn = new CommandColumn<>(new AbstractUiCommand<Project>("Delete", Client
				.getResources().delete()) {

			@Override
			public void execute(final Project project) {
				deleteProject(project);
			}
		});

		projectsTable.addColumn(nameColumn, "Project");
		projectsTable.addColumn(environmentsColumn, "Environments");
		projectsTable.addColumn(stubsColumn, "Stubs");
		projectsTable.addColumn(commandColumn);

		// The command column is set to 0%, so the three data columns share the width equally.
		projectsTable.setColumnWidth(nameColumn, "33%");
		projectsTable.setColumnWidth(environmentsColumn, "33%");
		projectsTable.setColumnWidth(stubsColumn, "33%");
		projectsTable.setColumnWidth(commandColumn, "0%");

		projectsTable.setEmptyTableWidget(new Label("No projects"));

	}

	/**
	 * Nothing reaches the presenter unless the user confirms, and by then setPresenter must
	 * already have set the presenter.
	 */
	protected void deleteProject(final Project project) {
		new ConfirmDialog(
				"Are you sure you want to delete this project? After deletion, none of this project's stubs will be "
				+ "available to be started. This command cannot be undone.",
				new ConfirmDialog.ResponseCallback() {
					public void ok() {
						presenter.deleteProject(project);
					}
					
					public void cancel() {
					}
				}
			).center();
		
	}

	@Override
	public void focus() {
		projectsTable.setFocus(true);
	}

	@Override
	public void setPresenter(Presenter presenter) {
		this.presenter = presenter;
		// The columns are built before the table becomes a display of the provider, and they are
		// added again on each call.
		initProjectTable();
		presenter.getProjectsDataProvider().addDataDisplay(projectsTable);
	}

}
