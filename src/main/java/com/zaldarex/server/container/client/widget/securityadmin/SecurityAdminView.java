/*
 * Builds three blocks in code: a status grid, the button that flips domain-level security, and a
 * captioned token area holding the table and the creation form. Every change starts here with a
 * confirm dialog or a form action and goes to the presenter. The result comes back through
 * setSecurityConfig, setTokens, tokenCreated or tokenDeleted, so the view never changes its own
 * state on a click. setPresenter must be called before any button is used.
 */
package com.zaldarex.server.container.client.widget.securityadmin;

import com.google.gwt.cell.client.ButtonCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.widget.DropDownListBox;
import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.SecurityConfigDetails;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

/**
 * The security tab, built in code: security status, the domain-level security switch and the
 * table of long-term tokens with a form to create one.
 */
public class SecurityAdminView extends Composite implements ISecurityAdmin.View {
    /**
     * Localized texts, created once through GWT deferred binding and shared by every instance.
     */
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    private final IViewContext viewContext;
    private final Label securityEnabled = new Label();
    private final Label domainLevelSecurity = new Label();
    private final Button domainLevelSecurityButton = new Button();
    private final CellTable<AuthenticationRecord> tokens = new CellTable<AuthenticationRecord>();
    /**
     * Shows each user by name in the drop-down.
     */
    private final DropDownListBox<User> tokenUser = new DropDownListBox<User>(new Function<User, String>() {
        @Override
        public String apply(final User input) {
            return input.getName();
        }
    });
    private final TextBox tokenDescription = new TextBox();
    private ISecurityAdmin.Presenter presenter;
    /**
     * Copy of the last configuration's domain-level flag. It decides which way the button flips
     * and which confirm text appears.
     */
    private boolean domainLevelSecurityEnabled;

    public SecurityAdminView(final StaticClientSessionContext clientSessionContext, final IViewContext viewContext) {
        this.viewContext = viewContext;
        final FlowPanel panel = new FlowPanel();

        final Grid status = new Grid(3, 2);
        status.setText(0, 0, ghMessages.securityAdminView_enabled());
        status.setWidget(0, 1, securityEnabled);
        // This row has only a label and no value widget.
        status.setText(1, 0, ghMessages.securityAdminView_valuesSetInInstaller());
        status.setText(2, 0, ghMessages.securityAdminView_domainLevelSecurity());
        status.setWidget(2, 1, domainLevelSecurity);
        panel.add(caption(ghMessages.securityAdminView_security(), status));
        panel.add(domainLevelSecurityButton);
        domainLevelSecurityButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Example: when the last configuration showed domain-level security off, enable is
                // true, the confirm dialog shows the enable message, and OK asks the presenter to
                // turn it on. The flag itself changes only when the presenter pushes the new
                // configuration back.
                final boolean enable = !domainLevelSecurityEnabled;
                viewContext.confirm(enable ? ghMessages.securityAdminView_domainLevelSecurityEnableMessage()
                    : ghMessages.securityAdminView_domainLevelSecurityDisableMessage(), new ConfirmDialog.ResponseCallback() {
                        @Override
                        public void ok() {
                            presenter.setDomainLevelSecurity(enable);
                        }

                        // Cancelling sends nothing.
                        @Override
                        public void cancel() {
                        }
                    });
            }
        });

        addTokenColumns();
        final Grid create = new Grid(3, 2);
        create.setText(0, 0, ghMessages.securityAdminView_createTokenUser());
        create.setWidget(0, 1, tokenUser);
        create.setText(1, 0, ghMessages.securityAdminView_createTokenDescription());
        create.setWidget(1, 1, tokenDescription);
        create.setWidget(2, 1, new Button(ghMessages.securityAdminView_createToken(), new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // The request is skipped when no user is picked; an empty description is still
                // sent.
                if (tokenUser.getSelectedItem() != null) {
                    presenter.createToken(tokenUser.getSelectedItem(), tokenDescription.getValue());
                }
            }
        }));
        final FlowPanel tokenPanel = new FlowPanel();
        tokenPanel.add(tokens);
        tokenPanel.add(caption(ghMessages.securityAdminView_createTokenTitle(), create));
        panel.add(caption(ghMessages.securityAdminView_longTermTokens(), tokenPanel));
        initWidget(panel);
    }

    private static CaptionPanel caption(final String text, final Widget content) {
        final CaptionPanel captionPanel = new CaptionPanel(text);
        captionPanel.add(content);
        return captionPanel;
    }

    private void addTokenColumns() {
        tokens.addColumn(new TextColumn<AuthenticationRecord>() {
            @Override
            public String getValue(final AuthenticationRecord record) {
                // A record without a token shows an empty cell.
                return record.token == null ? "" : record.token.stringValue();
            }
        }, ghMessages.securityAdminView_tokenColumn());
        tokens.addColumn(new TextColumn<AuthenticationRecord>() {
            @Override
            public String getValue(final AuthenticationRecord record) {
                return String.valueOf(record.userId);
            }
        }, ghMessages.securityAdminView_userColumn());
        tokens.addColumn(new TextColumn<AuthenticationRecord>() {
            @Override
            public String getValue(final AuthenticationRecord record) {
                // Zero or a negative expiry shows the never-expires text. Any other value is read
                // as milliseconds since the epoch, as java.util.Date expects, and formatted with
                // the client's date-time pattern.
                return record.expiry <= 0 ? ghMessages.securityAdminView_expiryNever()
                    : DateTimeFormat.getFormat(Client.DATE_TIME_FORMAT_PATTERN).format(new Date(record.expiry));
            }
        }, ghMessages.securityAdminView_expiryColumn());
        tokens.addColumn(new TextColumn<AuthenticationRecord>() {
            @Override
            public String getValue(final AuthenticationRecord record) {
                return record.description;
            }
        }, ghMessages.securityAdminView_descriptionColumn());
        // Every row shows the same label. The click is handled by the field updater below, not
        // through the cell's value.
        final Column<AuthenticationRecord, String> delete = new Column<AuthenticationRecord, String>(new ButtonCell()) {
            @Override
            public String getValue(final AuthenticationRecord record) {
                return ghMessages.securityAdminView_deleteToken();
            }
        };
        delete.setFieldUpdater(new FieldUpdater<AuthenticationRecord, String>() {
            @Override
            public void update(final int index, final AuthenticationRecord record, final String value) {
                // Asks for confirmation naming the token and its user id; only OK passes the
                // record to the presenter.
                viewContext.confirm(ghMessages.securityAdminView_confirmDeleteToken(record.token.stringValue(),
                    String.valueOf(record.userId)), new ConfirmDialog.ResponseCallback() {
                        @Override
                        public void ok() {
                            presenter.deleteToken(record);
                        }

                        @Override
                        public void cancel() {
                        }
                    });
            }
        });
        tokens.addColumn(delete);
    }

    /**
     * The click handlers call the presenter directly, so it must be set before any button or
     * delete cell is used.
     */
    public void setPresenter(final ISecurityAdmin.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSecurityConfig(final SecurityConfigDetails config) {
        // Stored first because the label and button texts below are chosen from it.
        domainLevelSecurityEnabled = config.domainLevelSecurityEnabled;
        securityEnabled.setText(config.securityEnabled ? ghMessages.securityAdminView_enabledYes()
            : ghMessages.securityAdminView_enabledNo());
        domainLevelSecurity.setText(domainLevelSecurityEnabled ? ghMessages.securityAdminView_domainLevelSecurityEnabled()
            : ghMessages.securityAdminView_domainLevelSecurityDisabled());
        domainLevelSecurityButton.setText(domainLevelSecurityEnabled ? ghMessages.securityAdminView_domainLevelSecurityDisable()
            : ghMessages.securityAdminView_domainLevelSecurityEnable());
        // While security as a whole is off, the domain-level switch cannot be pressed, whatever
        // its state.
        domainLevelSecurityButton.setEnabled(config.securityEnabled);
    }

    @Override
    public void setTokens(final Set<User> users, final Collection<AuthenticationRecord> records) {
        // The set's iteration order decides the order of users in the drop-down. The table's rows
        // are replaced with the records in their collection's order.
        tokenUser.setItems(new ArrayList<User>(users));
        tokens.setRowData(new ArrayList<AuthenticationRecord>(records));
    }

    public void tokenCreated(final AuthenticationRecord record, final User user) {
        // Clears the description so the next token starts blank, but keeps the chosen user. The
        // alert shows the new token's value.
        tokenDescription.setValue("");
        viewContext.alert(ghMessages.securityAdminView_longTermTokens(),
            ghMessages.securityAdminView_tokenCreated(record.token.stringValue(), user.getName()));
    }

    public void tokenDeleted(final AuthenticationRecord record) {
        viewContext.alert(ghMessages.securityAdminView_longTermTokens(),
            ghMessages.securityAdminView_tokenDeleted(record.token.stringValue(), String.valueOf(record.userId)));
    }
}
