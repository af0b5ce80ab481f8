/*
 * Gates the app on an external EULA app: it checks whether that app is installed in a usable
 * state, asks its content provider whether a package has agreed, and launches its agreement screen
 * for a result. runEulaIfNotAgreed is the entry point; it reads a locally cached agreement flag
 * and calls runEula, which combines the availability and provider checks before starting the
 * screen. Callers read the returned intent with isEulaAccepted and store the outcome with
 * markEulaResult, and that stored flag is what runEulaIfNotAgreed reads next time.
 */
package com.lge.qmemoplus.utils.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.lge.qmemoplus.utils.data.PreferenceManager;

public final class EulaUtils {
    private static final String TAG = "EulaUtils";

    /**
     * Package, component and provider address of the external EULA app; the package_name key
     * serves both as the provider's selection column and as the intent extra.
     */
    private static final String PACKAGE_EULA = "com.lge.eula";
    private static final String CLASS_UNIFIED_EULA = PACKAGE_EULA + ".UnifiedEula";
    private static final String EULA_URI = "content://com.lge.eula.contentprovider/agreement";
    private static final String COLUMN_NAME_AGREEMENT = "agreement";
    private static final String EXTRA_PACKAGE_NAME = "package_name";
    private static final String EXTRA_EULA_AGREEMENT = "eula_agreement";

    /**
     * Package whose agreement isEulaAgreed checks, and the preference key caching the last result
     * passed to markEulaResult.
     */
    private static final String PACKAGE_QMEMOPLUS = "com.lge.qmemoplus";
    private static final String PREF_KEY_EULA_AGREED = "EULA_AGREED";

    private EulaUtils() {
    }

    public static boolean isEulaAppAvailable(Context context) {
        // True only when DeviceInfoUtils.getAppState returns exactly 1 for the EULA package; any
        // other state counts as unavailable.
        return 1 == DeviceInfoUtils.getAppState(context, PACKAGE_EULA);
    }

    public static boolean isEulaAgreed(Context context) {
        return getAgreementEULA(context, PACKAGE_QMEMOPLUS);
    }

    public static boolean getAgreementEULA(Context context, String packageName) {
        Uri uri = Uri.parse(EULA_URI);
        boolean result = false;
        // A null or blank package name skips the query and yields false.
        if (packageName != null && !"".equals(packageName.trim())) {
            // sqlEscapeString wraps the name in quotes and escapes embedded quotes, so it is
            // matched as a literal value.
            String selection = EXTRA_PACKAGE_NAME + " = " + DatabaseUtils.sqlEscapeString(packageName);
            Cursor c = context.getContentResolver().query(
                    uri, null,
                    selection,
                    null, null);
            // Only the first matching row is read; no row, a missing agreement column or any value
            // other than 1 gives false, and an exception while reading is logged and also gives
            // false.
            try {
                // risky operation: exceptions can happen at move to next
                result = (c != null) && c.moveToNext() && c.getColumnIndex(COLUMN_NAME_AGREEMENT) != -1
                        && (c.getInt(c.getColumnIndex(COLUMN_NAME_AGREEMENT)) == 1);
            } catch (Exception e) {
                Log.e(TAG, "[getAgreementEULA] message : " + e.getLocalizedMessage());
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }

        return result;
    }

    public static boolean isEulaAccepted(Intent data) {
        if (data != null) {
            // A missing extra reads as false, as does a null intent.
            return data.getBooleanExtra(EXTRA_EULA_AGREEMENT, false);
        }
        return false;
    }

    public static Intent makeEulaIntent(String packageName) {
        Intent intent = new Intent();
        // Explicit component, so the intent reaches only the EULA app's activity; the caller's
        // package goes in the extra that screen reads.
        intent.setClassName(PACKAGE_EULA, CLASS_UNIFIED_EULA);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        return intent;
    }

    /**
     * launch EULA if not agreed
     * @param activity Activity
     * @param pref PreferenceManager
     * @return true if already accepted
     */
    public static boolean runEulaIfNotAgreed(final Activity activity, final PreferenceManager pref) {
        if (activity != null && pref != null) {
            // The cached branch needs all three: the key present, its value true, and the call
            // made on the main thread; otherwise the provider is checked synchronously and the
            // result is true when no screen was launched.
            if (!(pref.contains(PREF_KEY_EULA_AGREED) && pref.getData(PREF_KEY_EULA_AGREED, false)
                    && (Looper.getMainLooper() == Looper.myLooper()))) {
                return !runEula(activity);
            } else {
                // QMemoPlus confirms eula agreement already
                // Start Thread to start Activity with delay
                Thread thread = new Thread(new Runnable(){
                    public void run(){
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runEula(activity);
                    }
                });

                thread.start();
                return pref.getData(PREF_KEY_EULA_AGREED, false);
            }
        }
        // Reached when either argument is null.
        throw new NullPointerException("argument must be not null");
    }

    /**
     * launch EULA if not agreed
     * @param activity Activity
     * @return true if eula is launched
     */
    private static boolean runEula(Activity activity) {
        // Both conditions are required; without the EULA app nothing is launched, so
        // runEulaIfNotAgreed reports the agreement as already accepted.
        if (isEulaAppAvailable(activity) && !isEulaAgreed(activity)) {
            try {
                // Any activity this one started with request code 10010 is finished before the
                // EULA screen is started with request code 10001.
                activity.finishActivity(10010);
                activity.startActivityForResult(makeEulaIntent(activity.getPackageName()),
                        10001);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, e.getMessage());
            }
            // True is returned even when the launch failed with ActivityNotFoundException.
            return true;
        } else {
            return false;
        }
    }

    public static void markEulaResult(PreferenceManager pref, boolean result) {
        if (pref != null) {
            // Stores the flag that runEulaIfNotAgreed later reads; a null pref throws instead of
            // being ignored.
            pref.putData(PREF_KEY_EULA_AGREED, result);
        } else {
            throw new NullPointerException("Cannot mark EULA because pref is null !!");
        }
    }

}
