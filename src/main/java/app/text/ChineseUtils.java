/*
 * Converts text between simplified and traditional Chinese characters with JChineseConvertor, but
 * only when getLocaleTag resolves the device's default locale to "zh-TW". For any other locale,
 * both converters return their input unchanged. Null or empty input yields "". If the converter
 * throws IOException, the text also comes back unchanged.
 */
package app.text;

import app.util.FormatUtils;

import java.io.IOException;
import java.util.Locale;

import taobe.tec.jcc.JChineseConvertor;

public class ChineseUtils {

    /**
     * Returns s_lang converted to traditional characters under a "zh-TW" default locale. Otherwise
     * it returns s_lang as given.
     */
    public static String toTraditional(String s_lang) {
        if (FormatUtils.isNullOrEmpty(s_lang)) {
            return "";
        }
        String locale = getLocaleTag();
        if (locale != null && locale.trim().equals("zh-TW")) {
            try {
                // If s2t throws, the catch leaves s_lang as it was, so callers still get the
                // original text.
                s_lang = JChineseConvertor.getInstance().s2t(s_lang);
            } catch (IOException e) {
            }
        }
        return s_lang;
    }

    /**
     * Uses the same locale test as toTraditional, so conversion to simplified characters also
     * happens only under "zh-TW". Under "zh-CN" the text is returned unchanged.
     */
    public static String toSimplified(String s_lang) {
        if (FormatUtils.isNullOrEmpty(s_lang)) {
            return "";
        }
        String locale = getLocaleTag();
        if (locale != null && (locale.trim().equals("zh-TW"))) {
            try {
                s_lang = JChineseConvertor.getInstance().t2s(s_lang);
            } catch (IOException e) {
            }
        }
        return s_lang;
    }

    /**
     * Builds a short tag from the default locale. It adds a region only for zh-CN, zh-TW, pt-BR
     * and pt-PT. For example, zh_TW gives "zh-TW", zh_HK gives "zh", and en_US gives "en".
     */
    public static String getLocaleTag() {

        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        // The country code is normally upper case, such as "TW", so it is lowered to match the
        // "cn", "tw", "br" and "pt" literals below.
        country = country.toLowerCase(Locale.getDefault());

        if ("zh".equals(lang)) {
            if ("cn".equals(country)) {
                lang = "zh-CN";
            } else if ("tw".equals(country)) {
                lang = "zh-TW";
            }
        } else if ("pt".equals(lang)) {
            if ("br".equals(country)) {
                lang = "pt-BR";
            } else if ("pt".equals(country)) {
                lang = "pt-PT";
            }
        }
        return lang;
    }

}
