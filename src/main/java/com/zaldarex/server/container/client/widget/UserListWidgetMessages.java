/*
 * Localized header texts for the user grid's name and administrator columns.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.i18n.client.Messages;

public interface UserListWidgetMessages extends Messages {

   String username();

   String adminstrator();

}
