/*
 * Answers device and system questions through static helpers: package state, labels and icons,
 * running tasks and services, locale direction, screen size, density and resolution class, notch
 * and navigation-bar insets, display ids, memory tier, and status-bar or key locking. Most methods
 * fetch a platform service from the passed Context on each call and return a plain value. Missing
 * packages, resources or vendor framework hooks are mapped to fixed fallbacks such as false, 0, -1
 * or an empty string. Vendor additions to the window manager and to the layout params are reached
 * by reflection through callLgWindowManager and setBypassKeyFlags, so a framework without them
 * yields the fallback. Mutable static state is the sDisplayShape cache filled by isNotchDisplay,
 * the MIDDLE_DENSITY field written by getMiddleDensity, and the public FREEFORM_SCALE_RATIO.
 */
package com.lge.qmemoplus.utils.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.StatusBarManager;
import android.app.StatusBarManagerEx;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.IDisplayManagerEx;
import android.media.AudioManager;
import android.media.AudioManagerEx;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.DisplayInfo;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lge.config.Features2;
import com.lge.content.pm.PackageManagerEx;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.reflector.ResourceReflector;
import com.lge.view.WindowManagerHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class DeviceInfoUtils {

    public static final String CONCIERGE_SERVICE = "com.lge.concierge.service.ConciergeService";
    /**
     * Resolution classes returned by getDeviceResolution and mapped to a middle density by
     * getMiddleDensity; RESOLUTION_ERROR (-1) means a null context or a size that matched no
     * class.
     */
    public static final int FHD_DEVICE = 2;
    public static final int HD_DEVICE = 1;
    public static final String INTENT_EXTRA_NAME_DISPLAY_ID = "display_id";
    public static final int OVER_QHD_DEVICE = 3;
    public static final int RESOLUTION_ERROR = -1;
    public static final int UNDER_HD_DEVICE = 0;
    static final String TAG = DeviceInfoUtils.class.getSimpleName();
    /**
     * Settings.System key read by isLocationMemoEnabled, where a missing entry counts as switched
     * on.
     */
    private static final String LOCATION_MEMO_STATE = "concierge_qmemo";
    /**
     * isTablet requires the whole ro.build.characteristics value to equal this string exactly, so
     * a comma list that merely contains it does not match.
     */
    private static final String VALUE_PROPERTY_TABLET = "tablet";
    private static final String KEY_CHARACTERISTIC = "ro.build.characteristics";
    public static final int SMALLEST_WIDTH_TABLET = 600;
    /**
     * Results of getAppState: enabled or disabled come from ApplicationInfo.enabled, and not found
     * means the package manager has no such package.
     */
    public static final int APP_STATE_UNKNOW = 0;
    public static final int APP_STATE_ENABLED = 1;
    public static final int APP_STATE_DISABLED = 2;
    public static final int APP_NOT_FOUND = 3;
    /**
     * Values 0 to 2 match the platform TelephonyManager call states returned by getCallState;
     * CALL_STATE_OUTGOING is a separate value outside that range.
     */
    public static final int CALL_STATE_IDLE = 0;
    public static final int CALL_STATE_RINGING = 1;
    public static final int CALL_STATE_OFFHOOK = 2;
    public static final int CALL_STATE_OUTGOING = 100;
    /**
     * Settings.Secure key shared by getSystemSettingLensType and setSystemSettingLensType;
     * isSupportGoogleLens treats a stored QLens value, in any letter case, as a veto.
     */
    public static final String CAMERA_GLOBAL_SETTING_LENS_TYPE = "camera_using_lens_type";
    public static final String MODEL_E10_V700 = "LG-V700";
    public static final float DEVICE_MAXSIZE_SCALE = 1.5f;
    /**
     * Values of the Settings.Secure navigation_mode entry as read by getNavigationMode; the size
     * helpers below test only for NAVIGATION_MODE_ONLY_GESTURE.
     */
    public static final int NAVIGATION_MODE_NORMAL = 0;
    public static final int NAVIGATION_MODE_GESTURE_WITH_BUTTON = 1;
    public static final int NAVIGATION_MODE_ONLY_GESTURE = 2;
    // status bar disable flags for the navigation buttons and expand
    public static final int NAVIGATION_COMMON_DISABLE = 56688640;
    /**
     * Densities returned by getMiddleDensity for each resolution class; under-HD and HD both map
     * to 320.
     */
    private static final int MIDDLE_DENSITY_UNDER_HD = 320;
    private static final int MIDDLE_DENSITY_FHD = 480;
    private static final int MIDDLE_DENSITY_OVER_QHD = 640;


    // display id
    public static final int DISPLAY_MAIN_HW_ID = 0;
    /**
     * Ids passed to DisplayManager.getDisplay and compared with Display.getDisplayId;
     * createDisplayContext maps every id except the cover id to the main display.
     */
    public static final int DISPLAY_COVER_HW_ID = 1;
    public static final int DISPLAY_DESKTOP_HW_ID = 2;
    public static final int DISPLAY_SECOND_HW_ID = 4;


    /**
     * Public and non-final, so any caller can change the ratio for every later reader.
     */
    public static float FREEFORM_SCALE_RATIO = (float) 0.8;



    /**
     * Cache for isNotchDisplay: empty until the first call, then NOTCH or NORMAL for the rest of
     * the process.
     */
    private static String sDisplayShape = "";

    /**
     * Returns the top activity of the task idx places down the running-task list, or of the first
     * task when the list is shorter, and null when the list is empty. getRunningTasks is asked for
     * idx + 1 entries so that index idx exists when enough tasks run. For example, with idx 2 and
     * only two tasks returned, size 2 <= 2 picks list.get(0).
     */
    public static ComponentName getBGAppComponentName(final Context context, final int idx) {
        ComponentName ret = null;
        try {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(idx + 1);

            final int size = list.size();
            if (size > 0) {
                // If there are not enough tasks, inspect the top task. (i.e. idx: 0)
                if (size <= idx) {
                    ret = list.get(0).topActivity;
                    // Otherwise inspect the task at idx.
                } else {
                    ret = list.get(idx).topActivity;
                }
            }
        } catch (final IndexOutOfBoundsException e) {
            Log.d(TAG, "[getBGAppComponentName] IndexOutOfBoundsException");
            Log.d(TAG, "[getBGAppComponentName] "
                    + e.getLocalizedMessage());
        }
        return ret;
    }

    /**
     * True when the package name (getPackageName true) or the class name of baseCn equals one of
     * targetString exactly; a null baseCn gives false, and the first match returns at once.
     */
    public static boolean checkBGAppComponent(final Context context,
            final ComponentName baseCn, final int tier, final String[] targetString,
            boolean getPackageName) {
        if (baseCn != null) {
            final String nowString = getPackageName ? baseCn.getPackageName() : baseCn.getClassName();
            for (final String s : targetString) {
                if (nowString.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Function for get installed package`s state
    // (enable, disble, not found)
    public static int getAppState(final Context context, final String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            final ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            // Any package the manager knows, enabled or not, yields one of these two values.
            return (ai.enabled) ? APP_STATE_ENABLED : APP_STATE_DISABLED;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.d(TAG, "[getAppState] NameNotFoundException");
            Log.d(TAG, "[getAppState] " + e.getLocalizedMessage());
            return APP_NOT_FOUND;
        }
    }

    /**
     * Label of an installed package, or an empty string when the package manager cannot find it;
     * GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept their data.
     */
    public static String getAppLable(final Context context, final String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES))
                    .toString();
        } catch (final PackageManager.NameNotFoundException e) {
            Log.d(TAG, "[getAppLable] NameNotFoundException");
            Log.d(TAG, "[getAppLable] " + e.getLocalizedMessage());
            return "";
        }
    }

    // Function for get application information (lable, icon)
    public static Drawable getAppIcon(final Context context, final String packageName) {
        final PackageManager pm = context.getPackageManager();
        Drawable theIcon = null;
        try {
            // The plain application icon is stored first. If the resource lookup below throws
            // Resources.NotFoundException, the method still returns that icon; a missing package
            // instead returns null.
            theIcon = pm.getApplicationIcon(
                    pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES));

            final Resources res = pm.getResourcesForApplication(packageName);

            final ApplicationInfo info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info == null) {
                return null;
            }
            final int resourceId = info.icon;
            // The raw drawable from the app's own resources, together with its resource id, is
            // handed to the icon-frame theming helper, and its result is returned.
            theIcon = res.getDrawable(resourceId);
            theIcon = PackageManagerEx.getDefault().getIconDrawableAsIconFrameTheme(context, theIcon, packageName, resourceId);
            return theIcon;
        } catch (final PackageManager.NameNotFoundException nnfE) {
            Log.d(TAG, "[getAppIcon] NameNotFoundException");
            Log.d(TAG, "[getAppIcon] " + nnfE.getLocalizedMessage());
        } catch (final Resources.NotFoundException nfE) {
            Log.d(TAG, "[getAppIcon] Resources.NotFoundException");
            Log.d(TAG, "[getAppIcon] " + nfE.getLocalizedMessage());
        }
        return theIcon;
    }

    /**
     * -1 signals a missing package; otherwise ApplicationInfo.versionCode is returned.
     */
    public static int getAppVersionCode(final Context context, final String packageName) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.d(TAG, "[getAppVersionCode] NameNotFoundException");
            Log.d(TAG, "[getAppVersionCode] " + e.getLocalizedMessage());
            return -1;
        }
        return appInfo.versionCode;
    }

    /**
     * Scans running processes and returns true when one whose name equals the fixed string below
     * has foreground, visible or perceptible importance; other importance levels are ignored, and
     * a null process list gives false.
     */
    public static boolean isVMWareVisible(Context context) {
        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procList = am
                .getRunningAppProcesses();
        boolean result = false;
        if (procList != null) {
            for (final ActivityManager.RunningAppProcessInfo pi : procList) {
                if (pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE) {
                    if (pi.processName
                            .equals("com.vmware.mvp.uiproxy")) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the TelephonyManager call state unchanged, so callers compare it with
     * CALL_STATE_IDLE, CALL_STATE_RINGING or CALL_STATE_OFFHOOK.
     */
    public static int getCallState(Context context) {
        final TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getCallState();
    }

    /**
     * Reads the helper's system-bar shown state and system UI visibility. A state of 1 is promoted
     * to 3 when visibility equals View.SYSTEM_UI_FLAG_VISIBLE (0); any other pair is returned as
     * read. getNaviBarSize treats states 2 and 3 as having a navigation bar.
     */
    public static int getSystemBarRegionState() {
        int region = WindowManagerHelper.getSystemBarShownState();
        final int vis = WindowManagerHelper.getLGSystemUiVisibility();
        if (region == 1
                && vis == View.SYSTEM_UI_FLAG_VISIBLE) {
            region = 3;
        }
        Log.d(TAG, "[getRegionState] systembar state : "
                + region + " visibility = " + vis);
        return region;
    }

    public static boolean isTablet() {
        // Only the build property decides this; screen size and density are not consulted, unlike
        // in isTabletLayout.
        return VALUE_PROPERTY_TABLET.equals(SystemProperties.get(KEY_CHARACTERISTIC));
    }

    /**
     * Derives the natural orientation of the device from its current rotation and configuration. A
     * landscape configuration at rotation 0 or 180, or a portrait configuration at 90 or 270,
     * means the device is landscape when unrotated. For example, a device showing portrait at
     * rotation 90 reports ORIENTATION_LANDSCAPE; every other combination reports portrait.
     */
    public static int getDefaultOrientation(Context context) {
        final Configuration conf = context.getResources().getConfiguration();
        // The Application context has no display of its own (getDisplay throws there), so the
        // default display's rotation is read through the window manager.
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        boolean displayLandscape = false;

        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                && conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            displayLandscape = true;
        } else if ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            displayLandscape = true;
        }

        return ((displayLandscape) ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Case-insensitive match of the default locale language against ar and fa.
     */
    public static boolean isArabicFarsiLanguage() {
        final String language = Locale.getDefault().getLanguage();
        return (language != null
                && (((language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")))));
    }

    /**
     * Exact, case-sensitive match of the default locale language against four codes; Locale stores
     * language codes in lower case, so this agrees with the case-insensitive checks nearby.
     */
    public static boolean isRTLLanguage() {
        if (Locale.getDefault().getLanguage().equals("ar")
                || Locale.getDefault().getLanguage().equals("fa")
                || Locale.getDefault().getLanguage().equals("iw")
                || Locale.getDefault().getLanguage().equals("ku")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isArabicLanguage() {
        final String language = Locale.getDefault().getLanguage();
        return (language != null && (language.equalsIgnoreCase("ar")));
    }

    public static boolean isHebrewKurdishLanguage() {
        final String language = Locale.getDefault().getLanguage();
        return (language != null
                && ((language.equalsIgnoreCase("iw") || language.equalsIgnoreCase("ku"))));
    }

    /**
     * True only for the five codes listed, each compared exactly with the default locale language.
     */
    public static boolean isIndiaLanguage() {
        final String language = Locale.getDefault().getLanguage();
        if ("ta".equals(language) || "ml".equals(language) || "kn".equals(language)
                || "si".equals(language) || "te".equals(language)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getRealSize includes the areas used by system bars, and taking the minimum makes the result
     * independent of rotation: a 1080 x 2340 panel gives 1080 in either orientation.
     */
    public static int getRealDeviceMinSize(Context context) {
        final Point point = new Point();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(point);
        return Math.min(point.x, point.y);
    }

    /**
     * Longer side of the full default display, 2340 for the same 1080 x 2340 panel; isqHD and
     * getNaviBarHeightForBottomMargin build on it.
     */
    public static int getRealDeviceMaxSize(Context context) {
        final Point point = new Point();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(point);
        return Math.max(point.x, point.y);
    }

    /**
     * Returns scaledDensity, which includes the user's font scale, rather than the plain density.
     */
    public static float getScreenDensity(Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display dpm = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        dpm.getMetrics(metrics);
        return metrics.scaledDensity;
    }

    /**
     * Navigation bar thickness in pixels from framework dimension resources; it is 0 unless state
     * is 2 or 3 as returned by getSystemBarRegionState. The height dimension is used for tablet
     * layouts, when land is false, or when ImoOrientation is landscape; otherwise the width
     * dimension is used, for a bar standing at the side. A resource id of -1 from
     * ResourceReflector leaves the size at 0.
     */
    public static int getNaviBarSize(Context context, int state,
            int ImoOrientation, boolean land) {
        int navigationBarSize = 0;
        if (state == 2 || state == 3) {
            if (isTabletLayout(context) || !land
                    || (land && ImoOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
                final int navigationBarHeightId = ResourceReflector.getResId(
                        "com.android.internal.R$dimen", "navigation_bar_height", context);
                if (navigationBarHeightId != -1) {
                    navigationBarSize = context.getResources()
                            .getDimensionPixelSize(navigationBarHeightId);
                }
            } else {
                final int navigationBarWidthId = ResourceReflector.getResId(
                        "com.android.internal.R$dimen", "navigation_bar_width", context);
                if (navigationBarWidthId != -1) {
                    navigationBarSize = context.getResources()
                            .getDimensionPixelSize(navigationBarWidthId);
                }
            }
        }
        Log.d(TAG, "[getNavigationBarSize] navigationBarSize = "
                + navigationBarSize);
        return navigationBarSize;
    }

    /**
     * Returns systemBarWidth unchanged unless state is 2, the layout is a tablet layout or
     * navigation is gesture-only; in those cases it returns 0.
     */
    public static int getSystemBarWidth(Context context, int state, int systemBarWidth) {
        if (state == 2 || isTabletLayout(context)
                || DeviceInfoUtils.getNavigationMode(context) == NAVIGATION_MODE_ONLY_GESTURE) {
            systemBarWidth = 0;
        }
        Log.d(TAG, "[getSystemBarWidth] systemBarWidth = "
                + systemBarWidth);
        return systemBarWidth;
    }

    /**
     * Keeps navigationBarSize only when the layout is a tablet layout, state is 2 or navigation is
     * gesture-only; every other case returns 0.
     */
    public static int getSystemBarHeight(Context context, int state,
            int navigationBarSize) {
        if (!(isTabletLayout(context) || state == 2
                || DeviceInfoUtils.getNavigationMode(context) == NAVIGATION_MODE_ONLY_GESTURE)) {
            navigationBarSize = 0;
        }

        Log.d(TAG, "[getSystemBarHeight] navigationBarSize = "
                + navigationBarSize);
        return navigationBarSize;
    }

    /**
     * Uses the same zero cases as the three-argument form except the gesture-only test; otherwise
     * it adds coordinateXYAppOp, so width 126 with offset 10 gives 136.
     */
    public static int getSystemBarWidth(Context context, int state,
            int systemBarWidth, int coordinateXYAppOp) {
        if (state == 2 || isTabletLayout(context)) {
            systemBarWidth = 0;
        } else {
            systemBarWidth = systemBarWidth + coordinateXYAppOp;
        }
        Log.d(TAG, "[getSystemBarWidth] systemBarWidth = "
                + systemBarWidth);
        return systemBarWidth;
    }

    /**
     * Adds coordinateXYAppOp to navigationBarSize for tablet layouts or state 2 and returns 0
     * otherwise; unlike the three-argument form, it does not check for gesture-only mode.
     */
    public static int getSystemBarHeight(Context context, int state,
            int navigationBarSize, int coordinateXYAppOp) {
        if (isTabletLayout(context) || state == 2) {
            navigationBarSize = navigationBarSize + coordinateXYAppOp;
        } else {
            navigationBarSize = 0;
        }

        Log.d(TAG, "[getSystemBarHeight] navigationBarSize = "
                + navigationBarSize);
        return navigationBarSize;
    }

    /**
     * Reads the Settings.Secure navigation_mode entry; a null context, a missing entry or a
     * SecurityException from the read all give NAVIGATION_MODE_NORMAL.
     */
    public static int getNavigationMode(final Context context) {
        if (null == context) {
            return NAVIGATION_MODE_NORMAL;
        }
        try {
            return Settings.Secure.getInt(context.getContentResolver(),
                    "navigation_mode", 0);
        } catch (SecurityException e) {
            return NAVIGATION_MODE_NORMAL;
        }
    }

    /**
     * Lists the activities that handle the given action and MIME type and sorts them in place by
     * their displayed label, using the package manager to load the labels; an empty result stays
     * empty.
     */
    public static List<ResolveInfo> queryActivityList(final Context context, final String intent, final String mimeType) {
        final PackageManager pm = context.getPackageManager();
        final Intent shareIntent = new Intent(intent);
        shareIntent.setType(mimeType);
        final List<ResolveInfo> shareActivities = pm.queryIntentActivities(shareIntent, 0);

        Collections.sort(shareActivities,
                new ResolveInfo.DisplayNameComparator(pm));

        return shareActivities;
    }

    /**
     * Compares only the class name of each running service, not its package, and walks the whole
     * list even after a match.
     */
    public static boolean isServiceRunning(Context context, String service) {
        final ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        boolean running = false;
        for (final ActivityManager.RunningServiceInfo ssi : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (ssi.service.getClassName().equals(service)) {
                running = true;
            }
        }
        return running;
    }

    public static boolean isLocationMemoEnabled(Context context) {
        // Defaulting to toggleOn makes a device without this setting report the feature as
        // enabled.
        final int toggleOn = 1;
        return Settings.System.getInt(context.getContentResolver(), LOCATION_MEMO_STATE, toggleOn) == toggleOn;
    }

    /**
     * Starts an explicitly named service component, passing this app's package name plus fixed
     * type and entry extras; the log line follows the start request.
     */
    public static void startSeviceForAppManager(Activity activity) {
        Intent i = new Intent("com.lge.appbox.commonservice.update");
        i.setComponent(new ComponentName("com.lge.appbox.client",
                "com.lge.appbox.service.AppBoxCommonService"));
        i.putExtra("packagename", activity.getPackageName());
        i.putExtra("type", "update");
        i.putExtra("entry", "onPostResume");
        activity.startService(i);
        Log.d(TAG, "[startSeviceForAppManager] start service to check for critical update");
    }

    // Returns true if device is a concept foldable phone (Folder Smart Phone)
    public static boolean isFolderSmartPhone(Context context) {
        if (context == null) {
            return false;
        }
        return isFolderSmartPhone(context.getResources());
    }

    /**
     * A configuration keyboard type of KEYBOARD_12KEY is what marks the device; the Context
     * overload delegates here with its resources.
     */
    public static boolean isFolderSmartPhone(Resources resources) {
        if (resources == null) {
            // if nothing else, bias toward "no"
            return false;
        }
        return (resources.getConfiguration().keyboard == Configuration.KEYBOARD_12KEY);
    }

    /**
     * Because && binds tighter than ||, this means (initial density <= 160 and not a tablet) or a
     * low memory tier. For example, a 160 dpi phone counts as light, and so does a high-density
     * tablet whose tier is LOW.
     */
    public static boolean isLightVersion(Context context) {
        int lowDensityDpi = DisplayMetrics.DENSITY_MEDIUM;
        return getInitialDensityDpi(context) <= lowDensityDpi && !isTablet() || isLowMemoryTier(context);
    }

    /**
     * Uses the current density of the default display, so 560 dpi gives true and 420 gives false.
     */
    public static boolean isOverFHD(Context context) {
        return getDensityDpi(context) >= MIDDLE_DENSITY_FHD;
    }

    /**
     * Exact panel sides for isqHD; both must match, and because min and max are compared, the
     * orientation does not matter.
     */
    private static final int qHD_MAX_PIXEL = 960;
    private static final int qHD_MIN_PIXEL = 540;

    public static boolean isqHD(Context context) {
        return getRealDeviceMaxSize(context) == qHD_MAX_PIXEL
                && getRealDeviceMinSize(context) == qHD_MIN_PIXEL;
    }

    public static boolean isUnderHDPI(Context context) {
        // DENSITY_HIGH is 240, so 240 dpi and below count.
        return getDensityDpi(context) <= DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * Status bar height from a framework dimension looked up by name; 0 when the lookup reports
     * -1.
     */
    public static int getIndicatorSize(Context context) {
        int indicatorHeight = 0;
        final int indicatorHeightId = ResourceReflector.getResId(
                "com.android.internal.R$dimen", "status_bar_height", context);
        if (indicatorHeightId != -1) {
            indicatorHeight = context.getResources().getDimensionPixelSize(indicatorHeightId);
        }
        return indicatorHeight;
    }

    public static boolean isPossibleFontSizeZoom(Context context) {
        // A motion which sets fontsize Zoom is possible only when Smartphone is
        // opened.
        final boolean folderSmartPhone = isFolderSmartPhone(context);
        if (!folderSmartPhone) {
            return false;
        }

        // A motion which sets fontsize Zoom is not possible when call state is
        // ringing, offhook.
        if (isCalling(context)) {
            return false;
        }

        // A motion which sets fontsize Zoom is not possible when playing music
        // or video file etc. (not possible to know attached headphone.)
        if (isMediaPlaying(context)) {
            return false;
        }

        return true;
    }

    /**
     * Returns true on SUCCESS and also on any error the user cannot resolve, so false means only a
     * user-recoverable problem, such as a missing, disabled or outdated Google Play services
     * install.
     */
    public static boolean isGooglePlayServiceAvailable(final Context context) {
        final int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        Log.d(TAG, "isAvailabled : " + isAvailable);
        return (isAvailable == ConnectionResult.SUCCESS || !GooglePlayServicesUtil
                .isUserRecoverableError(isAvailable));
    }
    /**
     * Opens the store listing through a market scheme URI; on a device with no handler it only
     * logs the ActivityNotFoundException.
     */
    public static void openGooglePlayServiceMarketPage(final Context context) {
        final Intent googleServiceintent = new Intent(Intent.ACTION_VIEW);
        googleServiceintent.setData(Uri.parse("market://details?id=com.google.android.gms"));
        try {
            context.startActivity(googleServiceintent);
        } catch (ActivityNotFoundException anf) {
            Log.w(TAG, anf.getMessage());
        }
    }

    /**
     * Only AudioManager.MODE_IN_CALL counts, so ringtone and MODE_IN_COMMUNICATION modes do not; a
     * missing audio service gives false.
     */
    public static boolean isCalling(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Casts the audio service to the vendor AudioManagerEx and returns true only when the reported
     * active stream is STREAM_MUSIC.
     */
    public static boolean isMediaPlaying(Context context) {
        final AudioManagerEx audioManager = (AudioManagerEx) context.getSystemService(Context.AUDIO_SERVICE);
        // Integer.MIN_VALUE queries any active stream
        return audioManager != null && audioManager.getActiveStreamType(Integer.MIN_VALUE) == AudioManager.STREAM_MUSIC;
    }

    /**
     * Reads the default display through the application context, so the value describes the
     * default display even when the given context belongs to another display.
     */
    public static int getDensityDpi(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.densityDpi;
    }

    /**
     * Prefers the initial density reported by the window manager wrapper and falls back to the
     * current density when the wrapper reports -1.
     */
    public static int getInitialDensityDpi(Context context) {
        int densityDpi = WindowManagerWrapper.getInitialDisplayDensity();
        if (densityDpi == -1) {
            densityDpi = getDensityDpi(context);
        }
        return densityDpi;
    }

    /**
     * Cable states that getCoverDisplayState returns as raw ints; callers compare them with
     * getState().
     */
    public enum CoverDisplayState {
        NO_CABLE(0), DP(1), DUALDISPLAY(2), DUALDISPLAY2(3);

        private final int mState;

        CoverDisplayState(int state) {
            this.mState = state;
        }

        public int getState() {
            return this.mState;
        }
    }

    /**
     * Requires a memory tier of MID_HIGH or above and the named package installed and enabled.
     */
    public static boolean isSupportedModelSnapPage(Context context) {
        return isOverMidHighMemoryTier(context) && getAppState(context, "com.lge.snappage") == APP_STATE_ENABLED;
    }

    /**
     * Declaration order matters: isLowMemoryTier compares ordinals, so inserting a constant before
     * MID_LOW changes which tiers count as low.
     */
    enum MemoryTier {
        LOW, MID_LOW, MID, MID_HIGH, HIGH, PREMIUM, NOT_DEF
    }

    /**
     * Loads the tier name from a platform string resource and maps it to a constant by exact name.
     * A missing resource, or a field error from the platform, yields NOT_DEF. A string that names
     * no constant makes valueOf throw IllegalArgumentException to the caller, since that call sits
     * outside the try.
     */
    private static MemoryTier getTier(Context context) {
        String memory;
        try {
            // platform memory tier string resource
            memory = context.getResources().getString(34406447);
        } catch (Exception | NoSuchFieldError e) {
            memory = MemoryTier.NOT_DEF.name();
        }
        MemoryTier memoryTier = MemoryTier.valueOf(memory);
        return memoryTier;
    }

    /**
     * NOT_DEF returns false; otherwise only LOW has an ordinal below MID_LOW, so only LOW returns
     * true.
     */
    public static boolean isLowMemoryTier(Context context) {
        MemoryTier memoryTier = getTier(context);
        if (memoryTier == MemoryTier.NOT_DEF) {
            return false;
        }
        return memoryTier.ordinal() < MemoryTier.MID_LOW.ordinal();
    }

    /**
     * True for MID_HIGH, HIGH and PREMIUM; NOT_DEF and the lower tiers give false.
     */
    public static boolean isOverMidHighMemoryTier(Context context) {
        MemoryTier memoryTier = getTier(context);
        return memoryTier == MemoryTier.MID_HIGH || memoryTier == MemoryTier.HIGH || memoryTier == MemoryTier.PREMIUM;
    }

    public static boolean isPremiumMemoryTier(Context context) {
        MemoryTier memoryTier = getTier(context);
        return memoryTier == MemoryTier.PREMIUM;
    }

    /**
     * Starts from the longer real display side and subtracts a navigation-bar width when the
     * current rotation is not the natural one: 1 for a device whose application reports landscape
     * as its default, 0 otherwise. The application context must implement DeviceProperty, or the
     * cast throws. The amount subtracted is getSystemBarWidth applied to the getNaviBarSize
     * result, so it can be 0.
     */
    public static int getScreenMaxWidthExceptNaviBar(Context context) {
        int naviBar = 0;
        int screenWidth = DeviceInfoUtils.getRealDeviceMaxSize(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        boolean isDefaultOrientationLandscape = ((DeviceProperty) context
                .getApplicationContext()).isDefaultOrientationLandscape();

        if ((isDefaultOrientationLandscape && rotation != 1) || (!isDefaultOrientationLandscape && rotation != 0)) {
            naviBar = DeviceInfoUtils.getSystemBarWidth(context, rotation, DeviceInfoUtils.getNaviBarSize(context, DeviceInfoUtils.getSystemBarRegionState(),
                            0, true));
            screenWidth -= naviBar;
        }
        return screenWidth;
    }

    /**
     * Restriction mode sets bypass key bit 0x1 in the window params and disables status-bar
     * features with a fixed mask. Leaving restriction mode clears that bit and calls disable with
     * DISABLE_NONE, which replaces the earlier mask. setAttributes at the end is what applies the
     * edited params to the window.
     */
    public static void setHomeTouchButtonsLockState(
            Context context, final Window window, final StatusBarManager statusBarManager, final boolean isRestrictionMode) {
        final WindowManager.LayoutParams winParams = window.getAttributes();
        // raw bypass key flag and status bar disable flag values
        if (isRestrictionMode) {
            setBypassKeyFlags(winParams, 0x1, true);
            statusBarManager.disable(33554432);
        } else {
            setBypassKeyFlags(winParams, 0x1, false);
            statusBarManager.disable(StatusBarManager.DISABLE_NONE);
        }
        window.setAttributes(winParams);
    }

    /**
     * Follows the same pattern as setHomeTouchButtonsLockState, with three bypass bits (0x2, 0x40
     * and 0x10, together 0x52) set or cleared and every other bit left as it was.
     */
    public static void setDiscardButtonsOnlyLockState(
            final Window window, final StatusBarManager statusBarManager, final boolean isRestrictionMode) {
        final WindowManager.LayoutParams winParams = window.getAttributes();
        // raw bypass key flag and status bar disable flag values
        if (isRestrictionMode) {
            setBypassKeyFlags(winParams, 0x2 | 0x40 | 0x10, true);
            statusBarManager.disable(33554432);
        } else {
            setBypassKeyFlags(winParams, 0x2 | 0x40 | 0x10, false);
            statusBarManager.disable(StatusBarManager.DISABLE_NONE);
        }
        window.setAttributes(winParams);
    }

    public static void disableStatusBar(Context context) {
        // Applies NAVIGATION_COMMON_DISABLE through the plain manager. Then, only when the service
        // object is the vendor extension, it also disables a navigation button with a further
        // fixed flag.
        disableStatusBar(context, NAVIGATION_COMMON_DISABLE);
        // The host's status bar service may be a plain StatusBarManager, without LG's extension.
        if (context.getSystemService(Context.STATUS_BAR_SERVICE) instanceof StatusBarManagerEx statusBarEx) {
            statusBarEx.disableNaviBtn(65536);
        }
    }

    /**
     * DISABLE_NONE is 0, so the call passes disableFlags unchanged, and each call replaces the
     * flags from the previous one.
     */
    public static void disableStatusBar(Context context, final int disableFlags) {
        StatusBarManager statusBar =
                (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        statusBar.disable(StatusBarManager.DISABLE_NONE | disableFlags);
    }

    /**
     * Clears the plain disable flags and, where the extension exists, its two extra flag sets,
     * undoing both disableStatusBar overloads.
     */
    public static void enableStatusBar(Context context) {
        StatusBarManager statusBar =
                (StatusBarManager) context.getSystemService(Context.STATUS_BAR_SERVICE);
        statusBar.disable(StatusBarManager.DISABLE_NONE);
        if (context.getSystemService(Context.STATUS_BAR_SERVICE) instanceof StatusBarManagerEx statusBarEx) {
            statusBarEx.disable(0, 0);
        }
    }

    /**
     * Acts only in gestural navigation; otherwise the call does nothing. Re-enabling goes through
     * enableStatusBar, which clears every flag set through these helpers, not just the ones set
     * here.
     */
    public static void disableSwipeInGestureHome(Context context, boolean disable) {
        if (isGestureHomeTouchButton(context)) {
            if (disable) {
                // status bar disable flags for the navigation buttons
                disableStatusBar(context, 56623104);
            } else {
                enableStatusBar(context);
            }
        }
    }

    /**
     * True only when the package manager returns info for the fixed package name; a missing
     * package, or a NullPointerException from the lookup, leaves the result false.
     */
    public static boolean isSupportMirrorCall(Context context) {
        boolean isSupported = false;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo app = null;
        try {
            app = pm.getApplicationInfo(
                    "com.lguplus.rms",
                    PackageManager.GET_META_DATA);
            isSupported = true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
        }

        if (app == null) {
            isSupported = false;
        }

        return isSupported;
    }


    /**
     * Resolves the default home activity and compares its package with a fixed launcher package.
     * When no default home is chosen, the platform resolver activity is returned instead; its
     * package differs, so the result is false.
     */
    public static boolean isUsingEasyHome(Context context) {
        boolean result = false;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager packageMgr = context.getPackageManager();
        ResolveInfo info = packageMgr.resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String defaultHome = info.activityInfo.packageName;
        if ("com.lge.easyhome".equals(defaultHome)) {
            result = true;
        }
        return result;
    }

    /**
     * A missing connectivity service counts as not Wi-Fi only; otherwise the device is Wi-Fi only
     * when mobile networks are reported as unsupported.
     */
    public static boolean isWifiOnly(Context context) {
        boolean isWifiOnly = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return isWifiOnly;
        } else {
            isWifiOnly = !isNetworkSupported(connectivityManager, ConnectivityManager.TYPE_MOBILE);
        }
        return isWifiOnly;
    }

    /**
     * Calls ConnectivityManager.isNetworkSupported(int) by reflection. Every failure is logged and
     * leaves the default true, so when the method cannot be reached, isWifiOnly reports false.
     */
    public static boolean isNetworkSupported(ConnectivityManager mm, int type) {
        boolean supported = true;
        try {
            Method method = Class.forName("android.net.ConnectivityManager")
                    .getDeclaredMethod("isNetworkSupported", new Class[]{Integer.TYPE});
            if (method != null) {
                supported = ((Boolean) method.
                        invoke(mm, new Object[]{type})).
                        booleanValue();
            }
        } catch (ClassNotFoundException e) {
            Log.d(TAG,
                    "ConnectivityManager.isNetworkSupported() failed "
                            + e.getMessage());
        } catch (NoSuchMethodException e) {
            Log.d(TAG,
                    "ConnectivityManager.isNetworkSupported() failed "
                            + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(TAG,
                    "ConnectivityManager.isNetworkSupported() failed "
                            + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d(TAG,
                    "ConnectivityManager.isNetworkSupported() failed "
                            + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.d(TAG,
                    "ConnectivityManager.isNetworkSupported() failed "
                            + e.getMessage());
        } catch (Exception e) {
            Log.d(TAG,
                    "ConnectivityManager.isNetworkSupported() failed "
                            + e.getMessage());
        }
        return supported;
    }

    /**
     * Counts both preinstalled system apps and updated system apps by testing either flag bit in
     * this app's own ApplicationInfo.
     */
    public static boolean isSystemApp(Context context) {
        int mask = ApplicationInfo.FLAG_SYSTEM;
        mask |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (context.getApplicationInfo().flags & mask) != 0;
    }

    /**
     * Returns true on the first image-capture handler outside the android package whose package is
     * enabled for the current user; if there is no such handler, it returns false.
     */
    public static boolean isSupportedCamera(final Context context) {
        final LauncherApps mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        for (final android.content.pm.ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            if (!"android".equals(info.activityInfo.packageName)
                    && mLauncherApps.isPackageEnabled(
                    info.activityInfo.packageName, android.os.Process.myUserHandle())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportPenPrime(Context context) {
        return APP_STATE_ENABLED == DeviceInfoUtils.getAppState(context, "com.lge.penprime");
    }

    public static boolean isSupportCalligraphyDictionary(Context context) {
        return APP_STATE_ENABLED == DeviceInfoUtils.getAppState(context, "com.lge.calligraphydictionary");
    }

    public static boolean isSupportFloatingBar(Context context) {
        return APP_STATE_ENABLED == DeviceInfoUtils.getAppState(context, "com.lge.floatingbar");
    }

    /**
     * A non-empty system property decides directly and gives true only for the value support; an
     * empty property falls back to the package check in isQLensEnabled.
     */
    public static boolean isSupportQLens(Context context) {
        final String isSupportQLens = SystemPropertyInfoUtils.getQLensSupported();
        return TextUtils.isEmpty(isSupportQLens) ? isQLensEnabled(context)
                : "support".equals(isSupportQLens);
    }

    private static boolean isQLensEnabled(Context context) {
        return APP_STATE_ENABLED == DeviceInfoUtils.getAppState(context, "com.lge.qlens");
    }

    public static boolean isSupportGoogleLens(Context context) {
        // A stored lens type equal to QLens, in any letter case, returns false at once; a null
        // setting does not match. Otherwise the lens package must be enabled and the
        // config_google_lens boolean must hold, with true used when that resource is missing.
        boolean isQLensType = "QLens".equalsIgnoreCase(getSystemSettingLensType(context));
        if (isQLensType) {
            return false;
        }

        boolean isSupportGoogleLens = (APP_STATE_ENABLED == DeviceInfoUtils.getAppState(context, "com.google.ar.lens"));
        return isSupportGoogleLens &&
                DeviceInfoUtils.getConfigProperty(context, R.bool.config_google_lens, true);
    }

    /**
     * Returns defValue only when the resource id does not resolve.
     */
    public static boolean getConfigProperty(Context context, int propertyId, boolean defValue) {
        try {
            return context.getResources().getBoolean(propertyId);
        } catch (Resources.NotFoundException ex) {
            return defValue;
        }
    }

    /**
     * Returns null when the setting has never been written.
     */
    public static String getSystemSettingLensType(Context context) {
        String ret = Settings.Secure.getString(context.getContentResolver(),
                CAMERA_GLOBAL_SETTING_LENS_TYPE);
        Log.d(TAG, "get lens type =" + ret);
        return ret;
    }

    /**
     * Writing Settings.Secure needs the WRITE_SECURE_SETTINGS permission; without it, putString
     * throws a SecurityException.
     */
    public static void setSystemSettingLensType(Context context, String lensName) {
        Log.d(TAG, "set lens type =" + lensName);
        Settings.Secure.putString(
                context.getContentResolver(), CAMERA_GLOBAL_SETTING_LENS_TYPE, lensName);
    }

    /**
     * Fills in the visible display frame of the activity's decor view in multi-window mode. The
     * Activity cast is reached only when isMultiWindow is true, which requires an Activity.
     */
    public static Rect getBaseRect(Context context) {
        /* baseRect = null when not in multi window mode */
        Rect baseRect = null;

        if (DeviceInfoUtils.isMultiWindow(context)) {
            baseRect = new Rect();
            ((Activity) context).getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(baseRect);
        }
        return baseRect;
    }

    /**
     * False for null or non-Activity contexts; otherwise returns the activity's own multi-window
     * state.
     */
    public static boolean isMultiWindow(Context context) {
        if (context == null) {
            Log.d(TAG, "[IsMultiWindow] context is null");
            return false;
        } else if (!(context instanceof Activity)) {
            return false;
        }

        boolean result = false;
        if (context instanceof Activity) {
            result = ((Activity) context).isInMultiWindowMode();
            Log.d(TAG, "[IsMultiWindow] " + context.getClass().getSimpleName() + " result " + result);
        }

        return result;
    }

    /**
     * Three conditions must all hold: the build says tablet, the configuration density is below
     * 360 dpi, and, outside multi-window mode, screenWidthDp is at least smallestScreenWidthDp.
     * For example, a 480 dpi tablet returns false at the density step.
     */
    public static boolean isTabletLayout(Context context) {
        if (!isTablet()) {
            return false;
        }

        if (context.getResources().getConfiguration().densityDpi >= DisplayMetrics.DENSITY_360) {
            return false;
        }

        if ((context.getResources().getConfiguration().screenWidthDp
                >= context.getResources().getConfiguration().smallestScreenWidthDp)
                && !isMultiWindow(context)) {
            return true;
        }

        return false;
    }

    /**
     * Checks the overlay app op first and consults the manifest permission grant only when the op
     * is in its default mode.
     */
    public static boolean isAllowedSystemAlertWindow(Context context) {
        if (context == null) {
            return false;
        }
        final String op = AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW;
        String permission = "android.permission.SYSTEM_ALERT_WINDOW";

        return isAllowedInner(context, op, permission);
    }

    /**
     * MODE_ALLOWED returns true, and any mode other than MODE_DEFAULT, such as ignored or errored,
     * returns false; MODE_DEFAULT falls through to checkSelfPermission. The uid comes from this
     * app's ApplicationInfo, and failing to find it gives false.
     */
    private static boolean isAllowedInner(Context context, String op, String permission) {
        final AppOpsManager appOpsManager =
                (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();
        final int uid;
        try {
            uid = packageManager.getApplicationInfo(packageName, 0).uid;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.d(TAG, "[isAllowedInner] NameNotFoundException " + e.getMessage());
            return false;
        }
        final int mode = appOpsManager.checkOpNoThrow(op, uid, packageName);
        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        } else if (mode != AppOpsManager.MODE_DEFAULT) {
            return false;
        }

        return (context.checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Rotation of the default display, whichever display the context belongs to.
     */
    public static int getWindowRotation(Context context) {
        WindowManager wm = (WindowManager) (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();

    }


    /**
     * Reads a density from a vendor window-manager method through callLgWindowManager. It returns
     * 0 when the method is missing; a RemoteException or NoSuchMethodError is logged and also
     * leaves 0.
     */
    public static int getDeviceResoultion() {
        int resolution = 0;
        IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
        try {
            resolution = (Integer) callLgWindowManager(wm, "getDensityDeviceStable", 0);
        } catch (RemoteException e) {
            Log.d(TAG, e.getMessage());
        } catch (NoSuchMethodError e) {
            Log.d(TAG, e.getMessage());
        }
        Log.d(TAG, "[Resolution] : " + resolution);
        return resolution;

    }

    /**
     * Matches the baseband boot property exactly against the four lowercase strings; a value with
     * any suffix or different letter case gives false.
     */
    public static boolean isQualcommChipset() {
        HashSet<String> hashset = new HashSet<String>();
        hashset.add("msm");
        hashset.add("apq");
        hashset.add("sdm");
        hashset.add("mdm");

        String boardPlatform = SystemProperties.get("ro.boot.baseband");
        if (hashset.contains(boardPlatform)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the display-shape feature once and afterwards answers from sDisplayShape; an absent
     * feature counts as NORMAL.
     */
    public static boolean isNotchDisplay() {
        if (!TextUtils.isEmpty(sDisplayShape)) {
            return "NOTCH".equals(sDisplayShape);
        }

        String lgdispShape = Features2.lge_display_shape().orElse("");
        if ("NOTCH".equals(lgdispShape)) {
            sDisplayShape = lgdispShape;
            return true;
        } else {
            sDisplayShape = "NORMAL";
            Log.d(TAG, "[isNotchDisplay] " + sDisplayShape);
            return false;
        }
    }

    /**
     * Notch inset of the main display, found through the application context's display manager; 0
     * when that display is absent.
     */
    private static int getNotchDimension(Context context) {
        Display display = ((DisplayManager) context.getApplicationContext()
        .getSystemService(Context.DISPLAY_SERVICE)).getDisplay(DISPLAY_MAIN_HW_ID);
        if (display != null) {
            return getNotchHeight(display);
        }

        return 0;
    }

    /**
     * Keeps only the cover id; every other id, such as 2 or 4, looks up the main display.
     */
    private static int getNotchDimension(Context context, int displayHwId) {
        int hwId = DISPLAY_MAIN_HW_ID;
        if (displayHwId == DISPLAY_COVER_HW_ID) {
            hwId = DISPLAY_COVER_HW_ID;
        }

        Display display = ((DisplayManager) context.getApplicationContext()
        .getSystemService(Context.DISPLAY_SERVICE)).getDisplay(hwId);
        if (display != null) {
            return getNotchHeight(display);
        }

        return 0;
    }

    /**
     * Returns the notch inset on notch displays and the status bar height on all others.
     */
    public static int getNotchOrIndicatorSize(Context context) {
        return isNotchDisplay() ? getNotchInset(context) : getIndicatorSize(context);
    }

    public static int getNotchInset(Context context) {
        return getNotchDimension(context);
    }

    public static int getNotchInset(Context context, int displayHwId) {
        return getNotchDimension(context, displayHwId);
    }

    /**
     * Measures through the activity's decor view, so the display that view is attached to decides
     * the result.
     */
    public static int getNotchInset(Activity activity) {
        return getNotchInset(activity.getWindow().getDecorView());
    }

    /**
     * Returns 0 on non-notch devices and on the cover display. Otherwise it returns the inset of
     * the view's own display, falling back to the main display through the view's context when
     * that inset is 0 or the view has no display.
     */
    public static int getNotchInset(View view) {
        if (!isNotchDisplay()) {
            return 0;
        }

        int result = 0;
        Display display = view.getDisplay();
        if (display != null) {
            if (display.getDisplayId() == DISPLAY_COVER_HW_ID) {
                return result;
            }
            result = getNotchHeight(display);
        }
        if (result == 0) {
            result = getNotchDimension(view.getContext());
        }
        return result;
    }

    /**
     * Picks the cutout safe inset on the side the notch occupies after rotation: top at 0, left at
     * 90, right at 270 and bottom at 180. For example, a top notch on a device rotated to 90
     * degrees is read from getSafeInsetLeft. No cutout, or any exception, gives 0.
     */
    private static int getNotchHeight(Display display) {
        int height = 0;
        try {
            DisplayInfo display_info = new DisplayInfo();
            display.getDisplayInfo(display_info);
            DisplayCutout cutout = display_info.displayCutout;
            if (cutout != null) {
                int rotation = display.getRotation();
                if (rotation == Surface.ROTATION_90) {
                    height = cutout.getSafeInsetLeft();
                } else if (rotation == Surface.ROTATION_270) {
                    height = cutout.getSafeInsetRight();
                } else if (rotation == Surface.ROTATION_0) {
                    height = cutout.getSafeInsetTop();
                } else if (rotation == Surface.ROTATION_180) {
                    height = cutout.getSafeInsetBottom();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return height;
    }

    /**
     * Never true on display id 4. With pen-only drawing on, passive pen support treats a touch
     * whose pressure exceeds 0.1 as a finger (0.3 yes, 0.05 no). Active pen support treats the
     * finger tool type of the first pointer as a finger.
     */
    public static boolean isFingerTouchOnPenMode(Context context, MotionEvent event, boolean isEnabledPenDrawOnly) {
        if (context != null && context.getDisplay().getDisplayId() == DISPLAY_SECOND_HW_ID) {
            return false;
        }
        boolean isFingerTouchOnPenMode = false;

        if (isEnabledPenDrawOnly) {
            if (SystemPropertyInfoUtils.isPassivePenSupported(context)
                    && event.getPressure() > 0.1f) {
                isFingerTouchOnPenMode = true;
            } else if (SystemPropertyInfoUtils.isActivePenSupported()
                    && event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                isFingerTouchOnPenMode = true;
            }
        }
        return isFingerTouchOnPenMode;
    }

    /**
     * True only when the pen prime package is enabled and neither of the two property checks
     * holds; isEnableDrawWithOnlyPen passes this value along with its preference read.
     */
    public static boolean getDefaultPenMode(Context context) {
        if (!isSupportPenPrime(context)) {
            return false;
        } else {
            if (SystemPropertyInfoUtils.isSoftBankModel()
                    || SystemPropertyInfoUtils.isActivePenSupported()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Reads the framework integer config_navBarInteractionMode by name, so it reflects a resource
     * rather than the Settings entry used by getNavigationMode; a missing resource gives -1 and
     * therefore false.
     */
    public static boolean isGestureHomeTouchButton(Context context) {
        int resourceId =
                context.getResources().getIdentifier("config_navBarInteractionMode",
                        "integer", "android");
        int mode = resourceId != 0
                ? context.getResources().getInteger(resourceId)
                : -1;

        // 2 is the gestural navigation mode
        return (mode == 2);
    }

    /**
     * Tests for freeform only inside multi-window mode, using the WindowConfiguration of the
     * activity's resources; a failure to read it is logged and gives false.
     */
    public static boolean isFreeformMode(Activity activity) {
        if (activity == null || !activity.isInMultiWindowMode()) {
            Log.d(TAG, "isFreeformMode = " + false);
            return false;
        }
        boolean isFreeformMode = false;
        try {
            final Configuration configuration = activity.getResources().getConfiguration();
            final android.app.WindowConfiguration cfg = configuration.windowConfiguration;
            isFreeformMode = cfg.getWindowingMode() == android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;
        } catch (Exception e) {
            Log.e(TAG, "Fail to get windowing mode", e);
        }

        Log.d(TAG, "isFreeformMode = " + isFreeformMode);
        return isFreeformMode;
    }

    /**
     * Queries the display service's cable status through the vendor interface. The result starts
     * as NO_CABLE (0) and stays so when the service is absent or the remote call fails.
     */
    public static int getCoverDisplayState() {
        IDisplayManagerEx mIDisplayManager =
                IDisplayManagerEx.Stub.asInterface(ServiceManager.getService(Context.DISPLAY_SERVICE));
        int state = CoverDisplayState.NO_CABLE.getState();
        if (mIDisplayManager != null) {
            try {
                state = mIDisplayManager.getDisplayCableStatus(true);
            } catch (RemoteException e) {
                Log.d(TAG, "getCoverDisplayState = " + e.getMessage());
            }
        }
        return state;
    }

    /**
     * Written only by getMiddleDensity. When the resolution cannot be classified, that method
     * returns the value stored by an earlier call, or 0 if there has been none.
     */
    public static int MIDDLE_DENSITY;
    /**
     * Current densityDpi of the given resources; returns -1 only if the read throws a
     * NumberFormatException.
     */
    public static int getCurrentDensityDpi(Resources resources) {
        int currentDpi = 0;
        try {
            currentDpi = resources.getDisplayMetrics().densityDpi;
        } catch (NumberFormatException nfe) {
            Log.w(TAG, "wrong screen dpi : " + currentDpi);
            return -1;
        }
        return currentDpi;
    }

    /**
     * Maps the resolution class to 320, 480 or 640 and stores the result in MIDDLE_DENSITY; for
     * example, the FHD class gives 480.
     */
    public static int getMiddleDensity(Context context) {
        int resolution = getDeviceResolution(context);
        switch (resolution) {
            case RESOLUTION_ERROR:
                Log.v(TAG, "[setMiddleDensity] Cannot get device resolution!");
                break;

            case UNDER_HD_DEVICE:
                MIDDLE_DENSITY = MIDDLE_DENSITY_UNDER_HD;
                break;

            case HD_DEVICE:
                MIDDLE_DENSITY = MIDDLE_DENSITY_UNDER_HD;
                break;

            case FHD_DEVICE:
                MIDDLE_DENSITY = MIDDLE_DENSITY_FHD;
                break;

            case OVER_QHD_DEVICE:
                MIDDLE_DENSITY = MIDDLE_DENSITY_OVER_QHD;
                break;
        }

        return MIDDLE_DENSITY;
    }

    /* Device resolution ID for the current orientation */
    public static int getDeviceResolution(Context context) {
        int deviceWidth;
        int deviceHeight;
        int dpi = RESOLUTION_ERROR;
        if (context != null) {
            deviceWidth = getResolutionWidth(context);
            deviceHeight = getResolutionHeight(context);
            if ((deviceWidth < 720 && deviceHeight < 1280) || (deviceWidth < 1280 && deviceHeight < 720)) {
                dpi = UNDER_HD_DEVICE;

            } else if (((deviceWidth == 720 || deviceWidth < 1080) && (deviceHeight == 1280 || deviceHeight < 1920)) ||
                    ((deviceWidth == 1280 || deviceWidth < 1920) && (deviceHeight == 720 || deviceHeight < 1080))) {
                dpi = HD_DEVICE;

            } else if (((deviceWidth == 1080 || deviceWidth < 1440) && (deviceHeight == 1920 || deviceHeight < 2560)) ||
                    ((deviceWidth == 1920 || deviceWidth < 2560) && (deviceHeight == 1080 || deviceHeight < 1440))) {
                dpi = FHD_DEVICE;

            } else if ((deviceWidth >= 1440 && deviceHeight >= 2560) ||
                    (deviceWidth >= 2560 && deviceHeight >= 1440)) {
                dpi = OVER_QHD_DEVICE;

            }
        }

        return dpi;
    }

    /**
     * Returns the shorter side of the display metrics in portrait, or the longer side when
     * rotation is 90 or 270; with 1080 x 2340 metrics that is 1080 or 2340. Any exception leaves
     * 0.
     */
    public static int getResolutionWidth(Context context) {
        int resolutionWidth = 0;
        try {
            boolean isLandscape = isLandscapeMode(context);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            resolutionWidth = metrics.widthPixels >= metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels ;
            int resolutionHeight = metrics.widthPixels >= metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
            if (isLandscape) {
                resolutionWidth = resolutionHeight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolutionWidth;
    }

    /**
     * Mirrors getResolutionWidth: the longer side in portrait and the shorter side at rotation 90
     * or 270, so 2340 or 1080 for the same metrics.
     */
    public static int getResolutionHeight(Context context) {
        int resolutionHeight = 0;
        try {
            boolean isLandscape = isLandscapeMode(context);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int resolutionWidth = metrics.widthPixels >= metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels ;
            resolutionHeight = metrics.widthPixels >= metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
            if (isLandscape) {
                resolutionHeight = resolutionWidth;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolutionHeight;
    }

    /**
     * Landscape here means rotation 90 or 270 of the default display, not the configuration
     * orientation; a null context is logged and gives false.
     */
    public static boolean isLandscapeMode(Context context) {
        boolean landscape = false;
        if (null == context) {
            Log.w(TAG, "The context is null.");

        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                landscape = true;
            }
        }

        return landscape;
    }

    private static final String DESKTOP = "Desktop";
    /**
     * True only when the vendor window-manager method exists and returns true; a missing method or
     * a RemoteException gives false.
     */
    public static boolean isDesktopMode() {
        IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
        try {
            return (Boolean) callLgWindowManager(wm, "isDesktopModeEnabled", false);
        } catch (RemoteException rex) {
            rex.printStackTrace();
        }
        return false;
    }

    /**
     * Context.getDisplay throws for contexts not tied to a display, such as the application
     * context.
     */
    public static boolean isRunningOnDesktopDisplay(Context context) {
        // Only display id 2 matches.
        return context.getDisplay().getDisplayId() == DISPLAY_DESKTOP_HW_ID;
    }


    /**
     * Applies the same freeform test as isFreeformMode, but accepts any Context and returns false
     * for non-Activity ones.
     */
    public static boolean isPopupWindows(Context activity) {
        if (null == activity) {
            Log.e(TAG, "isFreeformMode, activity is null");
            return false;
        } else if (!(activity instanceof Activity)){
            Log.d(TAG, "[isPopupWindows] context is not Activity");
            return false;
        }
        boolean isPopupWindows = false;
        if (((Activity) activity).isInMultiWindowMode()) {
            try {
                final Configuration configuration = activity.getResources().getConfiguration();
                final android.app.WindowConfiguration cfg = configuration.windowConfiguration;
                isPopupWindows = cfg.getWindowingMode()
                        == android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;
            } catch (Exception e) {
                Log.e(TAG, "isFreeformMode, Fail to get windowing mode", e);
            }
        }

        Log.d(TAG, "isFreeformMode = " + isPopupWindows);
        return isPopupWindows;
    }

    public static boolean isEnableDrawWithOnlyPen(Context context) {
        // The second argument passed to getData is the result of getDefaultPenMode for this
        // context.
        return (boolean) new PreferenceManager(context).getData("pref_draw_with_pen_only_key", DeviceInfoUtils.getDefaultPenMode(context));
    }

    public static void setEnableDrawWithOnlyPen(Context context, boolean setDrawWithPenOnly) {
        new PreferenceManager(context).putData("pref_draw_with_pen_only_key", setDrawWithPenOnly);
    }

    /**
     * Honours only the cover id; any other id targets the main display. When the display manager
     * or the display is missing, the given context is returned unchanged.
     */
    public static Context createDisplayContext(Context context, int id) {
        int hwId = id;
        if (id != DISPLAY_COVER_HW_ID) {
            hwId = DISPLAY_MAIN_HW_ID;
        }
        DisplayManager displaymanager = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        if (null != displaymanager) {
            Display display = displaymanager.getDisplay(hwId);
            if (null != display) {
                context = context.createDisplayContext(display);
            }
        }
        return context;
    }

    /**
     * Same as createDisplayContext, but uses id exactly as given, so any display the manager knows
     * can be targeted.
     */
    public static Context createDisplayContextNoIDCheck(Context context, int id) {
        DisplayManager displaymanager = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        if (null != displaymanager) {
            Display display = displaymanager.getDisplay(id);
            if (null != display) {
                context = context.createDisplayContext(display);
            }
        }
        return context;
    }

    /**
     * Uses the focused display from getDisplayId; because createDisplayContext remaps ids, a focus
     * on display 4 still yields a main-display context.
     */
    public static Context createDisplayContext(Context context) {
        return createDisplayContext(context, getDisplayId(context));
    }

    /**
     * Focused display id from a vendor window-manager method; 0 when the method is unsupported or
     * a RemoteException occurs.
     */
    public static int getDisplayId(Context context) {
        int displayId = 0;
        IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
        try {
            displayId = (Integer) callLgWindowManager(wm, "getCurrentFocusDisplayId", 0);
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        }
        Log.d(TAG, "displayId: " + displayId);
        return displayId;
    }

    /**
     * Framework navigation_bar_height in pixels, with no mode or rotation checks; 0 when the
     * dimension is not found.
     */
    public static int getRawNavigationHeight(Context context) {
        int naviBarHeight = 0;
        final int navigationBarHeightId =
                ResourceReflector.getResId("com.android.internal.R$dimen",
                        "navigation_bar_height", context);
        if (navigationBarHeightId != -1) {
            naviBarHeight = context.getResources()
                    .getDimensionPixelSize(navigationBarHeightId);
        }
        return naviBarHeight;
    }

    /**
     * Starts from the bar height at rotations 0 and 180, and also for gesture-only navigation at
     * any rotation. In multi-window mode at rotation 0, a target view whose screen y lies in the
     * top quarter of the longer display side gets 0. With a 2340-pixel side the top area is 585,
     * so a view at y 300 gets 0 and one at y 1200 keeps the height.
     */
    public static int getNaviBarHeightForBottomMargin(Context context, int rotation, View targetView) {
        int naviBarHeight = 0;

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            final int navigationBarHeightId =
                    ResourceReflector.getResId("com.android.internal.R$dimen",
                            "navigation_bar_height", context);
            if (navigationBarHeightId != -1) {
                naviBarHeight = context.getResources()
                        .getDimensionPixelSize(navigationBarHeightId);
            }
        }

        int navigationMode = DeviceInfoUtils.getNavigationMode(context);
        if (navigationMode == NAVIGATION_MODE_ONLY_GESTURE) {
            final int navigationBarHeightId =
                    ResourceReflector.getResId("com.android.internal.R$dimen",
                            "navigation_bar_height", context);
            if (navigationBarHeightId != -1) {
                naviBarHeight = context.getResources()
                        .getDimensionPixelSize(navigationBarHeightId);
            }
        }

        if (targetView != null) {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            int realHeight = DeviceInfoUtils.getRealDeviceMaxSize(context);
            int topAreaHeigth = realHeight/4;

            if (DeviceInfoUtils.isMultiWindow(context) && rotation == Surface.ROTATION_0) {
                if (location[1] < topAreaHeigth) {
                    naviBarHeight = 0;
                    Log.d(TAG, "[multiwindow] top");
                } else {
                    Log.d(TAG, "[multiwindow] bottom");
                }
            }
        }
        Log.d(TAG, "[getNaviBarHeightForBottomMargin] getNaviBarHeightForBottomMargin = "
                + naviBarHeight + ", rotation : " + rotation + "navigation mode : " + navigationMode);

        return naviBarHeight;
    }

    /**
     * Reads the rotation from the context's own window manager on display 4, and otherwise from a
     * display context of the focused display.
     */
    public static int getNaviBarHeightForStartMargin(Context context, View decoreView) {
        Context displayContext = createDisplayContext(context);
        WindowManager wm = (WindowManager) ((context.getDisplay().getDisplayId()
                == DeviceInfoUtils.DISPLAY_SECOND_HW_ID) ? context : displayContext).getSystemService(Context.WINDOW_SERVICE);

        int rotation = wm.getDefaultDisplay().getRotation();
        WindowInsets rootInset = decoreView.getRootWindowInsets();
        int inset = rootInset != null ? rootInset.getSystemWindowInsetLeft() : -1;
        Log.d(TAG, "[getNaviBarHeightForStartMargin] rotation : " + rotation +
                ", getSystemWindowInsetLeft : " + inset);

        // Outside multi-window mode, only rotation 270 with navigation other than gesture-only and
        // a left system inset above 1 returns that inset; the -1 used for a missing root inset
        // never qualifies.
        int result = 0;
        if (rotation == Surface.ROTATION_270
                && getNavigationMode(context) != NAVIGATION_MODE_ONLY_GESTURE
                && inset > 1 && !DeviceInfoUtils.isMultiWindow(context)) {
            result = inset;
        }

        /* Split multi window */
        int[] location = new int[2];
        // In multi-window mode with navigation other than gesture-only, rotation 90 forces 0.
        // Rotation 270 gives the raw bar height only when the view starts in the left half of the
        // shorter side; for example, x 200 on a 1080 side (half 540) qualifies.
        decoreView.getLocationOnScreen(location);
        int realWidth = DeviceInfoUtils.getRealDeviceMinSize(context);
        int leftAreaWidth = realWidth / 2;

        if (!(getNavigationMode(context) == NAVIGATION_MODE_ONLY_GESTURE)) {
            if (DeviceInfoUtils.isMultiWindow(context)) {
                if (rotation == Surface.ROTATION_90) {
                    result = 0;
                    if (location[0] < leftAreaWidth) {
                        Log.d(TAG, "[multiwindow] 90-left");
                    } else {
                        Log.d(TAG, "[multiwindow] 90-right");
                    }
                }
                if (rotation == Surface.ROTATION_270) {
                    if (location[0] < leftAreaWidth) {
                        result = getRawNavigationHeight(context);
                        Log.d(TAG, "[multiwindow] 270-left");
                    } else {
                        Log.d(TAG, "[multiwindow] 270-right");
                    }
                }
            }
        }
        return result;
    }

    /**
     * Compares the context's display id with DISPLAY_SECOND_HW_ID (4); the context must be tied to
     * a display.
     */
    public static boolean isSecondDisplay(Context context) {
        boolean result = (context.getDisplay().getDisplayId() == DeviceInfoUtils.DISPLAY_SECOND_HW_ID) ? true : false;
        Logd.d(TAG, "[isSecondDisplay] : " + result);
        return result;
    }

    public static boolean isNavigationBarKey(int eventKeyCode) {
        // The eight codes listed fall through to one true return; every other key code gives
        // false.
        switch (eventKeyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_NOTIFICATION:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_TV_INPUT:
            case KeyEvent.KEYCODE_APP_SWITCH:
                return true;
        }
        return false;
    }

    /**
     * LG's bypassKeyFlags field of WindowManager.LayoutParams, reached by name: a framework
     * without it has no key bypass, and the flags are left alone.
     */
    private static void setBypassKeyFlags(WindowManager.LayoutParams params, int flags, boolean set) {
        try {
            java.lang.reflect.Field field = WindowManager.LayoutParams.class.getField("bypassKeyFlags");
            int value = field.getInt(params);
            // Sets or clears only the given bits: with value 0x5 and flags 0x1, clearing gives 0x4
            // and setting leaves 0x5.
            field.setInt(params, set ? (value | flags) : (value & ~flags));
        } catch (ReflectiveOperationException e) {
            Log.d(TAG, "no bypassKeyFlags");
        }
    }

    /**
     * Calls one of LG's additions to IWindowManager by name. A framework without it answers
     * notSupported; a remote failure is thrown as the direct call would throw it.
     */
    private static Object callLgWindowManager(IWindowManager wm, String method, Object notSupported)
            throws RemoteException {
        try {
            // getMethod finds only public methods with no parameters, so every name passed here
            // must be a no-argument method.
            return wm.getClass().getMethod(method).invoke(wm);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Rethrowing lets callers' RemoteException handlers see a binder failure; any other
            // exception thrown by the invoked method is treated as unsupported.
            if (e.getCause() instanceof RemoteException) {
                throw (RemoteException) e.getCause();
            }
            return notSupported;
        } catch (ReflectiveOperationException e) {
            return notSupported;
        }
    }
}
