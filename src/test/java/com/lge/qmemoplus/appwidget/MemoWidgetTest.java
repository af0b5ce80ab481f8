/*
 * Tests the single-memo widget, which shows one memo on a flip view and keeps its widget-to-memo
 * binding in WidgetIdMemoIdMatcher. setUp gives each test a fresh store, the context and the home
 * screen's widget shadow. shownMemo reads the memo id from the flip view's current page and first
 * checks that the flip view is visible. send delivers a change broadcast to the detail widgets and
 * idles the main looper so the provider has handled it before the asserts. The tests read and
 * write the matcher directly to compare the stored binding with the drawn page.
 */
package com.lge.qmemoplus.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.EditorActivity;
import com.lge.qmemoplus.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The single-memo widget shows its memo and follows the memo's update, deletion and move; its
 * taps open the memo, a new memo and the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostWallpaperManager.class, HostAppWidgetManager.class})
public class MemoWidgetTest {
    private Context mContext;
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void setUp() {
        WidgetTestData.freshStore();
        mContext = WidgetTestData.context();
        mWidgets = WidgetTestData.homeScreen();
    }

    /** The memo id the widget's drawn page shows. */
    private long shownMemo(int widgetId) {
        View view = mWidgets.getViewFor(widgetId);
        QMemoFlipView flip = view.findViewById(R.id.flipView);
        assertEquals(View.VISIBLE, flip.getVisibility());
        // The flip view's current child must be a QMemoContentView; its memo id is what the user
        // sees.
        return ((QMemoContentView) flip.getCurrentView()).getMemoId();
    }

    private void send(Intent intent) {
        MemoChangeBroadcast.sendIntentToDetailWidgets(mContext, intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsItsMemoAndFollowsUpdateDeleteAndMove() {
        long now = System.currentTimeMillis();
        long older = WidgetTestData.memo("Shopping list", now - 2000);
        long middle = WidgetTestData.memo("Meeting notes", now - 1000);
        long newest = WidgetTestData.memo("Ideas", now);
        int widgetId = mWidgets.createWidget(QMemoPlusAppWidgetProvider.class, R.layout.appwidget_layout);
        ShadowLooper.idleMainLooper();
        long first = WidgetIdMemoIdMatcher.getMemoId(mContext, widgetId);
        // Placing the widget must bind it to one of the three memos; -1 would mean no memo was
        // bound.
        assertNotEquals(-1, first);
        assertEquals(first, shownMemo(widgetId));

        // the configuration screen bound the widget to another memo; that memo changes
        long chosen = first == older ? middle : older;
        WidgetIdMemoIdMatcher.setMemoId(mContext, widgetId, chosen);
        Memo memo = new MemoFacade(mContext).loadMemo(chosen);
        send(new Intent("com.lge.qmemoplus.action.MEMO_UPDATE")
                .putExtra("memo_id", chosen).putExtra("category_id", memo.getCategoryId()));
        assertEquals(chosen, shownMemo(widgetId));

        // the memo is deleted: the widget falls back to the first memo of the list
        new MemoFacade(mContext).deleteMemo(chosen);
        send(new Intent("com.lge.qmemoplus.action.MEMO_DELETE")
                .putExtra("memo_id_list", new long[] {chosen}));
        // The fallback is read from the stored binding, then checked against the drawn page.
        long fallback = WidgetIdMemoIdMatcher.getMemoId(mContext, widgetId);
        assertNotEquals(chosen, fallback);
        assertEquals(fallback, shownMemo(widgetId));

        // that memo goes to the trash: the widget moves on to the one left
        Memo moved = new MemoFacade(mContext).loadMemo(fallback);
        // The memo is moved by giving it the trash category id that WidgetTestData supplies.
        moved.setCategoryId(WidgetTestData.trash());
        new MemoFacade(mContext).updateMemo(moved);
        send(new Intent("com.lge.qmemoplus.action.MEMO_MOVE")
                .putExtra("memo_id_list", new long[] {fallback})
                .putExtra("category_id", WidgetTestData.trash()));
        long left = WidgetIdMemoIdMatcher.getMemoId(mContext, widgetId);
        // The three ids minus the two that left give the one remaining; for ids 1, 2 and 3 with
        // chosen 2 and fallback 3, this is 6 - 2 - 3 = 1.
        assertEquals(older + middle + newest - chosen - fallback, left);
        assertEquals(left, shownMemo(widgetId));
    }

    @Test
    public void scrollingTheWidgetShowsTheNextMemo() {
        long now = System.currentTimeMillis();
        long older = WidgetTestData.memo("Shopping list", now - 1000);
        long newest = WidgetTestData.memo("Ideas", now);
        int widgetId = mWidgets.createWidget(QMemoPlusAppWidgetProvider.class, R.layout.appwidget_layout);
        ShadowLooper.idleMainLooper();
        long first = shownMemo(widgetId);

        // a mouse wheel turned over the widget's page
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // A negative vertical scroll on a mouse source; the obtain call builds a one-pointer
        // ACTION_SCROLL with zero times, meta state, button state, device id and flags.
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1f);
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[] {pointer}, new MotionEvent.PointerCoords[] {coords},
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        // The event goes straight to the flip view as a generic motion event, the path a mouse
        // wheel takes.
        mWidgets.getViewFor(widgetId).findViewById(R.id.flipView).dispatchGenericMotionEvent(scroll);
        ShadowLooper.idleMainLooper();

        // With two memos, the next one is whichever the widget did not start with, so the test
        // holds for either starting memo.
        long next = first == older ? newest : older;
        // Both the stored binding and the drawn page must move to the next memo.
        assertEquals(next, WidgetIdMemoIdMatcher.getMemoId(mContext, widgetId));
        assertEquals(next, shownMemo(widgetId));
    }

    @Test
    public void tapsOpenTheMemoANewMemoAndTheApp() {
        WidgetTestData.memo("Shopping list", System.currentTimeMillis());
        int widgetId = mWidgets.createWidget(QMemoPlusAppWidgetProvider.class, R.layout.appwidget_layout);
        ShadowLooper.idleMainLooper();
        long shown = shownMemo(widgetId);
        View widget = WidgetTestData.onHome(mWidgets.getViewFor(widgetId));
        Application app = (Application) mContext;

        widget.findViewById(R.id.flipView).performClick();
        Intent memo = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.action.OPEN_EDITOR", memo.getAction());
        // The editor intent must carry the id of the memo on screen.
        assertEquals(shown, memo.getLongExtra("memo_id", -1));
        assertEquals(EditorActivity.class.getName(),
                mContext.getPackageManager().resolveActivity(memo, 0).activityInfo.name);

        widget.findViewById(R.id.widget_new_memo).performClick();
        Intent newMemo = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.action.OPEN_EDITOR", newMemo.getAction());
        // A new-memo tap carries no memo id, so the -1 default comes back.
        assertEquals(-1, newMemo.getLongExtra("memo_id", -1));
        // The widget's id travels with the new-memo intent.
        assertEquals(widgetId, newMemo.getIntExtra("new_memo_widget", -1));

        // the title is drawn in white or in black (_bk) to stand out from the background: tap the shown one
        View title = widget.findViewById(R.id.widget_title_text);
        // Only one of the two titles is expected to be visible; the check below fails if neither
        // is.
        if (title.getVisibility() != View.VISIBLE) {
            title = widget.findViewById(R.id.widget_title_text_bk);
        }
        assertEquals(View.VISIBLE, title.getVisibility());
        title.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
