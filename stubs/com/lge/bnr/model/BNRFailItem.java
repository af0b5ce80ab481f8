// Stand-in for the LG backup-and-restore framework's result item: which package finished, in
// which version, with which fail code.
package com.lge.bnr.model;

public class BNRFailItem {
    private String mPackageNm;
    private String mPackageVersion;
    private int mPackageVersionCode;
    private int mFailCode;

    public void setPackageNm(String packageNm) {
        mPackageNm = packageNm;
    }

    public String getPackageNm() {
        return mPackageNm;
    }

    public void setPackageVersion(String packageVersion) {
        mPackageVersion = packageVersion;
    }

    public String getPackageVersion() {
        return mPackageVersion;
    }

    public void setPackageVersionCode(int packageVersionCode) {
        mPackageVersionCode = packageVersionCode;
    }

    public int getPackageVersionCode() {
        return mPackageVersionCode;
    }

    public void setFailCode(int failCode) {
        mFailCode = failCode;
    }

    public int getFailCode() {
        return mFailCode;
    }
}
