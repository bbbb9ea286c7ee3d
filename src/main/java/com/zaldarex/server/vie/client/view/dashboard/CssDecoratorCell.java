/*
 * Wraps another cell's rendered HTML in a styled div when a style function returns a style for the
 * value; otherwise the HTML passes through unchanged. The static sourceStylesFromValue builds a
 * variant whose values carry their own style as the first element of a pair. IndentCell uses that
 * variant for its margin.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.widget.celltable.AdapterCell;
import com.zaldarex.server.container.client.widget.celltable.DecoratorCell;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.container.shared.utils.Function;

public class CssDecoratorCell<C> extends DecoratorCell<C, C> {

    private static final CssDecoratorTemplates templates = GWT.create(CssDecoratorTemplates.class);

    private final Function<? super C, SafeStyles> styleFunction;

    public CssDecoratorCell(Cell<? super C> delegate, Function<? super C, SafeStyles> styleFunction) {
        super(delegate);
        this.styleFunction = styleFunction;
    }

    @Override
    protected void decorate(Context context, C value, SafeHtml renderedSubCell, SafeHtmlBuilder builder) {
        // A null value skips the style function, so the function never has to handle null. A null
        // style from the function likewise means no wrapper div.
        SafeStyles style = null;
        if (value != null) {
            style = styleFunction.apply(value);
        }
        if (style != null) {
            builder.append(templates.decorator(style, renderedSubCell));
        } else {
            builder.append(renderedSubCell);
        }
    }

    @Override
    protected C getValue(Context context, C value) {
        return value;
    }

    public static <C> Cell<Pair<SafeStyles, C>> sourceStylesFromValue(Cell<? super C> delegate) {
        Function<Pair<SafeStyles, C>, SafeStyles> styleFunction = new Function<Pair<SafeStyles, C>, SafeStyles>() {

            @Override
            public SafeStyles apply(Pair<SafeStyles, C> input) {
                // The input is never null here, because decorate skips the style function for a
                // null pair.
                return input.getFirst();
            }
        };
        // The wrapped cell sees only the pair's second element while the style function reads the
        // first, so one pair drives both the content and the styling.
        AdapterCell<Pair<SafeStyles, C>, C> adaptedDelegate = new AdapterCell<Pair<SafeStyles, C>, C>(delegate) {
            @Override
            protected C getValue(Context context, Pair<SafeStyles, C> value) {
                return value == null ? null : value.getSecond();
            }
        };
        return new CssDecoratorCell<>(adaptedDelegate, styleFunction);
    }

    public static interface CssDecoratorTemplates extends SafeHtmlTemplates {

        /**
         * GWT generates this template; with IndentCell's style it produces <div
         * style="margin-left: 20px;"> around the rendered sub-cell.
         */
        @Template("<div style=\"{0}\">{1}</div>")
        SafeHtml decorator(SafeStyles style, SafeHtml renderedSubCell);
    }
}
