/*
 * Robolectric test of deleting a memo by swiping it and undoing the delete. It seeds two memos in
 * one category, starts the main screen and drives a left swipe on the second row using synthetic
 * touch events. It then checks that the memo's category is now the trash category and that the
 * list holds one item. Finally it clicks the undo button in the most recent popup window and
 * checks that the original category and both list items are back.
 */
package com.lge.qmemoplus.ui.main;

import static com.lge.qmemoplus.ui.main.MainScreen.category;
import static com.lge.qmemoplus.ui.main.MainScreen.fragment;
import static com.lge.qmemoplus.ui.main.MainScreen.memo;
import static com.lge.qmemoplus.ui.main.MainScreen.start;
import static com.lge.qmemoplus.ui.main.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Swiping a memo away sends it to the trash; the undo bar brings it back to its category. */
@RunWith(RobolectricTestRunner.class)
public class SwipeDeleteUndoTest {

    @Before
    public void setUp() {
        // Empties the store before each run, so the new categories and memos are the only data and
        // the item counts of 2 and 1 hold.
        MainScreen.freshStore();
    }

    /**
     * Drags left across the row's vertical middle: one down event, ten moves and one up event over
     * 120 ms. For a row 1000 px wide, the start is left+800, each move steps 80 px left, and the
     * tenth move and the up event both land at left+0.
     */
    private static void swipe(RecyclerView list, View child) {
        float y = child.getTop() + child.getHeight() / 2f;
        float startX = child.getLeft() + child.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, startX, y, 0));
        // Each move is stamped 10 ms after the previous one, so event times rise steadily from the
        // down event to the up event at 120 ms.
        for (int i = 1; i <= 10; i++) {
            float x = startX - child.getWidth() * 0.08f * i;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        float endX = startX - child.getWidth() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, endX, y, 0));
    }

    @Test
    public void swipedMemoGoesToTheTrashAndUndoBringsItBack() {
        long myMemos = category("My memos");
        // The swiped row is adapter position 1, so the trash check on `swiped` depends on that
        // position holding this memo, the one with the smaller time value.
        long swiped = memo(myMemos, "swipe me", 1_000L);
        memo(myMemos, "stay", 2_000L);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 2));
        RecyclerView list = (RecyclerView) fragment.getListView();
        // A view holder exists only after the list has been laid out, so the test waits for it
        // before swiping.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));

        swipe(list, list.findViewHolderForAdapterPosition(1).itemView);
        MemoFacade facade = new MemoFacade(activity);
        // The move to trash is polled through waitFor rather than asserted at once, so it may
        // finish after the swipe returns.
        assertTrue(waitFor(() -> facade.loadMemo(swiped).getCategoryId()
                == CategoryUtils.getDefaultCategoryId(activity, "Trash")));
        assertEquals(1, fragment.getItemCount());

        // Robolectric's shadow application records popup windows, and the undo bar is taken to be
        // the latest one shown.
        PopupWindow undoBar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(undoBar);
        undoBar.getContentView().findViewById(R.id.undo_delete).performClick();
        // Unlike the delete, the restore is asserted right after the click with no waiting.
        assertEquals(myMemos, facade.loadMemo(swiped).getCategoryId());
        assertEquals(2, fragment.getItemCount());
    }
}
