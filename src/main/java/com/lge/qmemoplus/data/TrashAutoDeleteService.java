/*
 * An IntentService that deletes trash memos last modified more than a week ago, run once a night
 * at 02:00. registerAlarm schedules a single exact wake-up alarm through a PendingIntent keyed by
 * SERVICE_ID. When it fires, onHandleIntent cancels that PendingIntent, deletes the expired memos
 * under a partial wake lock, and schedules the next night. The cancel must come first, because
 * registerAlarm returns early while a matching PendingIntent still exists. updateModifiedTime
 * stamps the memos already in the trash with the current time once, guarded by a preference flag,
 * so they get a full week before deletion.
 */
package com.lge.qmemoplus.data;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.os.PowerManager;
import android.util.Log;

import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.ui.main.TrashGuidePopup;
import com.lge.qmemoplus.utils.data.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class TrashAutoDeleteService extends IntentService{

    private static final String TAG = TrashAutoDeleteService.class.getSimpleName();

    private static final int DELETE_HOUR = 2; //2am
    private static final int DELETE_MIN = 0;

    private static final String EXTRA_DELETE = "extra_delete";

    /**
     * 1000*60*60*24*7 = 604,800,000 ms, which fits in an int; the subtraction it takes part in is
     * done in long because currentTime is long.
     */
    private static final int WEEK_MS = 1000 * 60 * 60 * 24 * 7;
    private static final String PREF_KEY_TRASH_AUTO_DELETE_VERSION = "pref_key_trash_auto_delete_version";
    private static final String WAKELOCK_TAG = "QMemo+_TrashAutoDeleteWakeLock";

    /**
     * Request code shared by registerAlarm and unregisterAlarm; both build the same service Intent
     * so the FLAG_NO_CREATE lookups find the same PendingIntent.
     */
    private static final int SERVICE_ID = 1221;

    public TrashAutoDeleteService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "[TrashAutoDeleteService] onHandleIntent");
        // Only intents carrying EXTRA_DELETE, such as the one the alarm delivers, start a deletion
        // pass.
        if(intent.hasExtra(EXTRA_DELETE)) {
            //Unregister Alarm
            unregisterAlarm(this);

            //Delete memo in background
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // run() is called directly, so this body runs on the IntentService worker
                    // thread and finishes before onHandleIntent returns. The wake lock covers both
                    // deleting and rescheduling and is released last.
                    PowerManager.WakeLock wakeLock = acquireWakeLock(TrashAutoDeleteService.this);
                    deleteMemoInTrash();
                    registerAlarm(TrashAutoDeleteService.this);
                    releaseWakeLock(wakeLock);
                }
            }).run();
        }
    }

    private void deleteMemoInTrash() {
        Log.i(TAG, "[deleteMemoInTrash]");
        // The trash is found by its default category name; -1 means no such category.
        long trashId = CategoryUtils.getDefaultCategoryId(this, "Trash");
        if(trashId == -1) {
            Log.i(TAG, "[deleteMemoInTrash] trash is not exist");
            return;
        }
        long currentTime = System.currentTimeMillis();
        MemoFacade memoFacade = new MemoFacade(this);
        List<Memo> memos = memoFacade.getMemos(trashId, null);
        Log.i(TAG, "[deleteMemoInTrash] trash memo size : " + memos.size());
        if((memos == null) || (memos.size() == 0)) {
            return;
        }

        //remove memo when updated time is in 7 days
        for(int i = memos.size() - 1; i >= 0; i--) {
            // Drops memos modified within the last week so that only older ones are deleted. For
            // example, a memo modified 3 days ago is newer than now minus 7 days, so it is removed
            // from the list and stays in the trash. The loop runs backwards so removals do not
            // shift indices not yet visited.
            if(memos.get(i).getModifiedTime() > (currentTime - WEEK_MS)) {
                memos.remove(i);
            }
        }

        Log.i(TAG, "[deleteMemoInTrash] deleting memos size " + memos.size());
        if(memos.size() == 0) {
            return;
        }

        MemoDeleteManager deleteManager = new MemoDeleteManager(this, false);
        // The cast requires getMemos to return an ArrayList.
        deleteManager.deleteMemos((ArrayList<Memo>) memos, SyncManager.isLogicalDelete(), true);
    }

    /**
     * Sets every trash memo's modified time to now and marks it as needing sync, so that old items
     * are not deleted on the first run. The preference flag is set before the trash lookup, so
     * this runs at most once even when there is no trash or it is empty.
     */
    public static void updateModifiedTime(Context context) {
        Log.i(TAG, "[updateModifiedTime]");

        PreferenceManager pref = new PreferenceManager(context);
        if(pref.getData(PREF_KEY_TRASH_AUTO_DELETE_VERSION, false)) {
            Log.i(TAG, "[updateModifiedTime] already pref");
            return;
        }
        pref.putData(PREF_KEY_TRASH_AUTO_DELETE_VERSION, true);

        long trashId = CategoryUtils.getDefaultCategoryId(context, "Trash");
        if(trashId == -1) {
            Log.i(TAG, "[updateModifiedTime] trash is not exist");
            return;
        }
        MemoFacade memoFacade = new MemoFacade(context);
        List<Memo> memos = memoFacade.getMemos(trashId, null);
        if((memos == null) || (memos.size() == 0)) {
            Log.i(TAG, "[updateModifiedTime] memo is not exist");
            return;
        }
        for(Memo memo : memos) {
            memo.setModifiedTime(System.currentTimeMillis());
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        }
        Log.i(TAG, "[updateModifiedTime] update memos " + memos.size());
        memoFacade.updateMemos(memos, false);
    }

    //register the trash deletion alarm at the next 2am if it is not registered already
    public static void registerAlarm(Context context) {
        Log.i(TAG, "[registerAlarm]");
        //check whether trash guide is enabled
        if(!TrashGuidePopup.isEnabledTrash(TrashGuidePopup.getTrashGuidePref(context))) {
            Log.i(TAG, "[registerAlarm] is not enable trash");
            return;
        }

        //update modified time to prevent deletion of old trash items to be deleted immediately
        updateModifiedTime(context);

        Intent intent = new Intent(context, TrashAutoDeleteService.class);
        intent.putExtra(EXTRA_DELETE, 0);

        // FLAG_NO_CREATE returns the existing PendingIntent or null; a non-null result means an
        // alarm is still pending, so nothing more is done.
        PendingIntent sender = PendingIntent.getService(context, SERVICE_ID, intent, PendingIntent.FLAG_NO_CREATE);
        if(sender != null) {
            Log.i(TAG, "[registerAlarm] already registered");
            return;
        }

        // The next DELETE_HOUR:00, not a time seven days ahead.
        long alarmTime = getAlarmSetTimeInMs();
        Log.i(TAG, "[registerAlarm] register " + alarmTime);
        // Flags 0 create the PendingIntent this time.
        sender = PendingIntent.getService(context, SERVICE_ID, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //setting the alarm at every 2am in the night
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, sender);
    }

    public static void unregisterAlarm(Context context) {
        Log.i(TAG, "[unregisterAlarm]");
        Intent intent = new Intent(context, TrashAutoDeleteService.class);
        intent.putExtra(EXTRA_DELETE, 0);
        PendingIntent pendingIntent = PendingIntent.getService(context, SERVICE_ID, intent, PendingIntent.FLAG_NO_CREATE);
        if(pendingIntent != null) {
            Log.i(TAG, "[unregisterAlarm] pendingIntent is not null, unregister");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Both the alarm and the PendingIntent itself are cancelled, so a later FLAG_NO_CREATE
            // lookup returns null and registerAlarm can schedule again.
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    //get alarm time in ms so that alarm is to set adequate time even though device date is at nite
    private static long getAlarmSetTimeInMs() {
        Calendar calendar = new GregorianCalendar();
        boolean isNextDay = false;
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMin = calendar.get(Calendar.MINUTE);
        // At 01:30 the target is 02:00 the same day. At 02:00 or later, for example 14:10,
        // HOUR_OF_DAY is set to 26, which the calendar rolls over to 02:00 the next day.
        if((currentHour == DELETE_HOUR && currentMin >= DELETE_MIN) || currentHour > DELETE_HOUR) {
            isNextDay = true;
        }

        calendar.set(Calendar.HOUR_OF_DAY, isNextDay? DELETE_HOUR + 24 : DELETE_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    private PowerManager.WakeLock acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        return wakeLock;
    }

    private void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        // Release only a lock that was created and is still held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
