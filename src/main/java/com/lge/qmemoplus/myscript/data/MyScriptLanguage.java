/*
 * Maps each recognition Language value to the locale string that names its MyScript conf file,
 * plus a mode string, and reports whether that conf file is among the preloaded or downloaded
 * ones. A static initializer fills an EnumMap from all constants so get can find a constant by its
 * Language. isPreloaded and isDownloaded rescan the conf directory given by MyScriptConfig on
 * every call, store the file names in static lists shared by all constants, then test for a file
 * named <iso>.conf. Several constants share an ISO string and so are reported alike.
 */
package com.lge.qmemoplus.myscript.data;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public enum MyScriptLanguage {
    /* Supported ISO format list. */
    TYPE_AFRIKAANS(Language.Afrikaans, "af_ZA"),                   /* Afrikaans */
    /**
     * Entries with a bare language code such as ar, cs, de or fr look for ar.conf, cs.conf,
     * de.conf or fr.conf, which are different files from region-qualified ones like de_DE.conf.
     */
    TYPE_ARABIC(Language.Arabic, "ar"),                      /* Arabic */
    TYPE_AZERBAIJANI(Language.Azerbaijani, "az_AZ"),                 /* Azerbaijani */
    TYPE_BELARUSIAN(Language.Belarusian, "be_BY"),                   /* Belarusian */
    TYPE_BULGARIAN(Language.Bulgarian, "bg_BG"),                     /* Bulgarian */
    TYPE_BOSNIAN_LATIN(Language.Bosnian, "bs_BA"),              /* Bosnian Latin */
    TYPE_CATALAN(Language.Catalan, "ca_ES"),                 /* Catalan */
    TYPE_CEBUANO(Language.Cebuano, "ceb_PH"),                         /* Cebuano */
    TYPE_CZECH(Language.Czech, "cs"),                       /* Czech */
    TYPE_CZECH_SLOVAK(Language.CzechSlovak, "cs_CZ"),                 /* Czech Slovak */
    TYPE_DANISH(Language.Danish, "da_DK"),                   /* Danish */
    TYPE_GERMAN_AUSTRIA(Language.GermanAustria, "de_AT"),                  /* German Austria */
    TYPE_GERMAN(Language.German, "de"),                      /* German */
    TYPE_GERMAN_NATIVE(Language.GermanNative, "de_DE"),              /* German native */
    TYPE_GREEK(Language.Greek, "el_GR"),                     /* Greek */
    TYPE_ENGLISH_CANADA(Language.EnglishCanada, "en_CA"),                  /* English Canada */
    TYPE_ENGLISH_BRITAIN(Language.EnglishBritain, "en_GB"),              /* English Great Britain */
    TYPE_ENGLISH_PHILIPPINES(Language.EnglishPhilippines, "en_PH"),                   /* English Philippines */
    TYPE_ENGLISH_US(Language.EnglishUs, "en_US"),                 /* English US */
    TYPE_ENGLISH_SOUTHAFRICA(Language.EnglishSouthAfrica, "en_ZA"),                        /* English Southafrica */
    TYPE_SPANISH_COLOMBIA(Language.SpanishColombia, "es_CO"),                   /* Spanish Colombia */
    TYPE_SPANISH(Language.Spanish, "es_ES"),                 /* Spanish */
    TYPE_SPANISH_MEXICO(Language.SpanishMexico, "es_MX"),                  /* Spanish Mexico */
    TYPE_ESTONIAN(Language.Estonian, "et_EE"),                   /* Estonian */
    TYPE_BASQUE(Language.Basque, "eu_ES"),                        /*  Basque */
    TYPE_FARSI(Language.Farsi, "fa_IR"),                       /* Farsi */
    TYPE_FINNISH(Language.Finnish, "fi_FI"),                   /* Finnish */
    TYPE_FILIPINO(Language.Filipino, "fil_PH"),                     /* Filipino */
    TYPE_FRENCH_CANADA(Language.FrenchCanada, "fr_CA"),                  /* French Canada */
    TYPE_FRENCH_NATIVE(Language.FrenchNative, "fr_FR"),              /* French native */
    TYPE_FRENCH(Language.French, "fr"),                      /* French */
    TYPE_GAELIC(Language.Gaelic, "ga_IE"),                           /* Irish Gaelic */
    TYPE_GALICIAN(Language.Galician, "gl_ES"),                    /* Galician */
    TYPE_HEBREW(Language.Hebrew, "he_IL"),                /* Hebrew */
    TYPE_HINDI(Language.Hindi, "hi_IN"),                          /* Hindi */
    TYPE_CROATIAN(Language.Croatian, "hr_HR"),             /* Croatian */
    TYPE_HUNGARIAN(Language.Hungarian, "hu_HU"),              /* Hungarian */
    TYPE_ARMENIAN(Language.Armenian, "hy_AM"),               /* Armenian */
    TYPE_INDONESIAN(Language.Indonesian, "id_ID"),                 /* Indonesian */
    TYPE_ICELANDIC(Language.Icelandic, "is_IS"),                  /* Icelandic */
    TYPE_ITALIAN(Language.Italian, "it"),                      /* Italian */
    TYPE_ITALIAN_NATIVE(Language.ItalianNative, "it_IT"),                  /* Italian native */
    TYPE_JAPANESE(Language.Japanese, "ja_JP"),                   /* Japanese */
    TYPE_GEORGIAN(Language.Georgian, "ka_GE"),               /* Georgian */
    TYPE_KAZAKH(Language.Kazakh, "kk_KZ"),                 /* Kazakh */
    TYPE_KOREAN(Language.Korean, "ko_KR"),                   /* Korean */
    TYPE_LITHUANIAN(Language.Lithuanian, "lt_LT"),               /* Lithuanian */
    TYPE_LATVIAN(Language.Latvian, "lv_LV"),                  /* Latvian */
    TYPE_MALAGASY(Language.Malagasy, "mg_MG"),                           /* Malagasy */
    TYPE_MACEDONIAN(Language.Macedonian, "mk_MK"),                           /* Macedonian */
    TYPE_MONGOLIAN(Language.Mongolian, "mn"),              /* Mongolian */
    TYPE_MONGOLIAN_MONGOL(Language.MongolianMongol, "mn_MN"),            /* Mongolian mongol */
    TYPE_MALAY(Language.Malay, "ms_MY"),                    /* Malay */
    TYPE_DUTCH_BELGIUM(Language.DutchBelgium, "nl_BE"),              /* Dutch Belgium */
    TYPE_DUTCH(Language.Dutch, "nl_NL"),                    /* Dutch */
    TYPE_NORWEGIAN(Language.Norwegian, "no_NO"),                 /* Norwegian */
    TYPE_POLISH(Language.Polish, "pl_PL"),                    /* Polish */
    TYPE_PORTUGUESE_BRAZIL(Language.PortugueseBrazil, "pt_BR"),              /* Portuguese Brazil */
    TYPE_PORTUGUESE_NATIVE(Language.PortugueseNative, "pt_PT"),             /* Portuguese native */
    TYPE_PORTUGUESE(Language.Portuguese, "pt"),                 /* Portuguese */
    TYPE_ROMANIAN(Language.Romanian, "ro_RO"),                  /* Romanian */
    TYPE_RUSSIAN(Language.Russian, "ru_RU"),                    /* Russian */
    TYPE_SLOVAK(Language.Slovak, "sk_SK"),                     /* Slovak */
    /**
     * Shares sk_SK with TYPE_SLOVAK, so both check sk_SK.conf although they map from different
     * Language values.
     */
    TYPE_SLOVAK_ALTER(Language.SlovakCzech, "sk_SK"),                     /* Slovak */
    TYPE_SLOVENIAN(Language.Slovenian, "sl_SI"),                 /* Slovenian */
    TYPE_ALBANIAN(Language.Albanian, "sq_AL"),                  /* Albanian */
    TYPE_SERBIAN_CYRILLIC(Language.SerbianCyrillic, "sr_RS"),             /* Serbian Cyrillic */
    TYPE_SERBIAN_CYRILLIC_SERBIA(Language.SerbianCyrillicSerbia, "sr_Cyrl_RS"),       /* Serbian Cyrillic in Serbia */
    TYPE_SERBIAN_LATIN(Language.SerbianLatinSerbia, "sr_Latn_RS"),              /* Serbian Latin */
    TYPE_SERBIAN(Language.Serbian, "sr"),                    /* Serbian */
    TYPE_SWEDISH(Language.Swedish, "sv_SE"),                    /*  Swedish */
    TYPE_SWAHILI(Language.Swahili, "sw_TZ"),                     /* Swahili */
    TYPE_THAI(Language.Thai, "th_TH"),                       /* Thai */
    TYPE_TURKISH(Language.Turkish, "tr_TR"),                     /* Turkish */
    TYPE_TATAR_RUSSIA(Language.Tatar, "tt_RU"),              /* Tatar(Russia) */
    TYPE_UKRAINIAN(Language.Ukrainian, "uk_UA"),                  /* Ukrainian */
    TYPE_URDU(Language.Urdu, "ur_PK"),                   /* Urdu */
    TYPE_VIET(Language.Vietnamese, "vi_VN"),                    /* Viet Nam */
    TYPE_SIMPLFIED_CHINESE(Language.ChineseSimplified, "zh_CN"),             /* Chinese Simple */
    TYPE_TRADITIONAL_CHINESE(Language.ChineseTraditional, "zh_TW"),          /* Chinese Traditional */
    TYPE_TRADITIONAL_CHINESE_HK(Language.ChineseHongkong, "zh_HK"),            /* Chinese Hong Kong */

    /**
     * TYPE_ENGLISH reuses en_US from TYPE_ENGLISH_US and TYPE_CHINESE reuses zh_CN from
     * TYPE_SIMPLFIED_CHINESE, so each pair resolves to the same conf file.
     */
    TYPE_ENGLISH(Language.English, "en_US"),  /**< English */
    TYPE_CHINESE(Language.Chinese, "zh_CN");  /**< Chinese */


    private final Language language;
    private final String iso;
    /**
     * Every constant declared here is built with the two-argument constructor, so this is
     * VO_MODE_STR, "text", for all of them.
     */
    public final String mode;

    /**
     * Keyed by Language; filled once when the enum class initializes and not changed afterwards.
     */
    private static final Map<Language, MyScriptLanguage> SUPPORTED_LANGUAGE_MAP
            = new EnumMap<>(Language.class);

    static {
        // Runs after all constants exist; if two constants carried the same Language, the later
        // one in declaration order would replace the earlier in the map, but in the list above
        // each Language appears once.
        for (final MyScriptLanguage language : MyScriptLanguage.values()) {
            SUPPORTED_LANGUAGE_MAP.put(language.getLanguage(), language);
        }
    }

    MyScriptLanguage(Language lang, String iso) {
        this.language = lang;
        this.iso = iso;
        this.mode = MyScriptConfig.VO_MODE_STR;
    }

    /**
     * Takes the mode explicitly instead of defaulting to VO_MODE_STR.
     */
    MyScriptLanguage(Language lang, String iso, String mode) {
        this.language = lang;
        this.iso = iso;
        this.mode = mode;
    }

    public Language getLanguage() {
        return this.language;
    }

    public String getISO() {
        return this.iso;
    }

    public String getMode() {
        return this.mode;
    }

    /**
     * Returns null for a null argument or for a Language that no constant carries; for example
     * get(Language.Korean) yields TYPE_KOREAN.
     */
    public static MyScriptLanguage get(final Language language) {
        final Map<Language, MyScriptLanguage> map = SUPPORTED_LANGUAGE_MAP;
        return map == null || map.isEmpty() || language == null ? null : map.get(language);
    }

    /**
     * Shared by all constants and replaced by each successful scan; each stays null until a scan
     * finds its directory, and both hold raw file names, not ISO codes.
     */
    private static List<String> sPreloadedIsoList = null;
    private static List<String> sDownloadedIsoList = null;

    /**
     * Rescans the preloaded conf directory on every call, then needs an exact, case-sensitive file
     * name match, e.g. ko_KR.conf for TYPE_KOREAN; false while no scan has yet found the
     * directory.
     */
    public boolean isPreloaded(Context context) {
        loadPreloadedLanguageList(context);
        if (sPreloadedIsoList == null) {
            return false;
        } else {
            return sPreloadedIsoList != null && sPreloadedIsoList.contains(iso + MyScriptConfig.VO_CONFIG_EXTENSION);
        }
    }

    /**
     * Works like isPreloaded, but against the versioned conf directory under the app data root
     * from MyScriptConfig.getDownloadConfPath.
     */
    public boolean isDownloaded(Context context) {
        loadDownloadLanguageList(context);
        if (sDownloadedIsoList == null) {
            return false;
        } else {
            return sDownloadedIsoList != null && sDownloadedIsoList.contains(iso + MyScriptConfig.VO_CONFIG_EXTENSION);
        }
    }

    /**
     * If the directory is absent, nothing is assigned and the list from any earlier scan stays in
     * effect; if it exists, a fresh list replaces the old one before it is filled.
     */
    private static void loadPreloadedLanguageList(Context context) {
        final String preloadPath = MyScriptConfig.getPreloadConfPath(context);
        if (preloadPath == null) return;
        final File preloadDir = new File(preloadPath);
        if (preloadDir.exists() && preloadDir.isDirectory()) {
            sPreloadedIsoList = new ArrayList<>();
            // File.list() returns null on an I/O error, which leaves the fresh list empty so every
            // lookup answers false.
            final String[] isoArray = preloadDir.list();
            if (isoArray != null && isoArray.length > 0) {
                sPreloadedIsoList.addAll(Arrays.asList(isoArray));
            }
        }
    }

    /**
     * Returns early only for a null context; otherwise scans <app>/VODB/<version>/conf the same
     * way the preloaded scan does.
     */
    private static void loadDownloadLanguageList(Context context) {
        final String confPath = MyScriptConfig.getDownloadConfPath(context);
        if (confPath == null) return;
        final File confDir = new File(confPath);
        if (confDir.exists() && confDir.isDirectory()) {
            sDownloadedIsoList = new ArrayList<>();
            // An empty directory also leaves an empty, non-null list, so isDownloaded answers
            // false for every constant.
            final String[] isoArray = confDir.list();
            if (isoArray != null && isoArray.length > 0) {
                sDownloadedIsoList.addAll(Arrays.asList(isoArray));
            }
        }
    }
}
