package com.lge.qmemoplus.ui.editor.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.CaptureDevice;
import com.lge.qmemoplus.ui.editor.HelpGuidePopup;
import com.lge.qmemoplus.ui.editor.toolbar.TabletEditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.TabletPenSelectorLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The tablet editor (a tablet build on a landscape screen under 360 dpi): its guide on a new memo,
 * and its toolbar with the pen selector docked beside the page, where the eraser is chosen too; the
 * quick mode and GIF editors' tablet toolbars likewise.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TabletToolbarTest {
    private static final String PEN = "com.lge.qmemoplus.action.OPEN_EDITOR_PEN";

    @Before
    public void tablet() {
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        CaptureDevice.mountStorage();
    }

    /** The shown dialog holding the view (the editor also shows its home-touch-lock guide). */
    static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    @Test
    public void toolbarOpensTheDockedPenSelectorWhoseEraserRubsOutAndClearsThePage() {
        EditorRun run = EditorRun.open(PEN, -1);

        // A new memo on a tablet first shows the guide; its OK (box checked) keeps it from coming back.
        Dialog guide = dialogWith(android.R.id.checkbox);
        assertTrue(guide.isShowing());
        guide.findViewById(android.R.id.button1).performClick();
        EditorRun.idle(2);
        assertFalse(guide.isShowing());
        assertFalse(HelpGuidePopup.isEnabledEditorHelpGuide(HelpGuidePopup.getHelpGuidePref(run.activity)));

        assertTrue(run.activity.getActionBar().getCustomView() instanceof TabletEditorToolbar);
        assertTrue(run.activity.findViewById(R.id.penButton).isShown());
        assertFalse(shown(run.activity.findViewById(R.id.eraserButton)));
        ViewGroup wrapper = run.activity.findViewById(R.id.penSelectorWrapper);
        TabletPenSelectorLayout selector = (TabletPenSelectorLayout) wrapper.getChildAt(0);

        // Text mode closes the docked selector, the pen opens it again in pen form. (This editor's
        // toolbar hides its lasso button in every layout, so it has no lasso selector.)
        assertFalse(shown(run.activity.findViewById(R.id.lassoButton)));
        run.tap(R.id.textButton);
        assertFalse(shown(wrapper));
        run.tap(R.id.penButton);
        assertTrue(shown(wrapper) && shown(selector));
        assertTrue(shown(selector.findViewById(R.id.pslPenPreview)));
        assertFalse(shown(selector.findViewById(R.id.pslClearAllButton)));

        run.stroke(100, 200, 700, 200);
        run.stroke(100, 400, 700, 400);
        int first = run.drawn(160, 240);
        int second = run.drawn(360, 440);
        assertTrue(first > 50 && second > 50);

        // The selector's eraser: its own preview and clear-all button, and it rubs out a stroke.
        selector.findViewById(R.id.pslEraser).performClick();
        EditorRun.idle(2);
        assertTrue(shown(selector.findViewById(R.id.pslEraserPreview)));
        assertTrue(shown(selector.findViewById(R.id.pslClearAllButton)));
        run.stroke(60, 200, 740, 200);
        assertTrue("left " + run.drawn(160, 240) + " of " + first, run.drawn(160, 240) < first / 4);
        assertEquals(second, run.drawn(360, 440));

        // Clear all (the user once asked not to be asked again) empties the page and goes back to the pen.
        new com.lge.qmemoplus.utils.data.PreferenceManager(run.activity).putData("DO_NOT_SHOW_CLEAR_ALL_DIAG", true);
        selector.findViewById(R.id.pslClearAllButton).performClick();
        EditorRun.idle(5);
        assertEquals(0, run.drawn(0, 800));
        assertTrue(shown(selector.findViewById(R.id.pslPenPreview)));
        assertFalse(shown(selector.findViewById(R.id.pslClearAllButton)));
    }

    @Test
    public void onVzwTabletsTheGuideIsACoachMarkWhoseOkTurnsTipsOff() {
        ShadowSystemProperties.override("ro.vendor.lge.build.target_operator", "VZW");
        EditorRun run = EditorRun.open(PEN, -1);
        Dialog coach = dialogWith(R.id.vzwCoachMarkEditorOK);
        assertTrue(coach.isShowing());
        coach.findViewById(R.id.vzwCoachMarkEditorOK).performClick();
        EditorRun.idle(2);
        assertFalse(coach.isShowing());
        assertEquals(0, Settings.System.getInt(run.activity.getContentResolver(), "help_settings_qmemo_plus_tips", 1));
    }

    @Test
    public void gifEditorToolbarOpensItsDockedPenSelectorWithTheEraser() throws Exception {
        // A recorded GIF, handed to the editor the way the GIF recorder's window does.
        java.io.File gif = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "rec.gif");
        com.madgag.gif.fmsware.AnimatedGifEncoder encoder = new com.madgag.gif.fmsware.AnimatedGifEncoder();
        encoder.start(gif.getPath());
        for (int i = 0; i < 2; i++) {
            java.awt.image.BufferedImage frame = new java.awt.image.BufferedImage(200, 120,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            frame.setRGB(10 * i, 10, 0xff0000);
            encoder.addFrame(frame);
        }
        encoder.finish();
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.lge.qmemoplus.popani.GifEditorActivity.class)
                .putExtra("extra_gif_editor_orientation", android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .putExtra("extra_gif_editor_gif_path", gif.getPath())
                .putExtra("extra_gif_editor_frame_path", "job1");
        android.app.Activity a = Robolectric.buildActivity(com.lge.qmemoplus.popani.GifEditorActivity.class, intent)
                .setup().get();
        EditorRun.idle(3);
        a.findViewById(R.id.btn_edit).performClick();
        EditorRun.idle(3);

        View toolbar = ((ViewGroup) a.findViewById(R.id.top_toolbar)).getChildAt(0);
        assertTrue(String.valueOf(toolbar), toolbar instanceof com.lge.qmemoplus.ui.editor.toolbar.GifEditorTabletToolbar);
        assertFalse(shown(toolbar.findViewById(R.id.eraserButton)));
        assertTrue(toolbar.findViewById(R.id.penButton).isShown());
        View selector = a.findViewById(R.id.penSelector);
        assertFalse(shown(selector));
        toolbar.findViewById(R.id.penButton).performClick();
        EditorRun.idle(2);
        assertTrue(shown(selector) && shown(a.findViewById(R.id.penSelectorWrapper)));
        selector.findViewById(R.id.pslEraser).performClick();
        EditorRun.idle(2);
        assertTrue(shown(selector.findViewById(R.id.pslEraserPreview)));
        assertTrue(shown(selector.findViewById(R.id.pslClearAllButton)));
        toolbar.findViewById(R.id.penButton).performClick();
        EditorRun.idle(2);
        assertFalse(shown(selector));
    }

    @Test
    public void quickModeToolbarOpensItsDockedPenEraserAndSliceSelectors() throws Exception {
        android.app.Activity a = ToolbarJobTest.start("com.lge.qmemoplus.quickmode.QuickModeActivity");
        View toolbar = ((ViewGroup) a.findViewById(R.id.editorToolbar)).getChildAt(0);
        assertTrue(String.valueOf(toolbar), toolbar instanceof com.lge.qmemoplus.ui.editor.toolbar.QuickModeTabletEditorToolbar);
        View pens = a.findViewById(R.id.penSelector);
        View slices = a.findViewById(R.id.lassoSelector);

        assertTrue(toolbar.findViewById(R.id.penButton).isShown());
        toolbar.findViewById(R.id.penButton).performClick();
        EditorRun.idle(2);
        assertTrue(shown(pens) && !shown(slices));
        pens.findViewById(R.id.pslEraser).performClick();
        EditorRun.idle(2);
        assertTrue(shown(pens.findViewById(R.id.pslEraserPreview)));
        assertTrue(shown(pens.findViewById(R.id.pslClearAllButton)));

        // The slice button's handler (the editor toolbar keeps that button hidden here) docks the slice shapes.
        toolbar.findViewById(R.id.lassoButton).performClick();
        EditorRun.idle(2);
        assertTrue(shown(slices) && !shown(pens));
    }
}
