/*
 * Supplies the market details for one fixed package. Status checks come from the base class, and
 * device support comes from an update-center database. Recovery from a missing install launches a
 * separate installer app, passing the package name as an extra.
 */
package com.lge.qmemoplus.ui.editor.font;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.lge.qmemoplus.R;

import java.io.File;

public class SmartWorld extends AbsMarket {

    private static final String MARKET_APP_PKG_NAME = "com.lge.lgworld";
    private static final String SMART_WORLD_XML_PATH = "/system/etc/com.lge.lgworld.xml";

    public SmartWorld(Context context) {
        super(context);
    }

    @Override
    protected boolean isSupportOnDevice() {
        // Supported only when the update-center database holds the package's apk; a null context
        // counts as unsupported.
        return needUpdateCenterForDownloadSmartworld();
    }

    private boolean needUpdateCenterForDownloadSmartworld() {
        // Supported when the update center can provide the market app.
        if (mContext == null) {
            return false;
        }
        if (UpdateCenterDB.isExistsApkInUpdateCenter(mContext, MARKET_APP_PKG_NAME)) {
            return true;
        }
        return false;
    }

    private boolean findSystemXmlData() {
        return new File(SMART_WORLD_XML_PATH).exists();
    }

    @Override
    public Intent getIntentToStart(String fontPkgName) {
        // Ignores the font package argument and returns the market package's launch intent, which
        // is null when that package has no launchable activity.
        return mContext.getPackageManager().getLaunchIntentForPackage(MARKET_APP_PKG_NAME);
    }

    @Override
    public String getDialogTitleOnError() {
        return getAppName();
    }

    @Override
    public String getDialogMessageOnError() {
        return mContext.getString(R.string.fonttype_download_smartworld_app);
    }

    @Override
    public void doRecoveryOnError() {
        // Acts only while the package is still not installed.
        if (getMarketAppStatus() != AppStatus.NOT_INSTALLED) {
            return;
        }

        try {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.lge.appbox.client");

            // A null intent means the installer app cannot be launched, and the launch is then
            // skipped silently.
            if (intent != null) {
                intent.putExtra("packagename", MARKET_APP_PKG_NAME);
                mContext.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLocalAppNameResource() {
        return R.string.app_name;
    }

    @Override
    public String getMarketPkgName() {
        return MARKET_APP_PKG_NAME;
    }

}
