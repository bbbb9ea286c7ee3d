/*
 * Builds a grid of users, one row each, with a selection check box, the user's name and, only when
 * the viewer holds the USER_ADMIN_ALTER permission, a check box showing whether that user has the
 * SERVER_ADMIN role. Selection check boxes write into a MultiSelectionModel that is kept across
 * calls to setUsers, so a rebuilt list keeps earlier choices and highlights them. Administrator
 * check boxes change nothing themselves; they only report the new value to the registered
 * listener. setCurrentUser has to be called before setUsers for the viewer's own row to come out
 * disabled.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.MultiSelectionModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.Style;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Collection;

public class UserListWidget extends Composite implements IsWidget {

   static final UserListWidgetMessages MESSAGES = GWT.create(UserListWidgetMessages.class);

   /**
    * Provided means UiBinder uses this instance instead of making its own, so it must already
    * exist when createAndBindUi runs in the constructor.
    */
   @UiField(provided=true)
   Grid userList = new Grid();
   
   @UiField
   ScrollPanel userListScrollPanel;

   private UserListWidgetEventListener listener;

   private final MultiSelectionModel<User> selectionModel;

   private User currentUser;

   private static final Binder binder = GWT.create(Binder.class);

   public UserListWidget() {
      initWidget(binder.createAndBindUi(this));
      this.selectionModel = new MultiSelectionModel<User>();
      // Tab index 0 puts the scroll panel into the keyboard tab order so the list can be reached
      // and scrolled without a mouse.
      userListScrollPanel.getElement().setTabIndex(0);
   }

   /**
    * Sets the currently logged in user, to ensure this user's check-boxes
    * are always disabled.
    */
   public void setCurrentUser(User currentUser) {
      this.currentUser = currentUser;
   }

   public void setEventListener(UserListWidgetEventListener listener) {
      this.listener = listener;
   }

   /**
    * Padding and spacing are applied each time the grid is attached; detach events fall through
    * and change nothing.
    */
   @UiHandler("userList")
   void onUserListAttachOrDetach(AttachEvent event) {
      if (event.isAttached()) {
         userList.setCellPadding(0);
         userList.setCellSpacing(0);
      }
   }

   public void setUsers(final Collection<User> users) {
      final boolean currentUserIsAdmin = Client.hasPermission(Permission.USER_ADMIN_ALTER);

      userList.clear();
      // One extra row holds the headers, and there are three columns: selection, name and
      // administrator; for example 4 users give a 5 by 3 grid with users in rows 1 to 4.
      userList.resize(users.size() + 1, 3);

      // Set up headers
      userList.setWidget(0, 1, new Label(MESSAGES.username()));
      // Non-admins get an empty header here and no check boxes in column 2, so the column stays
      // blank.
      userList.setWidget(0, 2, new Label(currentUserIsAdmin ? MESSAGES.adminstrator() : ""));
      userList.getRowFormatter().addStyleName(0, "projectTableHeader");

      int row = 1;
      for (final User user : users) {
         final CheckBox checkBox = new CheckBox();
         // Always disable current user's check boxes
         if (user.equals(currentUser)) {
            checkBox.setEnabled(false);
         }
         // The highlight is set or removed on every row because a row left from an earlier call
         // may still carry it.
         boolean isSelected = selectionModel.isSelected(user);
         Style style = Client.getResources().style();
         if (isSelected) {
            userList.getRowFormatter().addStyleName(row, style.rowHighlight());
         } else {
            userList.getRowFormatter().removeStyleName(row, style.rowHighlight());
         }
         checkBox.setValue(isSelected);
         checkBox.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
               // Only the selection model is updated; the row highlight is not redrawn until the
               // next setUsers call.
               selectionModel.setSelected(user, checkBox.getValue());
            }
         });
         userList.setWidget(row, 0, checkBox);
         userList.setText(row, 1, user.getName());
         if (currentUserIsAdmin) {
            final CheckBox adminCheckBox = new CheckBox();
            // Always disable current user's check boxes
            if (user.equals(currentUser)) {
               adminCheckBox.setEnabled(false);
            }
            boolean listUserIsAdmin = user.hasRole(Role.SERVER_ADMIN);
            adminCheckBox.setValue(listUserIsAdmin);
            adminCheckBox.addClickHandler(new ClickHandler() {

               @Override
               public void onClick(ClickEvent event) {
                  // With no listener set, the click is dropped even though the check box stays
                  // visibly toggled.
                  if (listener != null) {
                     listener.onAlterAdministratorRole(user, adminCheckBox.getValue());
                  }
               }
            });
            userList.setWidget(row, 2, adminCheckBox);
         }
         row++;
      }
   }
   
   public MultiSelectionModel<User> getSelectionModel() {
      return selectionModel;
   }

   interface Binder extends UiBinder<Widget, UserListWidget> {
      // No methods
   }

}
