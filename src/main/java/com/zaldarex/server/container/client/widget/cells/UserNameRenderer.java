/*
 * Renders a user's name as escaped HTML for cell widgets. A null user gives the empty fragment in
 * the returning form and appends nothing in the builder form.
 */
package com.zaldarex.server.container.client.widget.cells;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.text.shared.SafeHtmlRenderer;
import com.zaldarex.server.container.shared.datamodel.User;

public class UserNameRenderer implements SafeHtmlRenderer<User> {

    @Override
    public SafeHtml render(User object) {
        if (object == null) {
            return SafeHtmlUtils.EMPTY_SAFE_HTML;
        }
        return SafeHtmlUtils.fromString(object.getName());
    }

    @Override
    public void render(User object, SafeHtmlBuilder builder) {
        if (object != null) {
            builder.appendEscaped(object.getName());
        }
    }

}
