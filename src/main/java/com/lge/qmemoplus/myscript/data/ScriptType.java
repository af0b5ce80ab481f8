/*
 * Declares the shared constants for script-type classification: three long bit masks that carve
 * separate fields out of a 64-bit value, and string identifiers for writing direction, region and
 * individual scripts. Script identifiers are grouped under region prefixes, and each prefix has a
 * matching REGION_ string, so a script's region can be read from the start of its identifier.
 * Every string value spells out its own constant name. The type holds no state and no methods, so
 * users only read these values.
 */
package com.lge.qmemoplus.myscript.data;

/**
 * The hex mask literals would otherwise be flagged as magic numbers; fields in an interface are
 * implicitly public static final, so the explicit modifiers below change nothing.
 */
@SuppressWarnings("MagicNumber")
public interface ScriptType {

    // detail detect mode, 0xFFFFFFFF
    public final static long DETAIL_MASK = 0xffffffffL;

    // direct detect mode, 0x3 0000 0000
    public final static long DIRECT_MASK = 0x300000000L;
    /**
     * The masks split a long into non-overlapping fields: DETAIL_MASK is the low 32 bits,
     * DIRECT_MASK is bits 32 and 33, and REGION_MASK is bits 36 through 47, leaving bits 34, 35
     * and 48 upward outside every mask. ANDing keeps one field: for example 0x100000005L &
     * DIRECT_MASK gives 0x100000000L, and 0x100000005L & DETAIL_MASK gives 5.
     */
    public final static String DIRECT_R2L = "DIRECT_R2L";
    public final static String DIRECT_L2R = "DIRECT_L2R";

    // region detect mode, 0xFFF0 0000 0000
    public final static long REGION_MASK = 0xfff000000000L;
    /**
     * Each region string is REGION_ followed by a script group prefix, so REGION_EAST_ASIAN pairs
     * with EAST_ASIAN_HANGUL; these nine values cover every group prefix declared below.
     */
    public final static String REGION_AFRICAN = "REGION_AFRICAN";
    public final static String REGION_AMERICAN = "REGION_AMERICAN";
    public final static String REGION_CENTRAL_ASIAN = "REGION_CENTRAL_ASIAN";
    public final static String REGION_EAST_ASIAN = "REGION_EAST_ASIAN";
    public final static String REGION_EUROPEAN = "REGION_EUROPEAN";
    public final static String REGION_MIDDLE_EASTERN = "REGION_MIDDLE_EASTERN";
    public final static String REGION_PHILIPPINE = "REGION_PHILIPPINE";
    public final static String REGION_SOUTH_ASIAN = "REGION_SOUTH_ASIAN";
    public final static String REGION_SOUTHEAST_ASIAN = "REGION_SOUTHEAST_ASIAN";

    // else script type
    public static final String ETC = "ETC";

    // africa script
    public static final String AFRICAN_BAMUM = "AFRICAN_BAMUM";
    /**
     * These strings are compile-time constants, so they are inlined into the classes that use
     * them; changing a value means recompiling every user, and because each value repeats its
     * name, renaming a constant keeps the two matching only if both are edited.
     */
    public static final String AFRICAN_EGYPTION = "AFRICAN_EGYPTION";
    public static final String AFRICAN_ETHIOPIC = "AFRICAN_ETHIOPIC";
    public static final String AFRICAN_NKO = "AFRICAN_NKO";
    public static final String AFRICAN_OSMANYA = "AFRICAN_OSMANYA";
    public static final String AFRICAN_TIFINAGH = "AFRICAN_TIFINAGH";
    public static final String AFRICAN_VAI = "AFRICAN_VAI";

    // america script
    public static final String AMERICAN_CHEROKEE = "AMERICAN_CHEROKEE";
    /**
     * ETC, declared above, carries no region prefix, so it matches none of the REGION_ strings and
     * stands apart from every group.
     */
    public static final String AMERICAN_DESERET = "AMERICAN_DESERET";

    // central asian script
    public static final String CENTRAL_ASIAN_MONGOLIAN = "CENTRAL_ASIAN_MONGOLIAN";
    public static final String CENTRAL_ASIAN_OLD_TURKIC = "CENTRAL_ASIAN_OLD_TURKIC";
    public static final String CENTRAL_ASIAN_PHAGS_PA = "CENTRAL_ASIAN_PHAGS_PA";
    public static final String CENTRAL_ASIAN_TIBETAN = "CENTRAL_ASIAN_TIBETAN";
    public static final String CENTRAL_ASIAN_UZBEK = "CENTRAL_ASIAN_UZBEK";

    // east asian script
    public static final String EAST_ASIAN_BOPOMOFO = "EAST_ASIAN_BOPOMOFO";
    /**
     * This group holds both scripts and the languages written in them, as with EAST_ASIAN_HANGUL
     * next to EAST_ASIAN_KOREAN, so one piece of text could fit more than one identifier here.
     */
    public static final String EAST_ASIAN_CHINESE = "EAST_ASIAN_CHINESE";
    public static final String EAST_ASIAN_CJK_HAN = "EAST_ASIAN_CJK_HAN";
    public static final String EAST_ASIAN_CJK_RADICALS = "EAST_ASIAN_CJK_RADICALS";
    public static final String EAST_ASIAN_HANGUL = "EAST_ASIAN_HANGUL";
    public static final String EAST_ASIAN_HIRAGANA = "EAST_ASIAN_HIRAGANA";
    public static final String EAST_ASIAN_JAPANESE = "EAST_ASIAN_JAPANESE";
    public static final String EAST_ASIAN_KANBUN = "EAST_ASIAN_KANBUN";
    public static final String EAST_ASIAN_KATAKANA = "EAST_ASIAN_KATAKANA";
    public static final String EAST_ASIAN_KOREAN = "EAST_ASIAN_KOREAN";

    // european script
    public static final String EUROPEAN_ARMENIAN = "EUROPEAN_ARMENIAN";
    public static final String EUROPEAN_SHAVIAN = "EUROPEAN_SHAVIAN";
    public static final String EUROPEAN_COPTIC = "EUROPEAN_COPTIC";
    public static final String EUROPEAN_CYPRIOT_SYLLABARY = "EUROPEAN_CYPRIOT_SYLLABARY";
    public static final String EUROPEAN_CYRILLIC = "EUROPEAN_CYRILLIC";
    public static final String EUROPEAN_GEORGIAN = "EUROPEAN_GEORGIAN";
    public static final String EUROPEAN_GLAGOLITIC = "EUROPEAN_GLAGOLITIC";
    public static final String EUROPEAN_GOTHIC = "EUROPEAN_GOTHIC";
    public static final String EUROPEAN_GREEK = "EUROPEAN_GREEK";
    public static final String EUROPEAN_LATIN = "EUROPEAN_LATIN";
    public static final String EUROPEAN_OGHAM = "EUROPEAN_OGHAM";
    public static final String EUROPEAN_OLD_ITALIC = "EUROPEAN_OLD_ITALIC";
    public static final String EUROPEAN_PHAISTOS_DISC = "EUROPEAN_PHAISTOS_DISC";
    public static final String EUROPEAN_RUNIC = "EUROPEAN_RUNIC";

    // middle eastern script
    public static final String MIDDLE_EASTERN_ARABIC = "MIDDLE_EASTERN_ARABIC";
    public static final String MIDDLE_EASTERN_ARAMAIC = "MIDDLE_EASTERN_ARAMAIC";
    public static final String MIDDLE_EASTERN_AVESTAN = "MIDDLE_EASTERN_AVESTAN";
    public static final String MIDDLE_EASTERN_CARIAN = "MIDDLE_EASTERN_CARIAN";
    public static final String MIDDLE_EASTERN_CUNEIFORM = "MIDDLE_EASTERN_CUNEIFORM";
    public static final String MIDDLE_EASTERN_HEBREW = "MIDDLE_EASTERN_HEBREW";
    public static final String MIDDLE_EASTERN_LYCIAN = "MIDDLE_EASTERN_LYCIAN";
    public static final String MIDDLE_EASTERN_LYDIAN = "MIDDLE_EASTERN_LYDIAN";
    public static final String MIDDLE_EASTERN_MANDAIC = "MIDDLE_EASTERN_MANDAIC";
    public static final String MIDDLE_EASTERN_OLD_SOUTH_ARABIAN
            = "MIDDLE_EASTERN_OLD_SOUTH_ARABIAN";
    public static final String MIDDLE_EASTERN_PAHLAVI = "MIDDLE_EASTERN_PAHLAVI";
    public static final String MIDDLE_EASTERN_PARTHIAN = "MIDDLE_EASTERN_PARTHIAN";
    public static final String MIDDLE_EASTERN_PHOENICIAN = "MIDDLE_EASTERN_PHOENICIAN";
    public static final String MIDDLE_EASTERN_SAMARITAN = "MIDDLE_EASTERN_SAMARITAN";
    public static final String MIDDLE_EASTERN_SYRIAC = "MIDDLE_EASTERN_SYRIAC";

    // philippine script
    public static final String PHILIPPINE_BUHID = "PHILIPPINE_BUHID";
    public static final String PHILIPPINE_HANUNOO = "PHILIPPINE_HANUNOO";
    public static final String PHILIPPINE_TAGALOG = "PHILIPPINE_TAGALOG";
    public static final String PHILIPPINE_TAGBANWA = "PHILIPPINE_TAGBANWA";

    // south asian script
    public static final String SOUTH_ASIAN_BENGALI = "SOUTH_ASIAN_BENGALI";
    public static final String SOUTH_ASIAN_KANNADA = "SOUTH_ASIAN_KANNADA";
    public static final String SOUTH_ASIAN_SINHALA = "SOUTH_ASIAN_SINHALA";
    public static final String SOUTH_ASIAN_BRAHMI = "SOUTH_ASIAN_BRAHMI";
    public static final String SOUTH_ASIAN_DEVANAGARI = "SOUTH_ASIAN_DEVANAGARI";
    public static final String SOUTH_ASIAN_GUJARATI = "SOUTH_ASIAN_GUJARATI";
    public static final String SOUTH_ASIAN_GURMUKHI = "SOUTH_ASIAN_GURMUKHI";
    public static final String SOUTH_ASIAN_KAITHI = "SOUTH_ASIAN_KAITHI";
    public static final String SOUTH_ASIAN_KHAROSHTHI = "SOUTH_ASIAN_KHAROSHTHI";
    public static final String SOUTH_ASIAN_LEPCHA = "SOUTH_ASIAN_LEPCHA";
    public static final String SOUTH_ASIAN_LIMBU = "SOUTH_ASIAN_LIMBU";
    public static final String SOUTH_ASIAN_MALAYALAM = "SOUTH_ASIAN_MALAYALAM";
    public static final String SOUTH_ASIAN_MEETEI_MAYEK = "SOUTH_ASIAN_MEETEI_MAYEK";
    public static final String SOUTH_ASIAN_OL_CHIKI = "SOUTH_ASIAN_OL_CHIKI";
    public static final String SOUTH_ASIAN_ORIYA = "SOUTH_ASIAN_ORIYA";
    public static final String SOUTH_ASIAN_SAURSHTRA = "SOUTH_ASIAN_SAURSHTRA";
    public static final String SOUTH_ASIAN_SYLOTI_NAGRI = "SOUTH_ASIAN_SYLOTI_NAGRI";
    public static final String SOUTH_ASIAN_TAMIL = "SOUTH_ASIAN_TAMIL";
    public static final String SOUTH_ASIAN_TELUGU = "SOUTH_ASIAN_TELUGU";
    public static final String SOUTH_ASIAN_THAANA = "SOUTH_ASIAN_THAANA";
    public static final String SOUTH_ASIAN_VEDIC_EXTENSIONS = "SOUTH_ASIAN_VEDIC_EXTENSIONS";

    // south east asian script
    public static final String SOUTHEAST_ASIAN_BALINESE = "SOUTHEAST_ASIAN_BALINESE";
    /**
     * Telling groups apart by prefix needs startsWith with the trailing underscore:
     * "SOUTHEAST_ASIAN_THAI" contains "EAST_ASIAN_" in its middle and also starts with "SOUTH", so
     * a contains test or a shorter prefix would put it in the wrong group.
     */
    public static final String SOUTHEAST_ASIAN_LAO = "SOUTHEAST_ASIAN_LAO";
    public static final String SOUTHEAST_ASIAN_SUNDANESE = "SOUTHEAST_ASIAN_SUNDANESE";
    public static final String SOUTHEAST_ASIAN_BATAK = "SOUTHEAST_ASIAN_BATAK";
    public static final String SOUTHEAST_ASIAN_BULGINESE = "SOUTHEAST_ASIAN_BULGINESE";
    public static final String SOUTHEAST_ASIAN_CHAM = "SOUTHEAST_ASIAN_CHAM";
    public static final String SOUTHEAST_ASIAN_JAVANESE = "SOUTHEAST_ASIAN_JAVANESE";
    public static final String SOUTHEAST_ASIAN_KAYAH_LI = "SOUTHEAST_ASIAN_KAYAH_LI";
    public static final String SOUTHEAST_ASIAN_KHMER = "SOUTHEAST_ASIAN_KHMER";
    public static final String SOUTHEAST_ASIAN_MYANMAR = "SOUTHEAST_ASIAN_MYANMAR";
    public static final String SOUTHEAST_ASIAN_NEW_TAI_LUE = "SOUTHEAST_ASIAN_NEW_TAI_LUE";
    public static final String SOUTHEAST_ASIAN_REJANG = "SOUTHEAST_ASIAN_REJANG";
    public static final String SOUTHEAST_ASIAN_TAI_LE = "SOUTHEAST_ASIAN_TAI_LE";
    public static final String SOUTHEAST_ASIAN_TAI_THAM = "SOUTHEAST_ASIAN_TAI_THAM";
    public static final String SOUTHEAST_ASIAN_TAI_VIET = "SOUTHEAST_ASIAN_TAI_VIET";
    public static final String SOUTHEAST_ASIAN_THAI = "SOUTHEAST_ASIAN_THAI";
}
