/*
 * Robolectric tests that drive the editor's pen tool popup the way a user would, through the
 * EditorRun helper. Each test opens an editor, opens the PenSelectView with the pen button, and
 * clicks pens, palette cells, style controls or favourite slots. It then draws strokes and counts
 * pixels in the background bitmap, and often saves and reopens the memo by id to check that
 * strokes come back. The helpers find palette buttons by walking the view tree for the
 * palette_color tag. Every click is followed by EditorRun.idle so that work the click posts has
 * run before anything is checked.
 */
package com.lge.qmemoplus.ui.editor.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.PenSelectView;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.StyleSelectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The pen tool as a user runs it in the pen editor: pen types, palette and chart colours, size and
 * opacity, favourite pens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PenToolJobTest {
    /**
     * PEN is always paired with -1 in EditorRun.open here, while OPEN is paired with the id that
     * save returned.
     */
    private static final String PEN = "com.lge.qmemoplus.action.OPEN_EDITOR_PEN";
    private static final String OPEN = "com.lge.qmemoplus.action.OPEN_EDITOR";

    /**
     * A single tap does not always bring up the tool window, so one more tap is tried; if that
     * also fails the result is still null.
     */
    static PenSelectView openPenTool(EditorRun run) {
        run.tap(R.id.penButton);
        EditorRun.idle(5);
        PenSelectView view = run.window(PenSelectView.class);
        if (view == null) {
            run.tap(R.id.penButton);
            EditorRun.idle(5);
            view = run.window(PenSelectView.class);
        }
        return view;
    }

    /** The palette colour buttons that the pen tool shows now (tag = colour). */
    static java.util.List<View> colourButtons(PenSelectView tool) {
        java.util.List<View> out = new java.util.ArrayList<>();
        // Only buttons inside the palette pager are gathered, so style, pen and save controls
        // never match.
        collect(tool.findViewById(R.id.pentool_palette_pager), out);
        return out;
    }

    /**
     * Depth-first walk that adds leaf views whose palette_color tag is an Integer other than 0 or
     * 1; a tagged ViewGroup is descended into, not added. Opaque ARGB colours are negative as Java
     * ints (0xff3c91f1 has its top bit set), which is why the < 0 branch is needed. Tags 0 and 1
     * belong to the custom-colour and palette buttons that withTag looks up.
     */
    static void collect(View v, java.util.List<View> out) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        } else if (v.getTag(R.id.palette_color) instanceof Integer && (Integer) v.getTag(R.id.palette_color) > 1
                || v.getTag(R.id.palette_color) instanceof Integer && (Integer) v.getTag(R.id.palette_color) < 0) {
            out.add(v);
        }
    }

    /**
     * The first button whose tag unboxes equal to colour is clicked; if none matches, the message
     * shows the colour in hex, e.g. "no palette colour ff3c91f1".
     */
    static void pickColour(PenSelectView tool, int colour) {
        for (View c : colourButtons(tool)) {
            if ((Integer) c.getTag(R.id.palette_color) == colour) {
                c.performClick();
                EditorRun.idle(2);
                return;
            }
        }
        throw new AssertionError("no palette colour " + Integer.toHexString(colour));
    }

    @Test
    public void eachPenDrawsInThePaletteColourAndIsSavedAndDrawnAgain() {
        EditorRun run = EditorRun.open(PEN, -1);
        PenSelectView tool = openPenTool(run);
        assertNotNull(tool);
        // pens[i] draws with colours[i]; both arrays must stay the same length.
        int[] pens = {R.id.pslCalligraphicPen, R.id.pslBallPen, R.id.pslHighlightPen, R.id.pslCharcoalPen, R.id.pslBrushPen};
        int[] colours = {0xff3c91f1, 0xff4cca51, 0xfffc45a8, 0xffa424ba, 0xffff5a26};
        int[] found = new int[pens.length];
        for (int i = 0; i < pens.length; i++) {
            tool.findViewById(pens[i]).performClick();
            EditorRun.idle(2);
            pickColour(tool, colours[i]);
            // Bands are 200 px apart: i = 0 gives y = 80 and a count window of rows 40 to 130, i =
            // 4 gives y = 880, so the 90-row windows never overlap.
            float y = 80 + 200 * i;
            run.stroke(60, y, 350, y + 10);
            found[i] = EditorRun.count(run.background.getBitmap(), (int) y - 40, (int) y + 50, colours[i]);
            System.out.println("pen " + i + " " + found[i] + " of " + run.drawn((int) y - 40, (int) y + 50));
            // More than 30 pixels of the exact palette colour are required, which tolerates
            // antialiased edges.
            assertTrue("pen " + i + " colour " + found[i], found[i] > 30);
        }
        long memoId = run.save();
        EditorRun reopened = EditorRun.open(OPEN, memoId);
        for (int i = 0; i < pens.length; i++) {
            int y = 80 + 200 * i;
            int again = EditorRun.count(reopened.background.getBitmap(), y - 40, y + 50, colours[i]);
            System.out.println("again " + i + " " + again);
            // The redrawn stroke only needs more than half the first count, e.g. found 200 needs
            // again > 100, allowing for differences when strokes are rendered again.
            assertTrue("pen " + i + " reopened " + again + " vs " + found[i], again > found[i] / 2);
        }
    }

    /** Rows drawn in column x between y0 and y1. */
    static int thickness(EditorRun run, int x, int y0, int y1) {
        // Rows are counted from y0 inclusive to y1 exclusive; any pixel with nonzero alpha counts
        // as drawn.
        int n = 0;
        android.graphics.Bitmap b = run.background.getBitmap();
        for (int y = y0; y < y1; y++) {
            if (android.graphics.Color.alpha(b.getPixel(x, y)) > 0) n++;
        }
        return n;
    }

    static int maxAlpha(EditorRun run, int y0, int y1) {
        int max = 0;
        android.graphics.Bitmap b = run.background.getBitmap();
        for (int y = y0; y < y1; y++) {
            // Every third column is sampled, which is enough for the strokes drawn here, which are
            // hundreds of pixels long.
            for (int x = 0; x < b.getWidth(); x += 3) {
                max = Math.max(max, android.graphics.Color.alpha(b.getPixel(x, y)));
            }
        }
        return max;
    }

    @Test
    public void sizeAndOpacityFromTheStyleViewReachTheStroke() {
        EditorRun run = EditorRun.open(PEN, -1);
        PenSelectView tool = openPenTool(run);
        int[] pens = {R.id.pslCalligraphicPen, R.id.pslBrushPen};
        int[][] seen = new int[pens.length][];
        for (int p = 0; p < pens.length; p++) {
            // The two pens use bands starting at 0 and 700. Strokes at y+80, y+300 and y+560 fall
            // in the windows that looks reads.
            int y = 700 * p;
            tool.findViewById(pens[p]).performClick();
            EditorRun.idle(2);
            tool.findViewById(R.id.pentool_style).performClick();
            EditorRun.idle(2);
            com.lge.qmemoplus.ui.editor.toolbar.pentool.StyleSelectView style =
                    run.window(com.lge.qmemoplus.ui.editor.toolbar.pentool.StyleSelectView.class);
            assertNotNull(style);

            android.widget.SeekBar opacity = style.findViewById(R.id.penTransparency);
            opacity.setProgress(100, false); // a pen starts with the last pen's opacity
            style.findViewById(R.id.penSize1).performClick();
            EditorRun.idle(2);
            // The first stroke uses size 1 at full opacity, the second size 6, and the third size
            // 6 with opacity 60, so each window isolates one change.
            run.stroke(40, y + 80, 370, y + 80);
            style.findViewById(R.id.penSize6).performClick();
            EditorRun.idle(2);
            run.stroke(40, y + 300, 370, y + 300);
            opacity.setProgress(60, false);
            EditorRun.idle(2);
            run.stroke(40, y + 560, 370, y + 560);
            seen[p] = looks(run, y);
            System.out.println("pen " + p + " thin/thick/opaque/faint " + java.util.Arrays.toString(seen[p]));
            assertTrue("pen " + p + " drawn", seen[p][0] > 0 && seen[p][3] > 0);
            // Thin must cover fewer rows than thick, and the faint stroke's peak alpha must be
            // lower than the opaque one's.
            assertTrue("pen " + p, seen[p][0] < seen[p][1] && seen[p][3] < seen[p][2]);
            tool.findViewById(R.id.pentool_style).performClick(); // closes the style view, which stays built
            EditorRun.idle(2);
        }
        EditorRun reopened = EditorRun.open(OPEN, run.save());
        for (int p = 0; p < pens.length; p++) {
            int[] again = looks(reopened, 700 * p);
            System.out.println("again " + p + " " + java.util.Arrays.toString(again));
            for (int i = 0; i < 4; i++) {
                // The tolerance grows with the value: seen 40 allows a difference of up to 6, seen
                // 5 allows up to 2.
                assertTrue("pen " + p + " " + i, Math.abs(again[i] - seen[p][i]) <= 2 + seen[p][i] / 10);
            }
        }
    }

    @Test
    public void opacityBarKeepsItsValueAfterTheHighlighter() {
        EditorRun run = EditorRun.open(PEN, -1);
        PenSelectView tool = openPenTool(run);
        tool.findViewById(R.id.pslHighlightPen).performClick(); // its bar goes up to 80 only
        EditorRun.idle(2);
        tool.findViewById(R.id.pentool_style).performClick();
        EditorRun.idle(2);
        // The SeekBar is taken while the highlighter is selected and kept after the style view
        // closes, so the same bar object is checked once the pens change.
        SeekBar opacity = run.window(StyleSelectView.class)
                .findViewById(R.id.penTransparency);
        tool.findViewById(R.id.pentool_style).performClick();
        EditorRun.idle(2);
        tool.findViewById(R.id.pslBallPen).performClick();
        EditorRun.idle(2);
        // The value 90 is above the highlighter's limit of 80 noted above. Switching to the
        // highlighter and back must not leave the bar clamped or its maximum lowered.
        opacity.setProgress(90, false);
        tool.findViewById(R.id.pslHighlightPen).performClick();
        EditorRun.idle(2);
        tool.findViewById(R.id.pslBallPen).performClick();
        EditorRun.idle(2);
        assertEquals(100, opacity.getMax());
        assertEquals(90, opacity.getProgress());
    }

    /** Thin and thick strokes' rows, the thick and the faint stroke's alpha, of a band from y. */
    static int[] looks(EditorRun run, int y) {
        // The order is [thin rows, thick rows, thick alpha, faint alpha]. Column 200 lies inside
        // the 40–370 x range of every stroke.
        return new int[]{thickness(run, 200, y + 40, y + 130), thickness(run, 200, y + 240, y + 360),
                maxAlpha(run, y + 240, y + 360), maxAlpha(run, y + 500, y + 620)};
    }

    /** The colours that the pen tool's palette pager shows. */
    static java.util.List<Integer> shownColours(PenSelectView tool) {
        java.util.List<Integer> shown = new java.util.ArrayList<>();
        // Tags are read from the same buttons colourButtons finds, so tags 0 and 1 never appear.
        for (View v : colourButtons(tool)) shown.add((Integer) v.getTag(R.id.palette_color));
        return shown;
    }

    /** The custom colour button opens the colour chart. */
    static com.lge.qmemoplus.ui.editor.toolbar.pentool.ColorSelectView openChart(EditorRun run, PenSelectView tool) {
        // Tag 0 marks the custom-colour button in the pager.
        withTag(tool.findViewById(R.id.pentool_palette_pager), 0).performClick();
        EditorRun.idle(3);
        com.lge.qmemoplus.ui.editor.toolbar.pentool.ColorSelectView chart =
                run.window(com.lge.qmemoplus.ui.editor.toolbar.pentool.ColorSelectView.class);
        assertNotNull(chart);
        return chart;
    }

    /** The palette button lists the other palettes; this checks the first of them. */
    static void checkFirstPalette(EditorRun run, PenSelectView tool) {
        // Tag 1 marks the palette list button. The list's first child exists only after layout,
        // which the idle before it allows.
        withTag(tool.findViewById(R.id.pentool_palette_pager), 1).performClick();
        EditorRun.idle(3);
        com.lge.qmemoplus.ui.editor.toolbar.pentool.PaletteSelectView palettes =
                run.window(com.lge.qmemoplus.ui.editor.toolbar.pentool.PaletteSelectView.class);
        assertNotNull(palettes);
        android.widget.ListView list = palettes.findViewById(R.id.list_palette);
        // Clicking the checkbox of the first row marks that palette as chosen.
        list.getChildAt(0).findViewById(R.id.cb_palette).performClick();
        EditorRun.idle(3);
    }

    /**
     * Pre-order search that returns the first enabled view whose tag equals tag, or null. A
     * disabled match is skipped, but its children are still searched.
     */
    static View withTag(View root, int tag) {
        if (root.getTag(R.id.palette_color) instanceof Integer && (Integer) root.getTag(R.id.palette_color) == tag
                && root.isEnabled()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withTag(((ViewGroup) root).getChildAt(i), tag);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void chartColourPaletteChoiceAndRecentColours() {
        EditorRun run = EditorRun.open(PEN, -1);
        PenSelectView tool = openPenTool(run);
        tool.findViewById(R.id.pslCalligraphicPen).performClick();
        EditorRun.idle(2);

        // The custom colour button opens the colour chart; a cell there becomes the pen colour.
        com.lge.qmemoplus.ui.editor.toolbar.pentool.ColorSelectView chart = openChart(run, tool);
        // Entry 10 of the first expanded chart set is used; withTag then needs a chart cell tagged
        // with that exact colour.
        int chartColour = com.lge.qmemoplus.ui.editor.toolbar.pentool.ChartColorSet.EXPANDED_SET.get(0)[10];
        View cell = withTag(chart, chartColour);
        assertNotNull(cell);
        cell.performClick();
        EditorRun.idle(3);
        // Picking a chart cell also closes the chart window.
        assertTrue(run.window(com.lge.qmemoplus.ui.editor.toolbar.pentool.ColorSelectView.class) == null);
        run.stroke(60, 100, 350, 100);
        // The counting window, rows 60 to 140, spans the stroke drawn at y = 100.
        assertTrue(EditorRun.count(run.background.getBitmap(), 60, 140, chartColour) > 30);

        // The colour drawn with is now among the recently used ones.
        tool = openPenTool(run);
        java.util.List<Integer> shown = shownColours(tool);
        assertTrue(Integer.toHexString(chartColour) + " in " + shown, shown.contains(chartColour));

        // The palette button lists the other palettes; checking one adds its colours to the pen tool.
        int earlySpring = 0xFFFF3D7F;
        // The palette colour must be absent first; otherwise the later contains check would prove
        // nothing.
        assertTrue(!shown.contains(earlySpring));
        checkFirstPalette(run, tool);
        shown = shownColours(tool);
        assertTrue(shown.toString(), shown.contains(earlySpring));
    }

    @Test
    public void paletteChosenIsKeptWhenTheColourChartsBackKeyClosesThePenTool() {
        EditorRun run = EditorRun.open(PEN, -1);
        PenSelectView tool = openPenTool(run);
        int earlySpring = 0xFFFF3D7F;
        checkFirstPalette(run, tool);

        // Back on the colour chart closes the whole pen tool.
        com.lge.qmemoplus.ui.editor.toolbar.pentool.ColorSelectView chart = openChart(run, tool);
        // Only an ACTION_UP back event is sent, and it goes straight to the chart view.
        chart.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
                android.view.KeyEvent.KEYCODE_BACK));
        EditorRun.idle(3);
        assertTrue(run.window(PenSelectView.class) == null);

        // The next editor's pen tool still shows the chosen palette.
        PenSelectView next = openPenTool(EditorRun.open(PEN, -1));
        java.util.List<Integer> shown = shownColours(next);
        assertTrue(shown.toString(), shown.contains(earlySpring));
    }

    @Test
    public void penSavedToFavouritesIsPickedAgain() {
        EditorRun run = EditorRun.open(PEN, -1);
        PenSelectView tool = openPenTool(run);
        tool.findViewById(R.id.pslHighlightPen).performClick();
        EditorRun.idle(2);
        // The highlighter with this green is the pen the favourite slot should capture.
        pickColour(tool, 0xff4cca51);
        run.tap(R.id.penButton); // closes the pen tool
        EditorRun.idle(2);

        // An empty favourite slot opens the pen tool in favourite mode; its save stores the pen.
        run.tap(R.id.favoritePenButton);
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(run.activity.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The first slot, favoritePen_1, is read back through the DAO at index 0.
        popup.getContentView().findViewById(R.id.favoritePen_1).performClick();
        EditorRun.idle(3);
        PenSelectView favouriteTool = run.window(PenSelectView.class);
        assertNotNull(favouriteTool);
        favouriteTool.findViewById(R.id.pentool_save).performClick();
        EditorRun.idle(5);
        com.lge.qmemoplus.database.entity.FavoritePen saved =
                new com.lge.qmemoplus.database.dao.FavoritePenDAO(run.activity).getFavoritePen(0);
        assertNotNull(saved);
        // The highlighter is stored as pen type 4.
        assertEquals(4, saved.getPenType());
        assertEquals(0xff4cca51, saved.getPenColor());
        popup.dismiss();
        EditorRun.idle(2);

        // Another pen and colour, then the favourite again: the stroke is the saved highlighter's.
        tool = openPenTool(run);
        tool.findViewById(R.id.pslBallPen).performClick();
        EditorRun.idle(2);
        pickColour(tool, 0xff3c91f1);
        // The pen tool is closed and the favourite popup opened without an idle between, so both
        // taps run before the slot is chosen.
        run.tap(R.id.penButton);
        run.tap(R.id.favoritePenButton);
        popup = org.robolectric.Shadows.shadowOf(run.activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.favoritePen_1).performClick();
        EditorRun.idle(3);
        // The stroke must come out in the favourite's green and not in the blue just picked for
        // the ball pen.
        run.stroke(60, 300, 350, 300);
        assertTrue(EditorRun.count(run.background.getBitmap(), 260, 340, 0xff4cca51) > 30);
        // The band from 260 to 340 contains only the stroke at y = 300, so any blue pixel there
        // would come from the ball pen's settings.
        assertTrue(EditorRun.count(run.background.getBitmap(), 260, 340, 0xff3c91f1) == 0);
    }
}
