/*
 * Drives the category edit and delete screens under Robolectric and checks the stored result
 * through CategoryFacade and MemoFacade rather than only the screen. The setup step runs before
 * each test. Each test seeds its own categories and memos, opens the activity, and acts on it
 * through touch events, list clicks and dialog buttons. It then either opens the screen again or
 * queries the facades, so the assertions check what was stored and not only what the open list
 * shows.
 */
package com.lge.qmemoplus.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Reordering categories by dragging, and deleting a category with its memos going to the trash. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CategoryScreensTest {
    /**
     * Both tests and names() build their facades on this application context.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StoreReset.reset();
    }

    /**
     * Reads names straight from the facade for the current account, so it reflects the stored
     * state whether or not a screen is open.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Category c : new CategoryFacade(mContext).getCategories(AccountManager.getAccount())) {
            names.add(c.getCategoryName());
        }
        return names;
    }

    /** The categories in the order the edit screen shows them. */
    private static List<String> shown(Activity activity) {
        // Walks every adapter position, not only the visible child views, so the order includes
        // rows scrolled out of view.
        ListView list = activity.findViewById(R.id.listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Category) list.getItemAtPosition(i)).getCategoryName());
        }
        return names;
    }

    /** The centre of the view in its window's coordinates. */
    private static float[] centre(View view) {
        // Example: a view placed at (0, 300) in the window with width 1000 and height 200 gives
        // (500.0, 400.0).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    @Test
    public void draggingACategoryByItsHandleStoresTheNewOrder() {
        // The two new categories are added with different third arguments; the test first asserts
        // that Alpha is listed above Beta, so the drag has a known starting order.
        CategoryFacade facade = new CategoryFacade(mContext);
        facade.addCategory("Alpha", AccountManager.getAccount(), 1);
        facade.addCategory("Beta", AccountManager.getAccount(), 2);
        Activity activity = Robolectric.buildActivity(CategoryEditActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> before = shown(activity);
        assertTrue(before.indexOf("Alpha") < before.indexOf("Beta"));
        ListView list = activity.findViewById(R.id.listview);
        // ListView children exist only for visible rows, so the adapter position is shifted by the
        // first visible position to get the child index. The press starts on the row's dragger
        // view, not on the row body.
        float[] from = centre(list.getChildAt(before.indexOf("Alpha") - list.getFirstVisiblePosition())
                .findViewById(R.id.dragger));
        float[] to = centre(list.getChildAt(before.indexOf("Beta") - list.getFirstVisiblePosition()));

        // One finger: down on Alpha's drag handle, moves onto Beta's row, up there.
        View window = activity.getWindow().getDecorView();
        // All events share one down time, so the view sees them as a single gesture.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // Example: with from[1] = 100 and to[1] = 300, the moves go to y = 150, 200, 250, 300 at
        // down + 20, 40, 60, 80 ms. The x position stays on the handle throughout.
        for (int i = 1; i <= 4; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    from[0], from[1] + (to[1] - from[1]) * i / 4, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, from[0], to[1], 0));
        // Runs the work that the drop posted to the main looper before the order is read back.
        ShadowLooper.idleMainLooper();

        // A freshly built activity loads the order again, so this checks the stored order and not
        // the old screen's adapter.
        List<String> after = shown(Robolectric.buildActivity(CategoryEditActivity.class).setup().get());
        assertTrue(after.toString(), after.indexOf("Beta") < after.indexOf("Alpha"));
        // The drag must reorder the categories without adding or losing any.
        assertEquals(before.size(), after.size());
    }

    @Test
    public void deletingACategoryMovesItsMemosToTheTrash() {
        CategoryFacade facade = new CategoryFacade(mContext);
        // The returned id is used both to tie the memo to the category and to find its row.
        long work = facade.addCategory("Work", AccountManager.getAccount(), 3);
        MemoFacade memos = new MemoFacade(mContext);
        Memo memo = MemoConstruct.getDefaultMemo(mContext);
        memo.setCategoryId(work);
        memo.setDesc("meeting notes");
        long id = memos.saveMemo(memo);

        Activity activity = Robolectric.buildActivity(CategoryDeleteActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Stays -1 if no row carries the new id, which the assertion below turns into a failure.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (((Category) list.getItemAtPosition(i)).getId() == work) row = i;
        }
        assertTrue(row >= 0);
        // Selects the row, confirms with the OK button, then accepts the alert dialog that this
        // raises.
        shadowOf(list).performItemClick(row);
        activity.findViewById(R.id.btn_ok).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Each round runs pending main-looper tasks and then sleeps 20 ms, for up to 200 rounds
        // (about 4 s). The loop ends early once the activity is finishing.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        // The trash category is looked up by name, so the memo's new category id can be compared
        // with it.
        long trash = CategoryUtils.getDefaultCategoryId(mContext, "Trash");
        assertFalse(names().contains("Work"));
        assertEquals(trash, memos.loadMemo(id).getCategoryId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
