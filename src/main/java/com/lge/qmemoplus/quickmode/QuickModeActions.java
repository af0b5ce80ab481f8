/*
 * Collects the intent actions, extra keys and integer codes shared by the quick mode and presto
 * mode components, with no behaviour of its own. QuickModeReceiver matches incoming broadcasts
 * against START_QUICKMODE, TOGGLE_QUICKMODE, TOGGLE_CAPTUREPLUS, STOP_QUICKMODE, PRESTO_MODE and
 * PRESTO_ACTION_STOP, then passes the work on as a service start or an INTERNAL_ACTION_* or
 * PRESTO_ACTION_* broadcast. StartEllieVisionTask uses ACTION_START_ELLIEVISION. Senders and
 * receivers compare these values with equals or ==, so changing one breaks matching on both sides.
 */
package com.lge.qmemoplus.quickmode;

public final class QuickModeActions {
    /** This is used for receiving broadcast for starting QuickMode */
    public static final String TOGGLE_QUICKMODE = "com.lge.android.intent.action.Q_BUTTON";
    /**
     * The receiver treats this action exactly like TOGGLE_QUICKMODE: it starts when nothing is
     * launched, and otherwise wakes, stops or restarts depending on the launch path and the
     * display.
     */
    public static final String TOGGLE_CAPTUREPLUS = "com.lge.qmemoplus.intent.action.LAUNCH_CAPTUREPLUS";
    /** This is used for receiving broadcast for starting Presto mode */
    public static final String PRESTO_MODE = "com.lge.qmemoplus.action.START_PRESTOMEMO";
    public static final String START_QUICKMODE = "com.lge.qmemoplus.action.START_QUICKMODE";
    public static final String STOP_QUICKMODE = "com.lge.qmemoplus.action.STOP_QUICKMODE";
    public static final String ACTION_PRESTO_LAUNCH = "com.lge.qmemoplus.action.LAUNCH_PRESTOMODE";
    public static final String ACTION_LAUNCH = "com.lge.qmemoplus.action.LAUNCH_QUICKMODE";
    public static final String ACTION_SYSTEM_CAPTURE_LAUNCH = "com.lge.qmemoplus.action.LAUNCH_SYSTEM_CAPTURE";
    public static final String ACTION_CANCEL_LAUNCH_CHOOSER =
            "com.lge.qmemoplus.action.CANCEL_LAUNCH_CHOOSER";
    public static final String EXTRA_ROTATION = "rotation";
    public static final String EXTRA_WIDE_MODE = "wideMode";
    public static final String EXTRA_NEXT_CAPTURE = "nextcapture";
    public static final String EXTRA_BG_TYPE = "bgType";
    public static final String EXTRA_BG_APP_INFO = "bgAppInfo";
    public static final String EXTRA_TOOLBAR_TYPE = "toolbarType";
    /**
     * Key for the int launch path read on a toggle. When it is absent the receiver falls back to
     * LAUNCHED_BY_HOTKEY, so a toggle without it stops a running session instead of waking it.
     */
    public static final String EXTRA_LAUNCHED_MODE = "com.lge.intent.extra.Q_BUTTON_PATH";
    /**
     * Sent through LocalBroadcastManager, so only receivers registered with that manager in this
     * process see these two actions. A receiver registered with Context.registerReceiver will not
     * get them.
     */
    public static final String INTERNAL_ACTION_WAKEUP = "com.lge.qmemoplus.action.INTERNAL_WAKEUP";
    public static final String INTERNAL_ACTION_STOP = "com.lge.qmemoplus.action.INTERNAL_STOP";
    public static final String INTERNAL_ACTION_BG_SCREENSHOT_SAVED =
                    "com.lge.qmemoplus.action.INTERNAL_BG_SCREENSHOT_SAVED";
    public static final String EXTRA_SCREENSHOT_IMAGE_PATH = "imagePath";
    public static final String EXTRA_PACKAGE_NAME = "package";
    public static final String EXTRA_SYSTEMBAR_STATE = "systembarState";
    /** avoid launching without dealing with action. **/
    public static final int LAUNCHED_DEFAULT = -1;

    /**
     * Launch path codes carried in EXTRA_LAUNCHED_MODE. They are compared with ==, so every value
     * must stay distinct; the receiver tests equality only against
     * LAUNCHED_BY_VOLUME_UP_LONG_PRESS.
     */
    public static final int LAUNCHED_BY_HOTKEY = 0;
    public static final int LAUNCHED_BY_VOLUME_UP_DOWN = 1; // settings > hardkeys
    public static final int LAUNCHED_BY_QUICKSETTING = 2;
    public static final int LAUNCHED_BY_NAVIGATION = 3;
    public static final int LAUNCHED_BY_VOLUME_UP_LONG_PRESS = 4;
    /**
     * Also the default for PRESTO_LAUNCHED_PATH in the receiver, where this value means wake an
     * already running presto mode.
     */
    public static final int LAUNCHED_BY_DETACHING_PEN = 5;
    public static final int LAUNCHED_BY_OTHER_MODULE = 10000;
    public static final int LAUNCHED_BY_NEXTCAPTURE = 10815;
    public static final int LAUNCHED_BY_CAMERA = 10001;
    public static final int LAUNCHED_ON_SECURITY = 10002; // LGE security activity

    public static final int LAUNCHED_BY_QUICKTASK_QUICKMODE = 11004;
    public static final int LAUNCHED_BY_QUICKTASK_NEXTCAPTURE = 11005;
    public static final int LAUNCHED_BY_QUICKTASK_CROP = 11006; // start crop mode | no bg selected
    public static final int LAUNCHED_BY_IMAGE_EDIT = 11007; // start edit mode | with bg

    /**
     * Despite its action-style value, the receiver reads this as an extra key holding a launch
     * path code, not as an intent action.
     */
    public static final String PRESTO_LAUNCHED_PATH = "com.lge.qmemoplus.action.PRESTO_PATH";
    public static final String EXTRA_CLASS_NAME = "class";
    /**
     * Running quickmode action when QPair socket is connected
     */
    public static final String ACTION_QUICKMODE_STATE = "com.lge.qmemoplus.action.QUICKMODE_STATE";
    public static final String EXTRA_QUICKMODE_STATE = "started";
    public static final String QPAIR_PACKAGE_NAME = "com.lge.p2p";
    public static final String QPAIR_SERVICE_CLASS_NAME
            = "com.lge.p2pclients.qmemo.P2pQmemoService";
    /**
     * A callback action from p2p
     */
    public static final String QPAIR_CALLBACK_ACTION = "com.lge.p2pclients.qmemo.RESULT";
    /**
     * A name which identifies application to Qpair service
     */
    public static final String QPAIR_TYPE = "QMEMO";
    /**
     * Unlike the INTERNAL_ACTION_* pair, these go out through Context.sendBroadcast limited to
     * this app's package, so their receivers must be registered with a context rather than
     * LocalBroadcastManager.
     */
    public static final String PRESTO_ACTION_WAKEUP = "com.lge.qmemoplus.action.PRESTO_WAKEUP";
    public static final String PRESTO_ACTION_STOP = "com.lge.qmemoplus.action.PRESTO_STOP";
    public static final int RESULT_OTHERMODULE_OK = 0;
    public static final int RESULT_OTHERMODULE_FAIL = 1;
    public static final String EXTRA_SAVED_PATH_FOR_OTHERMODULE = "savedPath";
    public static final String ACTION_START_ELLIEVISION =
            "com.lge.ellievision.action.VISION_SEARCH_IMAGE";
    public static final String INTERNAL_ACTION_START_ELLIEVISION =
            "com.lge.qmemoplus.action.INTERNAL_START_ELLIEVISION";
    public static final String EXTRA_ELLIEVISION_IMAGE_PATH = "lge_vision_search_image_filepath";

    /**
     * Same string as EXTRA_PACKAGE_NAME, so within one intent the two keys address the same extra.
     */
    public static final String EXTRA_FLOATING_MY_PACKAGE = "package";
    public static final String EXTRA_FLOATING_HIDE = "hide";
    public static final String ACTION_FLOATING_HIDE = "com.lge.intent.action.FLOATING_WINDOW_ENTER_LOWPROFILE";
    public static final String ACTION_FLOATING_SHOW = "com.lge.intent.action.FLOATING_WINDOW_EXIT_LOWPROFILE";

    // Call running states
    public static final String CALL_STATE_IDLE = "IDLE";
    /**
     * These equal the TelephonyManager EXTRA_STATE_IDLE, EXTRA_STATE_OFFHOOK and
     * EXTRA_STATE_RINGING strings, so they compare directly with a phone state value.
     */
    public static final String CALL_STATE_OFFHOOK = "OFFHOOK";
    public static final String CALL_STATE_RINGING = "RINGING";

    public static final String INTERNAL_ACTION_START_GOOGLE_LENS =
        "com.lge.qmemoplus.action.INTERNAL_START_GOOGLE_LENS";
}
