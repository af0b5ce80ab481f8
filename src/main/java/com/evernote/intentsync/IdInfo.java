/*
 * Holds three identifier strings and converts them to and from a compact JSON object keyed "e",
 * "g" and "o". The String constructor parses that JSON and toJSONString writes it, so both must
 * use the same key constants.
 */
package com.evernote.intentsync;

import org.json.JSONException;
import org.json.JSONObject;

public class IdInfo {

    private static final String EVERNOTE_ID_KEY = "e";

    private static final String GUID_KEY = "g";

    private static final String OLD_GUID_KEY = "o";

    private String mEvernoteId;

    private String mGuid;

    private String mOldGuid;

    public IdInfo(String evernoteId, String guid, String oldGuid) {
        mEvernoteId = evernoteId;
        mGuid = guid;
        mOldGuid = oldGuid;
    }

    /**
     * Missing keys become null through optString's fallback; invalid JSON is swallowed, leaving
     * all three fields null.
     */
    public IdInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mEvernoteId = jsonObject.optString(EVERNOTE_ID_KEY, null);
            mGuid = jsonObject.optString(GUID_KEY, null);
            mOldGuid = jsonObject.optString(OLD_GUID_KEY, null);
        } catch (Throwable t) {
            // No-op
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so null fields are left out of the output
     * and parse back as null.
     */
    public String toJSONString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(EVERNOTE_ID_KEY, mEvernoteId);
        jsonObject.put(GUID_KEY, mGuid);
        jsonObject.put(OLD_GUID_KEY, mOldGuid);
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        // Returned unchanged only if serialising throws.
        String result = "PARSE_ERROR";
        try {
            result = toJSONString().toString();
        } catch (Throwable ex) {
            // No-op
        }
        return result;
    }

    public String getEvernoteId() {
        return mEvernoteId;
    }

    public void setEvernoteId(String mEvernoteId) {
        this.mEvernoteId = mEvernoteId;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String mGuid) {
        this.mGuid = mGuid;
    }

    public String getOldGuid() {
        return mOldGuid;
    }

    public void setOldGuid(String mOldGuid) {
        this.mOldGuid = mOldGuid;
    }

}
