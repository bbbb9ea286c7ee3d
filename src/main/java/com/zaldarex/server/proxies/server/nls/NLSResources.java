package com.zaldarex.server.proxies.server.nls;

import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Shared default instance has a null locale, so each lookup resolves the locale from
 * LocaleThreadLocal at call time and falls back to the JVM default locale.
 */
public class NLSResources {
	private static final NLSResources instance = new NLSResources();
	
	//The locale that this object should use
	//If this is null then get the locale from the
	//LocaleThreadLocal
	private final Locale locale;
	
	private NLSResources() {
		this.locale = null;
	}
	
	private NLSResources(final Locale locale) {
		this.locale = locale;
	}
	
	public static NLSResources getInstance() {
		return instance;
	}
	
	/**
	 * Returns a new instance on every call, bound to the given locale; a null locale behaves like
	 * the shared default instance.
	 */
	public static NLSResources getInstance(final Locale aLocale) {
		//Get an instance specific to a locale
		NLSResources nlsResourcesInstance =
				new NLSResources(aLocale);
		return nlsResourcesInstance;
	}
	
	public ResourceBundle getBundle() {
		Locale loc = locale;
		if (loc == null) {
			loc = LocaleThreadLocal.get();
		}
		if (loc == null) {
			loc = Locale.getDefault();
		}
		
		ResourceBundle ret = 
				ResourceBundle.getBundle(
						"com.zaldarex.server.proxies.server.nls.proxiesSrv",
						loc);
	
		return ret;
	}
	
	public String get(final String key, final Object... messages) {
		ResourceBundle bundle = getBundle();
		// The bundle text is a MessageFormat pattern, so a single quote in it must be doubled to
		// print. A missing key throws MissingResourceException.
		MessageFormat formatter = new MessageFormat(bundle.getString(key));
		return formatter.format(messages);
	}
}
