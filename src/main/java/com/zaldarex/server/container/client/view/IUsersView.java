/*
 * Contract for the user list screen. The presenter fills the view with users and enables or
 * disables the user options, while the view reports selection changes, deletions, password changes
 * and password typing back to the presenter. setNewPasswordValid carries the presenter's verdict
 * on the typed password and confirmation back to the view.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.client.widget.UserListWidgetEventListener;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Collection;
import java.util.Set;

/**
 * The list of users with delete and password reset.
 */
public interface IUsersView extends IsWidget {
    void setPresenter(Presenter presenter);

    void setUserListWidgetEventListener(UserListWidgetEventListener listener);

    void setUserOptionsEnabled(boolean enabled);

    void setUsers(Collection<User> users);

    void clearSelection();

    void setNewPasswordValid(boolean valid);

    interface Presenter {
        void start();

        void updateUsers();

        void userSelectionChanged(Set<User> selectedUsers);

        void deleteUsers(Set<User> users);

        void changePassword(Set<User> users, String password);

        void passwordValuesChanged(String password, String confirmation);

        User getCurrentUser();
    }
}
