/*
 * Builds the file-system paths that MyScript setup needs from an Android Context: the engine
 * library in the app's native library directory, a versioned VODB tree under the app data root for
 * downloaded files, and a versioned tree under /system/etc/VODB for preloaded files. Most builders
 * take the version from getCurrentVODBVersion, so the downloaded and preloaded conf directories
 * for one version sit at parallel relative paths. Every method is static and the class keeps no
 * state beyond constants.
 */
package com.lge.qmemoplus.myscript.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import java.io.File;

public class MyScriptConfig {

    public static final String DICTIONARY_DB_ROOT_NAME = "VODB";
    public static final String VO_CONFIG_EXTENSION = ".conf";

    public static final String FILES_CONFIG_DIR = "conf";

    public static final String LM_PROPERTIES = "LanguageManager.properties";
    public static final String LANGUAGE_SEARCH_PATH = "com.myscript.im.languageSearchPath";
    public static final String LANGUAGE_SUFFIX = "com.myscript.im.languageManifestSuffix";

    public static final String RECOGNIZER_PROPERTIES = "Recognizer.properties";

    public static final String ENGINE_PROPERTIES = "Engine.properties";
    public static final String ENGINE_LIBRARY_FILENAME = "/libMyScriptEngine.so";
    public static final String PROP_KEY_ENGINE_LIBRARY_PATH = "com.myscript.engine.library";

    public static final String VO_MODE_STR = "text";
    public static final String VO_MODE_SUPERIMPOSED_STR = "si_text";

    /**
     * Joins the downloaded and preloaded conf directories into one string in getConfPath.
     */
    private static final String PATH_SEPERATE_CHAR = ":";

    /**
     * Preloaded data lives in the system image, so this root is absolute and independent of the
     * Context.
     */
    private static final String PRELOAD_PATH = "/system/etc/" + DICTIONARY_DB_ROOT_NAME;
    private static final String PRELOAD_RESOURCES_FILE_NAME = "resources.json";

    /**
     * Yields null when the context or its Resources is null; otherwise the version is the fixed
     * database version constant of com.lge.qmemoplus.myscript.MyScriptConfig, not a value read
     * from the resources, and callers splice it straight into paths.
     */
    private static String getCurrentVODBVersion(final Context context) {
        final String voSdkVersion = null;
        if (context == null) return voSdkVersion;
        final Resources resources = context.getResources();
        if (resources != null) return com.lge.qmemoplus.myscript.MyScriptConfig.MYSCRIPT_DATABASE_VERSION;
        return voSdkVersion;
    }

    /**
     * Takes the parent of getFilesDir(), the app data root, so for <app>/files the result is
     * <app>/VODB, with no version segment unlike the conf paths.
     */
    public static String getPropertyPath(final Context context) {
        if (context == null) return null;

        final File propertyDir = context.getFilesDir();
        if (propertyDir == null) return null;

        return propertyDir.getParent() + File.separator +
                DICTIONARY_DB_ROOT_NAME;
    }

    public static String getConfPath(final Context context) {
        if (context == null) return null;
        // The downloaded directory comes first, e.g.
        // <app>/VODB/<version>/conf:/system/etc/VODB/<version>/conf.
        return getDownloadedConfPath(context) + PATH_SEPERATE_CHAR + getPreloadConfPath(context);
    }

    /**
     * Same layout as getDownloadConfPath, but also yields null when getFilesDir() is null.
     */
    private static String getDownloadedConfPath(final Context context) {
        if (context == null) return null;

        final File filesDir = context.getFilesDir();
        if (filesDir == null) return null;

        final String version = getCurrentVODBVersion(context);
        return filesDir.getParent() + File.separator +
                DICTIONARY_DB_ROOT_NAME + File.separatorChar + version + File.separatorChar +
                FILES_CONFIG_DIR;
    }

    public static String getEnginePath(final Context context) {
        if (context == null) return null;

        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        // ENGINE_LIBRARY_FILENAME starts with a slash, which supplies the separator after
        // nativeLibraryDir.
        return applicationInfo != null ? applicationInfo.nativeLibraryDir + ENGINE_LIBRARY_FILENAME
                : null;
    }

    public static String getAssetResourceRootPath(final Context context) {
        if (context == null) return null;

        final String version = getCurrentVODBVersion(context);
        // Relative, with no leading separator, e.g. VODB/<version>.
        return DICTIONARY_DB_ROOT_NAME + File.separatorChar + version;
    }

    public static String getPreloadFolderPath(final Context context) {
        if (context == null) return null;

        final String version = getCurrentVODBVersion(context);
        return PRELOAD_PATH + File.separatorChar + version;
    }

    public static String getPreloadConfPath(Context context) {
        return getPreloadFolderPath(context) + File.separatorChar + FILES_CONFIG_DIR;
    }

    /**
     * Not versioned, unlike the conf directories: the file sits directly under the preload root.
     */
    public static String getPreloadResourcesPath() {
        return PRELOAD_PATH + File.separatorChar + PRELOAD_RESOURCES_FILE_NAME;
    }

    public static String getDownloadConfPath(Context context) {
        if (context == null) return null;
        final String version = getCurrentVODBVersion(context);
        return context.getFilesDir().getParent() + File.separator +
                DICTIONARY_DB_ROOT_NAME +
                File.separatorChar + version +
                File.separatorChar + FILES_CONFIG_DIR;
    }
}
