/*
 * Shared constants for talking to a separate calligraphy dictionary package through intent
 * actions, and for locating the recognition engine's library, configuration and language
 * resources. There is no state, and the only behavior is two getters. The path constants are
 * relative, are joined with File.separator and have no base directory, so callers must prefix one.
 */
package com.lge.qmemoplus.myscript;

import java.io.File;

public class MyScriptConfig {
    /**
     * The action strings repeat the PACKAGE_CALLIGRAPHY_DICTIONARY prefix as separate literals, so
     * changing the package value does not update them.
     */
    public final static String ACTION_CHECK_ENGINE_VERSION       = "com.lge.calligraphydictionary.intent.action.CHECK_ENGINE_VERSION";
    public final static String ACTION_RETURN_ENGINE_VERSION      = "com.lge.calligraphydictionary.intent.action.RETURN_ENGINE_VERSION";
    public final static String ACTION_RESOURCE_COPY_START         = "com.lge.calligraphydictionary.intent.action.RESOURCE_COPY_START";
    public final static String ACTION_RESOURCE_COPY_FINISH         = "com.lge.calligraphydictionary.intent.action.RESOURCE_COPY_FINISH";

    public final static String PACKAGE_CALLIGRAPHY_DICTIONARY    = "com.lge.calligraphydictionary";

    public final static String VODB_VERSION_PATH = "VODB" + File.separator + MyScriptConfig.MYSCRIPT_DATABASE_VERSION + File.separator;
    public final static String PROPERTY_PATH = "VODB" + File.separator + "property" + File.separator;
    public final static String MYSCRIPT_DATABASE_VERSION = "8.7.1.407";
    public final static String LANGUAGE_PROPERTIES = "LanguageManager.properties";
    public final static String ENGINE_PROPERTIES = "Engine.properties";
    public final static String RECOGNIZER_PROPERTIES = "Recognizer.properties";

    public final static String US_CODE = "en_US";
    public final static String KR_CODE = "ko_KR";
    public final static String JP_CODE = "ja_JP";

    /**
     * This int is independent of MYSCRIPT_DATABASE_VERSION, so changing one never changes the
     * other.
     */
    public static final int MYSCRIPT_ENGINE_VERSION = 80701407; // 8.7.1

    public static final String EXTRA_ENGINE_VERSION = "engine_version";

    /**
     * This value and the other com.myscript.* values are dotted key names, not file paths.
     */
    public static final String LANGUAGE_SEARCH_PATH = "com.myscript.im.languageSearchPath";

    public final static String LIB_DIR = "lib";
    public final static String LETRA_LATIN_DIR = "latin";
    public final static String LETRA_CYRILLIC_DIR = "cyrillic";
    /**
     * It starts with "/", so it is appended directly to a directory path with no extra separator.
     */
    public final static String ENGINE_LIBRARY_FILENAME        = "/libMyScriptEngine.so";
    public static final String PROP_KEY_ENGINE_LIBRARY_PATH   = "com.myscript.engine.library";

    public final static String LANGUAGE_RESOURCES_DIR         = "resources";
    public final static String LANGUAGE_SUFFIX                = "com.myscript.im.languageManifestSuffix";

    public final static String SI_TEXT_MODE                   = "si_text";
    public final static String TEXT_MODE                   = "text";

    public final static String VODB_DIR                = "VODB";
    public final static String CALLIGRAPHY_DIRECTORY          = "Calligraphy";
    public final static String VOIM_PROPERTY_DIR              = "property";
    public static final String MUL_DIR                        = "mul";
    public final static String VODB_CONF_DIR                   = "conf";
    public final static String LANGUAGE_CONF_DIR = "conf";

    public final static String VO_CONFIG_EXTENSION            = ".conf";

    public static String getVodbVersionPath() {
        return MyScriptConfig.VODB_VERSION_PATH;
    }

    /**
     * Builds "VODB/latest.json/" (with "/" as separator) on each call; the trailing slash is part
     * of the literal.
     */
    public static String getLatestJsonPath() {
        return MyScriptConfig.VODB_DIR + File.separator + "latest.json/";
    }
}
