/*
 * Defines the GWT Messages interface for localized strings, which declares no message methods.
 */
package com.zaldarex.server.container.hcl.client.nls;

import com.google.gwt.i18n.client.Messages;

public interface GHMessages extends Messages {

}
