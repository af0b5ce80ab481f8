/*
 * Drives the scratch-art editor through Robolectric the way the system reaches it. Each test
 * builds the OPEN_SCRATCH_EDITOR intent limited to the app's own package, launches ScratchActivity
 * with it, and reads views or popups back. setUp runs before every test, so each test starts from
 * the same stores and application. One test checks that a stroke raises the count of clear pixels
 * on the card, and that finishing the activity stores the drawing under the "Scratch art"
 * category. The other two tests open the eraser selector through a shared helper and check how it
 * closes and what values it shows.
 */
package com.lge.qmemoplus.ui.editor.coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DrawingArtFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.DrawingArt;
import com.lge.qmemoplus.ui.editor.EditorConstant;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.utils.storage.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Scratch art as Android reaches it: the OPEN_SCRATCH_EDITOR intent that the manifest answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class ScratchActivityTest {

    /**
     * Refreshed in setUp for each test, and used for package lookup, preferences, popup shadows
     * and the drawing database.
     */
    private Application mApp;

    @Before
    public void setUp() {
        // Runs before any activity is built, so whatever it resets is in place before a test opens
        // the editor.
        StoreReset.reset();
        mApp = RuntimeEnvironment.getApplication();
        ArtDevice.mountStorage();
    }

    @Test
    public void scratchStrokesRevealTheLayerBelowAndTheArtIsSavedAsAMemo() {
        // setPackage limits resolution to this app, so the check below is about the app's own
        // manifest filter.
        Intent intent = new Intent(EditorConstant.ACTION_OPEN_SCRATCH_EDITOR).setPackage(mApp.getPackageName());
        ResolveInfo answer = mApp.getPackageManager().resolveActivity(intent, 0);
        // If nothing answers the action, answer is null and this line throws instead of failing
        // the assertion.
        assertEquals(ScratchActivity.class.getName(), answer.activityInfo.name);

        // setup() carries the activity through create, start and resume, so its views exist for
        // findViewById below.
        ActivityController<ScratchActivity> controller = Robolectric.buildActivity(ScratchActivity.class, intent).setup();
        ArtDevice.idle();
        ScratchActivity activity = controller.get();
        DrawViewGroup scratch = activity.findViewById(R.id.drawView);

        // The card starts all black; a stroke scratches it away, showing what lies below.
        Bitmap card = scratch.getBitmap();
        // The same counter with the same arguments is read before and after the stroke, so only
        // the rise matters to the assertion.
        int clearBefore = ArtDevice.pixelsWithAlpha(card, 0, 0);
        ArtDevice.stroke(scratch, 40, 60, 300, 400);
        // getBitmap is called again rather than reusing card, so the count holds even if the view
        // hands back a different bitmap after drawing.
        int clearAfter = ArtDevice.pixelsWithAlpha(scratch.getBitmap(), 0, 0);
        assertTrue("cleared " + clearBefore + " -> " + clearAfter, clearAfter > clearBefore);

        // finish followed by pause starts the save; the file need not exist right away, hence
        // waitFor below instead of an immediate check.
        activity.finish();
        controller.pause();
        // Each poll reloads the record from the database twice, once for the null check and once
        // for exists.
        assertTrue(ArtDevice.waitFor(() -> savedDrawing(activity) != null && savedDrawing(activity).exists()));
        // The art is a memo of the "Scratch art" category.
        DrawingArt saved = new DrawingArtFacade(mApp).loadDrawingArt(activity.mDrawingArt.getMemo().getId());
        // The category is compared by id, looked up from its default name for this application.
        assertEquals(CategoryUtils.getDefaultCategoryId(mApp, "Scratch art"), saved.getMemo().getCategoryId());
    }

    @Test
    public void holdingThePenButtonClosesTheOpenScratchEraserSelector() {
        Intent intent = new Intent(EditorConstant.ACTION_OPEN_SCRATCH_EDITOR).setPackage(mApp.getPackageName());
        // Launched the same way as the first test, but only the activity instance is kept.
        ScratchActivity activity = Robolectric.buildActivity(ScratchActivity.class, intent).setup().get();
        ArtDevice.idle();
        PopupWindow selector = openScratchEraserSelector(activity);

        // The pen's side button held over 800 ms switches tools and closes the open selectors.
        long t = SystemClock.uptimeMillis();
        // One stylus pointer with default coordinates, at the origin; the button press is a
        // generic motion event, so it goes through dispatchGenericMotionEvent.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties()};
        pp[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords()};
        // The arguments after the coords are meta state 0, button state BUTTON_STYLUS_PRIMARY,
        // precisions 1, and zero device, edge flags, source and flags.
        MotionEvent press = MotionEvent.obtain(t, t, MotionEvent.ACTION_BUTTON_PRESS, 1, pp, pc, 0,
                MotionEvent.BUTTON_STYLUS_PRIMARY, 1f, 1f, 0, 0, 0, 0);
        activity.dispatchGenericMotionEvent(press);
        press.recycle();
        // Advances the main looper clock 900 ms, past the 800 ms hold, so delayed work posted on
        // the press runs; no release event is sent.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ArtDevice.idle();
        // The selector closes when its out animation ends.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        ArtDevice.idle();

        // selector is the instance captured before the press, so this checks that very popup was
        // dismissed.
        assertFalse(selector.isShowing());
    }

    @Test
    public void scratchEraserSelectorShowsAStoredSizeAndOpacityOfOne() {
        // Sizes are stored as offsets above the minimum 10; opacity 1 reads 2%.
        mApp.getSharedPreferences("com.lge.qmemoplus.editor.scratch", 0).edit()
                .putInt("SCRATCH_ERASER_THICKNESS", 1).putInt("SCRATCH_ERASER_TRANSPARENCY", 1).commit();
        // The preferences are committed before the activity is built, so the editor reads them
        // during launch.
        Intent intent = new Intent(EditorConstant.ACTION_OPEN_SCRATCH_EDITOR).setPackage(mApp.getPackageName());
        ScratchActivity activity = Robolectric.buildActivity(ScratchActivity.class, intent).setup().get();
        ArtDevice.idle();

        View content = openScratchEraserSelector(activity).getContentView();
        // The expected text keeps the leading space and parentheses exactly as the TextView holds
        // them; stored 1 plus minimum 10 gives 11.
        assertEquals(" (11)", ((TextView) content.findViewById(R.id.thicknessValue)).getText().toString());
        assertEquals(" (2%)", ((TextView) content.findViewById(R.id.transparencyValue)).getText().toString());
    }

    /** The tool with the eraser icon ("Pen" for the card) opens its selector on the second tap. */
    private PopupWindow openScratchEraserSelector(ScratchActivity activity) {
        PopupWindow selector = null;
        // At most two taps, stopping as soon as one leaves a popup showing, so a first tap that
        // opens it is not followed by another.
        for (int tap = 0; tap < 2 && selector == null; tap++) {
            activity.findViewById(R.id.eraserButton).performClick();
            ArtDevice.idle();
            PopupWindow latest = Shadows.shadowOf(mApp).getLatestPopupWindow();
            // A popup counts only while it is showing, so an earlier popup that has been dismissed
            // is ignored.
            if (latest != null && latest.isShowing()) {
                selector = latest;
            }
        }
        // Fails the calling test if neither tap left a popup showing.
        assertNotNull(selector);
        return selector;
    }

    /**
     * Returns null while the memo has no stored record or no drawing file name, which keeps the
     * waitFor poll retrying.
     */
    private File savedDrawing(ScratchActivity activity) {
        long id = activity.mDrawingArt.getMemo().getId();
        DrawingArt art = new DrawingArtFacade(mApp).loadDrawingArt(id);
        if (art == null || art.getDrawingFileName() == null) {
            return null;
        }
        // The folder depends on the memo id and its locked flag, so the path follows the same
        // lookup the app uses for the current drawings.
        return new File(FileUtils.getCurrentDrawingsPath(mApp, id, art.getMemo().getIsLocked()),
                art.getDrawingFileName());
    }
}
