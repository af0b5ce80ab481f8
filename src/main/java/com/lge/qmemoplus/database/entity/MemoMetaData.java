/*
 * Holds metadata that Gson maps to and from JSON: meta version, app version, sync mode and account
 * name. Each field uses the key in its SerializedName annotation, so renaming a field leaves the
 * JSON unchanged, while changing a key stops existing data from being read into that field.
 */
package com.lge.qmemoplus.database.entity;

import com.google.gson.annotations.SerializedName;

public class MemoMetaData {
    @SerializedName("MetaVersion")
    private int mMetaVersion;
    @SerializedName("AppVersion")
    private String mAppVersion;
    @SerializedName("SyncMode")
    private int mSyncMode;
    @SerializedName("AccountName")
    private String mAccountName;

    public int getMetaVersion() {
        return mMetaVersion;
    }

    public void setMetaVersion(int metaVersion) {
        mMetaVersion = metaVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    public int getSyncMode() {
        return mSyncMode;
    }

    public void setSyncMode(int syncMode) {
        mSyncMode = syncMode;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }
}
