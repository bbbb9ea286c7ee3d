/*
 * Declares the localized labels used by the pass-through editor, with English as the default
 * locale; the implementation comes from GWT.create in the widget.
 */
package com.zaldarex.server.vie.client.widget.passthrough;

import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviour;

@LocalizableResource.DefaultLocale("en")
public interface PassThroughMessages extends Messages {
    
    String passThrough();
    String simulateError();
    String discard();   
    String action();
    String delay();
    /**
     * Takes the behaviour as an argument so the error text can name the value that has no label.
     */
    String behaviourNotSupported(WirePassThroughBehaviour passthrough);
}
