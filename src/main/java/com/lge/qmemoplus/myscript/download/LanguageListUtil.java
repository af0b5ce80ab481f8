package com.lge.qmemoplus.myscript.download;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.utils.Latest;
import com.myscript.atk.resourcemanager.utils.LatestParser;
import com.myscript.atk.resourcemanager.utils.Version;
import com.lge.qmemoplus.myscript.MyScriptConfig;
import com.lge.qmemoplus.myscript.helper.LanguageNameHelper;
import com.lge.qmemoplus.utils.Logd;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Builds the list of recognition languages from the files the resource manager keeps: the latest
 * list fetched from the server (latest.json, the languages that can be downloaded) and the conf
 * folders (one "xx_YY.conf" per installed language, in a folder "<version>/conf").
 */
public class LanguageListUtil {
    private static final String TAG = "[LanguageListUtil] ";

    private String mLatestPath;
    private List<String> mConfPaths;
    private List<Language> mLanguages = new ArrayList<>();

    public LanguageListUtil(String latestPath, List<String> confPaths) {
        reConfigure(latestPath, confPaths);
    }

    /**
     * Takes other files for the next buildList; the current list stays until then.
     */
    public void reConfigure(String latestPath, List<String> confPaths) {
        mLatestPath = latestPath;
        mConfPaths = confPaths == null ? new ArrayList<String>() : new ArrayList<>(confPaths);
    }

    /**
     * A language is listed when the latest list names it or a conf folder holds its conf file. It
     * is available when its conf file is installed, and up to date when the installed version is
     * not older than the latest list's version (unknown without a latest list). The special
     * resource folders (mul, latin, cyrillic) are not languages.
     *
     * @return the number of languages listed
     */
    public int buildList() {
        Latest latest = null;
        if (mLatestPath != null && new File(mLatestPath).isFile()) {
            try {
                latest = new LatestParser().parse(new File(mLatestPath));
            } catch (FileNotFoundException e) {
                Logd.w(TAG, "latest is not readable : " + mLatestPath);
            }
        }

        // conf folders come newest first, so the first folder holding a language wins
        final Map<String, File> installed = new LinkedHashMap<>();
        for (String confPath : mConfPaths) {
            final File[] files = new File(confPath).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                final String name = file.getName();
                if (file.isFile() && name.endsWith(MyScriptConfig.VO_CONFIG_EXTENSION)) {
                    final String key = name.substring(0, name.length() - MyScriptConfig.VO_CONFIG_EXTENSION.length());
                    if (!installed.containsKey(key)) {
                        installed.put(key, file);
                    }
                }
            }
        }

        final TreeSet<String> keys = new TreeSet<>(installed.keySet());
        if (latest != null) {
            keys.addAll(latest.getLanguages());
        }
        final List<String> languageKeys = new ArrayList<>();
        for (String key : keys) {
            if (key.length() > 0 && !Language.isSpecialResources(key)) {
                languageKeys.add(key);
            }
        }

        final LanguageNameHelper nameHelper = new LanguageNameHelper(languageKeys);
        final List<Language> languages = new ArrayList<>();
        for (String key : languageKeys) {
            final Language language = new Language();
            language.setLanguageKey(key);
            language.setDisplayName(nameHelper.getDisplayLanguage(key));
            final File conf = installed.get(key);
            language.setIsAvailable(conf != null);
            language.setIsPreloaded(false);
            language.setIsUpToDate(isUpToDate(conf, latest));
            languages.add(language);
        }
        mLanguages = languages;
        Logd.d(TAG, "[buildList] latest : " + mLatestPath + ", conf : " + mConfPaths + ", languages : " + languages.size());
        return languages.size();
    }

    /**
     * The installed version is the name of the folder above the conf folder.
     */
    private static Boolean isUpToDate(File conf, Latest latest) {
        if (conf == null || latest == null || latest.getVersion() == null) {
            return null;
        }
        final String versionName = conf.getParentFile().getParentFile().getName();
        if (!Version.isValidVersion(versionName)) {
            return null;
        }
        return new Version(versionName).compareTo(latest.getVersion()) >= 0;
    }

    public List<Language> getLanguages() {
        return mLanguages;
    }
}
