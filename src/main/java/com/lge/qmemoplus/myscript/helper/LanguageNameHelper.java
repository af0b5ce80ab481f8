/*
 * Turns underscore-separated language keys such as "hr_HR" into Locales, and into names written in
 * each language itself. The constructor scans the displayed keys once and records each language
 * code that appears under more than one key. getDisplayLanguage then adds the country in
 * parentheses only for those languages. So "hr_HR" and "hr_BA" can be told apart, while a lone
 * "fr_FR" shows just the language name.
 */
package com.lge.qmemoplus.myscript.helper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LanguageNameHelper {

    private final Collection<String> mDisplayedLanguageKeys;

    // languages shown for more than one country, e.g. "hr_HR", "hr_BA"
    private final Set<String> mMultipleCountriesLanguages;

    /**
     * The keys must be stored before getMultipleCountriesLanguages runs, because that method reads
     * this field.
     */
    public LanguageNameHelper(Collection<String> displayedLanguageKeys) {
        mDisplayedLanguageKeys = displayedLanguageKeys;
        mMultipleCountriesLanguages = getMultipleCountriesLanguages();
    }

    public String getDisplayLanguage(final String language) {
        final Locale locale = getLocale(language);
        if (mMultipleCountriesLanguages.contains(locale.getLanguage())) {
            return capitalizedDisplayLanguage(locale) + " (" + locale.getDisplayCountry(locale) + ") ";
        } else {
            return capitalizedDisplayLanguage(locale);
        }
    }

    /**
     * Serbian keys get a country and variant from the script part. For example, "sr_Cyrl" becomes
     * language "sr" with country and variant "SR", and "sr_Latn" gets "RS" for both.
     */
    public Locale getLocale(final String language) {
        final String[] parts = language.split("_");
        final String localeLanguage = parts.length > 0 ? parts[0] : "";
        String country = parts.length > 1 ? parts[1] : "";
        String variant = parts.length > 2 ? parts[2] : "";

        if ("sr".equals(localeLanguage)) {
            if ("Cyrl".equals(country)) {
                country = "SR";
            } else if (country.startsWith("Lat")) {
                country = "RS";
            }
            variant = country;
        }
        return new Locale(localeLanguage, country, variant);
    }

    private Set<String> getMultipleCountriesLanguages() {
        final Set<String> multipleCountriesLanguages = new HashSet<>();
        if (mDisplayedLanguageKeys != null) {
            final Set<String> languages = new HashSet<>();
            for (String language : mDisplayedLanguageKeys) {
                Locale locale = getLocale(language);
                // A code seen for the second time goes into the result, and further repeats change
                // nothing because the result is a set. A null key collection gives an empty set.
                if (languages.contains(locale.getLanguage())) {
                    multipleCountriesLanguages.add(locale.getLanguage());
                } else {
                    languages.add(locale.getLanguage());
                }
            }
        }
        return multipleCountriesLanguages;
    }

    private String capitalizedDisplayLanguage(Locale locale) {
        // The name is in the locale's own language, and only its first character is upper-cased
        // with that locale's rules.
        String displayLanguage = locale.getDisplayLanguage(locale);
        return displayLanguage.substring(0, 1).toUpperCase(locale) + displayLanguage.substring(1);
    }
}
