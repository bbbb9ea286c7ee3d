/*
 * Contract between the administration screen and its presenter. The view calls the nested
 * Presenter for user actions and tab changes, and the presenter drives the view through the
 * setters and select methods. Tab selection goes both ways: updateNavigationOnTabChange reports a
 * tab the user chose, while the select methods show the tab for a place.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.widget.ActivityLogPanel;
import com.zaldarex.server.container.client.widget.AuditLogPanel;
import com.zaldarex.server.container.client.widget.DiagnosticLogPanel;
import com.zaldarex.server.container.shared.action.ChangePasswordResult;
import com.zaldarex.server.container.shared.action.UserExistsResult;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

/**
 * The administration screen: one tab per administration task the user may perform.
 */
public interface IAdministrationView extends IsWidget {
    void setPresenter(Presenter presenter);

    /**
     * In AdministrationView each of the three log setters appends a tab, so calling one twice
     * gives two tabs.
     */
    void setAuditLogTabContent(AuditLogPanel<WireAuditLogField> auditLogPanel);

    void setActivityLogTabContent(ActivityLogPanel<String> activityLogPanel);

    void setDiagnosticLogTabContent(DiagnosticLogPanel<String> diagnosticLogPanel);

    void populateAvailableDomains();

    void setUserProfile(UserProfileDetails userProfile);

    void setMessage(String message);

    void clearNewUserForm();

    void updateUsers();

    void selectUserProfilePanel();

    void selectNewUserPanel();

    void selectUsersPanel();

    void selectSecurityPanel();

    void selectDomainAdminPanel();

    void selectResultsPanel();

    void selectAuditPanel();

    void selectActivityPanel();

    void selectDiagnosticPanel();

    void selectLicencePanel();

    /**
     * In AdministrationView this shows the first tab, if there is one.
     */
    void selectDefaultPanel();

    /**
     * Removes every tab; the select methods then do nothing until tabs are added again.
     */
    void cleanup();

    interface Presenter {
        void addUser(String userName, String password);

        /**
         * The answer comes back through the callback, which the view uses to warn when a name is
         * taken.
         */
        void makeUsernameExistsRequest(String username, AsyncCallback<UserExistsResult> callback);

        void saveUserProfile(String username, DomainReference defaultDomain, boolean autoUpdate);

        void changePassword(String username, String currentPassword, String newPassword, AsyncCallback<ChangePasswordResult> callback);

        /**
         * Called by the view with the place of the tab the user selected.
         */
        void updateNavigationOnTabChange(Administration place);

        void selectTabFromPlace(Administration place);

        void refreshAuditLog();

        void refreshActivityLog();

        void refreshDiagnosticLog();
    }
}
