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
@Config(qualifiers = "w411dp-h891dp", shadows = DisplayContextShadow.class)
public class DrawingJobTest {
    private static final String PEN = "com.lge.qmemoplus.action.OPEN_EDITOR_PEN";
    private static final String OPEN = "com.lge.qmemoplus.action.OPEN_EDITOR";

    @Test
    public void strokeIsUndoneRedoneSavedAndDrawnAgainOnReopen() {
        EditorRun run = EditorRun.open(PEN, -1);
        run.stroke(50, 100, 300, 150);
        int drawn = run.drawn(0, 400);
        assertTrue("drawn " + drawn, drawn > 50);

        run.tap(R.id.undoButton);
        assertEquals(0, run.drawn(0, 400));
        run.tap(R.id.redoButton);
        assertEquals(drawn, run.drawn(0, 400));

        long memoId = run.save();
        assertTrue(memoId > 0);
        assertFalse(EditorRun.paths(memoId).isEmpty());

        EditorRun reopened = EditorRun.open(OPEN, memoId);
        int again = reopened.drawn(0, 400);
        assertTrue(again + " vs " + drawn, Math.abs(again - drawn) <= drawn / 10);
    }
}
