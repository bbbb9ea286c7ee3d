/*
 * Builds small HTML fragments for the client. Each method fills a fixed markup pattern with its
 * arguments and returns SafeHtml, which can be nested into other templates or handed to widgets.
 */
package com.zaldarex.server.container.client;

import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeUri;

/**
 * GWT generates the implementation. String arguments are HTML-escaped, SafeUri arguments are used
 * as given, and SafeHtml is inserted unchanged.
 */
public interface HtmlTemplates extends SafeHtmlTemplates {

    @Template("<br/>")
    public SafeHtml br();

    /**
     * The link text is escaped, so a(uri, "a<b") renders the visible text a<b rather than a tag.
     */
    @Template("<a href=\"{0}\">{1}</a>")
    public SafeHtml a(SafeUri url, String text);

    /**
     * This overload nests other template output; calling span with a String picks the escaping
     * overload below instead.
     */
    @Template("<span class=\"{0}\">{1}</span>")
    public SafeHtml span(String styleClass, SafeHtml content);

    @Template("<span class=\"{0}\">{1}</span>")
    public SafeHtml span(String styleClass, String text);

    /**
     * The empty alt marks the image as decorative, so screen readers skip it.
     */
    @Template("<img src=\"{0}\" class=\"{1}\" role=\"{2}\" alt=\"\"/>")
    public SafeHtml img(SafeUri src, String styleClass, String role);

    /**
     * tabindex 0 puts the div in the keyboard tab order.
     */
    @Template("<div class=\"{0}\" tabindex=\"0\">{1}</div>")
    public SafeHtml keyboardFocusableDiv(String styleClass, SafeHtml content);

    /**
     * The lang attribute tells the browser and screen readers which language the nested content is
     * in.
     */
    @Template("<span lang=\"{0}\">{1}</span>")
    public SafeHtml lang(String language, SafeHtml content);

    /**
     * The one argument fills both slots, so the same escaped text is shown and also appears as the
     * hover tooltip.
     */
    @Template("<span title=\"{0}\">{0}</span>")
    public SafeHtml textWithTooltip(String text);

    @Template("<div class=\"{0}\">{1}</div>")
    public SafeHtml div(String styleClass, SafeHtml content);

    /**
     * The colours are fixed in the template, and only the content is escaped.
     */
    @Template("<span style=\"color: darkgreen\">{0}</span>")
    public SafeHtml debugText(String content);

    @Template("<span style=\"color: darkgoldenrod\">{0}</span>")
    public SafeHtml warningText(String content);

    @Template("<span style=\"color: darkred\">{0}</span>")
    public SafeHtml errorText(String content);

    @Template("<span style=\"color: darkblue\">{0}</span>")
    public SafeHtml infoText(String content);

    @Template("<span style=\"color: green\">{0}</span>")
    public SafeHtml passedText(String content);

    /**
     * Uses the same colour as errorText.
     */
    @Template("<span style=\"color: darkred\">{0}</span>")
    public SafeHtml failedText(String content);

    @Template("<span style=\"color: darkslategray\">{0}</span>")
    public SafeHtml traceText(String content);

    @Template("<span style=\"color: darkmagenta\">{0}</span>")
    public SafeHtml activityText(String content);

    @Template("&nbsp;")
    public SafeHtml nbsp();

}
