/*
 * Drives MainActivity and its MainFragment under Robolectric through what a user does with listed
 * memos: deleting a selection into the Trash category, restoring, deleting for good and emptying
 * from the Trash view, picking memos for a GET_CONTENT caller, and opening screens from the
 * overflow. Each test builds its categories and memos through MainScreen, starts the activity with
 * the Intent that chooses the mode, then polls with waitFor because loading and store writes
 * finish off the main thread. Outcomes are read back from the store through MemoFacade as well as
 * from the fragment, since an item count alone does not show where a memo went.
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

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.ui.main.help.HelpActivity;
import com.lge.qmemoplus.ui.setting.SettingsPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** What the list does with memos: select and delete, the trash, picking for another app, the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {

    @Before
    public void setUp() {
        MainScreen.freshStore();
    }

    /**
     * Goes through MainScreen.overflowAction, which asserts the id is visible in the overflow
     * built for the screen's current state, so an entry the state does not offer fails the test
     * instead of being clicked.
     */
    private static void menuAction(MainActivity activity, int id) {
        MainScreen.overflowAction(activity, id);
    }

    /**
     * A view holder exists only once the RecyclerView has laid out that position, so this polls
     * before reading it; itemClick needs the row's view and its position together.
     */
    private static View row(MainFragment fragment, int position) {
        RecyclerView list = (RecyclerView) fragment.getListView();
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Both memos sit in My memos and the list is newest first, so position 1 holds first (created
     * at 1000) and position 0 holds second (2000); deleting position 1 must move first to Trash
     * and leave second where it was.
     */
    @Test
    public void selectedMemoIsDeletedToTheTrash() {
        long myMemos = category("My memos");
        long first = memo(myMemos, "first", 1_000L);
        long second = memo(myMemos, "second", 2_000L);
        long trash = category("Trash");
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 2));

        menuAction(activity, 19); // "Select": the overflow's "Delete" (9) is on folder phones only
        // Status 1 is the state the select entry leaves the fragment in; the final wait for status
        // 0 shows the fragment leaves it once the delete is done.
        assertEquals(1, fragment.getViewStatus());
        fragment.itemClick(row(fragment, 1), 1);
        assertEquals(1, fragment.getSelectedList().size());
        fragment.getView().findViewById(R.id.btn_delete).performClick();
        // The delete button only asks for confirmation; the move happens when the dialog's
        // positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MemoFacade facade = new MemoFacade(activity);
        // The category change is written off the main thread, so it is polled; second's category
        // is read only after first has reached Trash.
        assertTrue(waitFor(() -> facade.loadMemo(first).getCategoryId() == trash));
        assertEquals(myMemos, facade.loadMemo(second).getCategoryId());
        assertTrue(waitFor(() -> fragment.getViewStatus() == 0 && fragment.getItemCount() == 1));
    }

    @Test
    public void trashRestoresDeletesForGoodAndEmpties() {
        long myMemos = category("My memos");
        long trash = category("Trash");
        long restored = memo(trash, "bring me back", 1_000L);
        // OPEN_MAIN with original_category_name set to Trash opens the list on the Trash category
        // instead of the default; the wait below confirms it through getCurrentCategoryId.
        Intent openTrash = new Intent("com.lge.qmemoplus.action.OPEN_MAIN")
                .putExtra("original_category_name", "Trash");
        MainActivity activity = start(openTrash).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getCurrentCategoryId() == trash && fragment.getItemCount() == 1));
        MemoFacade facade = new MemoFacade(activity);

        // restore: the single memo goes straight to the category dialog
        shadowOf(activity).clickMenuItem(R.id.restore);
        // Item 0 of the chooser is expected to be My memos, the only other category made here, and
        // the poll on the memo's category proves that choice took effect.
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(0);
        assertTrue(waitFor(() -> facade.loadMemo(restored).getCategoryId() == myMemos));

        // delete for good
        long doomed = memo(trash, "delete me", 2_000L);
        // A memo saved straight to the store is not listed until the loader restarts; the count is
        // 1 again because the restored memo has already left Trash.
        fragment.refreshLoader();
        assertTrue(waitFor(() -> fragment.getItemCount() == 1));
        shadowOf(activity).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // doomed is not reread by id; an empty Trash listing is what shows it was removed rather
        // than moved elsewhere.
        assertTrue(waitFor(() -> facade.getMemos(trash, 0).isEmpty()));

        // empty the trash
        memo(trash, "one", 3_000L);
        memo(trash, "two", 4_000L);
        fragment.refreshLoader();
        assertTrue(waitFor(() -> fragment.getItemCount() == 2));
        // Overflow entry 16, picked while Trash is shown, asks for confirmation, and after the
        // positive button both memos placed in Trash must be gone.
        menuAction(activity, 16);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> facade.getMemos(trash, 0).isEmpty()));
        // The earlier restored memo keeps My memos, so emptying touched only what was still in
        // Trash.
        assertEquals(myMemos, facade.loadMemo(restored).getCategoryId());
    }

    @Test
    public void tappingAMemoInTheTrashOffersDeleteAndRestore() {
        long myMemos = category("My memos");
        long trash = category("Trash");
        long tapped = memo(trash, "tap me", 1_000L);
        Intent openTrash = new Intent("com.lge.qmemoplus.action.OPEN_MAIN")
                .putExtra("original_category_name", "Trash");
        MainActivity activity = start(openTrash).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getCurrentCategoryId() == trash && fragment.getItemCount() == 1));

        // In Trash a tap starts no editor; instead a popup window lists the memo's actions, which
        // the application shadow reports as its latest popup.
        fragment.itemClick(row(fragment, 0), 0);
        assertEquals(null, MainScreen.started(activity, "com.lge.qmemoplus.action.OPEN_EDITOR"));
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getLatestPopupWindow();
        assertNotNull(popup);
        // The popup's content view may wrap its list in other views, so findList searches it.
        android.widget.ListView items = findList(popup.getContentView());
        assertNotNull(items);
        // Non-MenuItem rows, such as the title header, are skipped both for counting and for
        // locating the restore row, which is matched by its R.string.restore title.
        int restoreRow = -1;
        int entries = 0;
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItemAtPosition(i);
            if (!(item instanceof android.view.MenuItem)) {
                continue; // the header with the memo's title
            }
            entries++;
            if (activity.getString(R.string.restore).equals(String.valueOf(((android.view.MenuItem) item).getTitle()))) {
                restoreRow = i;
            }
        }
        assertEquals(2, entries);
        // The restore row opens the same category chooser as the restore menu item; its first
        // entry returns the memo to My memos.
        items.performItemClick(null, restoreRow, restoreRow);
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(0);
        MemoFacade facade = new MemoFacade(activity);
        assertTrue(waitFor(() -> facade.loadMemo(tapped).getCategoryId() == myMemos));
    }

    /**
     * Depth-first search returning the first ListView met in child order, the view itself
     * included; null when the tree holds none.
     */
    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickingAMemoForAnotherAppReturnsIt() {
        long myMemos = category("My memos");
        memo(myMemos, "hand me over", 1_000L);
        Intent pick = new Intent("com.lge.qmemoplus.action.GET_CONTENT").setType("*/*");
        MainActivity activity = start(pick).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 1 && fragment.getViewStatus() == 3));

        fragment.itemClick(row(fragment, 0), 0);
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<String> shared = result.getStringArrayListExtra("SHARE_LIST_0");
        assertNotNull(shared);
        assertTrue(shared.contains("hand me over"));
    }

    /**
     * MULTI_SELECT_LIMIT 1 turns picking into status 2, a multi-select with an OK button. The list
     * is newest first, so the first tap selects second (2000) and the tap on position 1, first
     * (1000), is refused with the maximum_selectable toast, leaving one selected.
     */
    @Test
    public void pickingSeveralStopsAtTheCallersLimit() {
        long myMemos = category("My memos");
        memo(myMemos, "first", 1_000L);
        memo(myMemos, "second", 2_000L);
        Intent pick = new Intent("com.lge.qmemoplus.action.GET_CONTENT").setType("*/*")
                .putExtra("MULTI_SELECT_LIMIT", 1);
        MainActivity activity = start(pick).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 2 && fragment.getViewStatus() == 2));

        fragment.itemClick(row(fragment, 0), 0);
        fragment.itemClick(row(fragment, 1), 1);
        assertEquals(1, fragment.getSelectedList().size());
        assertEquals(activity.getString(R.string.maximum_selectable, 1),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Only btn_ok returns the selection here; the result therefore holds second, the memo
        // selected before the limit was reached.
        fragment.getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringArrayListExtra("SHARE_LIST_0").contains("second"));
    }

    @Test
    public void overflowEntriesOpenTheirScreens() {
        long myMemos = category("My memos");
        memo(myMemos, "a memo", 1_000L);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 1));

        // getNextStartedActivity consumes each recorded start, so every assertion sees only the
        // start made by the entry picked just before it: 18 opens HelpActivity and 13
        // SettingsPreferenceActivity.
        menuAction(activity, 18);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menuAction(activity, 13);
        assertEquals(SettingsPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a new memo: the floating button (the action bar's "new memo" shows on folder phones only)
        View fab = fragment.getView().findViewById(R.id.add_memo_fab);
        // Asserting isShown first ensures the click goes to a button a user could actually reach.
        assertTrue(fab.isShown());
        fab.performClick();
        Intent newMemo = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.action.OPEN_EDITOR", newMemo.getAction());
    }
}
