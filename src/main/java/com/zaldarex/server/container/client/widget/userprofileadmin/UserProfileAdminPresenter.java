/*
 * Forwards every call straight to its view and keeps no state beyond the view reference.
 */
package com.zaldarex.server.container.client.widget.userprofileadmin;

import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IAdministrationView;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;
import com.zaldarex.server.container.shared.utils.Function;

/**
 * Presenter of the user profile tab. Saving goes through the administration presenter, which also
 * applies the new profile through the setter.
 */
public class UserProfileAdminPresenter implements IUserProfileAdmin {
    private final IUserProfileAdmin.IUserProfileAdminView view;

    public UserProfileAdminPresenter(final IUserProfileAdmin.IUserProfileAdminView view,
            final Function<UserProfileDetails, Void> userProfileSetter, final IClientSessionContext clientSessionContext,
            final IViewContext viewContext, final GHMessages messages) {
        this.view = view;
    }

    @Override
    public void setAdministrationPresenter(final IAdministrationView.Presenter presenter) {
        // The view's save and password buttons call this administration presenter directly, so it
        // must be set before either is used.
        view.setPresenter(presenter);
    }

    @Override
    public void populateAvailableDomains() {
        view.populateAvailableDomains();
    }

    @Override
    public void setUserProfile(final UserProfileDetails userProfile) {
        // The view takes the user name from the session, so only the domain and auto-update values
        // come from the profile.
        view.setUserProfile(userProfile);
    }

    @Override
    public Widget asWidget() {
        return view.asWidget();
    }
}
