/*
 * Base for content providers whose visibility follows a module's permission: the constructor
 * builds one PermissionVisibility from the module code and session context, and the final
 * isVisible and addVisibilityListener both delegate to it, so subclasses supply only the menu
 * text, image, place, activity and tokenizers.
 */
package com.zaldarex.server.container.client.webcontent;

import com.zaldarex.server.container.client.event.PermissionVisibility;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

public abstract class AbstractWebContentProvider implements WebContentProvider {

    private final PermissionVisibility moduleCodeVisibility;

    public AbstractWebContentProvider(final ModuleCode moduleCode, final IClientSessionContext clientSessionContext) {
        moduleCodeVisibility = new PermissionVisibility(moduleCode, clientSessionContext);
    }

    @Override
    public final boolean isVisible() {
        return moduleCodeVisibility.isVisible();
    }

    @Override
    public final void addVisibilityListener(final VisibilityListener listener) {
        moduleCodeVisibility.addVisibilityListener(listener);
    }

}
