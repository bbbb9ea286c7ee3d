/*
 * Shows a product description and a quota notice fetched from the server. Each attach or detach
 * event sends a GET for the API_Calls quota. The callback parses the JSON reply, reads optional
 * local and upstream sections through null-tolerant helpers, formats times and dates for the
 * current locale, and chooses a fault, unlimited or count message. The notice's template style
 * name is captured at construction as the warning style, which setWarningNotice applies and
 * setNotice replaces. Server strings are HTML-escaped before going into messages, because notices
 * are set as HTML. getFrameSource separately builds the metrics viewer page address.
 */
package com.zaldarex.server.container.client.view.metrics;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JsonUtils;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;

import java.util.Date;

public class MetricsView extends Composite {

    /**
     * The i18n messages interface
     */
    private static final GHMessages ghMessages = (GHMessages) GWT.create(GHMessages.class);

    interface Binder extends UiBinder<Widget, MetricsView> {
    }

    private static final Binder binder = GWT.create(Binder.class);

    /**
     * Supplies this instance to the template, so the UiBinder markup can refer to the view itself.
     */
    @UiField(provided = true)
    MetricsView view = this;

    @UiField
    HTML descriptionHtml;

    @UiField
    InlineHTML noticeHtml;

    /**
     * The notice's style name from the template, used as the warning style whenever a warning is
     * shown.
     */
    private String warningStyleName;

    public MetricsView(IClientSessionContext clientSessionContext) {
        initWidget(binder.createAndBindUi(this));
        // Must be read right after binding, before setNotice or setWarningNotice changes the
        // style.
        warningStyleName = noticeHtml.getStyleName();

        descriptionHtml.setHTML(ghMessages.metricsView_descriptionHtml(clientSessionContext
                .getProductName()));

        // The handler runs on attach and on detach alike, so a quota request goes out each time
        // the view enters or leaves the page.
        addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                try {
                    // Sends no body. A failure to send lands in the catch below, and a failure
                    // after sending lands in onError.
                    new RequestBuilder(RequestBuilder.GET, "/metric/quota/API_Calls")
                            .sendRequest(null, new RequestCallback() {
                                @Override
                                public void onResponseReceived(Request request, Response response) {
                                    // Any status other than 200 shows the escaped status text as a
                                    // warning and skips parsing.
                                    if (response.getStatusCode() != Response.SC_OK) {
                                        setWarningNotice(ghMessages.metricsView_failedToQueryBackend(
                                                escapeHtml(response.getStatusText())));
                                        return;
                                    }
                                    // Parse the response into a JSONObject.
                                    JSONObject quota = new JSONObject(JsonUtils.safeEval(response
                                            .getText()));

                                    // Each value stays null when its section or key is missing or
                                    // has the wrong JSON type, and the branches below test these
                                    // nulls.
                                    Object localAvailable = null;
                                    String localAt = null;
                                    String upstreamFault = null;
                                    Object upstreamAvailable = null;
                                    String upstreamExpiry = null;
                                    String upstreamAt = null;

                                    // Read the local fields into variables.
                                    JSONObject localObject = getJSONObject(quota, "local");
                                    // Without a local section localAt stays null, so unless there
                                    // is an upstream fault no notice is set at all.
                                    if (localObject != null) {
                                        // The value can be a string or a number; the string
                                        // unlimited selects the unlimited message below.
                                        localAvailable = getObject(localObject, "available");
                                        // The at timestamp is shown only as a short time in the
                                        // current locale.
                                        localAt = getTime(getString(localObject, "at"));
                                    }

                                    // Read the upstream fields into variables.
                                    JSONObject upstreamObject = getJSONObject(quota, "upstream");
                                    if (upstreamObject != null) {
                                        upstreamFault = getString(upstreamObject, "fault");
                                        upstreamAvailable = getObject(upstreamObject, "available");
                                        // The expiry is shown as a medium date and the upstream at
                                        // value as a short time.
                                        upstreamExpiry = getDate(getString(upstreamObject, "expiry"));
                                        upstreamAt = getTime(getString(upstreamObject, "at"));
                                    }

                                    // Format and display notice to user.
                                    if (upstreamFault != null) {
                                        // An upstream fault takes priority over all local values.
                                        // Only the fault text is escaped, because upstreamAt is
                                        // produced by the local formatter.
                                        setWarningNotice(ghMessages.metricsView_warningNotice(
                                                escapeHtml(upstreamFault), upstreamAt));
                                    } else if (localAt != null) {
                                        // In the unlimited case the local count is not shown, and
                                        // upstreamExpiry and upstreamAt are null when the upstream
                                        // section is absent.
                                        if ("unlimited".equals(localAvailable)) {
                                            setNotice(ghMessages.metricsView_noticeUnlimited(
                                                    localAt, upstreamExpiry, upstreamAt));
                                        } else {
                                            // The Object overload of escapeHtml escapes strings
                                            // and passes numbers through unchanged, so numeric
                                            // counts reach the message as Double values.
                                            String message = ghMessages.metricsView_notice(
                                                    escapeHtml(localAvailable), localAt,
                                                    escapeHtml(upstreamAvailable),
                                                    upstreamExpiry, upstreamAt);
                                            // Only a numeric local count whose int value is zero
                                            // gives a warning. For example, 0 and 0.5 both
                                            // truncate to 0 and warn, 12 gives a plain notice, and
                                            // a string count never warns.
                                            if (localAvailable instanceof Number
                                                    && ((Number) localAvailable).intValue() == 0) {
                                                setWarningNotice(message);
                                            } else {
                                                setNotice(message);
                                            }
                                        }
                                    }
                                }

                                // Returns a String for a JSON string, a Double for a number, and
                                // null for a missing key or any other JSON type, including JSON
                                // null.
                                private Object getObject(JSONObject obj, String key) {
                                    JSONValue jsonValue = obj.get(key);
                                    if (jsonValue == null) {
                                        return null;
                                    }
                                    JSONString s = jsonValue.isString();
                                    if (s != null) {
                                        return s.stringValue();
                                    }
                                    JSONNumber n = jsonValue.isNumber();
                                    if (n != null) {
                                        return n.doubleValue();
                                    }
                                    return null;
                                }

                                // Stricter than getObject, because any non-string value, numbers
                                // included, yields null.
                                private String getString(JSONObject obj, String key) {
                                    JSONValue jsonValue = obj.get(key);
                                    if (jsonValue == null) {
                                        return null;
                                    }
                                    JSONString str = jsonValue.isString();
                                    if (str == null) {
                                        return null;
                                    }
                                    return str.stringValue();
                                }

                                private Date getDateObject(String iso8601) {
                                    if (iso8601 != null) {
                                        // A timestamp of the form yyyy-MM-ddTHH:mm:ssZ has no
                                        // fractional seconds, so insert a zero fractional seconds
                                        // value before the Z so the ISO 8601 format can parse it.
                                        if ((iso8601.length() == 20 && iso8601.charAt(19) == 'Z')) {
                                            // For example, a 20-character timestamp ending in Z
                                            // keeps its first 19 characters and gains .000Z,
                                            // becoming 24 characters long.
                                            iso8601 = iso8601.substring(0, 19) + ".000Z";
                                        }
                                        return DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.ISO_8601)
                                                .parse(iso8601);
                                    } else {
                                        return null;
                                    }
                                }

                                // Formats with the current locale's medium date pattern; null
                                // input gives null.
                                private String getDate(String iso8601) {
                                    Date d = getDateObject(iso8601);
                                    if (d != null) {
                                        return DateTimeFormat.getFormat(
                                                DateTimeFormat.PredefinedFormat.DATE_MEDIUM).format(d);
                                    } else {
                                        return null;
                                    }
                                }

                                // Formats with the current locale's short time pattern; null input
                                // gives null.
                                private String getTime(String iso8601) {
                                    Date d = getDateObject(iso8601);
                                    if (d != null) {
                                        return DateTimeFormat.getFormat(
                                                DateTimeFormat.PredefinedFormat.TIME_SHORT).format(d);
                                    } else {
                                        return null;
                                    }
                                }

                                // Returns null both for a missing key and for a value that is not
                                // a JSON object.
                                private JSONObject getJSONObject(JSONObject obj, String key) {
                                    JSONValue jsonValue = obj.get(key);
                                    return jsonValue == null ? null : jsonValue.isObject();
                                }

                                @Override
                                public void onError(Request request, Throwable e) {
                                    // Errors reported after sending show the same backend warning
                                    // as a RequestException thrown while sending.
                                    setBackendWarningNotice(e);
                                }
                            });
                } catch (RequestException e) {
                    setBackendWarningNotice(e);
                }
            }
        });
    }

    /**
     * Builds a relative address with the current locale and, when the page URL has a metricsServer
     * parameter, that value after URL.encode. For example, with locale en and no parameter the
     * result is metrics-viewer.jsp?locale=en.
     */
    public SafeUri getFrameSource() {
        String src = "metrics-viewer.jsp";

        String localeName = LocaleInfo.getCurrentLocale().getLocaleName();

        src += "?locale=" + localeName;

        String metricsServerUrl = Window.Location.getParameter("metricsServer");
        if (metricsServerUrl != null) {
            src += "&metricsServer=" + URL.encode(metricsServerUrl);
        }

        return UriUtils.fromTrustedString(src);
    }

    /**
     * Sets the text as HTML, so callers must escape server-supplied strings first. The style name
     * the notice had when the view was built is restored.
     */
    protected void setWarningNotice(String message) {
        noticeHtml.setHTML(message);
        noticeHtml.setStyleName(warningStyleName);
    }

    /**
     * Unlike setWarningNotice, passes null instead of warningStyleName as the style name; callers
     * must escape server text in the same way.
     */
    protected void setNotice(String message) {
        noticeHtml.setHTML(message);
        noticeHtml.setStyleName(null);
    }

    /**
     * The exception message is escaped first; a null message stays null through escapeHtml and
     * reaches the message formatter as null.
     */
    protected void setBackendWarningNotice(Throwable e) {
        setWarningNotice(ghMessages.metricsView_failedToQueryBackend(escapeHtml(e.getMessage())));
    }

    /**
     * Null passes through unchanged, so missing optional fields reach the message formatter as
     * null.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : SafeHtmlUtils.htmlEscape(text);
    }

    /**
     * Escapes only strings, so numbers and null pass through and counts stay Double objects for
     * the message.
     */
    private static Object escapeHtml(Object value) {
        return value instanceof String ? escapeHtml((String) value) : value;
    }
}
