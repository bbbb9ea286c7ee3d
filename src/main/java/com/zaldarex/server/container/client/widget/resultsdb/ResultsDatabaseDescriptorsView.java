/*
 * Shows results database descriptors in a single-selection list beside an edit form for the chosen
 * entry, and passes every user action to a presenter that must be set through setPresenter before
 * any button is clicked. Each click handler and dialog callback first clears the current alert,
 * then calls the presenter. The presenter answers through setResultsDatabaseDescriptors,
 * setSelected and the show methods. Selection changes switch between the form and the title and
 * enable or disable duplicate and delete. The one open new-database dialog is kept in a field so
 * that a later selection or a new form can hide it.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.view.dialog.ErrorDialog;

import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link IResultsDatabaseDescriptors.IResultsDatabaseDescriptorsView}.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class ResultsDatabaseDescriptorsView extends Composite implements IResultsDatabaseDescriptors.IResultsDatabaseDescriptorsView, SelectionChangeEvent.Handler {

    interface Binder extends UiBinder<Widget, ResultsDatabaseDescriptorsView> {
    }

    /**
     * The UiBinder instance used to construct this {@link Composite}.
     */
    private static final Binder binder = GWT.create(Binder.class);

    @UiField Button newDatabaseButton;

    @UiField Button duplicateDatabaseButton;

    @UiField Button deleteDatabaseButton;

    /**
     * Marked as provided, so the binder uses this instance instead of creating one, and it has to
     * be assigned before createAndBindUi runs.
     */
    @UiField(provided = true) CellList<ResultsDatabaseDescriptor> databaseList;

    @UiField Label formTitle;

    @UiField ResultsDatabaseDescriptorWidget resultsDatabaseDescriptorWidget;

    @UiField Button testDatabaseButton;

    @UiField Button saveDatabaseButton;

    /**
     * Null until setPresenter is called, and every handler below dereferences it without a check.
     */
    private IResultsDatabaseDescriptors.IResultsDatabaseDescriptorsPresenter presenter;

    private final IClientSessionContext clientSessionContext;
    private final IViewContext viewContext;
    private final SingleSelectionModel<ResultsDatabaseDescriptor> selectionModel;
    private final ListDataProvider<ResultsDatabaseDescriptor> dataProvider;
    /**
     * The most recently opened new-database dialog, or null if none has been opened yet.
     */
    private ResultsDatabaseDescriptorDialog newDatabaseDialog;

    public ResultsDatabaseDescriptorsView(final IClientSessionContext clientSessionContext, final IViewContext viewContext) {
        this.clientSessionContext = clientSessionContext;
        this.viewContext = viewContext;

        // Built before binding because the field is provided; otherwise the binder would receive
        // null for it.
        databaseList = new CellList<ResultsDatabaseDescriptor>(new ResultsDatabaseDescriptorNameCell(), Client.getResources().customCellListResources());

        // All @UiField members are usable only after this call, and the lines below rely on
        // databaseList.
        initWidget(binder.createAndBindUi(this));

        // Registering this view as the handler makes onSelectionChange the single place where the
        // form and buttons react to the list selection.
        selectionModel = new SingleSelectionModel<ResultsDatabaseDescriptor>();
        selectionModel.addSelectionChangeHandler(this);
        databaseList.setSelectionModel(selectionModel);

        dataProvider = new ListDataProvider<ResultsDatabaseDescriptor>();
        dataProvider.addDataDisplay(databaseList);

        databaseList.setEmptyListWidget(new Label("No database descriptors found"));
    }

    @Override
    public void setPresenter(final IResultsDatabaseDescriptors.IResultsDatabaseDescriptorsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setResultsDatabaseDescriptors(final List<ResultsDatabaseDescriptor> descriptors) {
        // Replaces the rows shown; an empty list displays the label set in the constructor.
        dataProvider.setList(descriptors);
    }

    @Override
    public void setSelected(final ResultsDatabaseDescriptor selectedResultsDatabaseDescriptor) {
        // A single-selection model drops the previous choice. The open new-database dialog is then
        // closed, because selecting the saved entry ends that form.
        selectionModel.setSelected(selectedResultsDatabaseDescriptor, true);
        if (newDatabaseDialog != null) {
            newDatabaseDialog.hide();
        }
    }

    @Override
    public void displayNewDatabaseForm(final MutableResultsDatabaseDescriptor overrideValues) {
        // Hides any earlier dialog so that only one new-database form is open at a time.
        if (newDatabaseDialog != null) {
            newDatabaseDialog.hide();
        }
        newDatabaseDialog = new ResultsDatabaseDescriptorDialog(overrideValues, new ResultsDatabaseDescriptorDialog.Callback() {
            @Override
            public void onOk(final MutableResultsDatabaseDescriptor descriptor) {
                // The dialog is not closed here; it stays open until setSelected or another
                // displayNewDatabaseForm hides it, so errors can be fixed and the form
                // resubmitted.
                viewContext.clearAlert();
                presenter.onRequestSaveResultsDatabaseDescriptor(descriptor);
            }

            @Override
            public void onTest(final MutableResultsDatabaseDescriptor descriptor) {
                viewContext.clearAlert();
                presenter.onRequestTestResultsDatabaseDescriptor(descriptor);
            }
        });
        newDatabaseDialog.center();
    }

    @Override
    public ResultsDatabaseDescriptor getSelected() {
        return selectionModel.getSelectedObject();
    }

    @Override
    public void showErrors(final List<String> errors) {
        // Exactly one error is shown as the dialog's own message. Any other count, including zero,
        // goes to the list form with an empty title.
        if (errors.size() == 1) {
            new ErrorDialog(errors.get(0)).center();
        } else {
            new ErrorDialog("", errors).center();
        }
    }

    @Override
    public void showMessage(final String message) {
        // The same text is passed for both arguments of alert.
        viewContext.alert(message, message);
    }

    @Override
    public void showTestConnectionResult(final boolean success, final String error) {
        if (success) {
            new AlertDialog("Database Connection Message", "The database connection was made successfully.");
        } else {
            // Wrapping the single error sends it through the one-error branch of showErrors.
            showErrors(Collections.singletonList(error));
        }
    }

    @UiHandler("newDatabaseButton")
    void onNewDatabaseButtonClick(final ClickEvent event) {
        viewContext.clearAlert();
        presenter.onRequestCreateNewResultsDatabaseDescriptor();
    }

    @UiHandler("duplicateDatabaseButton")
    void onDuplicateDatabaseButtonClick(final ClickEvent event) {
        viewContext.clearAlert();
        presenter.onRequestDuplicateResultsDatabaseDescriptor();
    }

    @UiHandler("deleteDatabaseButton")
    void onDeleteDatabaseButtonClick(final ClickEvent event) {
        viewContext.clearAlert();
        // getSelected() is dereferenced unchecked. This relies on the delete button being enabled
        // only while a real descriptor is selected. The presenter call takes no argument, so the
        // presenter decides which descriptor is removed.
        viewContext.confirm("Are you sure you want to delete the following database?\n" + getSelected().getLongDisplayName(), new ConfirmDialog.ResponseCallback() {
            @Override
            public void ok() {
                presenter.onRequestDeleteResultsDatabaseDescriptor();
            }

            @Override
            public void cancel() {
                // do nothing
            }
        });
    }

    @UiHandler("testDatabaseButton")
    void onTestDatabaseButtonClick(final ClickEvent event) {
        viewContext.clearAlert();
        // Sends the form's edited values, not the stored selected descriptor.
        presenter.onRequestTestResultsDatabaseDescriptor(resultsDatabaseDescriptorWidget.getChangedResultsDatabaseDescriptor());
    }

    @UiHandler("saveDatabaseButton")
    void onSaveDatabaseButtonClick(final ClickEvent event) {
        viewContext.clearAlert();
        presenter.onRequestSaveResultsDatabaseDescriptor(resultsDatabaseDescriptorWidget.getChangedResultsDatabaseDescriptor());
    }

    @Override
    public void onSelectionChange(final SelectionChangeEvent event) {
        viewContext.clearAlert();

        final ResultsDatabaseDescriptor selectedDatabase = selectionModel.getSelectedObject();
        // The NewResultsDatabaseDescriptor.INSTANCE placeholder is compared by identity and
        // treated like no selection. The form is hidden, the title is shown, and duplicate and
        // delete are disabled.
        if (selectedDatabase != null && selectedDatabase != NewResultsDatabaseDescriptor.INSTANCE) {
            resultsDatabaseDescriptorWidget.setVisible(true);
            resultsDatabaseDescriptorWidget.setResultsDatabaseDescriptor(selectedDatabase);
            formTitle.setVisible(false);

            duplicateDatabaseButton.setEnabled(true);
            deleteDatabaseButton.setEnabled(true);
        } else {
            formTitle.setVisible(true);
            resultsDatabaseDescriptorWidget.setVisible(false);
            duplicateDatabaseButton.setEnabled(false);
            deleteDatabaseButton.setEnabled(false);
        }
    }

    @Override
    public Widget asWidget() {
        return this;
    }

}
