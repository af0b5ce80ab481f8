/*
 * Runs the pen editor's drawing tools end to end through EditorRun. Each test opens a fresh editor
 * with the PEN action and no memo, then draws with synthetic touches on the draw view. It measures
 * the result by counting drawn pixels in horizontal bands of the background bitmap. Counts taken
 * right after drawing are the baselines that undo, redo, erase, lasso and reopen results are
 * compared against, so they are read before anything changes.
 */
package com.lge.qmemoplus.ui.editor.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lge.qmemoplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The drawing jobs as a user runs them in the editor opened with OPEN_EDITOR_PEN.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DrawingJobTest {
    private static final String PEN = "com.lge.qmemoplus.action.OPEN_EDITOR_PEN";
    /**
     * Used only together with a saved memo id, to reopen that memo.
     */
    private static final String OPEN = "com.lge.qmemoplus.action.OPEN_EDITOR";

    @Test
    public void strokeIsUndoneRedoneSavedAndDrawnAgainOnReopen() {
        EditorRun run = EditorRun.open(PEN, -1);
        // The stroke runs from y 100 to 150, so the band 0..400 holds all of it, including its
        // width.
        run.stroke(50, 100, 300, 150);
        int drawn = run.drawn(0, 400);
        // More than 50 sampled pixels, where only every other pixel in both directions is counted.
        assertTrue("drawn " + drawn, drawn > 50);

        run.tap(R.id.undoButton);
        assertEquals(0, run.drawn(0, 400));
        run.tap(R.id.redoButton);
        // Redo must give back exactly the same count, not just a close one.
        assertEquals(drawn, run.drawn(0, 400));

        long memoId = run.save();
        assertTrue(memoId > 0);
        // The saved memo must have at least one stored drawing path.
        assertFalse(EditorRun.paths(memoId).isEmpty());

        EditorRun reopened = EditorRun.open(OPEN, memoId);
        int again = reopened.drawn(0, 400);
        // The reloaded drawing may render slightly differently, so up to a tenth is allowed: for
        // drawn 200, any count from 180 to 220 passes.
        assertTrue(again + " vs " + drawn, Math.abs(again - drawn) <= drawn / 10);
    }

    @Test
    public void eraserRubsOutAStrokeAndClearAllEmptiesThePage() {
        EditorRun run = EditorRun.open(PEN, -1);
        // The strokes lie at y 100 and y 300, so the bands 60..140 and 260..340 each see only one
        // of them.
        run.stroke(50, 100, 350, 100);
        run.stroke(50, 300, 350, 300);
        int first = run.drawn(60, 140);
        int second = run.drawn(260, 340);
        assertTrue(first > 50 && second > 50);

        run.tap(R.id.eraserButton);
        // The eraser pass follows the first stroke's line but runs wider, from x 20 to 380 against
        // 50 to 350.
        run.stroke(20, 100, 380, 100);
        assertTrue("left " + run.drawn(60, 140) + " of " + first, run.drawn(60, 140) < first / 4);
        // The second stroke must be left exactly as it was, not merely mostly intact.
        assertEquals(second, run.drawn(260, 340));
        run.tap(R.id.undoButton);
        assertEquals(first, run.drawn(60, 140));

        // The eraser button again opens its selector, whose clear-all empties the page (the user
        // once asked not to be asked again) and drops the history.
        new com.lge.qmemoplus.utils.data.PreferenceManager(run.activity).putData("DO_NOT_SHOW_CLEAR_ALL_DIAG", true);
        // The eraser is already selected from the earlier tap, so this tap opens its selector
        // popup, picked up below as the latest popup window.
        run.tap(R.id.eraserButton);
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(run.activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.eraseAllButton).performClick();
        EditorRun.idle(5);
        assertEquals(0, run.drawn(0, 800));
        assertTrue(run.draw.isEmpty());
        // A disabled undo shows that the history was dropped as well as the pixels.
        assertFalse(run.activity.findViewById(R.id.undoButton).isEnabled());
    }

    @Test
    public void eraserTouchWhereNothingIsDrawnChangesNothingAndAddsNoUndoStep() {
        EditorRun run = EditorRun.open(PEN, -1);
        run.tap(R.id.eraserButton);
        // The page is empty, so the eraser pass touches nothing, and undo must stay disabled.
        run.stroke(50, 200, 350, 200);
        assertEquals(0, run.drawn(0, 800));
        assertFalse(run.activity.findViewById(R.id.undoButton).isEnabled());
    }

    @Test
    public void lassoSelectsStrokesAndDeletesThem() {
        EditorRun run = EditorRun.open(PEN, -1);
        run.stroke(100, 100, 300, 100);
        run.stroke(100, 400, 300, 400);
        int first = run.drawn(60, 140);
        int second = run.drawn(360, 440);

        lasso(run);
        // The closed loop from (80,60) back to (80,60) encloses only the first stroke, which runs
        // from x 100 to 300 at y 100.
        run.strokeThrough(new float[][]{{80, 60}, {320, 60}, {320, 140}, {80, 140}, {80, 60}});
        // tap asserts the view is shown, so this also checks that the delete control appears once
        // a selection exists.
        run.tap(R.id.guide_delete);
        EditorRun.idle(5);
        assertEquals(0, run.drawn(60, 140));
        assertEquals(second, run.drawn(360, 440));
        run.tap(R.id.undoButton);
        assertEquals(first, run.drawn(60, 140));
    }

    @Test
    public void lassoMovesTheSelectedStrokes() {
        EditorRun run = EditorRun.open(PEN, -1);
        run.stroke(100, 100, 300, 100);
        int first = run.drawn(60, 140);

        lasso(run);
        run.strokeThrough(new float[][]{{80, 60}, {320, 60}, {320, 140}, {80, 140}, {80, 60}});
        // Drag the selection 300 px down, then touch outside it to finish.
        android.view.View handle = run.activity.findViewById(R.id.translate_view);
        long t = android.os.SystemClock.uptimeMillis();
        // Eleven events at x 50 on the handle, 16 ms apart, from y 20 to 320 in steps of 30: one
        // down, nine moves and one up, a 300 px drag.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 16L * i, action, 50, 20 + 30 * i, 0);
            handle.dispatchTouchEvent(e);
            e.recycle();
        }
        EditorRun.idle(30);
        android.view.View guide = run.activity.findViewById(R.id.q_guideline);
        android.view.MotionEvent out = android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_DOWN, 5, 700, 0);
        // The down goes straight to the guideline view's onTouchEvent, bypassing touch dispatch.
        guide.onTouchEvent(out);
        out.recycle();
        EditorRun.idle(5);

        assertTrue("left " + run.drawn(60, 140), run.drawn(60, 140) < first / 4);
        // The stroke now lies near y 400, inside band 360..440, and must keep more than half of
        // its original count there.
        assertTrue("moved " + run.drawn(360, 440), run.drawn(360, 440) > first / 2);
        run.tap(R.id.undoButton);
        assertEquals(first, run.drawn(60, 140));
        // A single undo both restores the original place and empties the target band.
        assertEquals(0, run.drawn(360, 440));
    }

    /**
     * The phone editor keeps its lasso button GONE (EditorToolbar.init hides it and nothing there
     * shows it again), so no tap reaches the lasso on a phone: this runs the button's click handler.
     */
    private static void lasso(EditorRun run) {
        run.activity.findViewById(R.id.lassoButton).performClick();
        // Runs the work posted by the click before the lasso stroke is drawn.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
