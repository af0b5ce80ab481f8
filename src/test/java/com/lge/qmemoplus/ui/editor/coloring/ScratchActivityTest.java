package com.lge.qmemoplus.ui.editor.coloring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Scratch art as Android reaches it: the OPEN_SCRATCH_EDITOR intent that the manifest answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class ScratchActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        StoreReset.reset();
        mApp = RuntimeEnvironment.getApplication();
        ArtDevice.mountStorage();
    }

    @Test
    public void scratchStrokesRevealTheLayerBelowAndTheArtIsSavedAsAMemo() {
        Intent intent = new Intent(EditorConstant.ACTION_OPEN_SCRATCH_EDITOR).setPackage(mApp.getPackageName());
        ResolveInfo answer = mApp.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ScratchActivity.class.getName(), answer.activityInfo.name);

        ActivityController<ScratchActivity> controller = Robolectric.buildActivity(ScratchActivity.class, intent).setup();
        ArtDevice.idle();
        ScratchActivity activity = controller.get();
        DrawViewGroup scratch = activity.findViewById(R.id.drawView);

        // The card starts all black; a stroke scratches it away, showing what lies below.
        Bitmap card = scratch.getBitmap();
        int clearBefore = ArtDevice.pixelsWithAlpha(card, 0, 0);
        ArtDevice.stroke(scratch, 40, 60, 300, 400);
        int clearAfter = ArtDevice.pixelsWithAlpha(scratch.getBitmap(), 0, 0);
        assertTrue("cleared " + clearBefore + " -> " + clearAfter, clearAfter > clearBefore);

        activity.finish();
        controller.pause();
        assertTrue(ArtDevice.waitFor(() -> savedDrawing(activity) != null && savedDrawing(activity).exists()));
        // The art is a memo of the "Scratch art" category.
        DrawingArt saved = new DrawingArtFacade(mApp).loadDrawingArt(activity.mDrawingArt.getMemo().getId());
        assertEquals(CategoryUtils.getDefaultCategoryId(mApp, "Scratch art"), saved.getMemo().getCategoryId());
    }

    private File savedDrawing(ScratchActivity activity) {
        long id = activity.mDrawingArt.getMemo().getId();
        DrawingArt art = new DrawingArtFacade(mApp).loadDrawingArt(id);
        if (art == null || art.getDrawingFileName() == null) {
            return null;
        }
        return new File(FileUtils.getCurrentDrawingsPath(mApp, id, art.getMemo().getIsLocked()),
                art.getDrawingFileName());
    }
}
