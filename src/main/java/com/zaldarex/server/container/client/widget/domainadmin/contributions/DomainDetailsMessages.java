/*
 * GWT.create in the widget generates the implementation, and each method returns one localized
 * string. overrideSettingsHelp fills in a product name, which the widget may pass as null.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions;

import com.google.gwt.i18n.client.Messages;

/**
 * Encapsulates all the messages used in {@link DomainDetailsWidget}.
 */
public interface DomainDetailsMessages extends Messages {

    String name();

    String description();

    String resultsDatabase();

    String save();

    String saved();

    String errorPrefix();

    String information();

    String databaseDetailsInUse();

    String passwordAlreadySet();

    String overrideSettingsHelp(String productName);

}
