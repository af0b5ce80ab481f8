/*
 * Static UI helpers. Toasts are placed near an anchor using indicator size and an optional base
 * rectangle from DeviceInfoUtils. Usage-log intents are sent to a service package, and key events
 * are injected after a delay on a new thread. Title text is sized with font scale capped, and
 * fullscreen is toggled by orientation. The methods keep no mutable state and read everything from
 * the Context or Activity passed in.
 */
package com.lge.qmemoplus.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.UserHandle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class CommonUtils {
    private static final float DEFAULT_FONT_MAX_SCALE = 1.1F;
    /**
     * Multiplier applied to the length ratio when performDynamicTitleAnimation enlarges the title
     * text.
     */
    public static final float FONT_SCALE_FACTOR = 0.95F;
    /**
     * Action, target package and extra keys of the intent built by every addMLTLog overload.
     */
    private static final String MLT_ACTION = "com.lge.mlt.service.intent.action.APPEND_USER_LOG";
    private static final String MLT_EXTRA_KEY_APP_NAME = "app_name";
    private static final String MLT_EXTRA_KEY_EXTEND_INT = "extend_integer";
    private static final String MLT_EXTRA_KEY_EXTEND_TEXT = "extend_text";
    private static final String MLT_EXTRA_KEY_FEATURE_NAME = "feature_name";
    private static final String MLT_EXTRA_KEY_PKG_NAME = "pkg_name";
    private static final String MLT_EXTRA_VALUE_APP_NAME = "QMemo+";
    private static final String MLT_PKG_MANE = "com.lge.mlt";
    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * Measures the toast view with unspecified specs so its width is known before showing it. With
     * TOP|LEFT gravity, x and y are offsets from the top-left corner. x is moved left by the toast
     * width and right by half the anchor width: x=100, width=40 and toast width 80 give 100-80+20
     * = 40.
     */
    public static void showDescriptionToast(Context context, int resId, int x, int y, int width) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        View view = toast.getView();

        view.measure(0, 0);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x - view.getMeasuredWidth() + (width / 2), y);
        toast.show();
    }

    /**
     * Same anchor placement as the resource-id overload, adjusted afterwards for the base
     * rectangle.
     */
    public static void showDescriptionToast(Context context, CharSequence text, int x, int y, int width) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = toast.getView();

        view.measure(0, 0);
        x -= view.getMeasuredWidth();
        x += width / 2;
        // When a base rectangle exists, x and y are shifted into it and y is raised by the
        // indicator size. x is clamped so the toast never starts left of the rectangle. A null
        // rectangle leaves the anchor-relative position unchanged.
        Rect modeRect = DeviceInfoUtils.getBaseRect(context);
        if (modeRect != null) {
            x += modeRect.left;
            y += modeRect.top - DeviceInfoUtils.getIndicatorSize(context);
            if (x < modeRect.left) {
                x = modeRect.left;
            }
        }
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        toast.show();
    }

    /**
     * Quick-mode placement uses no base rectangle and only raises y by the indicator size.
     */
    public static void showDescriptionToastInQuickMode(Context context, int resId, int x, int y, int width) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        View view = toast.getView();

        view.measure(0, 0);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x - view.getMeasuredWidth() + (width / 2), y - DeviceInfoUtils.getIndicatorSize(context));
        toast.show();
    }

    public static void showDescriptionToastInQuickMode(Context context, CharSequence text, int x, int y, int width) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = toast.getView();

        view.measure(0, 0);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x - view.getMeasuredWidth() + (width / 2), y - DeviceInfoUtils.getIndicatorSize(context));
        toast.show();
    }

    public static int getBottomSheetTheme(Context context) {
        // getIdentifier returns 0 when no style of that name exists in the named package, so
        // callers receive 0 rather than an exception.
        return context.getResources().getIdentifier("Theme_LGE_Default_BottomSheet", "style", "com.lge");
    }

    /**
     * Raises y by the action_bar_height dimension; the float result is truncated to int after
     * subtracting.
     */
    public static void showDescriptionToastInConeMode(Context context, CharSequence text, int x, int y, int width) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = toast.getView();

        view.measure(0, 0);
        x -= view.getMeasuredWidth();
        x += width / 2;
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, (int) (y - context.getResources().getDimension(R.dimen.action_bar_height)));
        toast.show();
    }

    public static void showDescriptionToastInTextToolBar(Context context, CharSequence text, int x, int y, int width) {
        int indicatorSize = DeviceInfoUtils.getIndicatorSize(context);
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = toast.getView();

        view.measure(0, 0);
        x -= view.getMeasuredWidth();
        x += width / 2;
        // Puts the toast above the anchor by subtracting both its measured height and the
        // indicator size.
        y = (y - view.getMeasuredHeight()) - indicatorSize;
        Rect modeRect = DeviceInfoUtils.getBaseRect(context);
        if (modeRect != null) {
            x += modeRect.left;
            if (x < modeRect.left) {
                x = modeRect.left;
            }
            // The rectangle's top is added only when it exceeds the indicator size. With indicator
            // 24, a top of 0 leaves y unchanged, while a top of 100 adds 100.
            if (indicatorSize < modeRect.top) {
                y += modeRect.top;
            }
        }

        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        toast.show();
    }

    /**
     * Null context is logged and ignored. Otherwise the intent is limited to the log package and
     * carries this app's package, the fixed app name and the feature. This overload starts the
     * service as UserHandle.CURRENT; the other overloads call startService.
     */
    public static void addMLTLog(Context context, String feature) {
        if (context == null) {
            Log.d(TAG, "context is null");
            return;
        }
        Intent intent = new Intent(MLT_ACTION);
        intent.setPackage(MLT_PKG_MANE);
        intent.putExtra(MLT_EXTRA_KEY_PKG_NAME, context.getPackageName());
        intent.putExtra(MLT_EXTRA_KEY_APP_NAME, MLT_EXTRA_VALUE_APP_NAME);
        intent.putExtra(MLT_EXTRA_KEY_FEATURE_NAME, feature);
        context.startServiceAsUser(intent, UserHandle.CURRENT);
        Log.d(TAG, MLT_ACTION);
        Log.d(TAG, "MLT_EXTRA_KEY_PKG_NAME : " + context.getPackageName());
        Log.d(TAG, "MLT_EXTRA_KEY_APP_NAME : QMemo+");
        Log.d(TAG, "MLT_EXTRA_KEY_FEATURE_NAME : " + feature);
    }

    /**
     * Same intent as the feature-only overload, plus an integer extra.
     */
    public static void addMLTLog(Context context, String feature, int extInt) {
        if (context == null) {
            Log.d(TAG, "context is null");
            return;
        }
        Intent intent = new Intent(MLT_ACTION);
        intent.setPackage(MLT_PKG_MANE);
        intent.putExtra(MLT_EXTRA_KEY_PKG_NAME, context.getPackageName());
        intent.putExtra(MLT_EXTRA_KEY_APP_NAME, MLT_EXTRA_VALUE_APP_NAME);
        intent.putExtra(MLT_EXTRA_KEY_FEATURE_NAME, feature);
        intent.putExtra(MLT_EXTRA_KEY_EXTEND_INT, extInt);
        context.startService(intent);
        Log.d(TAG, MLT_ACTION);
        Log.d(TAG, "MLT_EXTRA_KEY_PKG_NAME : " + context.getPackageName());
        Log.d(TAG, "MLT_EXTRA_KEY_APP_NAME : QMemo+");
        Log.d(TAG, "MLT_EXTRA_KEY_FEATURE_NAME : " + feature);
        Log.d(TAG, "MLT_EXTRA_KEY_EXTEND_INT : " + extInt);
    }

    /**
     * Same intent as the feature-only overload, plus a text extra.
     */
    public static void addMLTLog(Context context, String feature, String extText) {
        if (context == null) {
            Log.d(TAG, "context is null");
            return;
        }
        Intent intent = new Intent(MLT_ACTION);
        intent.setPackage(MLT_PKG_MANE);
        intent.putExtra(MLT_EXTRA_KEY_PKG_NAME, context.getPackageName());
        intent.putExtra(MLT_EXTRA_KEY_APP_NAME, MLT_EXTRA_VALUE_APP_NAME);
        intent.putExtra(MLT_EXTRA_KEY_FEATURE_NAME, feature);
        intent.putExtra(MLT_EXTRA_KEY_EXTEND_TEXT, extText);
        context.startService(intent);
        Log.d(TAG, MLT_ACTION);
        Log.d(TAG, "MLT_EXTRA_KEY_PKG_NAME : " + context.getPackageName());
        Log.d(TAG, "MLT_EXTRA_KEY_APP_NAME : QMemo+");
        Log.d(TAG, "MLT_EXTRA_KEY_FEATURE_NAME : " + feature);
        Log.d(TAG, "MLT_EXTRA_KEY_EXTEND_TEXT : " + extText);
    }

    /**
     * Same intent as the feature-only overload, carrying both the integer and the text extras.
     */
    public static void addMLTLog(Context context, String feature, int extInt, String extText) {
        if (context == null) {
            Log.d(TAG, "context is null");
            return;
        }
        Intent intent = new Intent(MLT_ACTION);
        intent.setPackage(MLT_PKG_MANE);
        intent.putExtra(MLT_EXTRA_KEY_PKG_NAME, context.getPackageName());
        intent.putExtra(MLT_EXTRA_KEY_APP_NAME, MLT_EXTRA_VALUE_APP_NAME);
        intent.putExtra(MLT_EXTRA_KEY_FEATURE_NAME, feature);
        intent.putExtra(MLT_EXTRA_KEY_EXTEND_INT, extInt);
        intent.putExtra(MLT_EXTRA_KEY_EXTEND_TEXT, extText);
        context.startService(intent);
        Log.d(TAG, MLT_ACTION);
        Log.d(TAG, "MLT_EXTRA_KEY_PKG_NAME : " + context.getPackageName());
        Log.d(TAG, "MLT_EXTRA_KEY_APP_NAME : QMemo+");
        Log.d(TAG, "MLT_EXTRA_KEY_FEATURE_NAME : " + feature);
        Log.d(TAG, "MLT_EXTRA_KEY_EXTEND_INT : " + extInt);
        Log.d(TAG, "MLT_EXTRA_KEY_EXTEND_TEXT : " + extText);
    }

    /**
     * A new thread waits 200 ms, then sends a synchronous key down and up through Instrumentation.
     * The caller's thread is never blocked by the sleep or the send. An interrupted sleep is
     * printed and the key is still sent.
     */
    public static void sendKey(int act) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                (new Instrumentation()).sendKeyDownUpSync(act);
                Log.d(TAG, "sendKey act:" + act);
            }
        }.start();
    }

    /**
     * After a 200 ms wait on a new thread, stamps the caller's KeyEvent with the context's display
     * id so it reaches that display. It is then injected asynchronously through InputManager. act
     * is used only in the log line.
     */
    public static void sendKey(final Context context, final int act, final KeyEvent keyEvent) {
        new Thread() {

            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                keyEvent.setDisplayId(DeviceInfoUtils.getDisplayId(context));
                ((InputManager) context.getSystemService(Context.INPUT_SERVICE))
                        .injectInputEvent(keyEvent, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
                Log.d(TAG, "sendKey act:" + act);
            }
        }.start();
    }

    public static void performDynamicTitleAnimation(Context context, TextView newTitleView, TextView origTitleView,
            int maxlength, int currentlength) {
        // The ratio is float division plus 1. For example, maxlength 10 and currentlength 20 give
        // 1.5. A currentlength of 0 yields an infinite or NaN ratio, which the non-positive branch
        // never reads.
        float minResolutionPercentage = (float) maxlength / currentlength + 1.0F;

        // The base size comes from a resource dimension, with its font-scale growth capped by
        // calculateTextSize.
        float textSize = calculateTextSize(context,
                context.getResources().getDimension(34341161));

        newTitleView.setVisibility(View.GONE);

        // A non-positive length restores the original title to full opacity, the base size and
        // vertical centring.
        if (currentlength <= 0) {
            {
                origTitleView.setAlpha(1);
                origTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                origTitleView.setGravity(Gravity.CENTER_VERTICAL);
            }
            if (newTitleView != null && origTitleView != null) {
                newTitleView.setVisibility(View.GONE);
                origTitleView.setAlpha(1);
            }
        } else {
            origTitleView.setAlpha(1);
            // With non-negative maxlength and positive currentlength the ratio is at least 1, so
            // bottom gravity is chosen.
            if (minResolutionPercentage >= 1.0) {
                origTitleView.setGravity(Gravity.BOTTOM);
            } else {
                origTitleView.setGravity(Gravity.CENTER_VERTICAL);
            }
            // Continuing the example: 1 + 1.5 * 0.95 = 2.425 times the base size.
            textSize *= (1 + (minResolutionPercentage * FONT_SCALE_FACTOR));
            origTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (newTitleView != null && origTitleView != null) {
                newTitleView.setVisibility(View.GONE);
                origTitleView.setAlpha(1);
            }

        }
    }

    /**
     * Above a font scale of 1.1, the scale is divided out and 1.1 applied instead, capping growth
     * at 1.1. For example, 30 at scale 1.5 becomes 30 / 1.5 * 1.1 = 22. Otherwise the size is
     * returned unchanged.
     */
    public static float calculateTextSize(Context context, float size) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        if (fontScale > 1.1f) {
            size = size / fontScale * 1.1f;
            return size;
        } else {
            return size;
        }
    }

    /**
     * Fullscreen is set only in landscape outside multi-window and cleared in every other case.
     * Calling this after each configuration change keeps the flag in step.
     */
    public static void updateSystemUiVisibility(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !DeviceInfoUtils.isMultiWindow(activity)) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
