/*
 * Supplies the permission-request rationale for the DefaultUiProvider UI: the app name when the
 * context is an Activity, otherwise an empty string.
 */
package com.lge.qmemoplus.utils;

import android.app.Activity;
import android.content.Context;

import com.lge.app.permission.DefaultUiProvider;
import com.lge.qmemoplus.R;

public class QmemoPermissionProvider extends DefaultUiProvider {

    @Override
    public CharSequence getReasonForRequestingPermissions(Context aContext,
            String[] permissions) {
        CharSequence reason = "";
        if (aContext instanceof Activity) {
            reason = aContext.getResources().getString(R.string.app_name);
        }
        return reason;
    }
}
