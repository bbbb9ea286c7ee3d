/*
 * Declares GWT i18n message accessors, English by default, one per displayed text.
 */
package com.zaldarex.server.vie.client.widget.passthrough.ctg;

import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

@LocalizableResource.DefaultLocale("en")
public interface CTGPassThroughMessages extends Messages {
  String cicsRC();
  String abendCode();
}
