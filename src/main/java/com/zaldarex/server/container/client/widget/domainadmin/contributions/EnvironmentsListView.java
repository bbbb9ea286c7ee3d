/*
 * Shows the domain's environments in a grid, one row per EnvironmentId with its name and a delete
 * command, and runs the deletion dialogs on the presenter's behalf. A delete click opens a
 * confirmation, then a progress dialog, and then a deferred presenter.delete call with forceAll
 * false. The presenter answers through the display methods: a plain error, a list of problems that
 * can't be overridden, a list that can be overridden (whose Yes button reruns deletion with
 * forceAll true), or an in-progress dialog that it later marks done through deletionComplete.
 * setPresenter must be called first, because the delete flow reads the presenter field.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.AbstractUiCommand;
import com.zaldarex.server.container.client.commands.CommandColumn;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.view.dialog.ErrorDialog;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.client.widget.ScrollBarPlaceholderColumn;
import com.zaldarex.server.container.client.widget.celltable.RtcpDataGrid;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.IEnvironmentsList.DeletionInProgressDialog;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.IEnvironmentsList.IEnvironmentsListPresenter;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.IEnvironmentsList.IEnvironmentsListView;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;

import java.util.List;

public class EnvironmentsListView extends Composite implements IEnvironmentsListView {

	/**
	 * One GWT-generated message bundle, shared by the view and its inner dialogs for every label
	 * and title.
	 */
	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	interface Binder extends UiBinder<Widget, EnvironmentsListView> {
	}
	private static final Binder binder = GWT.create(Binder.class);

	/**
	 * With provided set to true, UiBinder uses this instance instead of creating one, so the
	 * constructor can add columns to it before binding.
	 */
	@UiField(provided = true)
	RtcpDataGrid<EnvironmentId> environmentsTable = new RtcpDataGrid<EnvironmentId>();

	/**
	 * Null until setPresenter runs; confirmDeleteEnvironment checks it and ignores delete clicks
	 * until then.
	 */
	private IEnvironmentsListPresenter presenter;

	public EnvironmentsListView() {

		Column<EnvironmentId, String> nameColumn = new Column<EnvironmentId, String>(
				new TextCell()) {
			@Override
			public String getValue(EnvironmentId environmentId) {
				return environmentId.name;
			}
		};

		// Command column whose execute receives the clicked row's EnvironmentId and only opens the
		// confirmation; nothing is deleted from here directly.
		CommandColumn<EnvironmentId> commandColumn = new CommandColumn<EnvironmentId>(
				new AbstractUiCommand<EnvironmentId>(
						ghMessages.environmentsListWidget_delete(),
						Client.getResources().delete()) {

					@Override
					public void execute(EnvironmentId successResult) {
						confirmDeleteEnvironment(successResult);
					}
				});

		// Added last, so it sits to the right of the delete command column.
		ScrollBarPlaceholderColumn<EnvironmentId> scrollBarPlaceholderColumn = new ScrollBarPlaceholderColumn<EnvironmentId>();

		environmentsTable.addColumn(nameColumn,
				ghMessages.environmentsListWidget_environmentName());
		environmentsTable.addColumn(commandColumn);
		environmentsTable.addColumn(scrollBarPlaceholderColumn);

		// Binds after the columns are set up; the template receives the already configured table
		// because the field is provided.
		initWidget(binder.createAndBindUi(this));

	}

	/**
	 * Does nothing while no presenter is set. OK starts a normal deletion with forceAll false, and
	 * Cancel just closes the dialog.
	 */
	protected void confirmDeleteEnvironment(final EnvironmentId environmentId) {
		if (presenter != null) {
			ConfirmDialog confirmDialog = new ConfirmDialog(
					ghMessages.environmentsListWidget_deleteEnvironmentConfirmDialog(),
					new ConfirmDialog.ResponseCallback() {
						@Override
						public void ok() {
							EnvironmentsListView.this.deleteEnvironment(environmentId, false);
						}
						@Override
						public void cancel() {
						}
					});
			confirmDialog.center();
		}
	}
	
	/**
	 * Public so that the override dialog can call it with forceAll true. The progress dialog is
	 * shown first, and the presenter call is deferred until the current event handling has
	 * finished. The presenter receives the dialog as a Hideable, because this view never hides it
	 * itself.
	 */
	public void deleteEnvironment(final EnvironmentId environmentId, final boolean forceAll) {
		final ProgressDialog progressDialog = new ProgressDialog(
				ghMessages.environmentsListWidget_deletingEnvironment());
		progressDialog.center();
		ScheduledCommand command = new ScheduledCommand() {
			@Override
			public void execute() {
				presenter.delete(environmentId, progressDialog, forceAll);
			}
		};
		Scheduler.get().scheduleDeferred(command);
	}

	@Override
	public void setPresenter(IEnvironmentsListPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void focus() {
		environmentsTable.setFocus(true);
	}

	/**
	 * Replaces the widget the grid shows when it has no rows; a new Label is built on each call,
	 * and it applies only while the row list is empty.
	 */
	@Override
	public void setEmptyListMessageToUnknown() {
		environmentsTable.setEmptyTableWidget(new Label(
				ghMessages.environmentsListWidget_unknown()));
	}

	@Override
	public void setEmptyListMessageToNoEnvironments() {
		environmentsTable.setEmptyTableWidget(new Label(
				ghMessages.environmentsListWidget_noEnvironments()));
	}

	/**
	 * Replaces every row at once; the grid's empty-table widget shows when the list has no
	 * entries.
	 */
	@Override
	public void setEnvironmentIds(List<EnvironmentId> environmentIds) {
		environmentsTable.setRowData(environmentIds);
	}

	@Override
	public void displayError(String errorMessage) {
		new ErrorDialog(errorMessage).center();
	}

	@Override
	public void displayNonOverridableEnvironmentDeletionProblems(
			List<String> problems) {
		// Lists each problem under a fixed heading and offers no way to go on with the deletion;
		// it is widened to the maximum so that long problem lines fit.
		ErrorDialog errorDialog = new ErrorDialog(
				ghMessages.environmentsListWidget_nonOverridableProblems(),
				problems);
		errorDialog.setWidthToMax();
		errorDialog.center();
	}

	@Override
	public void displayOverridableEnvironmentDeletionProblems(
			List<String> problems, final EnvironmentId environmentId) {
		// Same kind of problem list, but with an override prompt; its Yes button repeats the
		// deletion for environmentId with forceAll true.
		OverrideEnvironmentDeletionProblemConfirmDialog errorDialog = new OverrideEnvironmentDeletionProblemConfirmDialog(
				ghMessages.environmentsListWidget_overridableProblems(),
				ghMessages.environmentsListWidget_override(), problems,
				environmentId);
		errorDialog.setWidthToMax();
		errorDialog.center();
	}

	@Override
	public DeletionInProgressDialog displayDeletionInProgressDialog(
			EnvironmentId environmentId) {
		// The environmentId argument isn't used in building the dialog. The dialog is returned so
		// the presenter can call deletionComplete on it later.
		AsyncEnvironmentDeletionInProgressDialog dialog = new AsyncEnvironmentDeletionInProgressDialog();
		dialog.center();
		return dialog;
	}

	/**
	 * ErrorDialog whose buttons are replaced by Yes and Cancel. It keeps the environment to retry
	 * so that Yes can force the deletion without asking for confirmation again.
	 */
	private class OverrideEnvironmentDeletionProblemConfirmDialog extends
			ErrorDialog {

		private final EnvironmentId environmentId;

		public OverrideEnvironmentDeletionProblemConfirmDialog(
				String topMessage, String bottomMessage,
				List<String> detailMessages, EnvironmentId environmentId) {
			super(topMessage, bottomMessage, detailMessages);
			this.environmentId = environmentId;
		}

		/**
		 * The click handler reads environmentId when the button is clicked, not when the button is
		 * built, so the value set after super() is the one it uses.
		 */
		@Override
		protected void initButtons() {

			Button button = new Button(ghMessages.environmentsListWidget_yes());
			button.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Hides this dialog before the retry, so the new progress dialog isn't shown
					// on top of it.
					OverrideEnvironmentDeletionProblemConfirmDialog.this.hide();
					EnvironmentsListView.this.deleteEnvironment(environmentId, true);
				}
			});
			addButton(button);
			showCancelButton();
		}
	}

	/**
	 * Shown while a deletion runs in the background. Close stays disabled until deletionComplete.
	 * The return button stops the presenter's poller and closes the dialog, so the user can leave
	 * before the deletion ends.
	 */
	public class AsyncEnvironmentDeletionInProgressDialog extends
			AbstractDialog implements DeletionInProgressDialog {

		private final HTML label;
		private final Button closeButton;
		private final Button hideButton;

		public AsyncEnvironmentDeletionInProgressDialog() {
			setText(ghMessages
					.environmentsListWidget_asyncEnvironmentDeletionInProgressTitle());

			setWidth("400px");

			label = new HTML(
					ghMessages
							.environmentsListWidget_asyncEnvironmentDeletionInProgress());

			label.addStyleName(
					Client.getResources().style().hourglassLargeInMargin());
			// Minimum height of 6em keeps the dialog from shrinking when the label text is short.
			label.getElement().getStyle()
					.setProperty("minHeight", 6, Unit.EM);
			add(label);
			closeButton = new Button(ghMessages.dialogLayoutPanel_close());
			closeButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					hide();
				}
			});
			// Disabled so the dialog can't be closed as finished before deletionComplete enables
			// it.
			closeButton.setEnabled(false);
			addButton(closeButton);
			hideButton = new Button(ghMessages.environmentsListWidget_returnToAdministrationPage());
			hideButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Stops the presenter's deletion poller before the dialog goes away.
					presenter.cancelEnvironmentDeletionPoller();
					hide();
				}
			});
			hideButton.setEnabled(true);
			addButton(hideButton);
		}

		/**
		 * Swaps the hourglass style for the info icon and the text for the "deleted" message. It
		 * then makes Close the only enabled button and centres again, because the content has
		 * changed.
		 */
		@Override
		public void deletionComplete() {
			label.setHTML(
					ghMessages.environmentsListWidget_environmentDeleted());
			label.removeStyleName(
					Client.getResources().style().hourglassLargeInMargin());
			label.addStyleName(
					Client.getResources().style().infoIconLargeInMargin());
			closeButton.setEnabled(true);
			hideButton.setEnabled(false);
			center();
		}
	}
}
