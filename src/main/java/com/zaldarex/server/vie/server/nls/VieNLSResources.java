package com.zaldarex.server.vie.server.nls;

import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of the vie server. The shared instance resolves the locale from LocaleThreadLocal
 * at call time and falls back to the JVM default locale.
 */
public class VieNLSResources {
	private static final VieNLSResources instance = new VieNLSResources();

	private VieNLSResources() {
	}

	public static VieNLSResources getInstance() {
		return instance;
	}

	public ResourceBundle getBundle() {
		Locale loc = LocaleThreadLocal.get();
		if (loc == null) {
			loc = Locale.getDefault();
		}
		return ResourceBundle.getBundle("com.zaldarex.server.vie.server.nls.vieSrv", loc);
	}

	/**
	 * The bundle text is a MessageFormat pattern. A missing key throws MissingResourceException.
	 */
	public String get(final String key, final Object... messages) {
		MessageFormat formatter = new MessageFormat(getBundle().getString(key));
		return formatter.format(messages);
	}
}
