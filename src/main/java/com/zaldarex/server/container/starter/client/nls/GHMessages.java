/*
 * GWT i18n message interface that declares no localized messages.
 */
package com.zaldarex.server.container.starter.client.nls;

import com.google.gwt.i18n.client.Messages;

public interface GHMessages
	extends
		Messages {

}
