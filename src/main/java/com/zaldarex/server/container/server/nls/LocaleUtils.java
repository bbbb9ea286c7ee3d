/*
 * Reads the request's preferred locale and swaps three known malformed Chinese locale strings for
 * plain language-country locales; any other locale is returned unchanged.
 */
package com.zaldarex.server.container.server.nls;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

public class LocaleUtils {

    private static final String MALFORMED_ZH_HANT_TW = "zh_HANT_TW";

    private static final String MALFORMED_ZH_HANT_HK = "zh_HANT_HK";

    private static final String ZH = "zh";

    private static final String HK = "HK";

    private static final String MALFORMED_ZH_HANS_CN = "zh_HANS_CN";

    /**
     * Matching is on the exact, case-sensitive toString form, so a spelling such as zh_Hant_TW is
     * not remapped.
     */
    public static final Locale getLocaleAndFixMalformedTags(HttpServletRequest request) {
        Locale locale = request.getLocale();
        // map malformed script-qualified tags (e.g. zh_HANT_TW) to the plain country locale (e.g. zh_TW)
        if (locale.toString().equals(MALFORMED_ZH_HANT_TW)) {
            locale = Locale.TAIWAN;
        } else if (locale.toString().equals(MALFORMED_ZH_HANT_HK)) {
            // Built by hand because Locale has no constant for Chinese in Hong Kong.
            locale = new Locale(ZH, HK);
        } else if (locale.toString().equals(MALFORMED_ZH_HANS_CN)) {
            locale = Locale.PRC;
        }
        return locale;
    }
}
