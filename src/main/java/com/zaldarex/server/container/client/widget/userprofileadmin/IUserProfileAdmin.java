package com.zaldarex.server.container.client.widget.userprofileadmin;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.client.view.IAdministrationView;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

/**
 * The user profile tab: default domain, auto update and the user's own password.
 */
public interface IUserProfileAdmin extends IsWidget {
    /**
     * The administration presenter saves the profile and changes the password.
     */
    void setAdministrationPresenter(IAdministrationView.Presenter presenter);

    void populateAvailableDomains();

    void setUserProfile(UserProfileDetails userProfile);

    interface IUserProfileAdminView extends IsWidget {
        void setPresenter(IAdministrationView.Presenter presenter);

        void populateAvailableDomains();

        void setUserProfile(UserProfileDetails userProfile);
    }
}
