/*
 * Renders an optional icon followed by an optional label as SafeHtml. The icon is drawn by a
 * shared ImageResourceCell and then wrapped according to its height. A non-breaking space is
 * appended after it for any non-null input. The label is escaped, and an empty zero-width span is
 * inserted at each lowercase-to-uppercase boundary. Both kinds of span come from one templates
 * instance that is created on first use.
 */
package com.zaldarex.server.container.client.widget.cells;

import com.google.gwt.cell.client.ImageResourceCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.text.shared.AbstractSafeHtmlRenderer;
import com.zaldarex.server.container.shared.tuple.Pair;

public class LabelledIconSafeHtmlRenderer extends AbstractSafeHtmlRenderer<Pair<ImageResource, String>> {

    /**
     * Static, so every renderer instance shares this single cell. The cell is only used to write
     * image markup into a builder.
     */
    private static final ImageResourceCell imageRenderer = new ImageResourceCell();

    /**
     * Stays null until getTemplates first runs, so the deferred-binding GWT.create call happens at
     * most once per renderer.
     */
    LabelledIconTemplates templates;

    /**
     * Lazy load Labelled icon templates.
     */
    private LabelledIconTemplates getTemplates() {
        if (templates == null) {
            templates = GWT.create(LabelledIconTemplates.class);
        }
        return templates;
    }

    @Override
    public SafeHtml render(Pair<ImageResource, String> object) {
        SafeHtmlBuilder sb = new SafeHtmlBuilder();
        if (object != null) {
            ImageResource image = object.getFirst();
            if (image != null) {
                SafeHtmlBuilder icon = new SafeHtmlBuilder();
                // Render image SafeHtml
                imageRenderer.render(null, image, icon);
                // Render image aligner around icon
                sb.append(imageAligner(image.getHeight(), icon.toSafeHtml()));
            }

            // append extra blank space after icon
            sb.appendHtmlConstant("&nbsp;");

            String label = object.getSecond();
            if (label != null) {
                int lastIndexAppended = 0;
                // With the global flag, each exec resumes at lastIndex. For "fooBarBaz", the first
                // match gives "foo" and "B", the second gives "ar" and "B", and no third match
                // exists. The result is foo, span, Bar, span, Baz.
                RegExp camelCaseWordPattern = RegExp.compile("(.*?[a-z])([A-Z])", "g");
                MatchResult match = camelCaseWordPattern.exec(label);
                while (match != null) {
                    String nextWord = match.getGroup(1);
                    sb.appendEscaped(nextWord);
                    sb.append(getTemplates().hiddenSpace());
                    String nextLetter = match.getGroup(2);
                    sb.appendEscaped(nextLetter);
                    // Records where the consumed text ends, so the tail after the last capital
                    // letter can be appended once the loop stops.
                    lastIndexAppended = camelCaseWordPattern.getLastIndex();
                    match = camelCaseWordPattern.exec(label);
                }
                // If nothing matched, lastIndexAppended is still zero and the whole label is
                // escaped unchanged.
                sb.appendEscaped(label.substring(lastIndexAppended));
            }
        }
        return sb.toSafeHtml();
    }

    /**
     * Optionally wrap icon in a image aligner to make sure it's in the vertical center of each row. Icons which are less
     * than 12 pixels high are not decorated.
     */
    private SafeHtml imageAligner(int height, SafeHtml icon) {
        SafeStyles imageHeight = SafeStylesUtils.fromTrustedString("height: " + height + "px;");
        // A 20-pixel icon gets a span with an explicit 20px height. A 14-pixel icon gets the span
        // with no height style. A 10-pixel icon is returned as is.
        if (height > 16) {
            return getTemplates().imageAligner(imageHeight, icon);
        } else if (height >= 12) {
            return getTemplates().imageAligner(SafeStylesUtils.fromTrustedString(""), icon);
        } else {
            return icon;
        }
    }

    public interface LabelledIconTemplates extends SafeHtmlTemplates {

        /**
         * An empty zero-width inline block, so the label reads unchanged while the markup
         * separates the camel-case words.
         */
        @Template("<span style=\"font-size: 0.1px; width: 0px; display: inline-block;\"></span>")
        SafeHtml hiddenSpace();

        @Template("<span style=\"{0} vertical-align: middle; display: inline-block;\">{1}</span>")
        SafeHtml imageAligner(SafeStyles styleFragments, SafeHtml icon);
    }

    /**
     * An icon with its alternative text and a label.
     */
    public static class LabelledIconCellInput extends Pair<ImageResource, String> {
        private final String altText;

        /**
         * Only icon and label go into the Pair, as first and second, which is what render reads.
         * The alternative text is kept in its own field.
         */
        public LabelledIconCellInput(final ImageResource icon, final String altText, final String label) {
            super(icon, label);
            this.altText = altText;
        }

        public String getAltText() {
            return altText;
        }
    }
}
