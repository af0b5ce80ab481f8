/*
 * Runs the startup notice chain for an activity and holds static helpers for reminder jobs and
 * permission-agreement preferences. runNoticeUiIfNeeded goes in order: EULA, then runtime
 * permissions, then the ad EULA check, and stops at the first step that returns early. After the
 * EULA screen, onActivityResult stores the answer and either requests permissions or finishes the
 * activity. The reminder helpers each schedule an immediate ReminderService job whose extras carry
 * an action string.
 */
package com.lge.qmemoplus.ui.notice;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;

import com.lge.qmemoplus.common.CommonJobId;
import com.lge.qmemoplus.reminder.ReminderService;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.utils.LGAdManager;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.EulaUtils;

public class NoticeUiHelper {
    private static final String TAG = "NoticeUiHelper";
    private static final String PREF_OPTIONAL_AGREED = "pref_optional_permission_agreed_";
    private static final String PREF_REQUIRED_AGREED = "pref_required_permission_agreed";

    private Activity mActivity;
    private PreferenceManager mPreferenceManager;

    public NoticeUiHelper(Activity activity, PreferenceManager preferenceManager) {
        mActivity = activity;
        mPreferenceManager = preferenceManager;
    }

    public void runNoticeUiIfNeeded() {
        // A false result from EulaUtils ends the chain here; after REQ_CODE_EULA, onActivityResult
        // continues only as far as the permission request.
        if (!EulaUtils.runEulaIfNotAgreed(mActivity, mPreferenceManager)) return;

        if (PermissionUtils.requestPermissionsIfNeeded(mActivity)) return;

        // CheckAdEulaActivity starts only when ads are supported, no request mark is stored, and
        // the stored age is above 0. The age defaults to 0, so an unset age never triggers it.
        if (LGAdManager.supportAd()
            && !mPreferenceManager.getData("pref_adeula_request_mark", false)
            && mPreferenceManager.getData("pref_adeula_agree_age", 0) > 0) {
            Intent intent = new Intent(mActivity.getApplicationContext(), CheckAdEulaActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Synchronized on the class. The zero override deadline lets the job run as soon as possible.
     * Scheduling with a fixed job id replaces any pending job with that id. Only success is
     * logged; a failed schedule passes silently.
     */
    public static synchronized void registerReminder(Context context) {
        ComponentName service = new ComponentName(context.getApplicationContext(), ReminderService.class);
        JobInfo.Builder builder = new JobInfo.Builder(CommonJobId.REMINDER_SET_ALL_LOCATION_RESISTER, service).setOverrideDeadline(0);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("KEY_ACTION",
                "com.lge.qmemoplus.action.SET_REMINDERS_REGISTER_LOCATION");
        JobInfo jobInfo = builder.setExtras(extras).build();
        JobScheduler tm = (JobScheduler) context.getApplicationContext().
                getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (tm.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job 354262400 scheduled.");
        }
    }

    /**
     * Mirrors registerReminder with the unregister job id and action, so the two jobs have
     * different ids and do not replace each other.
     */
    public static synchronized  void unregisterReminder(Context context) {
        ComponentName service = new ComponentName(context.getApplicationContext(), ReminderService.class);
        JobInfo.Builder builder = new JobInfo.Builder(CommonJobId.REMINDER_SET_ALL_LOCATION_UNRESISTER, service).setOverrideDeadline(0);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("KEY_ACTION",
                "com.lge.qmemoplus.action.SET_REMINDERS_UNREGISTER_LOCATION");
        JobInfo jobInfo = builder.setExtras(extras).build();
        JobScheduler tm = (JobScheduler) context.getApplicationContext().
                getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (tm.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job 354262500 scheduled.");
        }
    }

    /**
     * The user's choice on an optional permission group of the notice screen; false until the
     * user agrees.
     */
    public static boolean isOptionalPermissionAgreed(Context context, String permissionGroup) {
        return new PreferenceManager(context).getData(PREF_OPTIONAL_AGREED + permissionGroup, false);
    }

    /**
     * The key is the prefix plus the group name, e.g. group "GROUP" is stored under
     * pref_optional_permission_agreed_GROUP, the key isOptionalPermissionAgreed reads.
     */
    public static void setOptionalPermissionAgreed(Context context, String permissionGroup, boolean agreed) {
        new PreferenceManager(context).putData(PREF_OPTIONAL_AGREED + permissionGroup, agreed);
    }

    public static void setRequiredPermissionAgreed(Context context, boolean agreed) {
        new PreferenceManager(context).putData(PREF_REQUIRED_AGREED, agreed);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQ_CODE_EULA is handled; other request codes fall through unchanged.
        switch (requestCode) {
            case CommonUiConstant.REQ_CODE_EULA:
                boolean eulaAccepted = EulaUtils.isEulaAccepted(data);
                Log.d(TAG, "EULA:" + eulaAccepted);
                // The answer is stored before branching, so a refusal is recorded even though the
                // host activity then finishes.
                EulaUtils.markEulaResult(mPreferenceManager, eulaAccepted);

                if (!eulaAccepted) {
                    mActivity.finish();
                } else {
                    PermissionUtils.requestPermissionsIfNeeded(mActivity);
                }

                break;
        }
    }
}
