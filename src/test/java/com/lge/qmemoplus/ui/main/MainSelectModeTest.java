/*
 * Exercises the commands MainFragment's select mode offers on chosen memos, moving, locking,
 * sharing and backing up, plus unlocking through the locked list and changing the sort order.
 * Tests enter select mode through overflow entry 19, or through the SELECT_EXPORT_MEMOS action,
 * then use selectAndRun to tap a memo by id and press a command bar button, answering the dialogs
 * that follow through ShadowAlertDialog. Results are read from the store through MemoFacade, from
 * started Intents, from files written to external storage and from saved preferences, each polled
 * with waitFor while the work finishes off the main thread.
 */
package com.lge.qmemoplus.ui.main;

import static com.lge.qmemoplus.ui.main.MainScreen.category;
import static com.lge.qmemoplus.ui.main.MainScreen.fragment;
import static com.lge.qmemoplus.ui.main.MainScreen.memo;
import static com.lge.qmemoplus.ui.main.MainScreen.start;
import static com.lge.qmemoplus.ui.main.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.staggered.StaggeredAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** Select mode's commands (move, lock, unlock through the locked list, share, backup) and sorting the list. */
@RunWith(RobolectricTestRunner.class)
public class MainSelectModeTest {

    @Before
    public void setUp() {
        MainScreen.freshStore();
    }

    private static void menuAction(MainActivity activity, int id) {
        MainScreen.overflowAction(activity, id);
    }

    private static View row(MainFragment fragment, int position) {
        RecyclerView list = (RecyclerView) fragment.getListView();
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Linear scan of the adapter for a memo id; returns -1 when it is not listed.
     */
    private static int positionOf(MainFragment fragment, long memoId) {
        StaggeredAdapter adapter = (StaggeredAdapter) ((RecyclerView) fragment.getListView()).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemMemo(i).getId() == memoId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Expects select mode already active: the tap selects the memo, then the button acts on the
     * selection.
     */
    private static void selectAndRun(MainFragment fragment, long memoId, int button) {
        int position = positionOf(fragment, memoId);
        fragment.itemClick(row(fragment, position), position);
        fragment.getView().findViewById(button).performClick();
    }

    @Test
    public void selectedMemoMovesToAnotherCategoryAndIsLockedThenUnlockedFromTheLockedList() {
        long myMemos = category("My memos");
        long scrapbook = category("Scrapbook");
        long mover = memo(myMemos, "move me", 1_000L);
        long keeper = memo(myMemos, "lock me", 2_000L);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 2));
        MemoFacade facade = new MemoFacade(activity);

        // move: the category dialog lists the categories a memo may go to
        menuAction(activity, 19);
        assertEquals(1, fragment.getViewStatus());
        selectAndRun(fragment, mover, R.id.btn_move);
        // The chooser's rows are matched by their text containing Scrapbook, so the row's order in
        // the list does not matter.
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView targets = choose.getListView();
        int scrapRow = -1;
        for (int i = 0; i < targets.getCount(); i++) {
            if (targets.getAdapter().getItem(i).toString().contains("Scrapbook")) scrapRow = i;
        }
        assertTrue(scrapRow >= 0);
        shadowOf(choose).clickOnItem(scrapRow);
        assertTrue(waitFor(() -> facade.loadMemo(mover).getCategoryId() == scrapbook));
        // Status 0 shows that select mode ends once the move completes.
        assertTrue(waitFor(() -> fragment.getViewStatus() == 0));

        // lock: the memo leaves the normal list and is kept as a locked memo
        menuAction(activity, 19);
        selectAndRun(fragment, keeper, R.id.btn_lock);
        // The locked memo now counts among the store's memos with lock status 1 and leaves the
        // normal list, which drops to 1.
        assertTrue(waitFor(() -> facade.getMemosWithLockStatus(1, 0).size() == 1));
        assertTrue(waitFor(() -> fragment.getViewStatus() == 0 && fragment.getItemCount() == 1));

        // the locked list opens after the lock screen answers OK, and unlock brings the memo back
        menuAction(activity, 7);
        // The locked list first starts an activity for result with request code 10006; the test
        // answers it with RESULT_OK itself, as the lock screen would.
        ShadowActivity.IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10006, auth.requestCode);
        shadowOf(activity).receiveResult(auth.intent, Activity.RESULT_OK, null);
        // Status 5 and lock mode 5 are what the approved result leads to, with the one locked memo
        // listed.
        assertTrue(waitFor(() -> fragment.getViewStatus() == 5 && fragment.getLockMode() == 5
                && fragment.getItemCount() == 1));
        shadowOf(activity).clickMenuItem(R.id.unlock);
        assertTrue(waitFor(() -> facade.getMemosWithLockStatus(1, 0).isEmpty()));
        // Unlocked, the memo is back in My memos alongside nothing else, since mover went to
        // Scrapbook.
        List<Memo> mine = facade.getMemos(myMemos, 0);
        assertEquals(1, mine.size());
        assertEquals("lock me", mine.get(0).getDesc());
    }

    @Test
    public void selectedMemoIsSharedAsAFileThroughTheChooser() {
        long myMemos = category("My memos");
        long shared = memo(myMemos, "share me", 1_000L);
        memo(myMemos, "not me", 2_000L);
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 2));

        menuAction(activity, 19);
        selectAndRun(fragment, shared, R.id.btn_share);
        AlertDialog format = ShadowAlertDialog.getLatestAlertDialog();
        // a mid-high memory tier first asks for the format; the memo file is the first choice
        assertTrue(format != null && format.isShowing());
        shadowOf(format).clickOnItem(0);
        // A one-slot array lets the lambda store the chooser Intent it finds, since a lambda
        // cannot assign a local variable.
        Intent[] chooser = new Intent[1];
        assertTrue(waitFor(() -> (chooser[0] = MainScreen.started(activity, Intent.ACTION_CHOOSER)) != null));
        // The chooser wraps the real ACTION_SEND Intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The memo goes out as a content Uri from the fileprovider authority, with a path ending
        // in .lqm.
        assertEquals("com.lge.files.qmemoplus.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(".lqm"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
    public void twoMemosSelectedForBackupInPortraitAreWrittenAsMemoFilesAndTheToastNamesTheCountAndTheFolder() {
        long myMemos = category("My memos");
        long first = memo(myMemos, "back me up", 1_000L);
        long second = memo(myMemos, "me too", 2_000L);
        memo(myMemos, "not me", 3_000L);
        // SELECT_EXPORT_MEMOS opens the list ready for selection, so no overflow entry is needed;
        // the portrait qualifiers above fix the screen shape.
        MainActivity activity = start(new Intent("com.lge.qmemoplus.intent.action.SELECT_EXPORT_MEMOS")).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 3));

        // The first memo is selected by a plain tap, so selectAndRun adds the second and then
        // presses Backup, leaving two of the three memos selected.
        fragment.itemClick(row(fragment, positionOf(fragment, first)), positionOf(fragment, first));
        // the command bar's Backup; a mid-high memory tier phone asks the format first, and with no
        // SD card nothing more is asked
        selectAndRun(fragment, second, R.id.btn_export);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog backupAs = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.backup_as), shadowOf(backupAs).getTitle().toString());
        ListView choices = backupAs.getListView();
        // The format dialog offers exactly two choices: the app's memo file first, then PDF.
        assertEquals(2, choices.getCount());
        assertEquals(activity.getString(R.string.lqm_file, activity.getString(R.string.app_name)),
                choices.getItemAtPosition(0));
        assertEquals(activity.getString(R.string.pdf_file), choices.getItemAtPosition(1));
        // the tap on the memo-file choice, a row on screen
        assertTrue(choices.getChildAt(0).isShown());
        shadowOf(choices).performItemClick(0);
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.directory));
        // The folder may not exist until the backup writes it, when list returns null, so that
        // case is checked before counting two .lqm files.
        assertTrue(waitFor(() -> folder.list((dir, name) -> name.endsWith(".lqm")) != null
                && folder.list((dir, name) -> name.endsWith(".lqm")).length == 2));
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null));
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // The path is cut out before looking for "2", so a digit within the path itself cannot
        // satisfy the count check.
        assertTrue(toast, toast.contains(folder.getPath()) && toast.replace(folder.getPath(), "").contains("2"));
    }

    @Test
    public void sortingByLastChangeReordersTheListAndIsKept() {
        long myMemos = category("My memos");
        // oldButEdited is created at 1000 but modified at 9000, while newer is created at 2000;
        // creation order puts newer first.
        long oldButEdited = memo(myMemos, "old but edited", 1_000L);
        MemoFacade facade = new MemoFacade(MainScreen.context());
        Memo edited = facade.loadMemo(oldButEdited);
        edited.setModifiedTime(9_000L);
        facade.updateMemo(edited);
        long newer = memo(myMemos, "newer", 2_000L);

        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        MainFragment fragment = fragment(activity);
        assertTrue(waitFor(() -> fragment.getItemCount() == 2));
        assertEquals(0, positionOf(fragment, newer));

        // Entry 12 opens the sort dialog; choice 1 orders by last change, so the memo modified at
        // 9000 moves to position 0.
        menuAction(activity, 12);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(waitFor(() -> positionOf(fragment, oldButEdited) == 0));
        // The chosen sort index 1 is saved under preference_sort_by, so the order persists beyond
        // this list.
        assertEquals(1, new com.lge.qmemoplus.utils.data.PreferenceManager(activity.getApplicationContext())
                .getData("preference_sort_by", 0));
    }
}
