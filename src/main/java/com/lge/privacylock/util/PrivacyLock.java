package com.lge.privacylock.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lge.privacylock.provider.MyContract;

import java.util.List;

/**
 * Static helpers for the privacy lock app (package com.lge.privacylock). They check whether an app
 * may use the lock feature and start its set-lock or confirm-lock screens for a result.
 */
public class PrivacyLock {

    private static final String TAG = "PrivacyLockLib";

    private static final String VERSION = "181206";

    public static final String ACTION_SET_LOCK = "com.lge.privacylock.action.SET_LOCK";
    public static final String ACTION_CONFIRM_LOCK = "com.lge.privacylock.action.CONFIRM_LOCK";

    public static final String EXTRA_CALLER_PACKAGE ="caller_package";

    public static final String EXTRA_DIALOG_STRING_RES_ID = "dialog_string_res_id";
    public static final String EXTRA_SHOW_NOTE_DIALOG = "show_note_dialog";
    /**
     * Sentinel for "no flags". Because it is negative, it fails the flags > 0 test in
     * startActivityBy, so the intent keeps its default flags.
     */
    private static final int INVALID_FLAG = Integer.MIN_VALUE;

    private static final int INTENT_VERSION_1 = 1; // intent set className (com.lge.privacylock.PublicSetLockActivity)
    private static final int INTENT_VERSION_2 = 2; // intent set Action (com.lge.privacylock.action.SET_LOCK)

    private static final int INTENT_TYPE_SET_LOCK = 1;
    private static final int INTENT_TYPE_CONFIRM_LOCK = 2;

    public static final String EXTRA_EXCEPT_EXTERNAL_LOCK = "except_external_lock";

    private static final String METADATA_LOCK_FEATURE_CONDITION = "com.lge.privacylock.condition";

    /**
     * Declaration order is the ranking, because isSupportTierCondition compares ordinals.
     * Inserting or reordering constants changes which devices qualify.
     */
    private enum TIERS {
        TIER_NOT_DEF("NOT_DEF"),
        TIER_NONE("NONE"),
        TIER_LOW("LOW"),
        TIER_MID_LOW("MID_LOW"),
        TIER_MID("MID"),
        TIER_MID_HIGH("MID_HIGH"),
        TIER_HIGH("HIGH"),
        TIER_PREMIUM("PREMIUM");

        private String mStrTier;

        private TIERS(String strTier) {
            this.mStrTier = strTier;
        }

        public String getText() {
            return mStrTier;
        }

        /**
         * Compares the text against each constant's text, ignoring case. Null, empty or unknown
         * text gives null rather than an exception.
         */
        public static TIERS fromString(@Nullable String text) {
            if (TextUtils.isEmpty(text)) {
                return null;
            } else {
                for (TIERS tiers : TIERS.values()) {
                    if (text.equalsIgnoreCase(tiers.mStrTier)) {
                        return tiers;
                    }
                }
                return null;
            }
        }
    }

    /**
     * Get support for the available Lock Feature
     *
     * @return if true, you can use the lock feature. if false, you cannot use the lock feature.
     */
    public static boolean isSupport(@Nullable Context context) {
        if (context == null) {
            Log.w(TAG, "isSupport: The context is null.");
            return false;
        }

        Intent intent = new Intent(ACTION_SET_LOCK);
        intent.setPackage("com.lge.privacylock");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        // True only when exactly one activity in the lock package answers ACTION_SET_LOCK. Zero
        // matches and several matches both count as unsupported.
        return (list != null && list.size() == 1);
    }

    /**
     * @param packageName The packageName of the application to which you want a lock application name.
     * @return If you don't have this application or support the Lock Feature here, you can get a null value.
     */
    public static @Nullable String getAppNameIfSupportLockFeature(@Nullable Context context, @Nullable String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            Log.w(TAG, "getAppNameIfSupportLockFeature: The context or packageName is null.");
            return null;
        }

        String appName = null;
        // Any failure is swallowed and gives null, including a package that is not installed.
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Only apps that declare the condition meta-data key can get a name. Without the key
            // the result is null even if the tier would match.
            if (appInfo != null && appInfo.metaData != null
                    && appInfo.metaData.containsKey(METADATA_LOCK_FEATURE_CONDITION)) {
                // device tier string from the platform's framework resources
                TIERS deviceTier = TIERS.fromString(context.getResources().getString(34406447));
                TIERS requireTier = TIERS.fromString(appInfo.metaData.getString(METADATA_LOCK_FEATURE_CONDITION));

                Log.v(TAG, "getAppNameIfSupportLockFeature: "+appInfo.packageName+", deviceTier? "+deviceTier+", requireTier? "+requireTier);

                if (isSupportTierCondition(deviceTier, requireTier)) {
                    appName = appInfo.loadLabel(pm).toString();
                }
            }
        } catch (Exception e) {
            /* do nothing */
        }
        return appName;
    }

    /**
     * Returns false when the app's required tier is missing or unrecognised. NONE always passes,
     * and a device with no known tier is ranked as LOW. Example: device MID (ordinal 4) against
     * required MID_LOW (3) passes, while device LOW (2) against required MID (4) fails.
     */
    private static boolean isSupportTierCondition(@Nullable TIERS deviceTier, @Nullable TIERS requireTier) {
        if (requireTier == null) {
            Log.w(TAG, "isSupportTierCondition: The requireTierInfo is null.");
            return false;
        }

        if (requireTier == TIERS.TIER_NONE) {
            return true;
        }

        if (deviceTier == null) {
            deviceTier = TIERS.TIER_LOW;
        }

        return (deviceTier.ordinal() >= requireTier.ordinal());
    }

    /**
     * Whether the lock mode has been set
     */
    public static boolean existLock(Context context) {
        return MyContract.SetLock.existLock(context);
    }

    /**
     * Start Authentication Activity
     *
     * @param obj Activity,Fragment,androidx.fragment.app.Fragment object
     * @param requestCode request code
     */
    public static boolean startAuthentication(Object obj, int requestCode) {
        return startAuthentication(obj, requestCode, INVALID_FLAG, 0, false);
    }

    /**
     * Start Authentication Activity
     *
     * @param obj Activity,Fragment,androidx.fragment.app.Fragment object
     * @param requestCode request code
     * @param flags Additional operating mode flags to the intent
     */
    public static boolean startAuthentication(Object obj, int requestCode, int flags) {
        return startAuthentication(obj, requestCode, flags, 0, false);
    }

    /**
     * Start Authentication Activity
     *
     * @param obj Activity,Fragment,androidx.fragment.app.Fragment object
     * @param requestCode request code
     * @param flags Additional operating mode flags to the intent
     * @param stringResIdOfDialog the string resId to display in the dialog. 0 if not necessary.
     */
    public static boolean startAuthentication(Object obj, int requestCode, int flags, int stringResIdOfDialog) {
        return startAuthentication(obj, requestCode, flags, stringResIdOfDialog, false);
    }

    /**
     * Start Authentication Activity
     *
     * @param obj Activity,Fragment,androidx.fragment.app.Fragment object
     * @param requestCode request code
     * @param flags Additional operating mode flags to the intent
     * @param stringResIdOfDialog the string resId to display in the dialog. 0 if not necessary.
     * @param exceptExternalLock except external Lock.
     */
    public static boolean startAuthentication(Object obj, int requestCode, int flags, int stringResIdOfDialog, boolean exceptExternalLock) {
        boolean result = false;
        // Confirmation always passes showNoteDialog as true.
        result = startActivityBy(obj, INTENT_TYPE_CONFIRM_LOCK, requestCode, flags, true, stringResIdOfDialog, exceptExternalLock);
        return result;
    }

    /**
     * Start Set Lock Activity
     *
     * @param obj Activity,Fragment,androidx.fragment.app.Fragment object
     * @param requestCode request code
     */
    public static boolean startSetLock(Object obj, int requestCode, boolean showNoteDialog) {
        return startSetLock(obj, requestCode, INVALID_FLAG, showNoteDialog, 0, false);
    }

    /**
     * Start Set Lock Activity
     *
     * @param obj Activity,Fragment,androidx.fragment.app.Fragment object
     * @param requestCode request code
     * @param flags Additional operating mode flags to the intent
     */
    public static boolean startSetLock(Object obj, int requestCode, int flags, boolean showNoteDialog) {
        return startSetLock(obj, requestCode, flags, showNoteDialog, 0, false);
    }

    /**
     * Start Set Lock Activity
     *
     * @param obj Activity,Fragment,androidx.fragment.app.Fragment object
     * @param requestCode request code
     * @param flags Additional operating mode flags to the intent
     * @param stringResIdOfDialog the string resId to display in the dialog. 0 if not necessary.
     */
    public static boolean startSetLock(Object obj, int requestCode, int flags, int stringResIdOfDialog) {
        // The note dialog is requested only when the resource id is positive, so passing 0 also
        // turns the dialog off.
        return startSetLock(obj, requestCode, flags, (stringResIdOfDialog > 0), stringResIdOfDialog, false);
    }

    /**
     * Start Set Lock Activity
     *
     * @param obj Activity,Fragment,androidx.fragment.app.Fragment object
     * @param requestCode request code
     * @param flags Additional operating mode flags to the intent
     * @param showNoteDialog  show note dialog.
     * @param stringResIdOfDialog the string resId to display in the dialog. 0 if not necessary.
     * @param exceptExternalLock except external Lock.
     */
    public static boolean startSetLock(Object obj, int requestCode, int flags, boolean showNoteDialog, int stringResIdOfDialog, boolean exceptExternalLock) {
        boolean result = startActivityBy(obj, INTENT_TYPE_SET_LOCK, requestCode, flags, showNoteDialog, stringResIdOfDialog, exceptExternalLock);
        return result;
    }

    private static boolean startActivityBy(Object obj, int intentType, int requestCode, int flags, boolean showNoteDialog, int stringResIdOfDialog, boolean exceptExternalLock) {
        // Returns false on ActivityNotFoundException or ClassCastException; any other exception
        // reaches the caller.
        boolean result = false;
        try {
            // Prefer the action-based intent. If the action does not resolve to exactly one
            // activity, fall back to the explicit class-name intent. The fallback is not checked;
            // if that class does not resolve, the start throws ActivityNotFoundException and this
            // returns false.
            Intent intent = getLockIntent(intentType, INTENT_VERSION_2);
            if (!isValidIntent(obj, intent)) {
                intent = getLockIntent(intentType, INTENT_VERSION_1);
            }

            // setFlags replaces every flag rather than adding to them. Zero and negative values,
            // including INVALID_FLAG, leave the intent's flags untouched.
            if (flags > 0) {
                intent.setFlags(flags);
            }
            intent.putExtra(EXTRA_DIALOG_STRING_RES_ID, stringResIdOfDialog);
            intent.putExtra(EXTRA_EXCEPT_EXTERNAL_LOCK, exceptExternalLock);
            intent.putExtra(EXTRA_SHOW_NOTE_DIALOG, showNoteDialog);

            // The host starts the activity itself so that onActivityResult is delivered to that
            // Activity or Fragment with requestCode.
            if (Activity.class.isInstance(obj)) {
                Activity trgActivity = (Activity)obj;
                trgActivity.startActivityForResult(intent, requestCode);
            } else if (Fragment.class.isInstance(obj)) {
                Fragment trgFragment = (Fragment)obj;
                trgFragment.startActivityForResult(intent, requestCode);
            } else if (androidx.fragment.app.Fragment.class.isInstance(obj)) {
                androidx.fragment.app.Fragment trgFragment = (androidx.fragment.app.Fragment)obj;
                trgFragment.startActivityForResult(intent, requestCode);
            } else {
                Log.w(TAG, "startActivityBy: unsupported caller object.");
                return result;
            }
            result = true;
        } catch (ActivityNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Intent getLockIntent(int intentType, int intentVersion) {
        Intent intent = new Intent();
        if (intentType == INTENT_TYPE_SET_LOCK) {
            if (intentVersion == INTENT_VERSION_2) {
                intent.setAction(ACTION_SET_LOCK);
                intent.setPackage("com.lge.privacylock");
            } else {
                intent.setClassName("com.lge.privacylock", "com.lge.privacylock.PublicSetLockActivity");
            }
        } else {
            if (intentVersion == INTENT_VERSION_2) {
                intent.setAction(ACTION_CONFIRM_LOCK);
                intent.setPackage("com.lge.privacylock");
            } else {
                intent.setClassName("com.lge.privacylock", "com.lge.privacylock.PublicConfirmLockActivity");
            }
        }

        return intent;
    }

    /**
     * Resolves through the host's Activity. A fragment with no attached Activity makes this return
     * false, which sends the caller to the class-name intent.
     */
    private static boolean isValidIntent(Object obj, Intent intent) {
        boolean result = false;
        if (obj != null && intent != null) {
            Activity trgActivity = null;

            if (Activity.class.isInstance(obj)) {
                trgActivity = (Activity)obj;
            } else if (Fragment.class.isInstance(obj)) {
                trgActivity = ((Fragment)obj).getActivity();
            } else if (androidx.fragment.app.Fragment.class.isInstance(obj)) {
                trgActivity = ((androidx.fragment.app.Fragment)obj).getActivity();
            }

            if (trgActivity == null) {
                Log.w(TAG, "activity is null.");
                return false;
            }

            PackageManager pm = trgActivity.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

            result = list != null && list.size() == 1;
        } else {
            Log.w(TAG, "Invalid arguments.");
        }

        return result;
    }

    /**
     * Library version in YYMMDD format.
     */
    public static final String getLibVersion () {
        return VERSION;
    }

}
