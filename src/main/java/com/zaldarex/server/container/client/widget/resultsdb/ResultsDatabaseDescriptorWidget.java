/*
 * Edits one results database descriptor as a form. Either setter loads the name, driver, URL and
 * username into the boxes, and getChangedResultsDatabaseDescriptor copies the edits into a new
 * MutableResultsDatabaseDescriptor built from the last loaded descriptor. The driver list holds
 * every DatabaseDriver under a single-selection model, and changing the selection fills in
 * template URLs. The one-argument setter makes PROJECT descriptors read-only, along with any save
 * buttons added through the saveButton child tag. A setter must run before the edits are read.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.container.shared.datamodel.DatabaseDescriptorType;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ResultsDatabaseDescriptorWidget extends Composite implements SelectionChangeEvent.Handler {

    interface Binder extends UiBinder<Widget, ResultsDatabaseDescriptorWidget> {
    }

    private static final Binder binder = GWT.create(Binder.class);

    @UiField
    Grid grid;
    @UiField
    DeckPanel databaseNameLabelDeck;
    @UiField
    Label databaseNameLabel;
    @UiField
    Label databaseNameProjectLabel;
    @UiField
    TextBox databaseNameBox;
    /**
     * UiBinder does not create this field, so the constructor must build it before createAndBindUi
     * runs.
     */
    @UiField(provided = true)
    CellList<DatabaseDriver> databaseDriverBox;
    @UiField
    TextBox databaseUrlBox;
    @UiField
    TextBox databaseUsernameBox;
    @UiField
    PasswordTextBox databasePasswordBox;
    @UiField
    Label passwordLabel;
    @UiField
    CheckBox changePasswordCheckbox;
    @UiField
    FlowPanel buttonWrapper;

    /**
     * Holds the last descriptor given to either setter. getChangedResultsDatabaseDescriptor copies
     * it first and then applies the form values.
     */
    private ResultsDatabaseDescriptor originalResultsDatabaseDescriptor;

    private final SingleSelectionModel<DatabaseDriver> driverSelectionModel;

    /**
     * Holds only buttons added through addSaveButton that implement HasEnabled. setEnabled toggles
     * them and setSaveButtonsTitle sets their tooltips.
     */
    private final List<HasEnabled> saveButtons = new LinkedList<HasEnabled>();


    public ResultsDatabaseDescriptorWidget() {
        databaseDriverBox = new CellList<DatabaseDriver>(new DatabaseDriverCell());

        initWidget(binder.createAndBindUi(this));

        for (int row = 0; row < grid.getRowCount(); row++) {
            grid.getRowFormatter().setVerticalAlign(row, HasVerticalAlignment.ALIGN_TOP);
        }
        grid.getColumnFormatter().setWidth(0, "150");

        final ListDataProvider<DatabaseDriver> ldp = new ListDataProvider<DatabaseDriver>(Arrays.asList(DatabaseDriver.values()));
        ldp.addDataDisplay(databaseDriverBox);

        driverSelectionModel = new SingleSelectionModel<DatabaseDriver>();
        databaseDriverBox.setSelectionModel(driverSelectionModel);

        driverSelectionModel.addSelectionChangeHandler(this);
    }


    /**
     * Editing an existing connection (EDIT or DELETE)
     * 
     * @param resultsDatabaseDescriptor
     */
    public void setResultsDatabaseDescriptor(final ResultsDatabaseDescriptor resultsDatabaseDescriptor) {
        // Keeps the descriptor as the base, fills the form from it, then applies read-only state
        // by its type. A reference equal to NewResultsDatabaseDescriptor.INSTANCE counts as new.
        originalResultsDatabaseDescriptor = resultsDatabaseDescriptor;

        final boolean isNewDescriptor = (resultsDatabaseDescriptor == NewResultsDatabaseDescriptor.INSTANCE);

        setState(resultsDatabaseDescriptor, isNewDescriptor);
        setType(resultsDatabaseDescriptor.getType());
    }


    private void setType(final DatabaseDescriptorType driver) {
        // Equality is called on the constant, so a null type counts as not PROJECT and leaves the
        // form editable.
        final boolean isPublishedFromProject = DatabaseDescriptorType.PROJECT.equals(driver);
        // For PROJECT descriptors, deck page 1 is shown instead of 0, the save buttons' tooltips
        // explain how to change the values, and the form is disabled. Other types clear the
        // tooltip by passing null.
        if (isPublishedFromProject) {
            databaseNameLabelDeck.showWidget(1);
            final String title = "To edit these connection details, publish the new values from the appropriate Rational Integration Tester project";
            setSaveButtonsTitle(title);
        }
        else {
            databaseNameLabelDeck.showWidget(0);
            setSaveButtonsTitle(null);
        }
        setEnabled(!isPublishedFromProject);
    }


    private void setSaveButtonsTitle(final String title) {
        for (final HasEnabled button : saveButtons) {
            if (button instanceof UIObject) {
                ((UIObject) button).setTitle(title);
            }
        }
    }


    private void setEnabled(final boolean enabled) {
        databaseNameBox.setEnabled(enabled);
        // The default manager lets clicks select a driver. The blacklist manager for column 0, the
        // only column of a CellList, ignores those clicks, so the driver stays fixed while the
        // form is disabled.
        if (enabled) {
            databaseDriverBox.setSelectionModel(driverSelectionModel, DefaultSelectionEventManager.<DatabaseDriver>createDefaultManager());
        }
        else {
            databaseDriverBox.setSelectionModel(driverSelectionModel, DefaultSelectionEventManager.<DatabaseDriver>createBlacklistManager(0));
        }
        databaseUrlBox.setEnabled(enabled);
        databaseUsernameBox.setEnabled(enabled);
        databasePasswordBox.setEnabled(enabled);
        changePasswordCheckbox.setEnabled(enabled);
        for (final HasEnabled button : saveButtons) {
            button.setEnabled(enabled);
        }
    }


    /**
     * New connection with suggested defaults
     * 
     * @param resultsDatabaseDescriptor
     * @param overrideValues
     */
    public void setResultsDatabaseDescriptor(final ResultsDatabaseDescriptor resultsDatabaseDescriptor,
            final MutableResultsDatabaseDescriptor overrideValues) {
        // Fills the form from overrideValues while remembering a different base descriptor. It
        // skips setType, so the enabled state and deck page stay as they were. The dialog calls it
        // with INSTANCE and its default values.
        originalResultsDatabaseDescriptor = resultsDatabaseDescriptor;

        final boolean isNewDescriptor = (resultsDatabaseDescriptor == NewResultsDatabaseDescriptor.INSTANCE);
        setState(overrideValues, isNewDescriptor);
    }


    private void setState(final ResultsDatabaseDescriptor resultsDatabaseDescriptor, final boolean isNewDescriptor) {
        databaseNameBox.setValue(resultsDatabaseDescriptor.getName());
        driverSelectionModel.setSelected(resultsDatabaseDescriptor.getDriver(), true);
        databaseUrlBox.setValue(resultsDatabaseDescriptor.getUrl());
        databaseUsernameBox.setValue(resultsDatabaseDescriptor.getUsername());
        // The password box always starts empty. A new descriptor gets a hidden but ticked
        // checkbox, so a typed password is sent. An existing one shows the checkbox unticked, so
        // the stored password stays unless the user types or ticks.
        databasePasswordBox.setValue("");
        passwordLabel.setVisible(isNewDescriptor);
        changePasswordCheckbox.setVisible(!isNewDescriptor);
        changePasswordCheckbox.setValue(isNewDescriptor);
    }


    public MutableResultsDatabaseDescriptor getChangedResultsDatabaseDescriptor() {
        final MutableResultsDatabaseDescriptor details = new MutableResultsDatabaseDescriptor(originalResultsDatabaseDescriptor);
        details.setName(databaseNameBox.getValue());
        details.setDriver(driverSelectionModel.getSelectedObject());
        details.setUrl(databaseUrlBox.getValue());
        details.setUsername(databaseUsernameBox.getValue());
        // Boolean.TRUE.equals treats a null checkbox value as unticked; without a tick, the result
        // gets no new password.
        if (Boolean.TRUE.equals(changePasswordCheckbox.getValue())) {
            details.setNewPassword(databasePasswordBox.getValue());
        }
        return details;
    }


    /**
     * Template <button> children go into the button area but are not tracked, so setEnabled never
     * disables them.
     */
    @UiChild(tagname = "button")
    public void addButton(final IsWidget button) {
        buttonWrapper.add(button);
    }


    @UiChild(tagname = "saveButton")
    public void addSaveButton(final IsWidget button) {
        buttonWrapper.add(button);
        // Save buttons also go into the button area, and those that implement HasEnabled follow
        // the form's enabled state.
        if (button instanceof HasEnabled) {
            saveButtons.add((HasEnabled) button);
        }
    }


    @UiHandler("databasePasswordBox")
    void onDatabasePasswordBoxKeyUp(final KeyUpEvent event) {
        // Typing a non-blank password ticks the checkbox. Whitespace-only input does not, and
        // clearing the box leaves the tick in place.
        if (!databasePasswordBox.getText().trim().equals("")) {
            changePasswordCheckbox.setValue(true);
        }
    }


    @UiHandler("changePasswordCheckbox")
    void onChangePasswordCheckboxValueChange(final ValueChangeEvent<Boolean> event) {
        // Unticking discards the typed password, so ticking again starts from an empty box.
        if (event.getValue() == Boolean.FALSE) {
            databasePasswordBox.setValue("");
        }
    }


    @Override
    public void onSelectionChange(final SelectionChangeEvent event) {
        final DatabaseDriver selectedDriver = driverSelectionModel.getSelectedObject();
        if (selectedDriver != null) {
            // The URL is replaced only if it is empty or still equals some driver's template. For
            // example, with driver A's template in the box, choosing B swaps in B's template, but
            // a hand-edited URL stays.
            if ("".equals(databaseUrlBox.getValue()) || DatabaseDriver.getTemplateUrls().contains(databaseUrlBox.getValue())) {
                databaseUrlBox.setValue(selectedDriver.getTemplateUrl());
            }
        }
    }


    @UiHandler("databaseUrlBox")
    void onDatabaseUrlBoxChange(final ChangeEvent event) {
        if ("".equals(databaseUrlBox.getValue())) {
            // Clearing the URL reruns the template fill with a null event, which onSelectionChange
            // ignores, so the selected driver's template comes back.
            onSelectionChange(null);
        }
    }

}
