/*
 * Single-child panel that forwards each resize to its child, so a layout widget placed inside it
 * still gets sized.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Simple panel that passes resize events on to its child.
 */
public class SimpleHandlesResizePanel extends SimplePanel implements RequiresResize, ProvidesResize {
    @Override
    public void onResize() {
        final Widget child = getWidget();
        // A missing child, or one that does not implement RequiresResize, is skipped.
        if (child instanceof RequiresResize) {
            ((RequiresResize) child).onResize();
        }
    }
}
