// Stand-in for LG's runtime-permission helper library (com.lge.app.permission): the UI provider that a
// permission request asks for the reason it shows. The app subclasses it (QmemoPermissionProvider).
package com.lge.app.permission;

import android.content.Context;

public class DefaultUiProvider {

    /** The reason shown with a permission request; by default none. */
    public CharSequence getReasonForRequestingPermissions(Context context, String[] permissions) {
        return "";
    }
}
