/*
 * Robolectric tests that drive the editor activity against a store that is reset before each test.
 * Each test builds an EditorActivity from an intent carrying a memo id and waits until the memo's
 * text is on screen. It then acts through the menu, its dialogs or synthesized touch events, and
 * saves and reads the memo back through MemoFacade. The category and paper tests check both the
 * stored memo and a reopened page. The zoom tests feed multi-pointer MotionEvents from touch,
 * pinchOut and twoFingerDrag into the activity, then read the scale, the translation and the shown
 * ratio. The gesture and view helpers are static and package-private, so other tests in this
 * package can call them.
 */
package com.lge.qmemoplus.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.ui.menu.EditorMenuActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The editor's page: the memo's category, its paper style and colour, zoom and pan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = MotionEventCopies.class)
public class EditorPageTest {
    /**
     * Robolectric's application for this test; it is the context for intents, facades and the
     * package manager.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so the memos and categories each test creates come after the reset
     * and the row counts below depend on it.
     */
    @Before
    public void fresh() {
        StoreReset.resetForEditor();
    }

    /**
     * Builds the activity through its full setup, passing the memo id as the memo_id extra, then
     * polls until some TextView in the window contains text, so callers find views already filled
     * from the store. If the text never appears, it still returns once waitFor's 20-second limit
     * has passed.
     */
    private EditorActivity open(long id, String text) {
        Intent open = new Intent(EditorTextTest.OPEN).setClass(mApp, EditorActivity.class).putExtra("memo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(editor, text));
        return editor;
    }

    /**
     * Clicks save and waits for the activity to finish; only the finishing state is asserted here,
     * so callers read the stored memo afterwards.
     */
    private static void saveAndClose(EditorActivity editor) {
        editor.findViewById(R.id.saveButton).performClick();
        EditorScreensTest.waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void categoryChosenInTheEditorIsSaved() {
        long id = EditorTextTest.memo("quarterly figures", 0);
        long work = new CategoryFacade(mApp).addCategory("Work", CategoryUtils.getAccount(), 0);
        // Trash exists before the editor opens, so the category dialog has a Trash category it
        // could offer; the loop checks that it does not.
        CategoryUtils.createTrashCategory(mApp);
        EditorActivity editor = open(id, "quarterly figures");
        EditorMenuTest.menu(editor, EditorMenuActionProvider.ACTION_CHANGE_CATEGORY);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        // Row stays -1 unless some row shows Work. Rows are built from the adapter with getView
        // rather than read from the ListView's children, so every adapter row is checked.
        int row = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            android.view.View v = rows.getAdapter().getView(i, null, rows);
            if (EditorScreensTest.shows(v, "Work")) {
                row = i;
            }
            // Trash is no place to move a memo to
            assertTrue(!EditorScreensTest.shows(v, mApp.getString(R.string.trash)));
        }
        // Exactly two rows with Trash left out: Work and one other entry.
        assertEquals(2, rows.getCount());
        assertTrue(row >= 0);
        // Position and id are both passed as row; idling the main looper lets the choice be
        // applied before the editor saves.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        ShadowLooper.idleMainLooper();
        saveAndClose(editor);
        assertEquals(work, new MemoFacade(mApp).loadMemo(id).getCategoryId());
        // the list of that category shows it
        assertEquals(id, new MemoFacade(mApp).getMemos(work, 0).get(0).getId());
    }

    /** LG's SUI widget library, present on the device: the paper dialog's colour picker comes from it. */
    static void installSui(Application app) {
        // Only the package name, the version code and an application info with the same name are
        // filled in; installPackage makes the package visible to this application's package
        // manager for the rest of the test.
        android.content.pm.PackageInfo sui = new android.content.pm.PackageInfo();
        sui.packageName = "com.lge.sui.widget";
        sui.versionCode = 50000900;
        sui.applicationInfo = new android.content.pm.ApplicationInfo();
        sui.applicationInfo.packageName = sui.packageName;
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(sui);
    }

    @Test
    public void linedPinkPaperIsSavedAndShownOnReopen() {
        installSui(mApp);
        long id = EditorTextTest.memo("recipe", 0);
        EditorActivity editor = open(id, "recipe");
        EditorMenuTest.menu(editor, EditorMenuActionProvider.ACTION_PAPER_STYLE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second style button is the one that leads to the stored style 1 asserted below.
        dialog.findViewById(R.id.paper_style_button2).performClick();
        android.view.ViewGroup container = dialog.findViewById(R.id.color_picker_container);
        // The picker is the container's first child, and the picker's first child holds the colour
        // swatches; these casts throw ClassCastException if that nesting differs.
        com.lge.sui.widget.control.SUIColorPickerRuby picker =
                (com.lge.sui.widget.control.SUIColorPickerRuby) container.getChildAt(0);
        android.view.ViewGroup colours = (android.view.ViewGroup) picker.getChildAt(0);
        colours.getChildAt(1).performClick(); // pink, the palette's second colour
        // The positive button confirms the dialog; idling runs what it posts before the editor is
        // saved.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        saveAndClose(editor);

        com.lge.qmemoplus.database.entity.Memo saved = new MemoFacade(mApp).loadMemo(id);
        assertEquals(1, saved.getStyle());
        assertEquals(0xfffff1ef, saved.getColor());
        // A second activity for the same memo shows that the style and colour come back from the
        // store into the page, not from the first editor's state.
        TouchLayout page = open(id, "recipe").findViewById(R.id.touchView);
        assertEquals(1, page.getPaperStyle());
        assertEquals(0xfffff1ef, page.getPaperColor());
    }

    @Test
    public void linedPaperChosenRightAfterThePageIsBuiltIsRuledInsideItsMargins() {
        // The editor only supplies an inflater and resources; the page is a fresh inflation of the
        // contents layout, not the activity's own, so it has never been measured or laid out.
        EditorActivity editor = open(EditorTextTest.memo("lines", 0), "lines");
        TouchLayout page = editor.getLayoutInflater().inflate(R.layout.fragment_editor_contents, null)
                .findViewById(R.id.touchView);
        // The style is set before the first measure and layout, which is the case this test
        // covers.
        page.setPaperStyle(1);
        // Measuring and laying out at exactly 400 by 400 px gives the page a size before draw, and
        // the bitmap matches that size.
        int exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        page.measure(exactly, exactly);
        page.layout(0, 0, 400, 400);
        Bitmap shown = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shown));
        // Two pixel columns are scanned from top to bottom. The column at x=200, the middle, must
        // cross at least one ruled line, and the column at x=5 must stay paper colour, so the
        // rules stop before the left margin. Any pixel that differs from getPaperColor counts.
        int ruled = 0;
        int inMargin = 0;
        for (int y = 0; y < 400; y++) {
            ruled += shown.getPixel(200, y) != page.getPaperColor() ? 1 : 0;
            inMargin += shown.getPixel(5, y) != page.getPaperColor() ? 1 : 0;
        }
        assertTrue("ruled rows " + ruled, ruled > 0);
        assertEquals(0, inMargin);
    }

    @Test
    public void texturePaperHidesTheColoursAndCancelKeepsThePaperAsItWas() {
        installSui(mApp);
        long id = EditorTextTest.memo("draft", 0);
        com.lge.qmemoplus.database.entity.Memo before = new MemoFacade(mApp).loadMemo(id);
        EditorActivity editor = open(id, "draft");
        EditorMenuTest.menu(editor, EditorMenuActionProvider.ACTION_PAPER_STYLE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third style button must hide the colour container; Cancel must then leave the page's
        // style as it was loaded.
        dialog.findViewById(R.id.paper_style_button3).performClick();
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.color_picker_container).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        TouchLayout page = editor.findViewById(R.id.touchView);
        // The style must match what was stored before the dialog opened; the colour is compared
        // with the page's own colour, since the test fixes no expected colour value.
        assertEquals(before.getStyle(), page.getPaperStyle());
        saveAndClose(editor);
        com.lge.qmemoplus.database.entity.Memo after = new MemoFacade(mApp).loadMemo(id);
        assertEquals(before.getStyle(), after.getStyle());
        assertEquals(page.getPaperColor(), after.getColor());
    }

    @Test
    public void aNewMemoGoesToMyMemosAndIsNotTakenForTrash() {
        // the account's categories as the app keeps them: My memos, and Trash once something was deleted
        long myMemos = CategoryUtils.makeDefaultCategory(mApp, CategoryUtils.DEFAULT_CAT_MYMEMO);
        // Trash is made after My memos; the ids must differ so that the final category check
        // cannot pass by matching Trash.
        long trash = CategoryUtils.createTrashCategory(mApp);
        assertTrue(trash != myMemos);
        // Id -1 opens the editor with no stored memo, so the save below inserts one, which is then
        // found with EditorTextTest.lastMemo.
        com.lge.qmemoplus.ui.editor.draw.EditorRun run =
                com.lge.qmemoplus.ui.editor.draw.EditorRun.open(EditorTextTest.TEXT, -1);
        EditorTextTest.firstText(run).append("new idea");
        com.lge.qmemoplus.ui.editor.draw.EditorRun.idle(3);
        // the menu is the one of a memo outside Trash: it can be shared and moved
        android.view.Menu menu = org.robolectric.Shadows.shadowOf(run.activity).getOptionsMenu();
        // performIdentifierAction on menu_button fills its submenu, which is read after the looper
        // has been idled.
        menu.performIdentifierAction(R.id.menu_button, 0);
        ShadowLooper.idleMainLooper();
        android.view.SubMenu items = menu.findItem(R.id.menu_button).getSubMenu();
        assertTrue(items.findItem(EditorMenuActionProvider.ACTION_SHARE) != null);
        assertTrue(items.findItem(EditorMenuActionProvider.ACTION_CHANGE_CATEGORY) != null);
        EditorTextTest.save(run);
        assertEquals(myMemos, new MemoFacade(mApp).loadMemo(EditorTextTest.lastMemo()).getCategoryId());
    }

    @Test
    public void aSlowSecondFingerDoesNotZoomAndZoomStopsAtThreeTimes() {
        long id = EditorTextTest.memo("floor plan", 0);
        EditorActivity editor = open(id, "floor plan");
        ZoomLayout zoom = editor.findViewById(R.id.zoomlayout);
        pinchOut(editor, 500, 150); // the second finger lands 150 ms after the first
        // With the second finger 150 ms late, the scale stays at exactly 1, with zero tolerance,
        // both in ZoomLayout and on its child view.
        assertEquals(1f, zoom.getScale(), 0f);
        assertEquals(1f, zoom.getChildAt(0).getScaleX(), 0f);
        // Four more pinches with a 10 ms gap each spread the fingers from 100 to 400 dp, a
        // fourfold span, which pushes the scale to its cap. The scale must then equal MAX_ZOOM
        // exactly and the ratio text must read 300%.
        for (int i = 0; i < 4; i++) {
            pinchOut(editor, 500, 10);
        }
        assertEquals(ZoomLayout.MAX_ZOOM, zoom.getScale(), 0f);
        assertEquals("300%", shownRatio(editor.getWindow().getDecorView()).getText().toString());
    }

    /**
     * One event of a two-finger gesture (pointer 1 only from POINTER_DOWN on), sent as Android does.
     * Coordinates are in dp: gesture thresholds (the pinch's minimum span) scale with the density.
     */
    static void touch(android.app.Activity a, long down, long at, int action, float... xy) {
        // Converts dp to pixels. With the xxhdpi qualifier in the class's Config the density is 3,
        // so x = 155 dp lands at 465 px.
        float dp = a.getResources().getDisplayMetrics().density;
        // Each pair of values is one pointer: 2 values give one finger and 4 give two; an odd
        // trailing value is dropped by the integer division.
        int n = xy.length / 2;
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[n];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            // Pointer ids run from 0 to n-1, so the second finger has index and id 1, matching
            // POINTER_1_DOWN and POINTER_1_UP.
            props[i].id = i;
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] * dp;
            coords[i].y = xy[2 * i + 1] * dp;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // down is the time of the first finger's ACTION_DOWN, shared by every event of one
        // gesture, while at is this event's own time; the event's source is the touchscreen.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(down, at, action, n, props, coords, 0, 0,
                1f, 1f, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
        a.dispatchTouchEvent(e);
        // recycle hands the event back to MotionEvent's pool after dispatch, so e must not be used
        // after this line.
        e.recycle();
    }

    /**
     * ACTION_POINTER_DOWN with pointer index 1 in the index bits, 5 | 1 << 8 = 261: the second
     * finger goes down. POINTER_1_UP is the same for the second finger lifting.
     */
    static final int POINTER_1_DOWN = android.view.MotionEvent.ACTION_POINTER_DOWN
            | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    static final int POINTER_1_UP = android.view.MotionEvent.ACTION_POINTER_UP
            | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers land secondFingerAfter ms apart at y, 100 dp apart, spread to 400 dp apart and rest. */
    static void pinchOut(android.app.Activity a, float y, long secondFingerAfter) {
        // Timeline: the first finger lands at t and the second at t + secondFingerAfter. Then come
        // 20 moves, 10 ms apart, each pushing both fingers 7.5 dp outwards, so after step 20 they
        // are at 5 and 405 dp, 400 dp apart. A still move comes 10 ms later, then the second
        // finger lifts and then the first.
        long t = android.os.SystemClock.uptimeMillis();
        touch(a, t, t, android.view.MotionEvent.ACTION_DOWN, 155, y);
        touch(a, t, t + secondFingerAfter, POINTER_1_DOWN, 155, y, 255, y);
        for (int i = 1; i <= 20; i++) {
            touch(a, t, t + secondFingerAfter + 10L * i, android.view.MotionEvent.ACTION_MOVE,
                    155 - 7.5f * i, y, 255 + 7.5f * i, y);
        }
        // the fingers rest a moment before they lift
        touch(a, t, t + secondFingerAfter + 210, android.view.MotionEvent.ACTION_MOVE, 5, y, 405, y);
        long end = t + secondFingerAfter + 220;
        touch(a, t, end, POINTER_1_UP, 5, y, 405, y);
        // ACTION_UP carries only the first pointer, the one still down.
        touch(a, t, end + 10, android.view.MotionEvent.ACTION_UP, 5, y);
        // Idling runs the work the gesture posted to the main looper before callers assert on it.
        ShadowLooper.idleMainLooper();
    }

    /** Two fingers side by side, moved together by dy. */
    static void twoFingerDrag(android.app.Activity a, float y, float dy) {
        // The fingers start 100 dp apart and stay that far apart. 20 moves, 16 ms apart, each
        // shift both fingers by dy/20; for example dy = -200 moves them 10 dp up per step, ending
        // 200 dp higher. The span never changes, so the scale should not change.
        long t = android.os.SystemClock.uptimeMillis();
        touch(a, t, t, android.view.MotionEvent.ACTION_DOWN, 150, y);
        touch(a, t, t + 10, POINTER_1_DOWN, 150, y, 250, y);
        for (int i = 1; i <= 20; i++) {
            float at = y + dy * i / 20;
            touch(a, t, t + 10 + 16L * i, android.view.MotionEvent.ACTION_MOVE, 150, at, 250, at);
        }
        touch(a, t, t + 400, POINTER_1_UP, 150, y + dy, 250, y + dy);
        touch(a, t, t + 410, android.view.MotionEvent.ACTION_UP, 150, y + dy);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pinchZoomsThePageShowsTheRatioAndADragPansIt() {
        long id = EditorTextTest.memo("map of the garden", 0);
        EditorActivity editor = open(id, "map of the garden");
        ZoomLayout zoom = editor.findViewById(R.id.zoomlayout);
        android.view.View page = zoom.getChildAt(0);
        // One fast pinch; the test only requires the scale to be above 1.4 and at most MAX_ZOOM,
        // not a fixed value.
        pinchOut(editor, 500, 10);
        float scale = zoom.getScale();
        assertTrue("scale " + scale, scale > 1.4f && scale <= ZoomLayout.MAX_ZOOM);
        assertEquals(scale, page.getScaleX(), 0.001f);
        android.widget.TextView ratio = shownRatio(editor.getWindow().getDecorView());
        // The ratio text is the scale times 100, rounded down: a scale of 1.857 shows 185%.
        assertEquals((int) Math.floor(scale * 100f) + "%", ratio.getText().toString());

        // A two-finger drag of 200 dp upwards must keep the scale within 0.001 and lower the
        // page's translationY by more than 50 px.
        float before = page.getTranslationY();
        twoFingerDrag(editor, 500, -200);
        assertEquals(scale, zoom.getScale(), 0.001f);
        assertTrue(before + " -> " + page.getTranslationY(), page.getTranslationY() < before - 50);
    }

    /**
     * The zoom ratio the page shows. The page's root gets onFinishInflate twice (once inflated by the
     * fragment, once more as the <fragment> tag's view), so it holds two ratio views; the second is used.
     */
    static android.widget.TextView shownRatio(android.view.View v) {
        // Depth-first search in child order. It returns the first view with id tv_sub_id that is
        // VISIBLE, so a hidden ratio view is passed over, and returns null when none is visible.
        if (v.getId() == R.id.tv_sub_id && v.getVisibility() == android.view.View.VISIBLE) {
            return (android.widget.TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView t = shownRatio(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
