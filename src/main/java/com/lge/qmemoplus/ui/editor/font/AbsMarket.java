/*
 * Works out the state of an external market app through the platform package manager. Subclasses
 * supply the package name, the local label resource and the device support check. An installed app
 * is classed by its enabled flag and, when disabled, by whether the launcher's removed-package
 * list holds it. An unknown package is reported as either unsupported or simply not installed.
 */
package com.lge.qmemoplus.ui.editor.font;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;

import com.lge.content.pm.PackageManagerEx;

public abstract class AbsMarket implements IMarket {

    protected final Context mContext;

    public AbsMarket(Context context) {
        super();
        mContext = context;
    }

    @Override
    public AppStatus getMarketAppStatus() {
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(getMarketPkgName(), 128);
            if (app.enabled) {
                return AppStatus.AVAILABLE;
            } else {
                // A disabled package counts as in the trash only if isInTrash finds it; otherwise
                // it is reported as disabled.
                if (isInTrash()) {
                    return AppStatus.IN_TRASH;
                } else {
                    return AppStatus.DISABLED;
                }
            }
        } catch (NameNotFoundException e) {
            // The package is absent, so the subclass decides whether the device could still obtain
            // it.
            if (!isSupportOnDevice()) {
                return AppStatus.NOT_SUPPORT;
            } else {
                return AppStatus.NOT_INSTALLED;
            }
        }
    }

    @Override
    public String getAppName() {
        PackageManager pm = mContext.getPackageManager();
        try {
            // Uses the installed app's label; when the package is not found, falls back to the
            // subclass's local string resource.
            return pm.getApplicationInfo(getMarketPkgName(), 128).loadLabel(pm).toString();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return mContext.getString(getLocalAppNameResource());
        }
    }

    abstract protected boolean isSupportOnDevice();

    private boolean isInTrash() {
        boolean isInTrash = false;

        try {
            //Check whether App is in Trash Can.
            @SuppressWarnings("deprecation")
            UserHandle userHandle = Process.myUserHandle();
            // The list is requested for the current user's id. A remote failure, or a device
            // lacking the extension class, leaves the result false.
            String[] deletedPkgList = PackageManagerEx.getDefault()
                    .getDisabledByLGLauncherPackageList(userHandle.getIdentifier());
            String pkgName = getMarketPkgName();
            if (deletedPkgList != null && pkgName != null) {
                for (String deletedPkg : deletedPkgList) {
                    if (pkgName.equals(deletedPkg)) {
                        isInTrash = true;
                        break;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        return isInTrash;
    }
}
