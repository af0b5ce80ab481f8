/*
 * Wraps the window manager binder, fetched once in a static block as both the standard and the
 * extended interface, so callers can set the vsync phase offset, ask about the mini view, read the
 * initial display density and pick a surface to capture. If the lookup fails both interfaces stay
 * null and each method returns a default without calling out: nothing, false, -1 or null.
 * getLowestLayer walks the extended service's window list, throws SecurityException on a visible
 * secure window, and uses LayerData entries to decide where the walk stops.
 */
package com.lge.qmemoplus.utils.device;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.IWindowManager;
import android.view.SurfaceControl;

import com.lge.view.IWindowManagerEx;

import java.util.ArrayList;
import java.util.List;

public class WindowManagerWrapper {
    private static final String TAG = WindowManagerWrapper.class.getSimpleName();
    private static IWindowManager sWindowManager;
    private static IWindowManagerEx sWindowManagerEx;
    /**
     * Passed unchanged as the third argument of setVsyncPhaseOffset.
     */
    private static long msfTimeout = 2000L;
    /**
     * Passed unchanged as the second argument of setVsyncPhaseOffset, after a first argument of 0.
     */
    private static long mSfOffset = -5000000L;

    static {
        try {
            // Both interfaces come from the same binder, so they fail or succeed together.
            IBinder binder = ServiceManager.getService(Context.WINDOW_SERVICE);
            sWindowManager = IWindowManager.Stub.asInterface(binder);
            sWindowManagerEx = IWindowManagerEx.Stub.asInterface(binder);
            Log.d(TAG, "MiniViewStatusWrapper success");
        } catch (Exception e) {
            sWindowManager = null;
            sWindowManagerEx = null;
            Log.d(TAG, "MiniViewStatusWrapper fail " + e.getMessage());
        }
    }

    public static void setVsyncPhaseOffset() {
        if (sWindowManagerEx == null) {
            return;
        }
        try {
            sWindowManagerEx.setVsyncPhaseOffset(0L, mSfOffset, msfTimeout);
        } catch (RemoteException e) {
            Log.d(TAG, "[setVsyncPhaseOffset] " + e.getMessage());
        }
    }

    /**
     * Whether the screen is shrunk into LG's one-hand mini view. False when the extended window
     * service is unavailable or the call fails.
     */
    public static boolean isShowMiniView() {
        if (sWindowManagerEx == null) {
            return false;
        }
        try {
            return sWindowManagerEx.isShowMiniView();
        } catch (RemoteException e) {
            Log.d(TAG, "[isShowMiniView] " + e.getMessage());
        }
        return false;
    }

    public static int getInitialDisplayDensity() {
        if (sWindowManager == null) {
            // -1 marks no answer, both when the service is missing and when the call fails.
            return -1;
        }

        try {
            return sWindowManager.getInitialDisplayDensity(Display.DEFAULT_DISPLAY);
        } catch (RemoteException e) {
            Log.d(TAG, "[getInitialDisplayDensity] RemoteException "
                    + e.getMessage());
        }
        return -1;
    }

    /**
     * Returns the surface of the last window listed before the first window matching an exclude
     * entry. For windows A, B, C with an entry matching C the result is B's surface; with no match
     * it is C's; if A matches it is null; an empty excludeList always gives null.
     */
    public static SurfaceControl getLowestLayer(final ArrayList<LayerData> excludeList,
                                                final ArrayList<LayerData> excludeIncludedList,
                                                final int category)
            throws SecurityException {
        if (sWindowManagerEx == null) {
            return null;
        }

        List<Bundle> winList = null;

        try {
            // Category 1 asks for window list type 1; every other value asks for type 0.
            if (category == 1) {
                winList = sWindowManagerEx.getWindowInfoList(1, true);
            } else {
                winList = sWindowManagerEx.getWindowInfoList(0, true);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "RemoteException Happens !", e);
            return null;
        }

        if (winList == null) {
            Log.d(TAG, "winList is null !");
            return null;
        }

        SurfaceControl result = null;

        for (Bundle bundle : winList) {
            String packageName = bundle.getString("PACKAGE");
            String windowTitle = bundle.getString("TITLE");

            boolean isSecured = bundle.getBoolean("IS_SECURED");
            boolean isVisible = bundle.getBoolean("IS_VISIBLE");
            SurfaceControl sfc = bundle.getParcelable("SURFACE_HANDLE");

            // Checked before the exclude test, so a visible secure window at or before the
            // stopping window aborts the call; windows after the stop are never looked at.
            if (isVisible && isSecured) {
                throw new SecurityException("Secure window exist, so cannot capture");
            }

            boolean excluded = false;

            // The surface is taken only when no exclude entry matches
            for (LayerData l : excludeList) {
                if (l.isSame(packageName, windowTitle)) {
                    excluded = true;
                    break;
                }
            }
            // A window that matches no entry becomes the current candidate, replacing any earlier
            // one.
            if (!excluded && !excludeList.isEmpty()) {
                result = sfc;
            }

            // The walk stops at the first excluded window, so the candidate found just before it
            // is kept.
            if (excluded) {
                break;
            }
        }

        return result;
    }

    public static class LayerData {
        private String mPackageName = "";
        private String mWindowTitle = "";

        public LayerData(String packageName, String windowTitle) {
            mPackageName = packageName;
            mWindowTitle = windowTitle;
        }

        public boolean isEmpty() {
            // An entry with a blank or null package or title counts as empty.
            if (TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(mWindowTitle)) {
                return true;
            }
            return false;
        }

        public boolean isSame(String packageName, String windowTitle) {
            // An empty entry never matches, so it excludes nothing.
            if (isEmpty()) {
                return false;
            }

            if (mPackageName.equals(packageName) && mWindowTitle.equals(windowTitle)) {
                return true;
            }
            return false;
        }
    }
}
