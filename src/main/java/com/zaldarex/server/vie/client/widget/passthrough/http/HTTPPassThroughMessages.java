/*
 * Declares the localized status code and status text labels for the HTTP pass-through settings,
 * with English as the default.
 */
package com.zaldarex.server.vie.client.widget.passthrough.http;

import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface HTTPPassThroughMessages extends Messages {

    String statusCode();
    String statusText();
}
