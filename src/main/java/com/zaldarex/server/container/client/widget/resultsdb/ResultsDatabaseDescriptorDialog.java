/*
 * Wraps a ResultsDatabaseDescriptorWidget in a dialog for entering a new database. The constructor
 * binds the layout, loads the given defaults into the widget in new-descriptor mode and registers
 * the save and cancel buttons. The test and save buttons pass the widget's current edits to the
 * Callback, while cancel only hides the dialog.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;

public class ResultsDatabaseDescriptorDialog extends AbstractDialog {

    interface Callback {
        void onOk(MutableResultsDatabaseDescriptor result);

        void onTest(MutableResultsDatabaseDescriptor result);
    }

    interface Binder extends UiBinder<Widget, ResultsDatabaseDescriptorDialog> {
    }

    @UiField
    ResultsDatabaseDescriptorWidget resultsDatabaseDescriptorWidget;
    @UiField
    Button testDatabaseButton;
    @UiField
    Button saveButton;
    @UiField
    Button cancelButton;

    private static final Binder binder = GWT.create(Binder.class);

    private final Callback callback;


    public ResultsDatabaseDescriptorDialog(final MutableResultsDatabaseDescriptor defaultValues, final Callback callback) {
        super("Enter new database details", true);
        this.callback = callback;

        // This must run before the widget field is used, because createAndBindUi is what fills the
        // @UiField fields.
        setWidget(binder.createAndBindUi(this));

        // Passing INSTANCE makes the widget hide the change-password checkbox but tick it, so a
        // typed password is included in the result.
        resultsDatabaseDescriptorWidget.setResultsDatabaseDescriptor(NewResultsDatabaseDescriptor.INSTANCE,
            defaultValues);

        addButton(saveButton);
        addButton(cancelButton);
    }


    @UiHandler("testDatabaseButton")
    void onTestDatabaseButtonClick(final ClickEvent event) {
        callback.onTest(resultsDatabaseDescriptorWidget.getChangedResultsDatabaseDescriptor());
    }


    /**
     * Saving does not hide the dialog; only cancel does.
     */
    @UiHandler("saveButton")
    void onSaveButtonClick(final ClickEvent event) {
        callback.onOk(resultsDatabaseDescriptorWidget.getChangedResultsDatabaseDescriptor());
    }


    @UiHandler("cancelButton")
    void onCancelButtonClick(final ClickEvent event) {
        hide();
    }

}
