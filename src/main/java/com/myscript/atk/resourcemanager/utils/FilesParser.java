/*
 * Turns a JSON listing with a "files" array into a FilesParserResult. Each entry becomes a
 * FileInfo with its relative path, md5 and size, plus a Uri made by appending that path to the
 * base Uri.
 */
package com.myscript.atk.resourcemanager.utils;

import android.net.Uri;
import android.util.Log;

import com.myscript.atk.resourcemanager.internal.bean.FileInfo;
import com.myscript.atk.resourcemanager.internal.bean.FilesParserResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilesParser extends Parser<FilesParserResult> {
    private static final String TAG = "FilesParser";
    private final Uri mBaseUri;

    public FilesParser(Uri baseUri) {
        mBaseUri = baseUri;
    }

    @Override
    public FilesParserResult parse(String json) {
        FilesParserResult result = new FilesParserResult();
        List<FileInfo> filesList = new ArrayList<FileInfo>();
        // The list is attached before parsing, so entries read before a JSONException stay in the
        // returned result.
        result.setFilesInfo(filesList);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray files = jsonObject.optJSONArray("files");
            // A missing "files" array gives an empty list rather than an error.
            int filesLength = files == null ? 0 : files.length();
            for (int i = 0; i < filesLength; i++) {
                JSONObject jsonFile = files.getJSONObject(i);
                FileInfo fileInfo = new FileInfo();
                String filename = jsonFile.optString("relativePath").toString();
                fileInfo.setFilename(filename);
                fileInfo.setHash(jsonFile.optString("md5").toString());
                fileInfo.setSize(Integer.parseInt(jsonFile.optString("size").toString()));
                // The path is appended already encoded, so its slashes stay segment separators
                // rather than being escaped.
                fileInfo.setUri(mBaseUri.buildUpon().appendEncodedPath(fileInfo.getFilename()).build());
                // ".conf" entries go to the conf slot instead of the file list.
                if (filename.endsWith(".conf")) {
                    result.setConfInfo(fileInfo);
                } else {
                    filesList.add(fileInfo);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON error", e);
        }
        return result;
    }

}
