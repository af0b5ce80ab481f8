/*
 * Holds the parsed latest.json: a Version and a map from each language name to its md5 hash.
 */
package com.myscript.atk.resourcemanager.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Latest {

    private Version mVersion;
    private final Map<String, String> mLanguagesHashes = new HashMap<String, String>();
    private Integer mDelay;

    /*
     * Getters/Setters
     */

    public Version getVersion() {
        return mVersion;
    }

    public void setVersion(Version version) {
        mVersion = version;
    }

    public void addLanguageHash(String language, String dir) {
        // Repeating a language name replaces the earlier hash.
        mLanguagesHashes.put(language, dir);
    }

    public Map<String, String> getLanguagesHashes() {
        // Returns the live map itself, so callers' changes affect this object.
        return mLanguagesHashes;
    }

    public String getLanguageHash(String language) {
        return mLanguagesHashes.get(language);
    }

    public Set<String> getLanguages() {
        return mLanguagesHashes.keySet();
    }

}
