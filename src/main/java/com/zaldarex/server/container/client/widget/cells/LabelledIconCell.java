package com.zaldarex.server.container.client.widget.cells;

import com.google.gwt.resources.client.ImageResource;
import com.zaldarex.server.container.shared.tuple.Pair;

/**
 * Cell showing an optional icon followed by a label.
 */
public class LabelledIconCell extends SafeHtmlRendererCell<Pair<ImageResource, String>> {
    public LabelledIconCell() {
        super(new LabelledIconSafeHtmlRenderer());
    }
}
