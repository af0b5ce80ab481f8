/*
 * Answers device and build questions for the rest of the app by reading system properties, files
 * and platform services. Country and operator checks compare the build's target country or
 * operator property with the constants declared here. The ad ID is chosen from the operator
 * property, with the device-name check splitting two operator groups further, and is cached after
 * the first call. Pen support joins a passive probe with an active probe: the passive one runs
 * once through the touch HAL service or a sys node and is cached in static fields, while the
 * active one scans input devices for a stylus. No call needs another to run first.
 */
package com.lge.qmemoplus.utils.device;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.InputDevice;

import com.lge.systemservice.core.LGContext;
import com.lge.systemservice.core.halinterface.TouchHalManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SystemPropertyInfoUtils {
    private static final String TAG = SystemPropertyInfoUtils.class.getSimpleName();
    private static final String PROPERTY_DEVICE = "ro.product.device";
    private static final String DEVICE_WING = "winglm";
    /**
     * Result of the passive pen probe, meaningful only once sIsPenSupportedInitComplete is true.
     */
    private static boolean sIsPenSupported = false;
    /**
     * Set after the first isPassivePenSupported call, whichever branch ran, so the probe is never
     * repeated in this process.
     */
    private static boolean sIsPenSupportedInitComplete = false;
    /**
     * Only ever set to true, never back to false, so once a stylus device has been seen later
     * scans keep reporting true.
     */
    private static boolean sIsActivePenSupported = false;
    public static final String PROPERTY_TARGET_OPERATOR = "ro.vendor.lge.build.target_operator";
    public static final String PROPERTY_BUILD_TARGET_COUNTRY = "ro.vendor.lge.build.target_country";
    public static final String PROPERTY_EDGE_DISPLAY = "ro.vendor.lge.feature.edge_display";
    public static final String PROPERTY_QLENS = "ro.vendor.lge.feature.qlens";
    public static final String GDPR_FILE_PATH = "/data/misc/user/0/GDPR";

    public static final String OPERATOR_ATT = "ATT";
    public static final String OPERATOR_SB = "SB";
    public static final String OPERATOR_VZW = "VZW";
    public static final String OPERATOR_TEL = "TEL";
    public static final String OPERATOR_CCT = "CCT";
    public static final String OPERATOR_USC = "USC";
    public static final String OPERATOR_CHT = "CHT";
    public static final String OPERATOR_NAO = "NAO";
    public static final String OPERATOR_SPR = "SPR";
    public static final String OPERATOR_CRK = "CRK";
    public static final String OPERATOR_TRF = "TRF";
    public static final String OPERATOR_TMO = "TMO";
    public static final String OPERATOR_MPCS = "MPCS";

    public static final String COUNTRY_CODE_US = "US";
    public static final String COUNTRY_CODE_JP = "JP";
    public static final String COUNTRY_CODE_KR = "KR";
    public static final String COUNTRY_CODE_AU = "AU";
    public static final String COUNTRY_CODE_OPEN = "OPEN";
    public static final String COUNTRY_CODE_CHINA = "CN";

    /**
     * Null until the first getVendorAdId call fills it.
     */
    private static String sVendorAdId;
    private static final String AD_MAIN_ID = "/AD_NETWORK_CODE/QmemoPlus_Main_Top_BannerNative";
    private static final String AD_VZW_ID = "/AD_NETWORK_CODE/QmemoPlus_Main_Top_BN_NA_VZW";
    private static final String AD_CCT_ID = "/AD_NETWORK_CODE/QmemoPlus_Main_Top_BN_NA_CCT";
    private static final String AD_USC_ID = "/AD_NETWORK_CODE/QmemoPlus_Main_Top_BN_NA_USC";
    private static final String AD_CHT_ID = "/AD_NETWORK_CODE/QmemoPlus_Main_Top_BN_NA_CHT";
    private static final String AD_NAO_ID = "/AD_NETWORK_CODE/QmemoPlus_Main_Top_BN_NA_NAO";
    private static final String AD_SPR_ID = "/AD_NETWORK_CODE/QmemoPlus_Main_Top_BN_NA_SPR";
    private static final String AD_ATT_ID = "/AD_NETWORK_CODE/QmemoPlus_Main_Top_BN_NA_ATT";
    private static final String AD_TRF_ID = "/AD_NETWORK_CODE/QmemoPlus_Main_Top_BN_NA_TRF";
    private static final String AD_TMUS_ID = "/AD_NETWORK_CODE/QmemoPlus_Main_Top_BN_NA_TMUS";

    private static final String AD_WING_ATT_ID = "/AD_NETWORK_CODE/Qmemo_WING_NA_ATT_InhouseAD";
    private static final String AD_WING_TMUS_ID = "/AD_NETWORK_CODE/Qmemo_WING_NA_TMUS_InhouseAD";

    public static boolean isBuildTargetUS() {
        return isBuildTargetFor(COUNTRY_CODE_US);
    }

    public static boolean isBuildTargetJP() {
        return isBuildTargetFor(COUNTRY_CODE_JP);
    }

    public static boolean isBuildTargetKR() {
        return isBuildTargetFor(COUNTRY_CODE_KR);
    }

    public static boolean isBuildTargetAU() {
        return isBuildTargetFor(COUNTRY_CODE_AU);
    }

    /**
     * Only checks that the path exists; the contents are not read.
     */
    public static boolean isTargetGDPR() {
        return new File(GDPR_FILE_PATH).exists();
    }

    /**
     * An unset property reads as "OPEN", so it matches none of US, JP, KR or AU; a property of
     * "KR" makes only isBuildTargetKR true.
     */
    private static boolean isBuildTargetFor(final String countryCode) {
        return SystemProperties.get(PROPERTY_BUILD_TARGET_COUNTRY, COUNTRY_CODE_OPEN)
                .equals(countryCode);
    }

    public static boolean isEmergencyCalling(final Context context) {
        final TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // A missing TelecomManager counts as not being in an emergency call.
        final boolean isInEmergencyCall = (telecomManager != null) ? telecomManager.isInEmergencyCall() : false;

        Log.d(TAG, "[isEmergencyCalling] isInEmergencyCall = " + isInEmergencyCall);

        return isInEmergencyCall;
    }

    public static boolean isGmsUnsupportedModel(final Context context) {
        // Builds for any other country always answer false, whatever the context.
        if (isBuildTargetChina()) {
            // On a China build a null context counts as unsupported, since the feature cannot be
            // checked.
            if (context == null) {
                return true;
            }
            return !context.getPackageManager().hasSystemFeature("cn.google.services");
        }
        return false;
    }

    public static boolean isBuildTargetChina() {
        final String country = SystemProperties.get(
                PROPERTY_BUILD_TARGET_COUNTRY, COUNTRY_CODE_OPEN);
        return country.equals(COUNTRY_CODE_CHINA);
    }

    public static boolean isVZWmodels() {
        return isOperator(OPERATOR_VZW);
    }

    public static boolean isSoftBankModel() {
        return isOperator(OPERATOR_SB);
    }

    public static boolean isATTmodels() {
        return isOperator(OPERATOR_ATT);
    }

    public static boolean isTelstraModel() {
        return isOperator(OPERATOR_TEL);
    }

    public static boolean isCCTmodels() {
        return isOperator(OPERATOR_CCT);
    }

    public static boolean isUSCmodels() {
        return isOperator(OPERATOR_USC);
    }

    public static boolean isCHTmodels() {
        return isOperator(OPERATOR_CHT);
    }

    public static boolean isNAOmodels() {
        return isOperator(OPERATOR_NAO);
    }

    public static boolean isSPRmodels() {
        return isOperator(OPERATOR_SPR);
    }

    public static boolean isCRKmodels() {
        return isOperator(OPERATOR_CRK);
    }

    public static boolean isTRFmodels() {
        return isOperator(OPERATOR_TRF);
    }

    public static boolean isTMOmodels() {
        return isOperator(OPERATOR_TMO);
    }

    public static boolean isMPCSmodels() {
        return isOperator(OPERATOR_MPCS);
    }

    public static String getVendorAdId() {
        // Computed once per process; later calls return the cached string even if the property
        // changes.
        if (sVendorAdId == null) {
            sVendorAdId = getVendorAdIdProcess();
            Log.w(TAG, "vendorAdId = " + sVendorAdId);
        }
        return sVendorAdId;
    }

    private static String getVendorAdIdProcess() {
        String operator = SystemProperties.get(PROPERTY_TARGET_OPERATOR);
        // Operator "CRK" on a device named "winglm" gives AD_WING_ATT_ID, the same device with
        // "MPCS" gives AD_WING_TMUS_ID, and an unknown or empty operator falls to AD_MAIN_ID.
        switch (operator) {
            case OPERATOR_SPR:
                return AD_SPR_ID;
            case OPERATOR_VZW:
                return AD_VZW_ID;
            case OPERATOR_CCT:
                return AD_CCT_ID;
            case OPERATOR_USC:
                return AD_USC_ID;
            case OPERATOR_CHT:
                return AD_CHT_ID;
            case OPERATOR_ATT:
            case OPERATOR_CRK:
                if (isWingModel()) {
                    return AD_WING_ATT_ID;
                } else {
                    return AD_ATT_ID;
                }
            case OPERATOR_NAO:
                return AD_NAO_ID;
            case OPERATOR_TRF:
                return AD_TRF_ID;
            case OPERATOR_TMO:
            case OPERATOR_MPCS:
                if (isWingModel()) {
                    return AD_WING_TMUS_ID;
                } else {
                    return AD_TMUS_ID;
                }
            default:
                return AD_MAIN_ID;
        }
    }

    /**
     * An unset operator property compares unequal to every non-empty code, so each operator check
     * is false.
     */
    private static boolean isOperator(final String code) {
        final String operatorString = SystemProperties.get(PROPERTY_TARGET_OPERATOR);
        if (operatorString == null) {
            return false;
        }
        return operatorString.equals(code);
    }

    public static boolean isShowPrivacyInfo() {
        final String buildType = SystemProperties.get("ro.build.type");
        final String privacyProperty = SystemProperties
                .get("persist.product.lge.data.service.privacy.enable");
        // Privacy info shows only on a non-"user" build (compared case-insensitively) whose
        // privacy property is exactly "1"; for example "userdebug" with "1" gives true, "user"
        // with "1" gives false.
        if ("user".equalsIgnoreCase(buildType) || !"1".equals(privacyProperty)) {
            return false;
        }
        return true;
    }

    public static int getOSVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean isPassivePenSupported(final Context context) {
        // Cached answer, including a false left by a failed probe.
        if (sIsPenSupportedInitComplete) {
            return sIsPenSupported;
        }

        final LGContext lgContext = new LGContext(context);
        try {
            final TouchHalManager touchHalManager = (TouchHalManager)
                    lgContext.getLGSystemService("TouchHalInterfaceService");
            Log.d(TAG, "Using Touch HAL Manager");
            try {
                // If this call throws, the result stays false and the probe is still marked
                // complete below, so it is not retried.
                sIsPenSupported = touchHalManager.getPenSupport();
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException : " + e.getMessage());
            } catch (RemoteException e) {
                Log.e(TAG, "IllegalStateException : " + e.getMessage());
            }
        } catch (NoClassDefFoundError e) {
            Log.d(TAG, "Using sys node to access HAL directly");
            final String PEN_SUPPORT_PATH = "/sys/devices/virtual/input/lge_touch/pen_support";
            // Only a file whose first line parses to exactly 1 marks the pen as supported.
            if (new File(PEN_SUPPORT_PATH).exists()
                    && readPenSupport(PEN_SUPPORT_PATH) == 1) {
                sIsPenSupported = true;
            }
        }

        sIsPenSupportedInitComplete = true;
        Log.d(TAG, "isPassivePenSupported : " + sIsPenSupported);

        return sIsPenSupported;
    }

    /**
     * Returns the first line parsed as an int, or 0 on any failure; an empty file gives a null
     * line, parseInt throws NumberFormatException, the generic catch takes it and 0 is returned,
     * and " 1" with a leading space also ends as 0.
     */
    private static int readPenSupport(final String path) {
        BufferedReader reader = null;
        int val = 0;

        try {
            reader = new BufferedReader(new FileReader(path));
            val = Integer.parseInt(reader.readLine());
        } catch (FileNotFoundException e) {
            Log.i(TAG, "PenSupport File Not Found :  / " + e.getMessage());
            val = 0;
        } catch (IOException e) {
            Log.i(TAG, "PenSupport File IOException :  / " + e.getMessage());
            val = 0;
        } catch (Exception e) {
            Log.i(TAG, "" + e.getMessage());
            val = 0;
        } finally {
            // The reader is closed whether the read succeeded or not; a failed close is only
            // logged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.i(TAG, "File Close exception : " + e.getMessage());
                }
            }
        }

        return val;
    }

    public static boolean isActivePenSupported() {
        // Every input device is checked, with no cache, so each call costs one full scan.
        int[] ids = InputDevice.getDeviceIds();
        for (int i = 0; i < ids.length; i++) {
            InputDevice device = InputDevice.getDevice(ids[i]);
            // The masked bits must equal the whole SOURCE_STYLUS value, so a device sharing only
            // some of its bits does not count.
            if (device != null
                    && (device.getSources() & InputDevice.SOURCE_STYLUS)
                    == InputDevice.SOURCE_STYLUS) {
                sIsActivePenSupported = true;
            }
        }
        Log.d(TAG, "isActivePenSupported : " + sIsActivePenSupported);

        return sIsActivePenSupported;
    }

    public static boolean isPenSupported(final Context context) {
        // Short-circuits, so the input-device scan runs only when the passive probe says no.
        return (isPassivePenSupported(context) || isActivePenSupported());
    }

    public static boolean isEdgeDisplayModel() {
        final String isEdge = SystemProperties.get(PROPERTY_EDGE_DISPLAY, "false");
        // Only the exact lowercase "true" counts; an unset property reads as "false".
        return "true".equals(isEdge);
    }

    public static boolean isWingModel() {
        // Exact match on the device name; any other device, or an unset property, is not this
        // model.
        return DEVICE_WING.equals(SystemProperties.get(PROPERTY_DEVICE));
    }

    /**
     * The build's word on QLens: "support" when the build has it, another word when it has not,
     * empty when the build does not say (then the app state decides).
     */
    public static String getQLensSupported() {
        return SystemProperties.get(PROPERTY_QLENS, "");
    }
}
