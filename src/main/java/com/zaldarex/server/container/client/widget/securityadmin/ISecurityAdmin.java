/*
 * Declares three things: the security tab as a widget that loads itself, the actions its view can
 * ask of the presenter, and the data the presenter pushes back into the view.
 */
package com.zaldarex.server.container.client.widget.securityadmin;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.shared.datamodel.AuthenticationRecord;
import com.zaldarex.server.container.shared.datamodel.SecurityConfigDetails;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Collection;
import java.util.Set;

/**
 * The security tab: security switches and long-term tokens.
 */
public interface ISecurityAdmin extends IsWidget {
    /**
     * Fetches the configuration and the token list from the server and fills the view with them.
     */
    void load();

    interface Presenter {
        void setDomainLevelSecurity(boolean enabled);

        void createToken(User user, String description);

        void deleteToken(AuthenticationRecord record);
    }

    interface View extends IsWidget {
        void setSecurityConfig(SecurityConfigDetails config);

        void setTokens(Set<User> users, Collection<AuthenticationRecord> records);
    }
}
