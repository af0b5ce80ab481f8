/*
 * Tests the app's reactions to device broadcasts, the clear-data jobs, and the quick-settings
 * tiles. A broadcast is sent and the main looper idled so receivers run; the scheduled JobInfo is
 * then found by id in the pending list, and runClearJob builds a ClearDataService and starts it
 * with JobParameters forged from that JobInfo. Each test then checks files, categories,
 * notification channels or the cleared-data flag. The scheduler is emptied in setUp so lookups see
 * only the jobs the current test schedules.
 */
package com.lge.qmemoplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.service.quicksettings.Tile;


import com.lge.qmemoplus.common.CommonJobId;
import com.lge.qmemoplus.content.ProviderTest;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.utils.NotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

/**
 * DeviceBroadcastReceiver schedules its jobs; ClearDataService runs them and ClearDataReceiver ends the
 * clearing of app data; the quick-settings tiles open a new memo.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Assigned anew in setUp for each test and shared by job() and the scheduling asserts.
     */
    private JobScheduler mScheduler;

    @Before
    public void setUp() {
        StoreReset.reset();
        // Mounted storage lets the tests create files under the external storage directory and
        // lets the service delete them.
        StoreReset.mountStorage();
        mScheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Clears jobs left by the application's own start so job() finds only what this test's
        // broadcast schedules.
        mScheduler.cancelAll();
    }

    private void receive(Intent intent) {
        mApp.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper makes the receivers run
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search of the pending jobs; returns null when no job has the id, which the clear-data
     * test relies on.
     */
    private JobInfo job(int id) {
        for (JobInfo info : mScheduler.getAllPendingJobs()) {
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }

    /** JobParameters as the scheduler hands them to the job: the job's id and extras. */
    private static JobParameters paramsFor(JobInfo info) throws Exception {
        // Picks the declared constructor with the most parameters.
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (widest == null || c.getParameterCount() > widest.getParameterCount()) {
                widest = c;
            }
        }
        Object[] args = new Object[widest.getParameterCount()];
        Class<?>[] types = widest.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // Its arguments are filled with 0 for int, false for boolean and null for anything
            // else, since only the id and extras matter to the service.
            args[i] = types[i] == int.class ? 0 : types[i] == boolean.class ? (Object) false : null;
        }
        widest.setAccessible(true);
        JobParameters params = (JobParameters) widest.newInstance(args);
        // The id and extras are then written into the object's fields directly, so onStartJob
        // reads the scheduled job's values.
        ReflectionHelpers.setField(params, "jobId", info.getId());
        ReflectionHelpers.setField(params, "extras", info.getExtras());
        return params;
    }

    private void runClearJob(int id) throws Exception {
        JobInfo info = job(id);
        // The job must target ClearDataService, or running that service would not test what was
        // scheduled.
        assertEquals(ClearDataService.class.getName(), info.getService().getClassName());
        ClearDataService service = Robolectric.buildService(ClearDataService.class).create().get();
        // onStartJob must return true, meaning the work goes on after the call; the idle
        // afterwards lets the work posted to the main thread finish.
        assertTrue(service.onStartJob(paramsFor(info)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSchedulesItsJobsAndTheShareFolderIsEmptied() throws Exception {
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot must schedule the share-folder cleanup with its mode in the extras and the reminder
        // job carrying the set-reminders action.
        assertEquals(ClearDataService.CLEAR_SHARE_DIR_DEL_MODE,
                job(CommonJobId.CLEAR_DATA_SHARE_DIR_DEL).getExtras().getInt(ClearDataService.MODE_KEY));
        assertEquals("com.lge.qmemoplus.action.SET_REMINDERS",
                job(CommonJobId.REMINDER_SET_ALL).getExtras().getString("KEY_ACTION"));

        // The file sits in the share subfolder of the app's directory named by the directory
        // string resource, which the cleanup job is expected to empty.
        File share = new File(Environment.getExternalStorageDirectory(),
                mApp.getString(R.string.directory) + "/share/old.lqm");
        share.getParentFile().mkdirs();
        assertTrue(share.createNewFile());
        runClearJob(CommonJobId.CLEAR_DATA_SHARE_DIR_DEL);
        assertFalse(share.exists());
    }

    @Test
    public void packageReplacedClearsTempFolderAndMyFolder() throws Exception {
        // The My folder category is created before the package-replaced broadcast so the test can
        // see it removed.
        long myFolder = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYFOLDER);
        File temp = new File(Environment.getExternalStorageDirectory(), "QMemoPlusTemporary/x.png");
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());

        receive(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        runClearJob(CommonJobId.CLEAR_DATA_TEMP_DIR_DEL);

        // After the temp-folder job, getDefaultCategoryId is expected to return -1, while the
        // positive id shows the category had existed.
        assertEquals(-1, CategoryUtils.getDefaultCategoryId(mApp, CategoryUtils.DEFAULT_CAT_MYFOLDER));
        assertFalse(temp.exists());
        assertTrue(myFolder > 0);
    }

    @Test
    public void localeChangeRenamesTheAppsNotificationChannels() {
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel starts under a stale name so the rename on locale change can be seen.
        nm.createNotificationChannel(new NotificationChannel(NotificationUtils.NOTIFICATION_CHANNEL_ID_SAVE,
                "old name", NotificationManager.IMPORTANCE_LOW));
        receive(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals(mApp.getString(R.string.sp_settings_general_NORMAL),
                nm.getNotificationChannel(NotificationUtils.NOTIFICATION_CHANNEL_ID_SAVE).getName().toString());
    }

    @Test
    public void clearDataEndsWithTheAppDataClearedAfterTheWidgetsReset() throws Exception {
        // A CLEAR_DATA intent aimed at another package and one with no package must both be
        // ignored, leaving no clear-data job.
        Intent foreign = new Intent("com.android.settings.CLEAR_DATA");
        foreign.setPackage("com.other.app");
        receive(foreign);
        receive(new Intent("com.android.settings.CLEAR_DATA"));
        assertNull(job(CommonJobId.CLEAR_DATA_MODE));

        Intent clear = new Intent("com.android.settings.CLEAR_DATA");
        // Only the intent addressed to this app's own package schedules the job; running it must
        // end with the app's user data cleared.
        clear.setPackage(mApp.getPackageName());
        receive(clear);
        runClearJob(CommonJobId.CLEAR_DATA_MODE);

        ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void widgetAnswerOfAnotherModeDoesNotClearTheAppData() {
        Intent done = new Intent("com.lge.qmemoplus.COMPLETE_SEND_MSG_ALL_WIDGET");
        done.setClass(mApp, ClearDataReceiver.class);
        // A widget completion carrying the temp-folder mode must not clear the app's data.
        done.putExtra("CLEAR_MODE", ClearDataService.CLEAR_TEMP_DIR_DEL_MODE);
        receive(done);
        ActivityManager am = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        assertFalse(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void quickSettingsTilesOpenANewMemo() {
        // Both tile services are checked the same way.
        for (Class<? extends android.service.quicksettings.TileService> tile
                : List.of(QuickSettingService.class, CAQuickSettingService.class)) {
            android.service.quicksettings.TileService service = Robolectric.buildService(tile).create().get();
            service.onStartListening();
            // Listening starts the tile inactive; a click must start the editor action.
            assertEquals(Tile.STATE_INACTIVE, service.getQsTile().getState());
            service.onClick();
            Intent started = shadowOf(mApp).getNextStartedActivity();
            assertEquals("com.lge.qmemoplus.action.OPEN_EDITOR", started.getAction());
            // FLAG_ACTIVITY_NEW_TASK must be set because the tile starts the activity from a
            // service, not from an activity.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
