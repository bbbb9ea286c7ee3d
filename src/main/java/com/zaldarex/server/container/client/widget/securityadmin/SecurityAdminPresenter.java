/*
 * Sends the tab's requests through the static session's dispatcher and feeds each answer back to
 * the view. It keeps the last known security configuration in one field. setDomainLevelSecurity
 * reads that field to carry over the unchanged securityEnabled value, so load must have answered
 * before the switch is used. Token creation and deletion tell the view what happened and then
 * fetch the whole token list again.
 */
package com.zaldarex.server.container.client.widget.securityadmin;

import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;
import com.zaldarex.server.container.shared.action.CreateSecurityTokenAction;
import com.zaldarex.server.container.shared.action.CreateSecurityTokenResult;
import com.zaldarex.server.container.shared.action.DeleteSecurityTokenAction;
import com.zaldarex.server.container.shared.action.DeleteSecurityTokenResult;
import com.zaldarex.server.container.shared.action.GetSecurityConfigAction;
import com.zaldarex.server.container.shared.action.GetSecurityConfigResult;
import com.zaldarex.server.container.shared.action.GetSecurityTokensAction;
import com.zaldarex.server.container.shared.action.GetSecurityTokensResult;
import com.zaldarex.server.container.shared.action.SetSecurityConfigAction;
import com.zaldarex.server.container.shared.action.SetSecurityConfigResult;
import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.SecurityConfigDetails;
import com.zaldarex.server.container.shared.datamodel.User;

/**
 * Reads and changes the security configuration and the long-term tokens.
 */
public class SecurityAdminPresenter implements ISecurityAdmin, ISecurityAdmin.Presenter {
    private final StaticClientSessionContext clientSessionContext;
    private final SecurityAdminView view;
    /**
     * Passed unchanged into each SetSecurityConfigAction.
     */
    private final int domainCount;
    /**
     * Null until the first configuration answer arrives; afterwards it holds what the view was
     * last shown.
     */
    private SecurityConfigDetails config;

    public SecurityAdminPresenter(final StaticClientSessionContext clientSessionContext, final SecurityAdminView view,
            final int domainCount) {
        this.clientSessionContext = clientSessionContext;
        this.view = view;
        this.domainCount = domainCount;
    }

    @Override
    public Widget asWidget() {
        return view.asWidget();
    }

    @Override
    public void load() {
        // The configuration and token requests are both sent without waiting on each other, so
        // their answers may fill the view in either order.
        clientSessionContext.getDispatcher().execute(new GetSecurityConfigAction(),
            new DefaultAsyncCallback<GetSecurityConfigResult>() {
                @Override
                public void onSuccess(final GetSecurityConfigResult result) {
                    config = result.config;
                    view.setSecurityConfig(config);
                }
            });
        loadTokens();
    }

    private void loadTokens() {
        clientSessionContext.getDispatcher().execute(new GetSecurityTokensAction(),
            new DefaultAsyncCallback<GetSecurityTokensResult>() {
                @Override
                public void onSuccess(final GetSecurityTokensResult result) {
                    view.setTokens(result.users, result.records);
                }
            });
    }

    /**
     * The server answers with the user's permissions under the new setting.
     */
    @Override
    public void setDomainLevelSecurity(final boolean enabled) {
        // Only the domain-level flag comes from the caller; securityEnabled is carried over from
        // the loaded config. Example: with config (true, false), enabling sends (true, true).
        final SecurityConfigDetails newConfig = new SecurityConfigDetails(config.securityEnabled, enabled);
        clientSessionContext.getDispatcher().execute(new SetSecurityConfigAction(newConfig, domainCount),
            new DefaultAsyncCallback<SetSecurityConfigResult>() {
                @Override
                public void onSuccess(final SetSecurityConfigResult result) {
                    // The stored config and the view change only after the server accepts, so a
                    // failed request leaves both showing the old state.
                    config = newConfig;
                    view.setSecurityConfig(config);
                    // Client-side permissions are replaced with those the server returns. They are
                    // keyed by the current domain's logical identifier, or by null when no domain
                    // is set.
                    Client.setPermissions(Client.getDomain() == null ? null : Client.getDomain().getLogicalidentifier(),
                        result.permissions);
                }
            });
    }

    @Override
    public void createToken(final User user, final String description) {
        clientSessionContext.getDispatcher().execute(new CreateSecurityTokenAction(user, description),
            new DefaultAsyncCallback<CreateSecurityTokenResult>() {
                @Override
                public void onSuccess(final CreateSecurityTokenResult result) {
                    // The view reports the new record first; the reload then brings the table and
                    // the user list in line with the server.
                    view.tokenCreated(result.record, user);
                    loadTokens();
                }
            });
    }

    @Override
    public void deleteToken(final AuthenticationRecord record) {
        // Only the token goes to the server; the whole record is kept for the view's message.
        clientSessionContext.getDispatcher().execute(new DeleteSecurityTokenAction(record.token),
            new DefaultAsyncCallback<DeleteSecurityTokenResult>() {
                @Override
                public void onSuccess(final DeleteSecurityTokenResult result) {
                    view.tokenDeleted(record);
                    loadTokens();
                }
            });
    }
}
