/*
 * Checks that ReminderActivity, reached through ACTION_VIEW_REMINDERS, lists only memos whose
 * reminder has fired and is still open, and that tapping one opens it and takes it off the list.
 * Three memos are made: one with a past reminder and isDone 50, one with a reminder an hour ahead,
 * and one with a past reminder and isDone 100. Only the first may appear. The list is measured and
 * laid out by hand so a child view exists to take the tap.
 */
package com.lge.qmemoplus.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.ui.staggered.ReminderActivity;
import com.lge.qmemoplus.ui.staggered.StaggeredAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The list of memos whose reminders fired and are not done (OPEN_REMINDER). */
@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    @Test
    public void listsFiredRemindersAndOpeningOneTakesItOff() {
        Application app = RuntimeEnvironment.getApplication();
        ReminderTestData.giveActivitiesADisplay();
        ReminderTestData.resetReminderManager();
        MemoFacade facade = new MemoFacade(app);
        long fired = ReminderTestData.makeMemo(facade, "Fired");
        Reminder r1 = ReminderTestData.timeReminder(fired, System.currentTimeMillis() - 1000);
        r1.setIsDone(50);
        facade.saveReminder(r1);
        long waiting = ReminderTestData.makeMemo(facade, "Waiting");
        facade.saveReminder(ReminderTestData.timeReminder(waiting, System.currentTimeMillis() + 3600000));
        long done = ReminderTestData.makeMemo(facade, "Done");
        Reminder r3 = ReminderTestData.timeReminder(done, System.currentTimeMillis() - 5000);
        r3.setIsDone(100);
        facade.saveReminder(r3);

        Intent intent = new Intent(ReminderConstants.ACTION_VIEW_REMINDERS).setPackage(app.getPackageName());
        // Confirms the manifest maps the action to ReminderActivity before the activity is built
        // directly from the intent.
        assertEquals(ReminderActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<ReminderActivity> controller =
                Robolectric.buildActivity(ReminderActivity.class, intent).setup();
        // Runs main-thread work posted during setup before the adapter is read.
        ShadowLooper.idleMainLooper();
        ReminderActivity activity = controller.get();

        RecyclerView list = activity.findViewById(R.id.reminder_stgv);
        StaggeredAdapter adapter = (StaggeredAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals(fired, adapter.getItemMemo(0).getId());

        // RecyclerView creates no child views until it is measured and laid out, so a 1080 x 1920
        // pass is forced here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View item = list.getChildAt(0);
        assertNotNull(item);
        // The tap lands at the centre of the first item.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // DOWN and then UP 50 ms later at the same point is a tap well under the long-press
        // timeout, so it reads as a click.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();

        // Opening the item removes it, which leaves zero items and shows the empty-state text; the
        // started activity carries the memo's id in memo_id.
        assertEquals(0, adapter.getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_no_memos).getVisibility());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(fired, opened.getLongExtra("memo_id", -1));
    }
}
