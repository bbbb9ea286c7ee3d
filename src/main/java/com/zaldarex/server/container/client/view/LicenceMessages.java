/*
 * GWT message interface whose methods each return one text of the licence screen; GWT.create
 * builds the implementation from localized properties keyed by method name.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.i18n.client.Messages;

/**
 * Texts of the licence screen.
 */
public interface LicenceMessages extends Messages {
    String moreThanMonth();

    String lessThan();

    String days();

    String alertDialogCaption();

    String alertDialogText();

    String licence();

    String status();

    String licensed();

    String noLicence();

    String domainLimit();

    String domainCount();

    String agentLimit();

    String expiry();

    String key();

    String apply();
}
