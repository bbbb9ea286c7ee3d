package com.zaldarex.server.library.server.nls;

import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class gives you access to the bundle localized strings.
 */
public class NLSResources
{
    /**
     * Single shared instance; it holds no state because the bundle is looked up again on each
     * call.
     */
    private static final NLSResources instance = new NLSResources();

    private NLSResources()
    {
    }

    public static NLSResources getInstance()
    {
        return instance;
    }

    private ResourceBundle getBundle()
    {
        // The calling thread's locale comes first; the JVM default is used only when none is set.
        Locale locale = LocaleThreadLocal.get();
        if (locale == null)
        {
            locale = Locale.getDefault();
        }
        return ResourceBundle.getBundle("com.zaldarex.server.library.server.nls.GHMessages",
                locale);
    }

    /**
     * Get a localized string
     *
     * @param key
     *            the string identifier.
     * @param messages
     *            the arguments to insert into the string. Ignored if there are
     *            none.
     * @return the String
     */
    public String get(final String key, final Object... messages)
    {
        // Unknown keys throw MissingResourceException. MessageFormat treats a single quote as an
        // escape, so bundle texts need it doubled.
        return MessageFormat.format(getBundle().getString(key), messages);
    }
}
