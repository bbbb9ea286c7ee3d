/*
 * Renders a set of roles as escaped text that lists the names of the roles it contains. The order
 * is fixed (domain admin, API user, user), and the names are joined by a separator from the
 * messages.
 */
package com.zaldarex.server.container.client.widget.cells;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.shared.datamodel.Role;

import java.util.Set;

/**
 * Shows the domain roles of a user as a list of role names.
 */
public class RolesCell extends AbstractCell<Set<Role>> {
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    @Override
    public void render(final Context context, final Set<Role> roles, final SafeHtmlBuilder sb) {
        if (roles == null) {
            return;
        }
        final StringBuilder text = new StringBuilder();
        append(text, roles.contains(Role.DOMAIN_ADMIN), ghMessages.userRolesCell_domainAdmin());
        append(text, roles.contains(Role.API_USER), ghMessages.userRolesCell_apiUser());
        append(text, roles.contains(Role.USER), ghMessages.userRolesCell_user());
        // An empty set, or one holding none of the three roles, produces empty output.
        sb.appendEscaped(text.toString());
    }

    private static void append(final StringBuilder text, final boolean present, final String name) {
        if (present) {
            // The separator goes only between names. With API user and user present, the output is
            // the API user name, the separator, then the user name.
            if (text.length() > 0) {
                text.append(ghMessages.userRolesCell_roleSeparator());
            }
            text.append(name);
        }
    }
}
