/*
 * Checks the memo list MainActivity shows on ordinary launch: which memos appear and in what
 * order, how a tap or a search hands a memo to the editor, how the drawer switches and adds
 * categories, and how a cancelled sideways swipe resets a row. Every test starts from
 * MainScreen.freshStore, seeds categories and memos with chosen times, starts the activity with an
 * Intent and then polls the fragment or store with waitFor while work finishes off the main
 * thread. Memos are read back through the StaggeredAdapter by position and categories through
 * CategoryFacade.
 */
package com.lge.qmemoplus.ui.main;

import static com.lge.qmemoplus.ui.main.MainScreen.category;
import static com.lge.qmemoplus.ui.main.MainScreen.context;
import static com.lge.qmemoplus.ui.main.MainScreen.fragment;
import static com.lge.qmemoplus.ui.main.MainScreen.memo;
import static com.lge.qmemoplus.ui.main.MainScreen.start;
import static com.lge.qmemoplus.ui.main.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.ui.staggered.StaggeredAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The launcher's memo list: order, opening a memo, search, switching and adding categories. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    @Before
    public void setUp() {
        MainScreen.freshStore();
    }

    /**
     * The list's adapter is a StaggeredAdapter; the cast gives access to getItemMemo so tests can
     * compare ids by position.
     */
    private static StaggeredAdapter adapter(MainFragment fragment) {
        return (StaggeredAdapter) ((RecyclerView) fragment.getListView()).getAdapter();
    }

    /**
     * Three memos are seeded but the one in Trash must not show, so the launcher list counts 2.
     */
    @Test
    public void launcherListsMemosNewestFirstAndATapOpensTheEditor() {
        long myMemos = category("My memos");
        long older = memo(myMemos, "older note", 1_000L);
        long newer = memo(myMemos, "newer note", 2_000L);
        memo(category("Trash"), "thrown away", 3_000L);

        MainActivity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 2));
        // Newest first by creation time: newer (2000) lands at position 0 and older (1000) at 1.
        assertEquals(newer, adapter(fragment).getItemMemo(0).getId());
        assertEquals(older, adapter(fragment).getItemMemo(1).getId());
        RecyclerView list = (RecyclerView) fragment.getListView();
        // itemClick needs an attached child view, which exists only after layout, hence this
        // separate wait beyond the item count.
        assertTrue(waitFor(() -> list.getChildCount() == 2));

        fragment.itemClick(list.getChildAt(0), 0);
        // Other activities may have been started earlier, so MainScreen.started skips ahead to the
        // first OPEN_EDITOR start.
        Intent editor = MainScreen.started(activity, "com.lge.qmemoplus.action.OPEN_EDITOR");
        assertEquals("com.lge.qmemoplus.action.OPEN_EDITOR", editor.getAction());
        // The default -1 would fail the comparison, so a missing memo_id extra is caught as well.
        assertEquals(newer, editor.getLongExtra("memo_id", -1));
    }

    @Test
    public void searchListsOnlyMatchingMemosAndPassesTheQueryToTheEditor() {
        long myMemos = category("My memos");
        long apple = memo(myMemos, "apple pie recipe", 1_000L);
        memo(myMemos, "banana bread", 2_000L);

        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 2));
        MainScreen.pause(500); // the search field is built 200 ms after start
        shadowOf(activity).clickMenuItem(R.id.search);
        // Status 4 is the search state the search menu item switches the fragment to.
        assertEquals(4, fragment.getViewStatus());
        SearchView field = (SearchView) activity.getActionBar().getCustomView();
        // Submitting the query (the true argument) is what passes the text on to the fragment's
        // search.
        field.setQuery("apple", true);
        // Only "apple pie recipe" matches, so the filtered list holds exactly one memo, whose id
        // is checked next.
        assertTrue(waitFor(() -> "apple".equals(fragment.getSearchText()) && fragment.getItemCount() == 1));
        assertEquals(apple, adapter(fragment).getItemMemo(0).getId());

        RecyclerView list = (RecyclerView) fragment.getListView();
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        fragment.itemClick(list.getChildAt(0), 0);
        Intent editor = MainScreen.started(activity, "com.lge.qmemoplus.action.OPEN_EDITOR");
        assertEquals(apple, editor.getLongExtra("memo_id", -1));
        // The editor receives the query as search_keyword alongside the memo id.
        assertEquals("apple", editor.getStringExtra("search_keyword"));
    }

    @Test
    public void choosingACategoryInTheDrawerShowsOnlyItsMemos() {
        long myMemos = category("My memos");
        long scrapbook = category("Scrapbook");
        memo(myMemos, "in my memos", 1_000L);
        long kept = memo(scrapbook, "in scrapbook", 2_000L);

        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 2));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening and closing without animation makes the drawer's state change at once instead of
        // over animation frames.
        drawer.openDrawer(GravityCompat.START, false);
        ListView drawerList = activity.findViewById(R.id.left_drawer);
        int row = -1;
        // Not every drawer row holds a Category, so rows are tested with instanceof before their
        // id is compared with scrapbook's.
        for (int i = 0; i < drawerList.getCount(); i++) {
            Object item = drawerList.getItemAtPosition(i);
            if (item instanceof Category && ((Category) item).getId() == scrapbook) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        drawerList.performItemClick(null, row, row);
        drawer.closeDrawer(GravityCompat.START, false); // the closing slide ends
        // After the switch only the memo in Scrapbook remains, and the adapter confirms it is the
        // kept one.
        assertTrue(waitFor(() -> fragment.getCurrentCategoryId() == scrapbook && fragment.getItemCount() == 1));
        assertEquals(kept, adapter(fragment).getItemMemo(0).getId());
    }

    @Test
    public void editCategoriesButtonShowsAndABlankCategoryNameIsRefusedAndAGoodOneIsAdded() {
        category("My memos");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        CategoryFacade facade = new CategoryFacade(activity);
        // The category count before any tap; the blank name must leave it unchanged and the good
        // name raise it by exactly one.
        int before = facade.getCategories(AccountManager.getAccount()).size();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView drawerList = activity.findViewById(R.id.left_drawer);
        // The add row is the drawer's last row.
        int addRow = drawerList.getCount() - 1;
        // The add row ends in the edit-categories button, which shows the setting image.
        waitFor(() -> true);
        // getChildAt takes an index among attached children, so the adapter position is offset by
        // the first visible position.
        android.widget.ImageView edit = drawerList.getChildAt(addRow - drawerList.getFirstVisiblePosition())
                .findViewById(R.id.category_setting);
        assertTrue(edit.isShown() && edit.getDrawable() != null);
        edit.performClick();
        assertEquals(com.lge.qmemoplus.ui.category.CategoryEditActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A tap on the add row opens the name dialog, whose editor is found by
        // R.id.category_name_editor.
        drawerList.performItemClick(null, addRow, addRow);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.category_name_editor)).setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With an always-true condition, waitFor idles the main looper for 20 ms once and returns,
        // so posted work from the click runs before the toast is read.
        waitFor(() -> true);
        // A name of only spaces is refused with the enter_name toast and no category is written.
        assertEquals(activity.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        assertEquals(before, facade.getCategories(AccountManager.getAccount()).size());

        drawerList.performItemClick(null, addRow, addRow);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.category_name_editor)).setText("  Ideas ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        List<String> names = new ArrayList<>();
        for (Category c : facade.getCategories(AccountManager.getAccount())) {
            names.add(c.getCategoryName());
        }
        // The dialog got "  Ideas " but the stored name is checked as "Ideas", so the padding must
        // not survive into the store.
        assertTrue(names.contains("Ideas"));
        assertEquals(before + 1, names.size());
    }

    @Test
    public void aSidewaysSwipeThatTheSystemCancelsPutsTheMemoBack() {
        memo(category("My memos"), "a note", 1_000L);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        RecyclerView list = (RecyclerView) fragment(activity).getListView();
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        View item = list.getChildAt(0);
        // The touch starts a quarter of the row's width in and drags a further third; for a 300 px
        // wide row at left 0 that is x 75 and dragged 175.
        float left = item.getX();
        float x = left + item.getWidth() / 4f;
        float y = item.getY() + item.getHeight() / 2f;
        float dragged = x + item.getWidth() / 3f;

        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, dragged, y, 0));
        // During the move the row follows the finger, so its X is already past where it started.
        assertTrue(item.getX() > left);
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_CANCEL, dragged, y, 0));
        // After ACTION_CANCEL the row returns to its starting X within half a pixel and to full
        // opacity exactly.
        assertEquals(left, item.getX(), 0.5f);
        assertEquals(1f, item.getAlpha(), 0f);
    }
}
