package com.ibm.zaldarex.server.microbroker.nls;

import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up messages in the "broker" resource bundle in this package.
 */
public class NLSResources {
    private static final NLSResources instance = new NLSResources();
    private final Locale locale;

    // Default constructor.
    private NLSResources( ) {
    	this.locale = null;
    }

    // Constructor with a supplied locale.
    private NLSResources( final Locale locale) {
    	this.locale = locale;
    }

    // Get an instance using the default locale from the thread local or "system" default.
    public static NLSResources getInstance( ){
    	return instance;
    }

    // Get an instance using the supplied locale.
    public static NLSResources getInstance(final Locale locale) {
    	return new NLSResources( locale);
    }

    public ResourceBundle getBundle() {

    	// Locale order is: the explicit locale, then the thread-local one, then the JVM default.
    	// It is resolved on every call, so the shared default instance follows each thread's
    	// locale.
    	Locale locale = this.locale;

    	if ( locale == null) {
        	locale = LocaleThreadLocal.get();
    	}

    	if ( locale == null) {
        	locale = Locale.getDefault();
    	}

        return ResourceBundle.getBundle("com.ibm.zaldarex.server.microbroker.nls.broker", locale);
    }

    public String get( final String key, final Object... messages ) {
        // A key missing from the bundle throws MissingResourceException.
        return MessageFormat.format(getBundle().getString(key), messages);
    }
}
