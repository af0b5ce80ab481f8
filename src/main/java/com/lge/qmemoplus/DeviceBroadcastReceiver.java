/*
 * Maps system and app broadcasts to background work. Clear-data, package-replaced and boot events
 * each schedule ClearDataService with their own mode and job id. Boot also schedules the reminder
 * job and re-arms the trash alarm. Package-replaced and boot also disable PDF import on lower
 * memory tiers. Other actions stop audio, schedule thumbnail work or refresh notification
 * channels. Each job uses a zero override deadline, so it runs at once in a JobService rather than
 * inside the receiver's short onReceive window.
 */
package com.lge.qmemoplus;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;

import com.lge.qmemoplus.common.CommonJobId;
import com.lge.qmemoplus.data.TrashAutoDeleteService;
import com.lge.qmemoplus.reminder.ReminderNotiManager;
import com.lge.qmemoplus.reminder.ReminderService;
import com.lge.qmemoplus.ui.editor.penprime.preview.FloatingPreviewService;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.imported.PDFImportActivity;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class DeviceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = DeviceBroadcastReceiver.class.getSimpleName();
    private static final String CLEAR_DATA_ACTION = "com.android.settings.CLEAR_DATA";
    private static final String MAKE_THUMBNAIL_EVENT = "com.lge.qmemoplus.intent.action.MAKE_THUMBNAIL_EVENT";
    public static final String BEFORE_KILL_APP_BY_FWK_ACTION = "com.lge.android.intent.action.BEFORE_KILL_APP_BY_FWK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped before any comparison.
        if (action == null) {
            return;
        }
        Log.d(TAG, "[DeviceBroadcastReceiver]" + action);

        if (CLEAR_DATA_ACTION.equals(action)) {
            String pkg = intent.getPackage();
            Log.d(TAG, "[DeviceBroadcastReceiver] qmemoplus receive action com.android.settings.CLEAR_DATA");
            // getPackage() may be null, which fails this check, so only a clear-data event aimed
            // at this app schedules the wipe.
            if (context.getPackageName().equals(pkg)) {
                scheduleClearDataService(context, CommonJobId.CLEAR_DATA_MODE, ClearDataService.CLEAR_APP_DATA_MODE);
            }
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            // After an app update the reminder notification time is reset, the tier check is
            // reapplied, and temp folders and the "My folder" category are cleared.
            ReminderNotiManager.setReminderNotiTime(context, -1L, 0L);
            disableFeature(context);
            scheduleClearDataService(context, CommonJobId.CLEAR_DATA_TEMP_DIR_DEL, ClearDataService.CLEAR_TEMP_DIR_DEL_MODE);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Alarms do not survive a reboot, so reminders and the trash auto-delete alarm are
            // scheduled again here.
            registerReminder(context);
            disableFeature(context);
            scheduleClearDataService(context, CommonJobId.CLEAR_DATA_SHARE_DIR_DEL, ClearDataService.CLEAR_SHARE_DIR_DEL_MODE);
            TrashAutoDeleteService.registerAlarm(context);
        } else if (BEFORE_KILL_APP_BY_FWK_ACTION.equals(action)) {
            stopAudio(context);
        } else if (MAKE_THUMBNAIL_EVENT.equals(action)) {
            makeThumbnail(context);
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            NotificationUtils.modifiedCreatedNotificationChannels(context);
        }
    }

    /**
     * Scheduling with an id that is already pending replaces that job, which is why each cleanup
     * mode uses its own CommonJobId. A failed schedule is not retried; only success is logged.
     */
    private void scheduleClearDataService(Context context, int id, int mode) {
        ComponentName serviceName = new ComponentName(context, ClearDataService.class);
        PersistableBundle extras = new PersistableBundle();
        extras.putInt(ClearDataService.MODE_KEY, mode);
        JobInfo pendingJob = new JobInfo.Builder(id, serviceName)
                .setOverrideDeadline(0)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = scheduler.schedule(pendingJob);
        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job " + id + " scheduled.");
        }
    }

    private void makeThumbnail(Context context) {
        ComponentName serviceName = new ComponentName(context, FloatingPreviewService.class);
        // Fixed job id outside CommonJobId. It must stay distinct from the other ids or one job
        // would replace another.
        int id = 354265100;
        JobInfo pendingJob = new JobInfo.Builder(id, serviceName)
                .setOverrideDeadline(0)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = scheduler.schedule(pendingJob);
        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job " + id + " scheduled.");
        }
    }

    private void stopAudio(Context context) {
        Log.d(TAG, "[DeviceBroadcastReceiver] action.BEFORE_KILL_APP_BY_FWK ");
        View view = QAudioManager.getAudioView();
        // Audio stops when there is no audio view or when the view is shown; a view that exists
        // but is hidden leaves playback running.
        if (view == null || view.isShown()) {
            if (view == null) {
                Log.d(TAG, "[DeviceBroadcastReceiver] view is null");
            } else {
                Log.d(TAG, "[DeviceBroadcastReceiver] isShown " + view.isShown());
            }
            QAudioManager.stop();
            QAudioManager.cancelNotification(context.getApplicationContext());
        }
    }

    private void registerReminder(Context context) {
        ComponentName serviceName = new ComponentName(context, ReminderService.class);
        int id = CommonJobId.REMINDER_SET_ALL;
        PersistableBundle extras = new PersistableBundle();
        // The action string travels in the persistable extras for ReminderService to read.
        extras.putString("KEY_ACTION", "com.lge.qmemoplus.action.SET_REMINDERS");
        JobInfo pendingJob = new JobInfo.Builder(id, serviceName)
                .setOverrideDeadline(0)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = scheduler.schedule(pendingJob);
        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.d(TAG, "Job " + id + " scheduled.");
        }
    }

    private void disableFeature(Context context) {
        // On devices below the mid-high memory tier, the PDF import activity is disabled.
        // DONT_KILL_APP keeps the process alive, and nothing here enables the activity again.
        if (!DeviceInfoUtils.isOverMidHighMemoryTier(context)) {
            ComponentName cn = new ComponentName(context, PDFImportActivity.class);
            PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Log.d(TAG, "[DeviceBroadcastReceiver] defeaturing pdf import");
        }
    }
}
