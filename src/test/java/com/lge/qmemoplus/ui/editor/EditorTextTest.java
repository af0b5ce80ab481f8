/*
 * Robolectric tests that drive the real text editor activity through EditorRun and check what
 * reaches the memo database: typed and styled text, undo and redo, locked memos, checklist ticks,
 * and an unsupported object's height. Each test starts from a store cleared by fresh(). It opens
 * the editor with an action string and a memo id, where -1 means a new memo. It finds the first
 * QEditText by walking the window's view tree, edits it, and calls save(), which taps the save
 * button and pumps the main looper until the activity finishes. Results are read back through
 * MemoFacade or raw queries on the memo table, and several tests reopen the same id to check that
 * the editor shows what was stored.
 */
package com.lge.qmemoplus.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.helper.DatabaseHelper;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;
import com.lge.qmemoplus.ui.editor.text.QEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorTextTest {
    /**
     * Intent action for opening the editor on a new text memo. It is paired with id -1 here and
     * reused by FormatSurvivesTest.
     */
    static final String TEXT = "com.lge.qmemoplus.action.OPEN_EDITOR_TEXT";
    /**
     * Intent action for opening an existing memo by id. The locked-memo test expects it to finish
     * at once for a locked memo.
     */
    static final String OPEN = "com.lge.qmemoplus.action.OPEN_EDITOR";

    @Before
    public void fresh() {
        // Sends Robolectric's log output to standard out so the editor's logs show in the test
        // run.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // Clears the editor's stored data so that lastMemo() and memoCount() see only what the
        // current test creates.
        StoreReset.resetForEditor();
    }

    /**
     * Depth-first walk that adds every QEditText under v to out, in child order. A QEditText's own
     * children are not searched. out is returned so callers can pass a fresh list inline.
     */
    static List<QEditText> edits(View v, List<QEditText> out) {
        if (v instanceof QEditText) {
            out.add((QEditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                edits(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Returns the first text line in view-tree order and fails the test when the editor shows
     * none.
     */
    static QEditText firstText(EditorRun run) {
        List<QEditText> all = edits(run.activity.getWindow().getDecorView(), new ArrayList<>());
        assertTrue("no text line", !all.isEmpty());
        return all.get(0);
    }

    /**
     * Counts rows in the memo table directly through the database helper, without going through
     * MemoFacade. Try-with-resources closes the cursor.
     */
    static int memoCount() {
        try (Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT count(*) FROM memo", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Saves with the save button and waits until the editor has closed after saving. */
    static void save(EditorRun run) {
        run.tap(R.id.saveButton);
        // Allows the save up to 30 seconds of wall time. Each pass idles the main looper so posted
        // save work runs, then sleeps 20 ms, and the loop stops as soon as the activity is
        // finishing. A timeout does not fail here, so callers assert afterwards.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && !run.activity.isFinishing()) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        // Extra idle passes let work posted after finish() settle before the database is read.
        EditorRun.idle(10);
    }

    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure, so callers need not declare a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Id of the newest memo row, taken as the highest _id. Returns -1 when the table is empty.
     */
    static long lastMemo() {
        try (Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT _id FROM memo ORDER BY _id DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /**
     * Writes a memo straight to the store without the editor: a default memo in the default
     * category, with text as its content, object order "T" and the given lock flag (the tests pass
     * 1 for locked, 0 for unlocked). Returns the new memo's id.
     */
    static long memo(String text, int locked) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        com.lge.qmemoplus.database.entity.Memo memo =
                com.lge.qmemoplus.database.entity.construct.MemoConstruct.getDefaultMemo(c);
        memo.setCategoryId(com.lge.qmemoplus.database.CategoryUtils.makeDefaultCategory(c, "My memos"));
        memo.setObjectOrder("T");
        memo.setIsLocked(locked);
        return com.lge.qmemoplus.database.MemoStoreTest.save(c, memo, text);
    }

    /**
     * Plain text of the memo's first object. savedHtml reads the same object's styled description,
     * which the style tests search for tags.
     */
    static String savedText(long id) {
        return new MemoFacade(RuntimeEnvironment.getApplication()).loadMemoObjects(id).get(0).getDescRaw();
    }

    static String savedHtml(long id) {
        return new MemoFacade(RuntimeEnvironment.getApplication()).loadMemoObjects(id).get(0).getDesc();
    }

    @Test
    public void typedTextIsSavedListedAndEditedAgain() {
        EditorRun run = EditorRun.open(TEXT, -1);
        QEditText line = firstText(run);
        line.append("Shopping list");
        // Lets the editor's pending text work run before the save is tapped.
        EditorRun.idle(3);
        save(run);
        assertTrue(run.activity.isFinishing());
        long id = lastMemo();
        assertTrue(id > 0);
        MemoFacade facade = new MemoFacade(RuntimeEnvironment.getApplication());
        List<MemoObject> objects = facade.loadMemoObjects(id);
        assertEquals("Shopping list", objects.get(0).getDescRaw());
        // in the list: the main list's query over the memo's category shows it
        com.lge.qmemoplus.database.entity.Memo saved = facade.loadMemo(id);
        assertEquals(id, facade.getMemos(saved.getCategoryId(), 0).get(0).getId());

        // Reopening the saved id must show the stored text. Appending and saving must then update
        // the same row: a count of 1 shows no second memo was made.
        EditorRun again = EditorRun.open(OPEN, id);
        QEditText shown = firstText(again);
        assertEquals("Shopping list", shown.getText().toString());
        shown.append(": milk");
        save(again);
        assertEquals("Shopping list: milk", savedText(id));
        assertEquals(1, memoCount());
    }

    @Test
    public void savingAnEmptyNewMemoLeavesNoMemo() {
        // Builds the activity directly instead of through EditorRun, so the controller can drive
        // pause, stop and destroy.
        android.content.Intent intent = new android.content.Intent(TEXT)
                .setClassName(RuntimeEnvironment.getApplication(), EditorActivity.class.getName());
        org.robolectric.android.controller.ActivityController<EditorActivity> controller =
                org.robolectric.Robolectric.buildActivity(EditorActivity.class, intent).setup();
        EditorRun.idle(10);
        assertEquals(1, memoCount()); // the new memo's record, made on opening
        controller.get().findViewById(R.id.saveButton).performClick();
        EditorRun.idle(5);
        assertTrue(controller.get().isFinishing());
        // After the lifecycle runs to destroy and the looper idles, the record made on opening
        // must be gone, taking the count from 1 to 0.
        controller.pause().stop().destroy();
        EditorRun.idle(5);
        assertEquals(0, memoCount());
    }

    @Test
    public void boldAndUnderlineSurviveSaveAndReopen() {
        EditorRun run = EditorRun.open(TEXT, -1);
        QEditText line = firstText(run);
        line.append("plain strong");
        line.requestFocus();
        // Characters 6 to 12 are "strong" in "plain strong". The bold and underline buttons act on
        // this selection.
        line.setSelection(6, 12);
        run.tap(R.id.textBoldButton);
        run.tap(R.id.textUnderlineButton);
        save(run);
        long id = lastMemo();
        String html = savedHtml(id);
        // The saved HTML is the assertion message, so a failure shows what was stored.
        assertTrue(html, html.contains("<b>") && html.contains("<u>"));

        QEditText shown = firstText(EditorRun.open(OPEN, id));
        // After reopening, the bold span must cover the same 6..12 range it was given.
        android.text.style.StyleSpan[] bold = shown.getText().getSpans(0, shown.length(), android.text.style.StyleSpan.class);
        assertTrue(bold.length > 0);
        assertEquals(6, shown.getText().getSpanStart(bold[0]));
        assertEquals(12, shown.getText().getSpanEnd(bold[0]));
    }

    @Test
    public void undoAndRedoATextEdit() {
        EditorRun run = EditorRun.open(TEXT, -1);
        QEditText line = firstText(run);
        line.append("first");
        EditorRun.idle(3);
        // One undo must remove the whole appended word and leave an empty line; redo must restore
        // it.
        run.tap(R.id.undoButton);
        assertEquals("", line.getText().toString());
        run.tap(R.id.redoButton);
        assertEquals("first", line.getText().toString());
    }

    @Test
    public void lockedMemoOpensOnlyThroughOpenLockMemo() {
        // Stores a locked memo directly, with lock flag 1.
        long id = memo("secret", 1);
        EditorRun refused = EditorRun.open(OPEN, id);
        assertTrue(refused.activity.isFinishing());
        // The lock-memo action must open the same memo and show its text.
        EditorRun opened = EditorRun.open("com.lge.qmemoplus.action.OPEN_LOCK_MEMO", id);
        assertTrue(!opened.activity.isFinishing());
        assertEquals("secret", firstText(opened).getText().toString());
    }

    /**
     * Collects visible checklist boxes, at most one per text line. Each line's check_button is
     * looked for first under the line's grandparent view, then under its parent. Boxes that are
     * not VISIBLE are skipped.
     */
    static List<android.widget.CheckBox> shownBoxes(EditorRun run) {
        List<android.widget.CheckBox> boxes = new ArrayList<>();
        for (QEditText t : edits(run.activity.getWindow().getDecorView(), new ArrayList<>())) {
            android.widget.CheckBox box = ((View) t.getParent().getParent()).findViewById(R.id.check_button);
            if (box == null) {
                box = ((View) t.getParent()).findViewById(R.id.check_button);
            }
            if (box != null && box.getVisibility() == View.VISIBLE) {
                boxes.add(box);
            }
        }
        return boxes;
    }

    @Test
    public void checklistTicksAreSavedAndUntickedAgain() {
        EditorRun run = EditorRun.open(TEXT, -1);
        QEditText line = firstText(run);
        line.append("milk");
        line.requestFocus();
        // The to-do button turns the focused line into a checklist item, which must then show
        // exactly one box.
        run.tap(R.id.textToDoButton);
        List<android.widget.CheckBox> boxes = shownBoxes(run);
        assertEquals(1, boxes.size());
        boxes.get(0).performClick();
        save(run);
        long id = lastMemo();
        MemoObject row = new MemoFacade(RuntimeEnvironment.getApplication()).loadMemoObjects(id).get(0);
        assertEquals("milk", row.getDescRaw());
        // The tick is stored on the text object as isChecked 1. Unticking after reopening must
        // store 0.
        assertEquals(1, row.getIsChecked());

        EditorRun again = EditorRun.open(OPEN, id);
        boxes = shownBoxes(again);
        assertTrue(boxes.get(0).isChecked());
        boxes.get(0).performClick();
        save(again);
        assertEquals(0, new MemoFacade(RuntimeEnvironment.getApplication()).loadMemoObjects(id).get(0).getIsChecked());
    }

    @Test
    public void unsupportedItemFromANarrowerPhoneKeepsItsHeightWhenSaved() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        MemoFacade facade = new MemoFacade(c);
        long id = memo("note", 0);
        com.lge.qmemoplus.database.entity.Memo made = facade.loadMemo(id);
        made.setDeviceWidth(720); // written on a 720 px wide phone
        facade.updateMemo(made);
        MemoObject item = new MemoObject();
        item.setMemoId(id);
        item.setOrder(1);
        item.setType(1001); // an object type this version shows as unsupported
        // Item size in the 720 px memo's units. The test device is 411 dp wide at xxhdpi, about
        // 1233 px. The stored height of 200 must come back unchanged after that editor edits and
        // saves the memo.
        item.setWidth(600);
        item.setHeight(200);
        facade.saveMemoObject(item);

        EditorRun run = EditorRun.open(OPEN, id);
        firstText(run).append(" more");
        save(run);
        // Stays -1 if no object of type 1001 is saved, so the assertion also fails when the item
        // is dropped.
        int height = -1;
        for (MemoObject o : facade.loadMemoObjects(id)) {
            if (o.getType() == 1001) {
                height = o.getHeight();
            }
        }
        assertEquals(200, height);
    }
}
