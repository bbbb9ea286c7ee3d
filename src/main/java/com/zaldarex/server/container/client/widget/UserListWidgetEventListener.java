package com.zaldarex.server.container.client.widget;

import com.zaldarex.server.container.shared.datamodel.User;

/**
 * Receives admin-role changes from UserListWidget. The Boolean is the admin check box's value
 * after the click.
 */
public interface UserListWidgetEventListener {

   /**
    * Callback which can be used to determine if a user's administrator role should be enabled
    * or disabled.
    * 
    * @param administrator If true then the user should be given an administrator role, if false
    *       then their administrator role should be removed.
    */
   void onAlterAdministratorRole(User user, Boolean administrator);

}
