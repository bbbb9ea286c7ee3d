/*
 * Shows a fixed localized key warning in an inline label built from a UiBinder template. The
 * message is set as inner HTML, so markup inside it renders instead of showing as text.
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

public class KeyWarningMessage extends Composite implements IsWidget {

    private static Binder uiBinder = GWT.create(Binder.class);
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    @UiField
    InlineLabel warningLabel;

    interface Binder extends UiBinder<Widget, KeyWarningMessage> {
    }

    public KeyWarningMessage() {
        // The label field is filled only by createAndBindUi, so the text is written after it.
        initWidget(uiBinder.createAndBindUi(this));
        warningLabel.getElement().setInnerHTML(ghMessages.keyWarningMessage_keyWarningMsg());
    }

}
