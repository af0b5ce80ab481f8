/*
 * Clears the stored sync change id for one account in the settings preferences.
 */
package com.lge.qmemoplus.account;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccountUtils {

    private AccountUtils() {
    }

    public static void initLastChangeId(Context context, String account) {
        SharedPreferences prefs = context.getSharedPreferences(
                AccountConstant.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(AccountConstant.PREF_KEY_SYNC_LAST_CHANGE_ID + account);
        editor.apply();
    }
}
