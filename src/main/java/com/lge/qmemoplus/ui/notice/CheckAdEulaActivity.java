/*
 * Decides, without setting any content view, whether the external ad EULA screen must be shown,
 * and records its outcome. onCreate finishes at once if the LGAdManager call flag is already set,
 * unless the activity was recreated after moving into windowing mode 5. Otherwise it loads three
 * consent flags, and checkAdEulaConsent either opens AgreeAlertActivity (both ad consents already
 * given) or launches the com.lge.adeula activity for a result. onActivityResult maps the result
 * code to stored consent flags, dates and history, shows AgreeAlertActivity after the first
 * request, and finishes. The call flag is cleared whenever a result arrives.
 */
package com.lge.qmemoplus.ui.notice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.utils.LGAdManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;

public class CheckAdEulaActivity extends Activity {
    private static final String TAG = CheckAdEulaActivity.class.getSimpleName();

    private PreferenceManager mPreferenceManager;

    /**
     * Agree flags from earlier ad EULA results; mAnalytics holds pref_analytics_key, the key
     * AgreeAlertActivity reads.
     */
    private boolean mBContent = false;
    private boolean mBAnalytics = false;
    private boolean mAnalytics = false;

    private Bundle mState;
    /**
     * Set when multi-window mode changes into windowing mode 5, and carried through recreation by
     * the saved state so onCreate does not finish early.
     */
    private boolean mIsWindowChanged = false;
    private final String WINDOW_CHANGED_KEY = "isWindowChanged";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The outgoing bundle is kept, and WINDOW_CHANGED_KEY is written into it from the current flag.
        mState = outState;
        outState.putBoolean(WINDOW_CHANGED_KEY, mIsWindowChanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mIsWindowChanged = savedInstanceState.getBoolean(WINDOW_CHANGED_KEY);
            Log.d(TAG, "savedInstanceState_mIsWindowChanged=" + mIsWindowChanged);
        }
        Log.d(TAG, "onCreate(): mIsWindowChanged=" + mIsWindowChanged);

        // A set call flag means a request is already under way, so a fresh instance ends without
        // reading preferences; a recreated one goes on.
        if (LGAdManager.getAdEulaCall() && !mIsWindowChanged) {
            finish();
            return;
        }

        mPreferenceManager = new PreferenceManager(getApplicationContext());
        mBContent = mPreferenceManager.getData("pref_adeula_content_agree", false);
        Log.d(TAG, "PREF_ADEULA_CONTENT_AGREE = " + mBContent);
        mBAnalytics = mPreferenceManager.getData("pref_adeula_analytics_agree", false);
        Log.d(TAG, "PREF_ADEULA_ANALYTICS_AGREE = " + mBAnalytics);
        mAnalytics = mPreferenceManager.getData("pref_analytics_key", false);
        Log.d(TAG, "PREF_ANALYTICS_KEY = " + mAnalytics);

        checkAdEulaConsent();
    }

    public void checkAdEulaConsent() {
        // With both ad consents present, no EULA request is made. The status screen is shown and
        // the request mark is set, so NoticeUiHelper does not start this activity again.
        if (mBContent && mBAnalytics) {
            Intent intent = new Intent(CheckAdEulaActivity.this, AgreeAlertActivity.class);
            startActivity(intent);
            mPreferenceManager.putData("pref_adeula_request_mark", true);
            finish();
            return;
        } else if (!LGAdManager.getAdEulaCall()) {
            LGAdManager.setAdEulaCall(true);
            requestAdEula();
        } else {
            LGAdManager.setAdEulaCall(false);
        }
    }

    private void requestAdEula() {
        Intent intent = new Intent();
        intent.setClassName("com.lge.adeula", "com.lge.adeula.AdEulaActivity");
        intent.putExtra("package", getPackageName());

        // Type 3 is sent until the request mark is stored, type 1 afterwards.
        if (!mPreferenceManager.getData("pref_adeula_request_mark", false)) {
            intent.putExtra("type", 3);
        } else {
            intent.putExtra("type", 1);
        }

        // Subject 0 when content is not agreed and either analytics flag is off. Otherwise 1 when
        // only content is missing, and 2 when content is agreed. E.g. content false, both
        // analytics true gives 1; content true gives 2 whatever the analytics flags.
        if ((!mBContent && !mBAnalytics) ||
              !mBContent && !mAnalytics) {
            intent.putExtra("subject", 0);
        } else {
            if (!mBContent) {
                intent.putExtra("subject", 1);
            } else {
                intent.putExtra("subject", 2);
            }
        }

        startActivityForResult(intent, CommonUiConstant.REQ_CODE_ADEULA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared for every result, before the request code is checked, so a later instance can
        // request again.
        LGAdManager.setAdEulaCall(false);
        Log.d(TAG, "[onActivityResult] result " + resultCode + " requestCode " + requestCode);

        if (requestCode == CommonUiConstant.REQ_CODE_ADEULA) {
            Log.d(TAG, "onActivityResult() - resultCode: " + resultCode);
            // RESULT_FIRST_USER (1) agrees to content, 2 to analytics, 3 to both. Each agreement
            // writes its agree flag, setting key, timestamp and local key, then pushes history.
            // Any other code, including RESULT_CANCELED, changes nothing.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                Log.d(TAG, "AGREE CONSENT");
                mPreferenceManager.putData("pref_adeula_content_agree", true);
                mPreferenceManager.putData("pref_content_service_key", true);
                mPreferenceManager.putData("pref_content_service_date_key", System.currentTimeMillis());
                mPreferenceManager.putData("pref_local_content_service_key", true);
                LGAdManager.pushAdEulaContentsHistory(getApplicationContext(), true);
            } else if (resultCode == Activity.RESULT_FIRST_USER + 1) {
                Log.d(TAG, "AGREE ANALYTICS");
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                // Only the analytics-only branch turns Firebase collection on here.
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                mPreferenceManager.putData("pref_adeula_analytics_agree", true);
                mPreferenceManager.putData("pref_analytics_key", true);
                mPreferenceManager.putData("pref_analytics_date_key", System.currentTimeMillis());
                mPreferenceManager.putData("pref_local_analytics_key", true);
                LGAdManager.pushAdEulaAnalyticsHistory(getApplicationContext(), true);
            } else if (resultCode == Activity.RESULT_FIRST_USER + 2) {
                Log.d(TAG, "AGREE ALL(CONSENT/ANALYTICS)");
                mPreferenceManager.putData("pref_adeula_content_agree", true);
                mPreferenceManager.putData("pref_content_service_key", true);
                mPreferenceManager.putData("pref_content_service_date_key", System.currentTimeMillis());
                mPreferenceManager.putData("pref_local_content_service_key", true);
                LGAdManager.pushAdEulaContentsHistory(getApplicationContext(), true);
                mPreferenceManager.putData("pref_adeula_analytics_agree", true);
                mPreferenceManager.putData("pref_analytics_key", true);
                mPreferenceManager.putData("pref_analytics_date_key", System.currentTimeMillis());
                mPreferenceManager.putData("pref_local_analytics_key", true);
                LGAdManager.pushAdEulaAnalyticsHistory(getApplicationContext(), true);
            } else {
                Log.d(TAG, "DENY");
            }

            // The status screen follows only the first request; setting the mark afterwards makes
            // later requests use type 1 and skip it.
            if (!mPreferenceManager.getData("pref_adeula_request_mark", false)) {
                Intent intent = new Intent(getApplicationContext(), AgreeAlertActivity.class);
                startActivity(intent);
                mPreferenceManager.putData("pref_adeula_request_mark", true);
            }
            finish();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        Log.d(TAG, "onMultiWindowModeChanged");
        // isInMultiWindowMode() is queried rather than the parameter, so it reflects the
        // activity's state when this runs.
        if (isInMultiWindowMode()) {
            try {
                // 5: freeform (popup) windowing mode
                if (newConfig.windowConfiguration.getWindowingMode() == 5) {
                    Log.d(TAG, "isPopupWindows=YES");
                    mIsWindowChanged = true;
                } else {
                    Log.d(TAG, "isPopupWindows=NO");
                }
            } catch (Exception e) {
                Log.e(TAG, "isFreeformMode, Fail to get windowing mode", e);
            }
        }
    }
}
