/*
 * Tests the widget's camera memo action end to end. setUp registers a camera app, made up by the
 * test, with the package manager for ACTION_IMAGE_CAPTURE and as an enabled package in
 * LauncherApps. AppWidgetMemoCameraActivity must then start a capture for result whose
 * EXTRA_OUTPUT Uri belongs to the app's FileProvider. The test writes a JPEG through that Uri the
 * way a camera app would, delivers RESULT_OK, and waits for a "Memo camera" memo whose preview
 * image is one of its image objects.
 */
package com.lge.qmemoplus.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.lge.qmemoplus.appwidget.AppWidgetMemoCameraActivity;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.util.List;

/** A camera memo: the picture comes back through the app's FileProvider and becomes a picture memo. */
@RunWith(RobolectricTestRunner.class)
public class CameraMemoTest {

    @Before
    public void setUp() {
        MainScreen.freshStore();
        Context context = MainScreen.context();
        // A ResolveInfo for an activity in another package, so ACTION_IMAGE_CAPTURE resolves to a
        // camera.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The camera package is also enabled for the current user in LauncherApps, before the
        // activity starts looking for a camera.
        shadowOf((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE))
                .addEnabledPackage(Process.myUserHandle(), "com.example.camera");
    }

    @Test
    public void pictureTakenThroughTheFileProviderBecomesAPictureMemo() throws Exception {
        Context context = MainScreen.context();
        Intent intent = new Intent("com.lge.qmemoplus.action.NEW_MEMO_CAMERA").setClass(context,
                AppWidgetMemoCameraActivity.class);
        Activity activity = Robolectric.buildActivity(AppWidgetMemoCameraActivity.class, intent).setup().get();

        // The capture request is read from the shadow, so no camera activity really runs; request
        // code 10000 is expected.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(10000, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lge.files.qmemoplus.fileprovider", output.getAuthority());

        // the camera app writes its picture through the granted content URI
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40 by 30 solid blue picture, stored as a JPEG at quality 90 through the content
        // resolver into the output Uri.
        picture.eraseColor(Color.BLUE);
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with a null data Intent, so the picture can only be found at the EXTRA_OUTPUT
        // Uri.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

        MemoFacade facade = new MemoFacade(context);
        // The memo and its preview image are checked together, and the wait holds until both are
        // present.
        assertTrue(MainScreen.waitFor(() -> {
            List<Memo> memos = facade.getMemos(CategoryUtils.getDefaultCategoryId(context, "Memo camera"), 0);
            return memos.size() == 1 && !memos.get(0).getPreviewImage().isEmpty();
        }));
        Memo memo = facade.getMemos(CategoryUtils.getDefaultCategoryId(context, "Memo camera"), 0).get(0);
        boolean hasImage = false;
        for (MemoObject object : facade.loadMemoObjects(memo.getId())) {
            // |= keeps hasImage true once any type 1 object has the same file name as the preview
            // image.
            hasImage |= object.getType() == 1 && object.getFileName().equals(memo.getPreviewImage());
        }
        assertTrue(hasImage);
    }
}
