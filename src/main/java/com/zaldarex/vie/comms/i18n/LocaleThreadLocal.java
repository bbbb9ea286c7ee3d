package com.zaldarex.vie.comms.i18n;

import java.util.Locale;

/**
 * The locale the current request is served in. A thread that has none set gets the JVM's default
 * locale.
 */
public final class LocaleThreadLocal {

	private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<Locale>();

	private LocaleThreadLocal() {
	}

	public static Locale get() {
		final Locale locale = LOCALE.get();
		return locale == null ? Locale.getDefault() : locale;
	}

	public static void set(final Locale locale) {
		LOCALE.set(locale);
	}

	public static void unset() {
		LOCALE.remove();
	}
}
