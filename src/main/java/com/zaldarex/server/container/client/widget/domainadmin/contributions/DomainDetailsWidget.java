/*
 * Edit form for a domain's name, description and optional results-database override (driver, URL,
 * username and password), built from a UiBinder template. setDomain fills the boxes and, through
 * updateDomain, records the saved* baseline. Every key, blur and value event then calls
 * checkSaveEnablement, which compares the boxes with that baseline to enable or disable Save. Save
 * builds a new Domain from the boxes and hands it to the callback, and the owner reports back
 * through showSuccessMessage, showErrorMessages or updateDomain. init must be called before the
 * alert-based methods, because viewContext is only set there.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.event.ErrorEvent;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.container.client.widget.ImageButton;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.List;

/**
 * A widget for displaying details of a Domain.
 */
public class DomainDetailsWidget extends Composite {
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    interface Binder extends UiBinder<Widget, DomainDetailsWidget> { }

    private static final Binder binder = GWT.create(Binder.class);

    @UiField
    TextBox domainNameBox;
    @UiField
    TextArea domainDescriptionBox;
    @UiField
    Grid grid;
    @UiField
    Button save;
    @UiField
    Label databaseLabel;
    @UiField
    Widget databasePanel;
    @UiField
    Grid databaseGrid;
    @UiField
    TextBox databaseDriverBox;
    @UiField
    TextBox databaseUrlBox;
    @UiField
    TextBox databaseUsernameBox;
    @UiField
    PasswordTextBox databasePasswordBox;
    @UiField
    CheckBox changePasswordCheckbox;
    @UiField
    CheckBox overrideDetailsCheckbox;
    @UiField
    Label passwordLabel;
    @UiField
    ImageButton helpIcon;

    public static final DomainDetailsMessages MESSAGES = GWT.create(DomainDetailsMessages.class);

    // The values in these boxes as read from Domain object most recently supplied to DomainDetailsWidget
    private String savedName;
    private String savedDescription;

    private final SaveDomainDetailsCallback callback;
    private Domain domain;
    private IClientSessionContext clientSessionContext;
    private IViewContext viewContext;
    /**
     * These are further baseline values, set only by updateDomain. The password has no baseline,
     * so a password change is signalled by changePasswordCheckbox instead.
     */
    private boolean savedOverride;
    private String savedDriverClass;
    private String savedUrl;
    private String savedUsername;

    /**
     * This flag is static, so it is shared by all instances and read only in the constructor.
     * Changing it affects widgets built afterwards, not existing ones.
     */
    private static boolean resultsDatabaseVisible = true;

    public DomainDetailsWidget(SaveDomainDetailsCallback callback) {
        this.callback = callback;

        initWidget(binder.createAndBindUi(this));

        // Top-aligns every cell of the main grid so that the multi-line description box does not
        // push its label to the middle.
        for (int y = 0; y < grid.getRowCount(); ++y) {
            for (int x = 0; x < grid.getColumnCount(); ++x) {
                grid.getCellFormatter().setVerticalAlignment(y, x, HasVerticalAlignment.ALIGN_TOP);
            }
        }
        // Fixed width for the second column
        grid.getColumnFormatter().setWidth(1, "350px");

        // When the database section is hidden, both its label and panel are hidden and the
        // alignment pass is skipped. The fields still exist and are still read by Save.
        if (resultsDatabaseVisible) {
            for (int y = 0; y < databaseGrid.getRowCount(); ++y) {
                for (int x = 0; x < databaseGrid.getColumnCount(); ++x) {
                    databaseGrid.getCellFormatter().setVerticalAlignment(y, x, HasVerticalAlignment.ALIGN_TOP);
                }
            }
        } else {
            databaseLabel.setVisible(false);
            databasePanel.setVisible(false);
        }
    }

    public void init(IClientSessionContext clientSessionContext, IViewContext viewContext) {
        this.clientSessionContext = clientSessionContext;
        this.viewContext = viewContext;
        // The name box is editable only with the rename permission. setDomain never changes this,
        // so the permission check holds across domain switches.
        domainNameBox.setEnabled(clientSessionContext.hasPermission(Permission.DOMAIN_EDIT_RENAME));
    }

    /**
     * Set the current {@link Domain} we are displaying and editing.
     * @param domain The current working Domain.
     */
    public void setDomain(Domain domain) {
        this.domain = domain;
        domainNameBox.setText(domain.getName());
        domainDescriptionBox.setText(domain.getDescription());
        overrideDetailsCheckbox.setValue(domain.isUsingDatabaseOverrides());
        databaseDriverBox.setText(domain.getDatabaseDriverClass());
        databaseUrlBox.setText(domain.getDatabaseUrl());
        databaseUsernameBox.setText(domain.getDatabaseUsername());
        // The password is never loaded from the domain, so the box always starts empty.
        databasePasswordBox.setText("");
        changePasswordCheckbox.setValue(false);

        // Whether a password exists is inferred from the other database fields, not from a
        // password value. For example, a domain with only a URL counts as having one. In that case
        // the checkbox is shown unchecked. Otherwise it is hidden but forced to true, so Save
        // always sends the typed password.
        boolean passwordSet = domain.getDatabaseDriverClass() != null || domain.getDatabaseUrl() != null || domain.getDatabaseUsername() != null;

        if (passwordSet) {
            passwordLabel.setVisible(false);
            changePasswordCheckbox.setVisible(true);
            databasePasswordBox.setTitle(MESSAGES.passwordAlreadySet());
        } else {
            passwordLabel.setVisible(true);
            changePasswordCheckbox.setValue(true);
            changePasswordCheckbox.setVisible(false);
            databasePasswordBox.setTitle("");
        }

        // Passing the same domain makes the ids match, so the baseline is recorded. The handler is
        // called directly because setValue without events does not fire ValueChange, and it
        // ignores its argument, so null is fine.
        updateDomain(domain); onOverrideDetailsCheckboxChanged(null);

        // viewContext is null until init, so the first setDomain before buildWidget skips clearing
        // an old alert.
        if (viewContext != null) {
            viewContext.clearAlert();
        }
    }

    /**
     * Database box changes count only while override is checked. For example, with override off,
     * an edited URL leaves Save disabled. dbPasswordChanged is just the checkbox state, so a
     * domain with no database details and override checked keeps Save enabled.
     */
    private void checkSaveEnablement() {
        boolean dbDriverClassChanged = !equals(savedDriverClass, databaseDriverBox);
        boolean dbUrlChanged = !equals(savedUrl, databaseUrlBox);
        boolean dbUsernameChanged = !equals(savedUsername, databaseUsernameBox);
        Boolean dbPasswordChanged = changePasswordCheckbox.getValue();

        boolean databaseBoxesChanged = dbDriverClassChanged || dbUrlChanged || dbUsernameChanged || dbPasswordChanged;
        boolean databaseValuesChanged = overrideDetailsCheckbox.getValue() && databaseBoxesChanged;

        boolean nameChanged = !equals(savedName, domainNameBox);
        boolean descriptionChanged = !equals(savedDescription, domainDescriptionBox);
        boolean dbOverrideChanged = savedOverride != overrideDetailsCheckbox.getValue();
        boolean valuesChanged = nameChanged || descriptionChanged || dbOverrideChanged || databaseValuesChanged;
        if (valuesChanged) {
            save.setEnabled(true);
        } else {
            save.setEnabled(false);
        }
    }

    /**
     * A null saved value matches an empty box. For example, a null URL and a blank URL box count
     * as unchanged. This overloads, and does not override, Object.equals.
     */
    private boolean equals(String savedValue, HasValue<String> newValueBox) {
        if (savedValue == null) {
            return "".equals(newValueBox.getValue());
        } else {
            return savedValue.equals(newValueBox.getValue());
        }
    }

    @UiHandler("save")
    void onSaveClick(ClickEvent event) {
        // If the checkbox is unchecked, null is sent rather than whatever text is in the box.
        final String password;
        if (changePasswordCheckbox.getValue()) {
            password = databasePasswordBox.getText();
        } else {
            password = null;
        }
        // The id and environments come from the current domain, and every other field comes from
        // the boxes. Database fields are sent even when override is unchecked. The baseline is not
        // updated here, only through a later updateDomain.
        Domain altered = new Domain(domain.getId(), domainNameBox.getText(),
                domainDescriptionBox.getText(), overrideDetailsCheckbox.getValue(), databaseDriverBox.getText(),
                databaseUrlBox.getText(), databaseUsernameBox.getText(), password, domain.getEnvironments());
        callback.save(altered);
    }

    @UiHandler(value = "helpIcon")
    void onHelpIconClick(ClickEvent event) {
        showOverrideSettingInformationDialog();
    }

    /**
     * Several event kinds are handled so that enablement follows typing as well as committed
     * changes. Each handler only recomputes Save.
     */
    @UiHandler(value = { "domainNameBox", "domainDescriptionBox", "databaseDriverBox", "databaseUrlBox",
            "databaseUsernameBox", "databasePasswordBox" })
    void onKeyDown(KeyDownEvent event) {
        checkSaveEnablement();
    }

    @UiHandler(value = { "domainNameBox", "domainDescriptionBox", "databaseDriverBox", "databaseUrlBox",
            "databaseUsernameBox", "databasePasswordBox" })
    void onKeyUp(KeyUpEvent event) {
        checkSaveEnablement();
    }

    @UiHandler(value = { "domainNameBox", "domainDescriptionBox", "databaseDriverBox", "databaseUrlBox",
            "databaseUsernameBox", "databasePasswordBox" })
    void onValueChange(ValueChangeEvent<String> event) {
        checkSaveEnablement();
    }

    @UiHandler(value = { "domainNameBox", "domainDescriptionBox", "databaseDriverBox", "databaseUrlBox",
            "databaseUsernameBox", "databasePasswordBox" })
    void onBlur(BlurEvent event) {
        checkSaveEnablement();
    }

    @UiHandler("overrideDetailsCheckbox")
    void onOverrideDetailsCheckboxChanged(ValueChangeEvent<Boolean> event) {
        // The database inputs are editable only while override is checked. Enablement is then
        // recomputed, because database changes only count in that state.
        databaseDriverBox.setEnabled(overrideDetailsCheckbox.getValue());
        databaseUrlBox.setEnabled(overrideDetailsCheckbox.getValue());
        databaseUsernameBox.setEnabled(overrideDetailsCheckbox.getValue());
        changePasswordCheckbox.setEnabled(overrideDetailsCheckbox.getValue());
        databasePasswordBox.setEnabled(overrideDetailsCheckbox.getValue());
        checkSaveEnablement();
    }

    @UiHandler("changePasswordCheckbox")
    void onChangePasswordCheckboxValueChange(ValueChangeEvent<Boolean> event) {
        checkSaveEnablement();
    }

    /**
     * Any non-blank text ticks the checkbox, but clearing the text never unticks it. setValue here
     * fires no event, so only onKeyUp's recomputation covers Save.
     */
    @UiHandler("databasePasswordBox")
    void onDatabasePasswordBoxKeyUp(KeyUpEvent event) {
        if (!databasePasswordBox.getText().trim().equals("")) {
            changePasswordCheckbox.setValue(true);
        }
    }

    /**
     * viewContext must have been set by init. The baseline is left for the owner to refresh
     * through updateDomain.
     */
    public void showSuccessMessage() {
        viewContext.alert(MESSAGES.saved(), MESSAGES.saved());
        saveSuccessful();
    }

    public void showDatabaseDetailsWarningMessage() {
        AlertDialog alertDialog = new AlertDialog(MESSAGES.information(), MESSAGES.databaseDetailsInUse());
        alertDialog.setWidth("500px");
        alertDialog.center();
    }

    /**
     * The alert is cleared first, so an empty list only clears it. The ErrorEvent is fired only
     * once a session context exists.
     */
    public void showErrorMessages(List<String> messages) {
        viewContext.clearAlert();
        if (messages.size() > 0) {
            if (clientSessionContext != null) {
                clientSessionContext.getEventBus().fireEvent(new ErrorEvent(ghMessages.domainDetailsWidget_domainNotSave(), messages));
            }
        }
    }

    /**
     * The {@link Domain} has been altered, update the saved values.
     * @param altered The altered Domain
     */
    public void updateDomain(Domain altered) {
        // setDomain must have run first, since domain is read here. An update for a different
        // domain id is ignored.
        if (domain.getId() == altered.getId()) {
            savedName = altered.getName();
            savedDescription = altered.getDescription();
            savedOverride = altered.isUsingDatabaseOverrides();
            savedDriverClass = altered.getDatabaseDriverClass();
            savedUrl = altered.getDatabaseUrl();
            savedUsername = altered.getDatabaseUsername();

            checkSaveEnablement();
        }
    }

    /**
     * Switches the password area to the state setDomain uses when a password is set: unchecked
     * box, checkbox visible and label hidden.
     */
    private void saveSuccessful() {
        databasePasswordBox.setText("");
        changePasswordCheckbox.setValue(false);
        changePasswordCheckbox.setVisible(true);
        passwordLabel.setVisible(false);
        databasePasswordBox.setTitle(MESSAGES.passwordAlreadySet());
    }

    private void showOverrideSettingInformationDialog() {
        // productName stays null if init has not run, and it is passed through like that.
        String productName = null;
        if (clientSessionContext != null) {
            productName = clientSessionContext.getProductName();
        }
        AlertDialog alertDialog = new AlertDialog(MESSAGES.information(),
                MESSAGES.overrideSettingsHelp(productName));
        alertDialog.setWidth("500px");
        alertDialog.center();
    }

    /**
     * Set the focus in the widget.
     */
    public void focus() {
        domainNameBox.setFocus(true);
    }

    /**
     * Set display of the Results Database panel.
     * @param resultsDatabaseVisible true if panel should be visible, false otherwise.
     */
    public static void setResultsDatabaseVisible(boolean resultsDatabaseVisible) {
        // The new value is read only by later constructor calls.
        DomainDetailsWidget.resultsDatabaseVisible = resultsDatabaseVisible;
    }

    /**
     * Callback for saving a {@link Domain} altered in the Domain details widget.
     */
    public interface SaveDomainDetailsCallback {

        /**
         * Save a Domain that may have been altered
         * @param altered The Domain that may have been altered.
         */
        void save(Domain altered);

    }
}
