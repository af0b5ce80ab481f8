/*
 * Robolectric tests of the coloring screens, each run after a full store reset with storage
 * mounted by ArtDevice. One test goes from the design picker into ColoringEditorActivity, draws,
 * shares, and checks the files saved on leaving. Another feeds a generated photo into
 * ColoringDesignEditorActivity and follows the resulting intent back into the editor. The others
 * cover cancelling the photo pick, the stylus button's long-press tool switch, and a Watcher job
 * that must wait until its condition quits. savedDrawing() rebuilds the drawing file path from the
 * stored DrawingArt so that the waits can poll for it.
 */
package com.lge.qmemoplus.ui.editor.coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DrawingArtFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.DrawingArt;
import com.lge.qmemoplus.ui.editor.EditorConstant;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.penprime.activepen.PenButtonController;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.utils.Watcher;
import com.lge.qmemoplus.utils.storage.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The coloring book as Android reaches it: the design picker, the OPEN_COLORING_EDITOR editor the
 * manifest answers, and the editor that turns a photo into a design.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ColoringTest {

    /**
     * Application context, set in setUp and used for intents, preferences and file paths.
     */
    private Application mApp;

    @Before
    public void setUp() {
        // A full store reset, not the editor tests' resetForEditor. Storage is mounted afterwards
        // so the art screens have somewhere to write files.
        StoreReset.reset();
        mApp = RuntimeEnvironment.getApplication();
        ArtDevice.mountStorage();
    }

    @Test
    public void aPickedDesignIsColouredAndSavedAsAMemo() {
        Activity picker = Robolectric.buildActivity(ColoringDesignActivity.class,
                new Intent(mApp, ColoringDesignActivity.class)).setup().get();
        ArtDevice.idle();
        RecyclerView grid = picker.findViewById(R.id.dynamic_recycler_view);
        // 0: new design, 1: the preload title, 2: the first preloaded design.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(2);
        // The cell must already be laid out. Position 2 is the first preloaded design, following
        // the adapter order noted above.
        assertNotNull(cell);
        cell.itemView.findViewById(R.id.coloring_preload_image_view).performClick();
        // The click itself starts the editor. The captured intent carries the preload flag and is
        // reused to build the editor below.
        Intent opened = shadowOf(picker).getNextStartedActivity();
        assertEquals(ColoringEditorActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("coloring_is_preload", false));

        // The editor also answers the action the code names.
        Intent byAction = new Intent(EditorConstant.ACTION_OPEN_OPEN_COLORING_EDITOR).setPackage(mApp.getPackageName());
        // Resolving by action alone, limited to this package, checks that the manifest routes that
        // action to the editor.
        ResolveInfo answer = mApp.getPackageManager().resolveActivity(byAction, 0);
        assertEquals(ColoringEditorActivity.class.getName(), answer.activityInfo.name);

        ActivityController<ColoringEditorActivity> controller =
                Robolectric.buildActivity(ColoringEditorActivity.class, opened).setup();
        ArtDevice.idle();
        ColoringEditorActivity editor = controller.get();
        // The stroke goes to the drawing view group. Any pixel with nonzero alpha in its bitmap
        // afterwards shows that the stroke was drawn.
        DrawViewGroup canvas = editor.findViewById(R.id.coloring_drawview_group);
        ArtDevice.stroke(canvas, 40, 40, 200, 200);
        assertTrue(ArtDevice.pixelsWithAlpha(canvas.getBitmap(), 1, 255) > 0);

        // Share as an image: the menu's second choice hands a picture to the chooser.
        shadowOf(editor).clickMenuItem(R.id.share);
        // Picks item 1 from the share dialog, the image choice. The share completes
        // asynchronously, so the test waits until a started activity appears.
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(ArtDevice.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // The chooser wraps the real send intent, which must carry a stream extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // With "save to gallery" on, leaving also puts a picture in the gallery folder.
        android.preference.PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("pref_save_at_gallery_key", true).commit();
        // Gallery folder under shared storage, named by the coloring_directory string.
        File gallery = new File(android.os.Environment.getExternalStorageDirectory(),
                mApp.getString(R.string.coloring_directory));
        // Calling finish() and then pause() runs the save on leaving. The memo id comes from the
        // editor's DrawingArt and is used to locate the saved files.
        editor.finish();
        controller.pause();
        long id = editor.mDrawingArt.getMemo().getId();
        // Both the drawing file and exactly one gallery picture must appear within the wait.
        assertTrue(ArtDevice.waitFor(() -> savedDrawing(id) != null && savedDrawing(id).exists()));
        assertTrue(ArtDevice.waitFor(() -> gallery.list() != null && gallery.list().length == 1));
    }

    @Test
    public void aPhotoBecomesADesignThatOpensForColouring() throws Exception {
        File photo = new File(mApp.getCacheDir(), "photo.png");
        // A white 300 px square with a filled blue square from 80 to 220 gives clear edges for the
        // outline step to find.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(picture).drawRect(80, 80, 220, 220, paint);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ColoringDesignEditorActivity editor = Robolectric.buildActivity(ColoringDesignEditorActivity.class,
                new Intent(mApp, ColoringDesignEditorActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(editor);
        // Opening the design editor starts a GET_CONTENT pick for result. That start is also
        // drained from the plain started list, so later peeks see only new activities.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadow.getNextStartedActivity(); // the picker itself

        // Answers the pick with a file Uri for the photo.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ArtDevice.idle();
        com.lyft.android.scissors2.CropView outline = editor.findViewById(R.id.crop_view);
        assertTrue(ArtDevice.waitFor(() -> outline.getImageBitmap() != null));
        // The square's edges are found: the outline holds dark lines on a clear field.
        Bitmap edges = outline.getImageBitmap();
        // The outline must hold some fully opaque pixels and more fully transparent ones, counted
        // by sampling with pixelsWithAlpha.
        assertTrue(ArtDevice.pixelsWithAlpha(edges, 255, 255) > 0);
        assertTrue(ArtDevice.pixelsWithAlpha(edges, 0, 0) > ArtDevice.pixelsWithAlpha(edges, 255, 255));

        // OK must lead to the editor being started with the new design's file paths. The test
        // waits because the start comes asynchronously.
        editor.findViewById(R.id.btn_ok).performClick();
        assertTrue(ArtDevice.waitFor(() -> shadow.peekNextStartedActivity() != null));
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(ColoringEditorActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("coloring_is_new_created", false));
        assertTrue(new File(opened.getStringExtra("coloring_created_file_path")).exists());
        assertTrue(new File(opened.getStringExtra("coloring_created_outline_file_path")).exists());

        // The new design opens for colouring, its outline over its faded photo.
        ColoringEditorActivity colouring = Robolectric.buildActivity(ColoringEditorActivity.class, opened).setup().get();
        ArtDevice.idle();
        // Both the outline layer and the photo layer must hold drawables once the new design
        // opens.
        assertNotNull(((android.widget.ImageView) colouring.findViewById(R.id.coloring_outline_view)).getDrawable());
        assertNotNull(((android.widget.ImageView) colouring.findViewById(R.id.coloring_image_view)).getDrawable());
    }

    @Test
    public void croppingWithNoPhotoChosenDoesNothing() {
        ColoringDesignEditorActivity editor = Robolectric.buildActivity(ColoringDesignEditorActivity.class,
                new Intent(mApp, ColoringDesignEditorActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(editor);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Cancelling the pick with no data must finish the editor and leave the ColoringMyDesign
        // folder absent or empty.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        ArtDevice.idle();

        assertTrue(editor.isFinishing());
        File designs = new File(FileUtils.getExternalDataAbsolutePath(mApp), "ColoringMyDesign");
        assertFalse(designs.exists() && designs.list().length > 0);
    }

    /** A preloaded design open in the editor, with the pen in hand. */
    private ColoringEditorActivity openPreloadedDesign() throws Exception {
        // Opens through the action with the preload flag. If the toolbar's selected tool is not 1,
        // the pen button is clicked, so callers start with tool 1.
        Intent intent = new Intent(EditorConstant.ACTION_OPEN_OPEN_COLORING_EDITOR)
                .setClass(mApp, ColoringEditorActivity.class)
                .putExtra("coloring_is_preload", true);
        ColoringEditorActivity editor = Robolectric.buildActivity(ColoringEditorActivity.class, intent).setup().get();
        ArtDevice.idle();
        if (selectedTool(editor) != 1) {
            editor.findViewById(R.id.penButton).performClick();
            ArtDevice.idle();
        }
        return editor;
    }

    /**
     * Builds a one-pointer stylus event at (100, 100) with the primary stylus button down, from
     * the stylus source. downTime and time let a test set how long the button has been held.
     */
    private static MotionEvent penButton(long downTime, long time, int action) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 100;
        coords.y = 100;
        return MotionEvent.obtain(downTime, time, action, 1, new MotionEvent.PointerProperties[]{props},
                new MotionEvent.PointerCoords[]{coords}, 0, MotionEvent.BUTTON_STYLUS_PRIMARY, 1f, 1f, 0, 0,
                InputDevice.SOURCE_STYLUS, 0);
    }

    /**
     * Reads the activity's private mColoringEditorToolbar field by reflection and returns its
     * selected button number.
     */
    private static int selectedTool(ColoringEditorActivity editor) throws Exception {
        Field field = ColoringEditorActivity.class.getDeclaredField("mColoringEditorToolbar");
        field.setAccessible(true);
        return ((EditorToolbar) field.get(editor)).getButtonSelected();
    }

    @Test
    public void holdingThePenButtonSwitchesToTheEraserUntilItIsLetGo() throws Exception {
        ColoringEditorActivity editor = openPreloadedDesign();
        assertEquals(1, selectedTool(editor));

        long t = SystemClock.uptimeMillis();
        // Advancing the main looper clock by LONG_PRESS_TIMEOUT after the press lets the
        // long-press work run. Tool 10 must then be selected, and the release must bring back tool
        // 1.
        editor.dispatchGenericMotionEvent(penButton(t, t, MotionEvent.ACTION_BUTTON_PRESS));
        ShadowLooper.idleMainLooper(PenButtonController.LONG_PRESS_TIMEOUT, TimeUnit.MILLISECONDS);
        assertEquals(10, selectedTool(editor));

        editor.dispatchGenericMotionEvent(penButton(t, t + 900, MotionEvent.ACTION_BUTTON_RELEASE));
        assertEquals(1, selectedTool(editor));
    }

    @Test
    public void aShortPressOfThePenButtonKeepsThePen() throws Exception {
        ColoringEditorActivity editor = openPreloadedDesign();
        long t = SystemClock.uptimeMillis();
        editor.dispatchGenericMotionEvent(penButton(t, t, MotionEvent.ACTION_BUTTON_PRESS));
        // 300 ms of looper time, then a release stamped 800 ms after the press. Another 2000 ms of
        // looper time shows that no late switch happens.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Exactly 800 ms still counts as short.
        editor.dispatchGenericMotionEvent(penButton(t, t + 800, MotionEvent.ACTION_BUTTON_RELEASE));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(1, selectedTool(editor));
    }

    /** A design still being saved is loaded again once the save ends: the watcher waits for that. */
    @Test
    public void theReloadWatcherWaitsForTheSaveToEnd() throws Exception {
        // saving stands for a save in progress. isQuit() returns true once it is false, and run()
        // counts the latch down.
        AtomicBoolean saving = new AtomicBoolean(true);
        CountDownLatch reloaded = new CountDownLatch(1);
        new Watcher().setCondition(new Watcher.IWatcher() {
            @Override
            public void run(boolean startCondition) {
                reloaded.countDown();
            }

            @Override
            public boolean isQuit() {
                return !saving.get();
            }
        }).submit();
        // While saving is true, run() must not be called within 500 ms. After saving flips to
        // false, it must be called within 2 seconds.
        assertFalse(reloaded.await(500, TimeUnit.MILLISECONDS));
        saving.set(false);
        assertTrue(reloaded.await(2, TimeUnit.SECONDS));
    }

    private DrawingArt loaded(long id) {
        return new DrawingArtFacade(mApp).loadDrawingArt(id);
    }

    private File savedDrawing(long id) {
        DrawingArt art = loaded(id);
        // A missing DrawingArt or file name counts as not saved yet, so waitFor keeps polling. The
        // folder depends on the memo id and its lock flag.
        if (art == null || art.getDrawingFileName() == null) {
            return null;
        }
        return new File(FileUtils.getCurrentDrawingsPath(mApp, id, art.getMemo().getIsLocked()),
                art.getDrawingFileName());
    }
}
