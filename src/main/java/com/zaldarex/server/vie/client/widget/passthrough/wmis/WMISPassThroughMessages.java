/*
 * Declares localized labels for the exception class and message fields of the wmis pass-through
 * settings, with English as the default.
 */
package com.zaldarex.server.vie.client.widget.passthrough.wmis;

import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface WMISPassThroughMessages extends Messages {

    String exceptionClass();
    String exceptionMessage();
}
