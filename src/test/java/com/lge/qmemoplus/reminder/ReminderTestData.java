package com.lge.qmemoplus.reminder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.PersistableBundle;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Memos and reminders put in the database for the reminder tests, and the device around them. */
final class ReminderTestData {
    private ReminderTestData() {
    }

    /**
     * Each test runs in a fresh application: drop the reminder manager and the database helper
     * that hold the previous one.
     */
    static void resetReminderManager() {
        ReflectionHelpers.setStaticField(ReminderManager.class, "sReminderManagerInstance", null);
        StoreReset.reset();
    }

    /**
     * On a device an activity's context belongs to its display (Activity.getDisplay()); Robolectric
     * derives activity contexts from the application's, which it leaves display-less. Marking that
     * one as a display context gives activities their display.
     */
    static void giveActivitiesADisplay() {
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication().getBaseContext(),
                "mContextType", 1);
    }

    /** A device has a home screen; the reminder notification asks which one is the default. */
    static void installHomeLauncher(Context context) {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        home.activityInfo.name = "com.android.launcher3.Launcher";
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, home);
    }

    /** The "My memos" category of the current account, made on first use. */
    static long myMemosCategory(Context context) {
        CategoryFacade categories = new CategoryFacade(context);
        long id = categories.getOriginalCategoryId(AccountManager.getAccount(), "My memos");
        if (id == -1) {
            id = categories.addDefaultCategory("My memos", AccountManager.getAccount(), 0);
        }
        return id;
    }

    static long makeMemo(MemoFacade facade, String text) {
        Memo memo = new Memo();
        memo.setCategoryId(myMemosCategory(RuntimeEnvironment.getApplication()));
        memo.setCreatedTime(System.currentTimeMillis());
        memo.setModifiedTime(memo.getCreatedTime());
        memo.setDesc(text);
        memo.setObjectOrder("T");
        return facade.saveMemo(memo);
    }

    static Reminder timeReminder(long memoId, long remindTime) {
        Reminder reminder = new Reminder();
        reminder.setMemoId(memoId);
        reminder.setType(0);
        reminder.setRemindTime(remindTime);
        reminder.setIsDone(0);
        reminder.setModifiedTime(System.currentTimeMillis());
        return reminder;
    }

    static Reminder locationReminder(long memoId, String name, double lat, double lng) {
        Reminder reminder = new Reminder();
        reminder.setMemoId(memoId);
        reminder.setType(1);
        reminder.setLocationName(name);
        reminder.setAddress(name);
        reminder.setLatitude(String.valueOf(lat));
        reminder.setLongitude(String.valueOf(lng));
        reminder.setRadius(300);
        reminder.setIsDone(0);
        reminder.setIsLeft(100);
        reminder.setModifiedTime(System.currentTimeMillis());
        return reminder;
    }

    /** Runs the job scheduled under jobId, as JobScheduler does. */
    static void runReminderJob(Context context, int jobId) {
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(jobId);
        assertNotNull("job " + jobId + " scheduled", job);
        runReminderJob(jobId, job.getExtras());
    }

    /** Runs ReminderService on a job with these extras, as JobScheduler does. */
    static void runReminderJob(int jobId, PersistableBundle extras) {
        JobParameters params = new JobParameters(null, null, jobId, extras, null, null,
                0, false, false, false, null, null, null);
        ReminderService service = Robolectric.setupService(ReminderService.class);
        service.onStartJob(params);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The editor on a memo, as a phone shows it: storage granted and mounted, and the editor's
     * meta-info row (with its reminder button) in place. The row is left out on low-end phones,
     * which the app tells by the display's initial density (the test classes run on xxhdpi). The
     * row is inflated on a thread of its own.
     */
    static EditorRun openEditor(long memoId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StoreReset.mountStorage();
        EditorRun editor = EditorRun.open("com.lge.qmemoplus.action.OPEN_EDITOR", memoId);
        for (int i = 0; i < 200 && editor.activity.findViewById(R.id.btn_reminder) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return editor;
    }

    /** Saves the editor with its save button and waits until it has saved and closed. */
    static void save(EditorRun editor) throws InterruptedException {
        editor.tap(R.id.saveButton);
        for (int i = 0; i < 300 && !editor.activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(editor.activity.isFinishing());
    }
}
