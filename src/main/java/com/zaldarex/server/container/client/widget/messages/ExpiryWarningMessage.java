/*
 * Shows a localized expiry warning in an inline label built from a UiBinder template, filling in
 * how many days remain.
 */
package com.zaldarex.server.container.client.widget.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.nls.GHMessages;

public class ExpiryWarningMessage extends Composite implements IsWidget {

    private static Binder binder = GWT.create(Binder.class);

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    @UiField
    InlineLabel expiryWarningMsg;

    interface Binder extends UiBinder<Widget, ExpiryWarningMessage> {
    }

    /**
     * Binding runs first so the label field exists before its text is written. The day count
     * becomes its decimal text, so 12 becomes "12" inside the message.
     */
    public ExpiryWarningMessage(final long daysRemaining) {
        initWidget(binder.createAndBindUi(this));
        if (String.valueOf(daysRemaining) != null) {
            expiryWarningMsg.getElement().setInnerText(
                    ghMessages.expiryWarningMessage_expiryWarningMsg(String.valueOf(daysRemaining))
            );
        } else {
            expiryWarningMsg.getElement().setInnerText(
                    ghMessages.expiryWarningMessage_expiryWarningMsg("30")
            );
        }
    }

}
