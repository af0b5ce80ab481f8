/*
 * A fixed catalogue of languages, each constant tied to a language or locale code, a display name
 * written in that language, and zero or more script keys. When the type is first used, a static
 * block indexes every constant with a non-empty code into a map. get() resolves a requested code
 * through that map, falling back from a full locale to its base language code.
 * getRepresentativeLanguage() uses the same map to point a regional constant at its base-language
 * constant, and caches the answer on the constant. The script keys drive the script predicates,
 * the choice of sentence ending in getPunctuation() and the case check in hasUpperAndLowerCase().
 */
package com.lge.qmemoplus.myscript.data;

import android.text.TextUtils;

import com.lge.qmemoplus.utils.Logd;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant takes its code, its display name and any number of script keys. A code is either a
 * bare language code such as "en" or one with underscore-separated parts such as "en_US" or
 * "sr_Cyrl_RS", and the lookup methods below split it at the first underscore.
 */
public enum Language implements ScriptType{
    Abkhazian("ab", "\u0430\u04A7\u0441\u0443\u0430", "EUROPEAN_CYRILLIC"),
    Afar("aa", "Afaraf", "EUROPEAN_LATIN"),
    Afrikaans("af", "Afrikaans", "EUROPEAN_LATIN"),
    Albanian("sq", "Shqip", "EUROPEAN_LATIN"),
    Amharic("am", "\u12A0\u121B\u122D\u129B", "AFRICAN_ETHIOPIC"),
    Arabic("ar", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicAlgeria("ar_DZ", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicBahrain("ar_BH", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicEgypt("ar_EG", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicIraq("ar_IQ", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicIsrael("ar_IL", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicJordan("ar_JO", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicKuwait("ar_KW", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicLabanon("ar_LB", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicLibya("ar_LY", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicMorocco("ar_MA", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicOman("ar_OM", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicQatar("ar_QA", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicSaudiArabia("ar_SA", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicSyria("ar_SY", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicTunisia("ar_TN", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicUnitedArabEmirates("ar_AE", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    ArabicYemen("ar_YE", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    Armenian("hy", "\u0540\u0561\u0575\u0565\u0580\u0565\u0576", "EUROPEAN_ARMENIAN"),
    Assamese("as", "\u0985\u09B8\u09AE\u09C0\u09AF\u09BC\u09BE", "SOUTH_ASIAN_BENGALI", "SOUTH_ASIAN_DEVANAGARI"),
    Aymara("ay", "aymar aru", "EUROPEAN_LATIN"),
    Azerbaijani("az", "az\u0259rbaycan dili", "EUROPEAN_LATIN"),
    Bashkir("ba", "\u0431\u0430\u0448\u04A1\u043E\u0440\u0442 \u0442\u0435\u043B\u0435", "EUROPEAN_CYRILLIC"),
    Basque("eu", "euskara", "EUROPEAN_LATIN"),
    Belarusian("be", "\u0411\u0435\u043B\u0430\u0440\u0443\u0441\u043A\u0430\u044F", "EUROPEAN_CYRILLIC"),
    Bengali("bn", "\u09AC\u09BE\u0982\u09B2\u09BE", "SOUTH_ASIAN_BENGALI"),
    /**
     * The empty code keeps this constant out of the lookup map, so get() can never return it. With
     * no script keys, its scripts array is empty, so every script predicate and
     * hasUpperAndLowerCase() return false.
     */
    Bhutani("", ""),
    Bihari("bh", "\u092D\u094B\u091C\u092A\u0941\u0930\u0940", "SOUTH_ASIAN_KAITHI", "SOUTH_ASIAN_DEVANAGARI"),
    Bislama("bi", "Bislama", "EUROPEAN_LATIN"),
    Bosnian("bs", "bosanski jezik", "EUROPEAN_LATIN"),
    Breton("br", "brezhoneg", "EUROPEAN_LATIN"),
    Bulgarian("bg", "\u0431\u044A\u043B\u0433\u0430\u0440\u0441\u043A\u0438 \u0435\u0437\u0438\u043A", "EUROPEAN_CYRILLIC"),
    Burmese("my", "\u1019\u103C\u1014\u103A\u1019\u102C\u200B\u1005\u102C", "SOUTHEAST_ASIAN_MYANMAR"),
    BurmeseZawgyi("my_ZG", "\u103b\u1019\u1014\u1039\u1019\u102c\u1005\u102c", "SOUTHEAST_ASIAN_MYANMAR"),
    Catalan("ca", "Catal\u00e0", "EUROPEAN_LATIN"),
    Cebuano("ceb", "Sinugboanon", "EUROPEAN_LATIN"),
    /**
     * get() never hands this constant out: a request that resolves to "zh" is swapped for
     * ChineseSimplified. getRepresentativeLanguage() of any "zh_" constant still yields this
     * constant, though.
     */
    Chinese("zh", "\u4E2D\u6587", "EAST_ASIAN_CHINESE"),
    ChineseHongkong("zh_HK", "\u7E41\u9AD4\u4E2D\u6587 (\u9999\u6E2F)", "EAST_ASIAN_CHINESE"),
    ChineseSimplified("zh_CN", "\u7B80\u4F53\u4E2D\u6587", "EAST_ASIAN_CHINESE"),
    ChineseSingapore("zh_SG", "\u7B80\u4F53\u4E2D\u6587", "EAST_ASIAN_CHINESE"),
    ChineseTraditional("zh_TW", "\u7E41\u9AD4\u4E2D\u6587 (\u53F0\u7063)", "EAST_ASIAN_CHINESE"),
    Corsican("co", "corsu", "EUROPEAN_LATIN"),
    Croatian("hr", "hrvatski", "EUROPEAN_LATIN"),
    Czech("cs", "\u010De\u0161tina", "EUROPEAN_LATIN"),
    CzechSlovak("cs_CZ", "\u010De\u0161tina (QWERTZ)", "EUROPEAN_LATIN"),
    Danish("da", "dansk", "EUROPEAN_LATIN"),
    Dari("fa_AF", "\u062F\u0631\u0649", "MIDDLE_EASTERN_ARABIC"),
    Dutch("nl", "Nederlands", "EUROPEAN_LATIN"),
    DutchBelgium("nl_BE", "Nederlands (AZERTY)", "EUROPEAN_LATIN"),
    English("en", "English", "EUROPEAN_LATIN"),
    EnglishAustralia("en_AU", "English", "EUROPEAN_LATIN"),
    EnglishAustria("en_AT", "English (QWERTZ)", "EUROPEAN_LATIN"),
    EnglishFrench("en_FR", "English (AZERTY)", "EUROPEAN_LATIN"),
    EnglishCanada("en_CA", "English", "EUROPEAN_LATIN"),
    EnglishBritain("en_GB", "English", "EUROPEAN_LATIN"),
    EnglishIndia("en_IN", "English", "EUROPEAN_LATIN"),
    EnglishIreland("en_IE", "English", "EUROPEAN_LATIN"),
    EnglishMalta("en_MT", "English", "EUROPEAN_LATIN"),
    EnglishNewZealand("en_NZ", "English", "EUROPEAN_LATIN"),
    EnglishPhilippines("en_PH", "English", "EUROPEAN_LATIN"),
    EnglishSingapore("en_SG", "English", "EUROPEAN_LATIN"),
    EnglishSouthAfrica("en_ZA", "English", "EUROPEAN_LATIN"),
    EnglishUs("en_US", "English", "EUROPEAN_LATIN"),
    EnglishZimbabwe("en_ZW", "English", "EUROPEAN_LATIN"),
    Esperanto("eo", "Esperanto", "EUROPEAN_LATIN"),
    Estonian("et", "eesti keel", "EUROPEAN_LATIN"),
    Faeroese("fo", "f\u00f8royskt", "EUROPEAN_LATIN"),
    Farsi("fa", "\u0641\u0627\u0631\u0633\u06CC", "MIDDLE_EASTERN_ARABIC"),
    Fiji("fj", "vosa Vakaviti", "EUROPEAN_LATIN"),
    Finnish("fi", "suomi", "EUROPEAN_LATIN"),
    French("fr", "fran\u00e7ais", "EUROPEAN_LATIN"),
    FrenchNative("fr_FR", "fran\u00e7ais", "EUROPEAN_LATIN"),
    FrenchBelgium("fr_BE", "fran\u00e7ais", "EUROPEAN_LATIN"),
    FrenchCanada("fr_CA", "fran\u00e7ais (QWERTY)", "EUROPEAN_LATIN"),
    FrenchLuxembourg("fr_LU", "fran\u00e7ais", "EUROPEAN_LATIN"),
    FrenchSwitzerland("fr_CH", "fran\u00e7ais (QWERTZ)", "EUROPEAN_LATIN"),
    Filipino("fil_PH", "Filipino", "PHILIPPINE_TAGALOG"),
    /**
     * The single "ETC" key matches none of the predicate keys and lacks the EUROPEAN prefix, so
     * hasUpperAndLowerCase() is false here, while Irish below returns true.
     */
    Gaelic("ga_IE", "Irish", "ETC"),
    Galician("gl", "Galego", "EUROPEAN_LATIN"),
    Georgian("ka", "\u10E5\u10D0\u10E0\u10D7\u10E3\u10DA\u10D8", "EUROPEAN_GEORGIAN"),
    German("de", "Deutsch", "EUROPEAN_LATIN"),
    GermanNative("de_DE", "Deutsch", "EUROPEAN_LATIN"),
    GermanAustria("de_AT", "Deutsch", "EUROPEAN_LATIN"),
    GermanSwitzerland("de_CH", "Deutsch", "EUROPEAN_LATIN"),
    GermanLiechtenstein("de_LI", "Deutsch", "EUROPEAN_LATIN"),
    GermanLuxembourg("de_LU", "Deutsch", "EUROPEAN_LATIN"),
    Greek("el", "\u0395\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC", "EUROPEAN_GREEK"),
    GreekEnglish("el_EN", "\u0395\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC (Latin)", "EUROPEAN_GREEK"),
    GreekCyprus("el_CY", "\u0395\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC", "EUROPEAN_GREEK"),
    Greenlandic("kl", "kalaallisut", "EUROPEAN_LATIN"),
    Gujarati("gu", "\u0A97\u0AC1\u0A9C\u0AB0\u0ABE\u0AA4\u0AC0", "SOUTH_ASIAN_GUJARATI"),
    Hausa("ha", "\u0647\u064E\u0648\u064F\u0633\u064E", "MIDDLE_EASTERN_ARABIC"),
    Hawaiian("haw", "\u2018\u014Clelo Hawai\u2018i", "EUROPEAN_LATIN"),
    Hebrew("he", "\u05E2\u05D1\u05E8\u05D9\u05EA", "MIDDLE_EASTERN_HEBREW"),
    Hindi("hi", "\u0939\u093F\u0928\u094d\u0926\u0940", "SOUTH_ASIAN_DEVANAGARI"),
    Hinglish("hi_GB", "Hinglish", "EUROPEAN_LATIN"),
    Hungarian("hu", "Magyar", "EUROPEAN_LATIN"),
    Icelandic("is", "\u00CDslenska", "EUROPEAN_LATIN"),
    Igbo("ig", "Asụsụ Igbo", "EUROPEAN_LATIN"),
    Indonesian("id", "Bahasa Indonesia", "EUROPEAN_LATIN"),
    Interlingua("ia", "Interlingua", "EUROPEAN_LATIN"),
    Interlingue("ie", "Occidental", "EUROPEAN_LATIN"),
    /**
     * No script keys are passed, so the varargs array is empty rather than null.
     * isContainScripts() then finds nothing, and getPunctuation() falls through to ". ".
     */
    Inuktitut("iu", "\u1403\u14C4\u1483\u144E\u1450\u1466"),
    Inupiak("ik", "I\u00F1upiaq", "EUROPEAN_LATIN"),
    Irish("ga", "Gaeilge", "EUROPEAN_LATIN"),
    Italian("it", "Italiano", "EUROPEAN_LATIN"),
    ItalianNative("it_IT", "Italiano", "EUROPEAN_LATIN"),
    ItalianSwitzerland("it_CH", "Italiano (QWERTZ)", "EUROPEAN_LATIN"),
    Japanese("ja", "\u65E5\u672C\u8A9E", "EAST_ASIAN_JAPANESE"),
    Kannada("kn", "\u0C95\u0CA8\u0CCD\u0CA8\u0CA1", "SOUTH_ASIAN_KANNADA"),
    Kashmiri("ks", "\u0915\u0936\u094D\u092E\u0940\u0930\u0940", "SOUTH_ASIAN_DEVANAGARI", "MIDDLE_EASTERN_ARABIC"),
    Kazakh("kk", "\u049A\u0430\u0437\u0430\u049B \u0442\u0456\u043B\u0456", "EUROPEAN_CYRILLIC"),
    Khmer("km", "\u1797\u17B6\u179F\u17B6\u1781\u17D2\u1798\u17C2\u179A", "SOUTHEAST_ASIAN_KHMER"),
    Kirghiz("ky", "\u043A\u044B\u0440\u0433\u044B\u0437 \u0442\u0438\u043B\u0438", "EUROPEAN_CYRILLIC"),
    Kirundi("rn", "íkiRǔndi", "EUROPEAN_LATIN"),
    Kiyarwanda("rw", "Ikinyarwanda"),
    Korean("ko", "\uD55C\uAD6D\uC5B4", "EAST_ASIAN_KOREAN"),
    Kurdish("ku", "\u06A9\u0648\u0631\u062F\u06CC", "MIDDLE_EASTERN_ARABIC"),
    Lao("lo", "\u0e9e\u0eb2\u0eaa\u0eb2\u0ea5\u0eb2\u0ea7", "SOUTHEAST_ASIAN_LAO"),
    Latin("la", "latine", "EUROPEAN_LATIN"),
    Latvian("lv", "latvie\u0161u", "EUROPEAN_LATIN"),
    Lingala("ln", "Ling\u00E1la", "EUROPEAN_LATIN"),
    Lithuanian("lt", "lietuvi\u0173", "EUROPEAN_LATIN"),
    Macedonian("mk", "FYROM", "EUROPEAN_GREEK"),
    Malagasy("mg", "Malagasy fiteny", "EUROPEAN_LATIN"),
    Malay("ms", "bahasa Melayu", "EUROPEAN_LATIN"),
    Malayalam("ml", "\u0D2E\u0D32\u0D2F\u0D3E\u0D33\u0D02", "SOUTH_ASIAN_MALAYALAM"),
    Maltese("mt", "Malti", "EUROPEAN_LATIN"),
    Maori("mi", "te reo Māori", "EUROPEAN_LATIN"),
    Marathi("mr", "\u092E\u0930\u093E\u0920\u0940", "SOUTH_ASIAN_DEVANAGARI"),
    Moldavian("mo", "limba moldoveneasc\u0103", "EUROPEAN_LATIN"),
    Mongolian("mn", "\u041C\u043E\u043D\u0433\u043E\u043B \u0445\u044D\u043B", "EUROPEAN_CYRILLIC"),
    MongolianMongol("mn_MN", "\u182E\u1823\u1828\u182D\u182D\u1823\u182F", "CENTRAL_ASIAN_MONGOLIAN"),
    Nauru("na", "Ekakair\u0169 Naoero", "EUROPEAN_LATIN"),
    Navajo("nv", "Din\u00E9 bizaad", "EUROPEAN_LATIN"),
    Nepali("ne", "\u0928\u0947\u092A\u093E\u0932\u0940", "SOUTH_ASIAN_DEVANAGARI"),
    /**
     * This is the target of the "nb" rewrite in get(), so any requested code starting with "nb"
     * lands here.
     */
    Norwegian("no", "Norsk", "EUROPEAN_LATIN"),
    Occitan("oc", "Occitan", "EUROPEAN_LATIN"),
    Oriya("or", "\u0B13\u0B21\u0B3C\u0B3F\u0B06", "SOUTH_ASIAN_ORIYA"),
    Oromo("om", "Afaan Oromoo", "EUROPEAN_LATIN"),
    Pashto("ps", "\u067E\u069A\u062A\u0648", "MIDDLE_EASTERN_ARABIC"),
    Polish("pl", "polski", "EUROPEAN_LATIN"),
    Portuguese("pt", "Portugu\u00EAs", "EUROPEAN_LATIN"),
    PortugueseNative("pt_PT", "Portugu\u00EAs", "EUROPEAN_LATIN"),
    PortugueseBrazil("pt_BR", "Portugu\u00EAs", "EUROPEAN_LATIN"),
    Punjabi("pa", "\u0A2A\u0A70\u0A1C\u0A3E\u0A2C\u0A40", "SOUTH_ASIAN_GURMUKHI"),
    Quechua("qu", "Kichwa", "EUROPEAN_LATIN"),
    /**
     * As with Sami and Spanglish, the empty code keeps this constant out of the map, and
     * getRepresentativeLanguage() returns the constant itself.
     */
    RhaetoRomance("", "Rhaeto-Romance", "EUROPEAN_LATIN"),
    Romanian("ro", "rom\u00E2n\u0103", "EUROPEAN_LATIN"),
    Russian("ru", "\u0440\u0443\u0441\u0441\u043A\u0438\u0439 \u044F\u0437\u044B\u043A", "EUROPEAN_CYRILLIC"),
    Sami("", "", "EUROPEAN_LATIN"),
    Samoan("sm", "gagana fa'a Samoa", "EUROPEAN_LATIN"),
    Sangho("sg", "y\u00E2ng\u00E2 t\u00EE s\u00E4ng\u00F6", "EUROPEAN_LATIN"),
    Sanskrit("sa", "\u0938\u0902\u0938\u094D\u0915\u0943\u0924\u092E\u094D", "SOUTH_ASIAN_DEVANAGARI"),
    ScotsGaelic("gd", "G\u00E0idhlig", "EUROPEAN_LATIN"),
    Serbian("sr", "srpski", "EUROPEAN_LATIN"),
    SerbianCyrillic("sr_RS", "\u0441\u0440\u043F\u0441\u043A\u0438", "EUROPEAN_CYRILLIC"),
    SerbianCyrillicSerbia("sr_Cyrl_RS", "Serbia", "EUROPEAN_CYRILLIC"),
    SerbianLatinSerbia("sr_Latn_RS", "Serbia", "EUROPEAN_LATIN"),
    SerbianBosniaHerzegovina("sr_BA", "srpski", "EUROPEAN_LATIN"),
    SerbianMontenegro("sr_ME", "srpski", "EUROPEAN_LATIN"),
    SerbianSerbiaMontenegro("sr_CS", "srpski", "EUROPEAN_LATIN"),
    SerboCroatian("sh", "srpskohrvatski", "EUROPEAN_LATIN"),
    SerboCroatianCyrillic("sh_RS", "\u0441\u0440\u043F\u0441\u043A\u043E\u0445\u0440\u0300\u0432\u0430\u0304\u0442\u0441\u043A\u04E3", "EUROPEAN_CYRILLIC"),
    Sesotho("st", "Sesotho", "EUROPEAN_LATIN"),
    /**
     * This shares "tn" with Tswana. The static block inserts in declaration order, so the later
     * Tswana holds the map entry: get("tn") returns Tswana, and this constant's representative
     * language is Tswana too.
     */
    Setswana("tn", "Setswana", "EUROPEAN_LATIN"),
    Shona("sn", "chiShona", "EUROPEAN_LATIN"),
    Sindhi("sd", "\u0633\u0646\u068C\u064A", "MIDDLE_EASTERN_ARABIC"),
    Sinhala("si", "\u0DC3\u0DD2\u0D82\u0DC4\u0DBD", "SOUTH_ASIAN_SINHALA"),
    Siswati("ss", "SiSwati", "EUROPEAN_LATIN"),
    /**
     * The locale form "sk_SK" belongs to Slovak while the bare "sk" belongs to SlovakCzech.
     * Slovak's representative language is therefore SlovakCzech, and get("sk_XX") falls back to
     * SlovakCzech.
     */
    Slovak("sk_SK", "sloven\u010Dina", "EUROPEAN_LATIN"),
    SlovakCzech("sk", "sloven\u010dina (QWERTY)", "EUROPEAN_LATIN"),
    Slovenian("sl", "sloven\u0161\u010Dina", "EUROPEAN_LATIN"),
    Somali("so", "af Soomaali", "EUROPEAN_LATIN"),
    Sorbian("wen", "Serbsce", "EUROPEAN_LATIN"),
    Spanglish("", "Spanglish", "EUROPEAN_LATIN"),
    Spanish("es", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishArgentina("es_AR", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishBolivia("es_BO", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishChile("es_CL", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishColombia("es_CO", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishCostaRica("es_CR", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishDominicanRepublic("es_DO", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishEcuador("es_EC", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishElSalvador("es_SV", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishGuatemala("es_GT", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishHonduras("es_HN", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishMexico("es_MX", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishNicaragua("es_NI", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishPanama("es_PA", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishParaguay("es_PY", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishPeru("es_PE", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishPuertoRico("es_PR", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishUs("es_US", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishUruguay("es_UY", "espa\u00F1ol", "EUROPEAN_LATIN"),
    SpanishVenezuela("es_VE", "espa\u00F1ol", "EUROPEAN_LATIN"),
    Sudanese("ar_SD", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629", "MIDDLE_EASTERN_ARABIC"),
    Sundanese("su", "Basa Sunda", "EUROPEAN_LATIN"),
    Sutu("", ""),
    Swahili("sw", "Kiswahili", "EUROPEAN_LATIN"),
    Swedish("sv", "svenska", "EUROPEAN_LATIN"),
    Tagalog("tl", "\u170F\u1712\u1703\u1705\u1714 \u1706\u1704\u170E\u1713\u1704\u1714", "PHILIPPINE_TAGALOG"),
    Tahitian("ty", "Tahit", "EUROPEAN_LATIN"),
    Tajik("tg", "\u0442\u043E\u04B7\u0438\u043A\u04E3", "EUROPEAN_CYRILLIC"),
    Tamazight("ber", "\u2d5c\u2d30\u2d4e\u2d30\u2d63\u2d49\u2d56\u2d5c", "AFRICAN_TIFINAGH"),
    Tamil("ta", "\u0BA4\u0BAE\u0BBF\u0BB4\u0BCD", "SOUTH_ASIAN_TAMIL"),
    Tatar("tt", "\u0442\u0430\u0442\u0430\u0440\u0447\u0430", "EUROPEAN_CYRILLIC"),
    TatarLatin("tt_GB", "Tatar tele", "EUROPEAN_LATIN"),
    Telugu("te", "\u0C24\u0C46\u0C32\u0C41\u0C17\u0C41", "SOUTH_ASIAN_TELUGU"),
    Thai("th", "\u0E44\u0E17\u0E22", "SOUTHEAST_ASIAN_THAI"),
    Tibetan("bo", "\u0F56\u0F7C\u0F51\u0F0B\u0F61\u0F72\u0F42", "CENTRAL_ASIAN_TIBETAN"),
    Tigrinya("ti", "\u1275\u130D\u122D\u129B", "AFRICAN_ETHIOPIC"),
    Tonga("to", "faka Tonga", "EUROPEAN_LATIN"),
    Tsonga("ts", "Xitsonga", "EUROPEAN_LATIN"),
    Tswana("tn", "Setswana", "EUROPEAN_LATIN"),
    Turkish("tr", "T\u00FCrk\u00E7e", "EUROPEAN_LATIN"),
    Turkmen("tk", "t\u00FCrkmen\u00E7e", "EUROPEAN_LATIN"),
    TurkmenCyrillic("tk_RU", "\u0442\u04AF\u0440\u043A\u043C\u0435\u043D\u0447\u0435", "EUROPEAN_CYRILLIC"),
    Twi("tw", "Twi", "EUROPEAN_LATIN"),
    Ukrainian("uk", "\u0443\u043A\u0440\u0430\u0457\u043D\u0441\u044C\u043A\u0430", "EUROPEAN_CYRILLIC"),
    Urdu("ur", "\u0627\u0631\u062F\u0648", "MIDDLE_EASTERN_ARABIC"),
    Uyghur("ug", "\u0626\u06C7\u064A\u063A\u06C7\u0631\u0686\u06D5\u200E", "MIDDLE_EASTERN_ARABIC"),
    Uzbek("uz", "\u040E\u0437\u0431\u0435\u043A \u0442\u0438\u043B\u0438", "EUROPEAN_CYRILLIC"),
    /**
     * This is the only constant carrying CENTRAL_ASIAN_UZBEK, so isUzbek() is true here and false
     * for Uzbek above, whose key is EUROPEAN_CYRILLIC.
     */
    UzbekLatin("uz_UZ", "O'zbek tili", "CENTRAL_ASIAN_UZBEK"),
    Venda("ve", "Tshivenḓa", "EUROPEAN_LATIN"),
    Vietnamese("vi", "Ti\u1EBFng Vi\u1EC7t", "EUROPEAN_LATIN"),
    Volapuk("vo", "Volap\u00FCk", "EUROPEAN_LATIN"),
    Welsh("cy", "Cymraeg", "EUROPEAN_LATIN"),
    Wolof("wo", "Wollof", "EUROPEAN_LATIN"),
    Xhosa("xh", "isiXhosa", "EUROPEAN_LATIN"),
    Yiddish("ji", "\u05D9\u05D9\u05B4\u05D3\u05D9\u05E9", "MIDDLE_EASTERN_HEBREW"),
    Yoruba("yo", "Yor\u00f9b\u00e1", "EUROPEAN_LATIN"),
    Zhuang("za", "Saɯ cueŋƅ", "EUROPEAN_LATIN"),
    Zulu("zu", "isiZulu", "EUROPEAN_LATIN");

    /**
     * Prefix for the Logd lines written by get().
     */
    private static final String TAG = "[Language] ";
    /**
     * Prefix tested by hasUpperAndLowerCase(); it matches every EUROPEAN_ key, including Cyrillic,
     * Greek, Armenian and Georgian.
     */
    private static final String EUROPEAN_FLAG = "EUROPEAN";

    /**
     * Sentence endings used by getPunctuation(). SPACE_STRING is appended after the Devanagari and
     * Latin stops but not after the ideographic one.
     */
    private static final String DEVANAGARI_FULL_STOP = "\u0964";
    private static final String FULL_STOP = ".";
    private static final String IDEOGRAPHIC_FULL_STOP = "\u3002";
    private static final String SPACE_STRING = " ";

    /**
     * Index from code to constant. It is declared before the static block, so it exists when the
     * block runs, after every constant has been built. Keys match case-sensitively, so "EN" finds
     * nothing.
     */
    private static final Map<String, Language> ISO_TO_LANGUAGE_MAP = new HashMap<String, Language>();

    private final String mCode;
    private final String mNativeName;
    private final String[] mScripts;
    /**
     * Lazily filled cache for getRepresentativeLanguage(). As the only non-final field, its value
     * stays on the shared enum constant once set.
     */
    private Language mRepresent;

    static {
        // values() returns constants in declaration order, so when a code repeats, the later
        // constant overwrites the earlier one.
        for (Language language : Language.values()) {
            String code = language.getIsoCode();
            // Empty codes are skipped, so "" is never a key and any lookup of "" misses.
            if (code.length() > 0) {
                ISO_TO_LANGUAGE_MAP.put(code, language);
            }
        }
    }

    /**
     * Because scripts is varargs, a constant given no keys gets a zero-length array. The code must
     * be non-null, since the static block calls length() on it.
     */
    private Language(String code, String nativeName, String... scripts) {
        mCode = code;
        mNativeName = nativeName;
        mScripts = scripts;
    }

    /**
     * Returns the part before the first underscore: "sr_Cyrl_RS" gives "sr", and "en" comes back
     * unchanged. Null or empty input yields "", never null.
     */
    public static String getIsoCodeWithoutCountry(String code) {
        if (code == null || code.length() == 0) {
            return "";
        }
        int index = code.indexOf('_');
        if (index < 0) {
            return code;
        }
        return code.substring(0, index);
    }

    /**
     * Resolves a code in at most two map lookups: the exact code first, then its base code. For
     * example, "en_XX" misses and "en" then hits English, while "zh_TW" hits ChineseTraditional
     * directly. Null, empty or unknown codes return null.
     */
    public static Language get(String code) {
        Logd.d(TAG, "[Get] request code : " + code);
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        // Norwegian Bokmal codes are served by the generic Norwegian entry
        if (code.startsWith("nb")) {
            code = "no";
        }
        Language result = ISO_TO_LANGUAGE_MAP.get(code);
        if (result == null) {
            result = ISO_TO_LANGUAGE_MAP.get(getIsoCodeWithoutCountry(code));
        }
        // This runs after both lookups, so both an exact "zh" request and a fallback such as
        // "zh_MO" end at ChineseSimplified.
        if (result == Chinese) {
            result = ChineseSimplified;
        }
        Logd.d(TAG, "[Get] result language : " + result);
        return result;
    }

    public String getIsoCode() {
        return mCode;
    }

    public String getNativeName() {
        return mNativeName;
    }

    /**
     * Returns the constant's own array, which every caller shares, not a copy.
     */
    public String[] getScripts() {
        return mScripts;
    }

    public String getIsoCodeWithoutCountry() {
        return getIsoCodeWithoutCountry(mCode);
    }

    /**
     * Finds the constant for this constant's base code and caches it in mRepresent, so later calls
     * return at once. For example, EnglishUs gives "en" and so English, Dari gives "fa" and so
     * Farsi, and Sudanese gives "ar" and so Arabic.
     */
    public Language getRepresentativeLanguage() {
        if (mRepresent != null) {
            return mRepresent;
        }
        String code = getIsoCodeWithoutCountry();
        if (code == null) { return (mRepresent = this); }
        Language result = ISO_TO_LANGUAGE_MAP.get(code);
        // A miss covers empty codes, since "" is never a key, and unmapped base codes. The
        // constant caches itself, so the next call returns early.
        if (result == null) {
            return (mRepresent = this);
        }
        mRepresent = result;
        return mRepresent;
    }

    /**
     * Each predicate tests for one exact key through isContainScripts(). For constants with
     * several keys any single match is enough, so Kashmiri counts as Arabic.
     */
    public boolean isArabic() {
        return isContainScripts("MIDDLE_EASTERN_ARABIC");
    }

    public boolean isLatin() {
        return isContainScripts("EUROPEAN_LATIN");
    }

    public boolean isKorean() {
        return isContainScripts("EAST_ASIAN_KOREAN");
    }

    public boolean isChinese() {
        return isContainScripts("EAST_ASIAN_CHINESE");
    }

	public boolean isUzbek() {
		return isContainScripts("CENTRAL_ASIAN_UZBEK");
	}

    /**
     * Scans the keys linearly with a case-insensitive comparison; a null or empty array yields
     * false.
     */
    private boolean isContainScripts(String key) {
        String[] scripts = getScripts();
        if (scripts == null) {
            return false;
        }
        for (String script : scripts) {
            if (script.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Upper-cases only the first UTF-16 char, and only when it is lower case, so "suomi" becomes
     * "Suomi". Null or empty names, and names starting with an upper-case or non-letter char, are
     * returned unchanged.
     */
    public String getCapitalizedNativeName() {
        if (TextUtils.isEmpty(mNativeName) || !Character.isLowerCase(mNativeName.charAt(0))) {
            return mNativeName;
        }
        char capitalChar = mNativeName.charAt(0);
        StringBuffer str = new StringBuffer(mNativeName);
        str.setCharAt(0, Character.toUpperCase(capitalChar));
        return str.toString();
    }

    /**
     * Picks the sentence ending in a fixed order. Chinese or Japanese script gives the ideographic
     * stop with no space, the listed constants give the Devanagari stop plus a space, and every
     * other constant gives ". ".
     */
    public String getPunctuation() {
        StringBuilder lManager = new StringBuilder();
        if (isNeedIdeographicFullStop()) {
            return lManager.append(IDEOGRAPHIC_FULL_STOP).toString();
        } else if (isNeedDevanagariFullStop()) {
            return lManager.append(DEVANAGARI_FULL_STOP).append(SPACE_STRING).toString();
        } else {
            return lManager.append(FULL_STOP).append(SPACE_STRING).toString();
        }
    }

    /**
     * Every Chinese regional constant carries EAST_ASIAN_CHINESE, so ChineseHongkong and
     * ChineseSingapore get the ideographic stop as well.
     */
    private boolean isNeedIdeographicFullStop() {
        return isChinese() || isContainScripts("EAST_ASIAN_JAPANESE");
    }

    /**
     * Membership is by constant, not by script key. Bengali and Punjabi are listed though their
     * keys are not SOUTH_ASIAN_DEVANAGARI, while Marathi and Nepali, which carry that key, are not
     * listed and get ". ".
     */
    private boolean isNeedDevanagariFullStop() {
        switch (this) {
            case Assamese:
            case Bengali:
            case Bihari:
            case Hindi:
            case Kashmiri:
            case Nepali:
            case Punjabi:
            case Sanskrit:
                return true;
            default:
                return false;
        }
    }

    /**
     * True when any key begins with EUROPEAN. Unlike isContainScripts(), the test is
     * case-sensitive and has no null check, relying on the constructor's non-null varargs array.
     * Constants with no keys, such as Sutu, return false, as do the Arabic, Hebrew and East Asian
     * ones.
     */
    public boolean hasUpperAndLowerCase() {
        String[] scripts = getScripts();
        for (int j = 0; j < scripts.length; j++) {
            if (scripts[j].startsWith(EUROPEAN_FLAG)) {
                return true;
            }
        }
        return false;
    }

}
