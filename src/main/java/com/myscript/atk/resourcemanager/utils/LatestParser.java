/*
 * Parses latest.json into a Latest holding its version and, for each "folders" entry, the name
 * mapped to its md5.
 */
package com.myscript.atk.resourcemanager.utils;

import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class LatestParser extends Parser<Latest> {
	private static final String TAG = "LatestParser";

	@Override
	public Latest parse(String json) {
		Latest latest = new Latest();
		try {
			JSONObject jsonObject = new JSONObject(json);
			String version = jsonObject.optString("version").toString();
			latest.setVersion(new Version(version));

			JSONArray languages = jsonObject.optJSONArray("folders");
			int languagesLength = languages.length();
			for (int i = 0; i < languagesLength; i++) {
				JSONObject jsonLanguage = languages.getJSONObject(i);
				String lang = jsonLanguage.optString("name").toString();
				String md5 = jsonLanguage.optString("md5").toString();
				// Names containing a path separator are logged and skipped.
				if (lang.contains(File.separator)) {
					Log.e(TAG, "!!!!! Invalid contents on latest.json : " + lang);
				} else {
					latest.addLanguageHash(lang, md5);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return latest;
	}
}
