/*
 * Static checks against device-management policy. Screen capture counts as blocked when the
 * platform DevicePolicyManager disables it or the Mdm policy does not cover the calling package.
 * The user is then told through the managed toast when LGMDMManagerInternal offers orderMDMToast,
 * and otherwise through a local toast. The microphone check combines the global microphone
 * allowance with a package whitelist.
 */
package com.lge.qmemoplus.utils.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lge.cappuccino.Mdm;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.LGMDMManagerInternal;
import com.lge.qmemoplus.R;

import java.lang.reflect.Method;

public class LGMDMUtils {

	private static final String TAG = LGMDMUtils.class.getSimpleName();

	public static final String PACKAGE_NAME_MDM_INTERNAL = "com.lge.mdm.LGMDMManagerInternal";
	public static final String MDM_ORDER_TOAST_API = "orderMDMToast";

	/**
	 * Reflection probe, so orderMDMToast is called only when the class exposes it as a public
	 * no-argument method; any other name returns false without probing.
	 */
	private static boolean supportLGMDMManagerInternalApi(String apiName) {
		if (apiName == null) {
			return false;
		}

		if (apiName.equals(MDM_ORDER_TOAST_API)) {
			try {
				Method method = LGMDMManagerInternal.class.getMethod(apiName);
				if (method != null) {
					return true;
				}
			} catch (Exception e) {
				Log.d(TAG,"supportLGMDMManagerInternalApi() Exception!!! method not exist : " + apiName);
			}
		}

		return false;
	}

	/**
	 * Blocked only when the microphone is disallowed globally and this package is not whitelisted;
	 * while it is allowed, the whitelist is not consulted.
	 */
	public static boolean isBlockedMicrophoneAboutWhitelist(Context context) {
		if (!LGMDMManager.getInstance().getAllowMicrophone(null)) {
			return !LGMDMManagerInternal.getInstance().checkMicPackageInWhitelist(context.getPackageName());	
		}
		return false;
	}

	/**
	 * Returns whether the managed toast was shown, so callers can fall back to their own message.
	 */
	public static boolean MDMToast() {
		if(supportLGMDMManagerInternalApi(MDM_ORDER_TOAST_API)) {
			LGMDMManagerInternal.getInstance().orderMDMToast();
			return true;
		}
		return false;
	}

	public static boolean isMDMBlockedScreenCapture(Context context, ComponentName callingActivity) {
		DevicePolicyManager devicePolicyManager =
				(DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
		boolean MDMPolicy = devicePolicyManager.getScreenCaptureDisabled(null);
		// Either source is enough to block; the Mdm check is ORed in only when that instance and a
		// calling activity exist.
		if (Mdm.getInstance() != null && callingActivity != null)
			MDMPolicy |= !Mdm.getInstance().hasScreenCapturePolicy(callingActivity.getPackageName());

		if (MDMPolicy) {
			if (!LGMDMUtils.MDMToast()) {
				Toast.makeText(context, context.getResources().getString(R.string.cannot_take_screenshot),
						Toast.LENGTH_SHORT).show();
			}
			return true;
		} else {
			return false;
		}
	}

}
