/*
 * Serves a GET endpoint that gives the web UI its translated strings and the paths of
 * locale-specific script and data files, all chosen from the request's preferred locale. The
 * handler loads a resource bundle for that locale and copies every entry into a nested map. It
 * then asks four lookup helpers for jQuery Validation message and method scripts and d3 number and
 * time format files. Each helper tries language plus country first, then a language-only form, and
 * returns null when neither is listed; the handler then leaves that key out.
 */
package com.hcl.test.rm.service.webui.controller;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

@Controller
@ApiIgnore
public class WebUiController {
    /**
     * Builds a fresh map per request holding the requested locale, the locale of the bundle
     * actually found, the key-to-text map under "webui", and up to four library paths.
     */
    @RequestMapping(path = "/ui/tr", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public HashMap<String, Object> getTranslations(HttpServletRequest request) {
        // Under the servlet API this falls back to the server's default locale when the request
        // sends no Accept-Language header.
        Locale locale = request.getLocale();

        ResourceBundle resourceBundle = ResourceBundle.getBundle("com.hcl.test.rm.service.webui.nls.messages", locale);

        HashMap<String, Object> result = new HashMap<>();
        Locale resolvedLocale = resourceBundle.getLocale();
        // An empty bundle locale means only the base messages file matched; for an English request
        // that base file counts as English, so a request for en_US reports en_US instead of an
        // empty locale.
        if (resolvedLocale.toString().isEmpty() && locale.getLanguage().compareToIgnoreCase("en") == 0) {
            resolvedLocale = locale;
        }
        result.put("LocaleID", locale);
        result.put("ResolvedLocaleID", resolvedLocale);
        HashMap<String, String> webui = new HashMap<>();
        result.put("webui", webui);

        // getKeys also yields keys inherited from parent bundles, so keys missing from a specific
        // translation arrive with their base-file text.
        for (Enumeration<String> keys = resourceBundle.getKeys(); keys.hasMoreElements();) {
            String key = keys.nextElement();
            String value = resourceBundle.getString(key);
            webui.put(key, value);
        }

        // Any of these four lookups may return null, so clients must treat each of these keys as
        // optional.
        String url = getJQueryValidatorMessagesUrl(locale);
        if (url != null) {
            result.put("jqueryValidatorMessages", url);
        }

        url = getJQueryValidatorMethodsUrl(locale);
        if (url != null) {
            result.put("jqueryValidatorMethods", url);
        }

        url = getD3FormatUrl(locale);
        if (url != null) {
            result.put("d3Format", url);
        }

        url = getD3TimeFormatUrl(locale);
        if (url != null) {
            result.put("d3TimeFormat", url);
        }

        return result;
    }

    /**
     * Entries use underscores and are compared case-sensitively, first against language_country
     * and then against the bare language.
     */
    private static final String[] jqueryValidatorMessageLanguages = { "ar",    "az",    "bg",    "bn",    "ca",
            "cs",    "da",    "de",    "el",    "es_AR", "es_PE", "es",    "et",    "eu",    "fa",    "fi",    "fr",
            "ge",    "gl",    "he",    "hr",    "hu",    "hy_AM", "id",    "is",    "it",    "ja",    "ka",    "kk",
            "ko",    "lt",    "lv",    "mk",    "my",    "nl",    "no",    "pl",    "pt_BR", "pt_PT", "ro",    "ru",
            "si",    "sk",    "sl",    "sr_lat", "sr",    "sv",    "th",    "tj",    "tr",    "uk",    "ur",    "vi",
            "zh_TW", "zh" };

    /**
     * Example: es_AR gives messages_es_AR.js; es_MX misses the first pass and falls back to
     * messages_es.js; a locale with no country forms "fr_", which matches nothing, so only the
     * language pass can hit.
     */
    private String getJQueryValidatorMessagesUrl(Locale loc) {
        String prefix = "webjars/jquery-validation/1.17.0/src/localization/messages_";
        String extension = ".js";
        String suffix = loc.getLanguage() + "_" + loc.getCountry();

        String url = null;

        for (String lang : jqueryValidatorMessageLanguages) {
            if (lang.equals(suffix)) {
                url = prefix + lang + extension;
                break;
            }
        }

        if (url == null) {
            suffix = loc.getLanguage();
            for (String lang : jqueryValidatorMessageLanguages) {
                if (lang.equals(suffix)) {
                    url = prefix + lang + extension;
                    break;
                }
            }
        }

        return url;
    }

    private static final String[] jqueryValidatorMethodsLanguages = { "de", "es_CL", "fi", "nl", "pt" };

    /**
     * Same two-pass lookup as the messages helper over a shorter list; pt_BR misses the first pass
     * but finds "pt", giving methods_pt.js.
     */
    private String getJQueryValidatorMethodsUrl(Locale loc) {
        String prefix = "webjars/jquery-validation/1.17.0/src/localization/methods_";
        String extension = ".js";
        String suffix = loc.getLanguage() + "_" + loc.getCountry();

        String url = null;

        for (String lang : jqueryValidatorMethodsLanguages) {
            if (lang.equals(suffix)) {
                url = prefix + lang + extension;
                break;
            }
        }

        if (url == null) {
            suffix = loc.getLanguage();
            for (String lang : jqueryValidatorMethodsLanguages) {
                if (lang.equals(suffix)) {
                    url = prefix + lang + extension;
                    break;
                }
            }
        }

        return url;
    }

    /**
     * Matching ignores case, but the returned path keeps the casing stored here, such as "pt-BR".
     */
    private static final String[] d3FormatLang = { "ar-AE", "ar-BH", "ar-DJ", "ar-DZ", "ar-EG", "ar-EH", "ar-ER",
            "ar-IL", "ar-IQ", "ar-JO", "ar-KM", "ar-KW", "ar-LB", "ar-LY", "ar-MA", "ar-MR", "ar-OM", "ar-PS", "ar-QA",
            "ar-SA", "ar-SD", "ar-SO", "ar-SS", "ar-SY", "ar-TD", "ar-TN", "ar-YE", "ca-ES", "cs-CZ", "de-CH", "de-DE",
            "en-CA", "en-GB", "en-IN", "en-US", "es-ES", "es-MX", "fi-FI", "fr-CA", "fr-FR", "he-IL", "hu-HU", "it-IT",
            "ja-JP", "ko-KR", "mk-MK", "nl-NL", "pl-PL", "pt-BR", "ru-RU", "sv-SE", "uk-UA", "zh-CN" };

    /**
     * The fallback pass pairs the language with itself, so a country-less de locale first tries
     * "de-", then "de-de", and returns libs/d3-format/1.3.0/locale/de-DE.json.
     */
    private String getD3FormatUrl(Locale loc) {
        String prefix = "libs/d3-format/1.3.0/locale/";
        String extension = ".json";
        String suffix = (loc.getLanguage() + "-" + loc.getCountry()).toLowerCase();

        String url = null;

        for (String lang : d3FormatLang) {
            if (lang.toLowerCase().equals(suffix)) {
                url = prefix + lang + extension;
                break;
            }
        }

        if (url == null) {
            suffix = (loc.getLanguage() + "-" + loc.getLanguage()).toLowerCase();
            for (String lang : d3FormatLang) {
                if (lang.toLowerCase().equals(suffix)) {
                    url = prefix + lang + extension;
                    break;
                }
            }
        }

        return url;
    }

    private static final String[] d3TimeFormatLang = { "ca-ES", "cs-CZ", "da-DK", "de-CH", "de-DE", "en-CA", "en-GB",
            "en-US", "es-ES", "es-MX", "fi-FI", "fr-CA", "fr-FR", "he-IL", "hu-HU", "it-IT", "ja-JP", "ko-KR", "mk-MK",
            "nl-NL", "pl-PL", "pt-BR", "ru-RU", "sv-SE", "tr-TR", "uk-UA", "zh-CN" };

    /**
     * Same rules as the d3 number-format lookup but over the time-format list; tr_TR gives
     * libs/d3-time-format/2.1.1/locale/tr-TR.json.
     */
    private String getD3TimeFormatUrl(Locale loc) {
        String prefix = "libs/d3-time-format/2.1.1/locale/";
        String extension = ".json";
        String suffix = (loc.getLanguage() + "-" + loc.getCountry()).toLowerCase();

        String url = null;

        for (String lang : d3TimeFormatLang) {
            if (lang.toLowerCase().equals(suffix)) {
                url = prefix + lang + extension;
                break;
            }
        }

        if (url == null) {
            suffix = (loc.getLanguage() + "-" + loc.getLanguage()).toLowerCase();
            for (String lang : d3TimeFormatLang) {
                if (lang.toLowerCase().equals(suffix)) {
                    url = prefix + lang + extension;
                    break;
                }
            }
        }

        return url;
    }
}
