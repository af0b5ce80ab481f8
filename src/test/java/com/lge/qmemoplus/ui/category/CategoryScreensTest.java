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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Reordering categories by dragging, and deleting a category with its memos going to the trash. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreensTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StoreReset.reset();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Category c : new CategoryFacade(mContext).getCategories(AccountManager.getAccount())) {
            names.add(c.getCategoryName());
        }
        return names;
    }

    private static MotionEvent event(int action, View row) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, row.getLeft() + 5, row.getTop() + row.getHeight() / 2f, 0);
    }

    @Test
    public void draggingACategoryRowStoresTheNewOrder() {
        CategoryFacade facade = new CategoryFacade(mContext);
        facade.addCategory("Alpha", AccountManager.getAccount(), 1);
        facade.addCategory("Beta", AccountManager.getAccount(), 2);
        List<String> before = names();
        assertTrue(before.indexOf("Alpha") < before.indexOf("Beta"));

        Activity activity = Robolectric.buildActivity(CategoryEditActivity.class).setup().get();
        DynamicListView list = activity.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        int from = -1;
        int to = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String name = ((Category) list.getItemAtPosition(i)).getCategoryName();
            if ("Alpha".equals(name)) from = i;
            if ("Beta".equals(name)) to = i;
        }
        View fromRow = list.getChildAt(from - list.getFirstVisiblePosition());
        View toRow = list.getChildAt(to - list.getFirstVisiblePosition());

        // The drag handle is pressed, then the finger moves from Alpha's row onto Beta's row.
        fromRow.findViewById(R.id.dragger).dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromRow));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromRow));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toRow));
        list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toRow));
        ShadowLooper.idleMainLooper();

        List<String> after = names();
        assertTrue(after.indexOf("Beta") < after.indexOf("Alpha"));
    }

    @Test
    public void deletingACategoryMovesItsMemosToTheTrash() {
        CategoryFacade facade = new CategoryFacade(mContext);
        long work = facade.addCategory("Work", AccountManager.getAccount(), 3);
        MemoFacade memos = new MemoFacade(mContext);
        Memo memo = MemoConstruct.getDefaultMemo(mContext);
        memo.setCategoryId(work);
        memo.setDesc("meeting notes");
        long id = memos.saveMemo(memo);

        Activity activity = Robolectric.buildActivity(CategoryDeleteActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (((Category) list.getItemAtPosition(i)).getId() == work) row = i;
        }
        assertTrue(row >= 0);
        shadowOf(list).performItemClick(row);
        activity.findViewById(R.id.btn_ok).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        long trash = CategoryUtils.getDefaultCategoryId(mContext, "Trash");
        assertFalse(names().contains("Work"));
        assertEquals(trash, memos.loadMemo(id).getCategoryId());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
