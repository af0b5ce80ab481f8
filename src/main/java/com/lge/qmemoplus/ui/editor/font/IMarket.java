/*
 * Describes an external market app: its status, names and package, a launch intent, and the error
 * dialog text plus the recovery action behind it.
 */
package com.lge.qmemoplus.ui.editor.font;

import android.content.Intent;

public interface IMarket {

    enum AppStatus {
        NOT_SUPPORT,
        NOT_INSTALLED,
        DISABLED,
        AVAILABLE,
        IN_TRASH
    }

    AppStatus getMarketAppStatus();

    int getLocalAppNameResource();

    String getAppName();

    String getMarketPkgName();

    Intent getIntentToStart(String fontPkgName);

    String getDialogTitleOnError();

    String getDialogMessageOnError();

    void doRecoveryOnError();
}
