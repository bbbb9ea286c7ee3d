package com.zaldarex.server.container.server.nls;

import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Handle loading of message text from resource
 *
 * Use the locale given at creation if any, otherwise com.zaldarex.vie.comms.i18n.LocaleThreadLocal to determine the
 * locale to use. If set use it, if null use java default.
 *
 */
public class NLSResources {

    /** All thread, no locale needed version */
    private static final NLSResources instance = new NLSResources();

    /**
     * When null, the locale is resolved again on each call: first the thread-local, then the JVM
     * default.
     */
    private final Locale locale;

    /**
     * no arg private constructor to make instance.
     */
    private NLSResources() {
        this.locale = null;
    }

    /**
     * Creates an instance bound to a fixed locale.
     */
    private NLSResources(Locale locale) {
        this.locale = locale;
    }

    public static NLSResources getInstance() {
        return instance;
    }

    /**
     * Returns a new instance bound to the given locale.
     */
    public static NLSResources getInstance(Locale locale) {
        // Makes a new instance on every call. Only the shared no-locale instance is reused.
        return new NLSResources(locale);
    }

    public ResourceBundle getBundle() {
        Locale l = locale;
        if (l == null) {
            l = LocaleThreadLocal.get();
        }
        if (l == null) {
            l = Locale.getDefault();
        }
        // Resolved on each call, so a change to the thread-local locale takes effect on the next
        // lookup.
        ResourceBundle resource = ResourceBundle.getBundle("com.zaldarex.server.container.server.nls.containerSrv",
                    l);
        return resource;
    }

    /**
     * Get message from translation resource and pass items in if format string is complex
     *
     * @param key
     *            key
     * @param messages
     *            content parameters
     * @return text message string
     */
    public String get(final String key, final Object... messages) {
        // An unknown key throws MissingResourceException. MessageFormat treats single quotes as
        // escapes, so literal apostrophes in bundle text must be doubled, even when there are no
        // arguments.
        return MessageFormat.format(getBundle().getString(key), messages);
    }

}
