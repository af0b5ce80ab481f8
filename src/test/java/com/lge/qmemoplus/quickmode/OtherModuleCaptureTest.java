/*
 * Drives QuickModeActivity under Robolectric for two launch modes: one from another module that
 * passes an image path, and an image edit of a media content URI. Both tests prepare storage and
 * the saving service through CaptureDevice, then hand an explicit intent to drawAndSave, which
 * starts the activity, draws one stroke, saves and waits for the activity to finish. The first
 * test checks the returned path against the file system and LegacyGallery's recorded paths. The
 * second plugs in a MediaStore provider whose row 7 is owned by another package and checks that
 * the save sends it no delete.
 */
package com.lge.qmemoplus.quickmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.lge.qmemoplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Annotate for another app: LAUNCH_QUICKMODE with mode 10000 opens the caller's image; saving
 * returns the saved file's path to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class OtherModuleCaptureTest {

    /**
     * Writes a solid-colour PNG of the given size into the app's external files directory and
     * returns the file; width and height must be positive or Bitmap.createBitmap throws. PNG
     * ignores the quality value and is lossless, so a 300 x 500 call gives a file that decodes
     * back to 300 x 500.
     */
    public static File writeImage(String name, int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        File file = new File(app.getExternalFilesDir(null), name);
        // Makes sure the parent directory exists before the stream opens, since FileOutputStream
        // throws FileNotFoundException when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens quick mode with the intent, draws a stroke and saves, then waits for the screen to close. */
    private static QuickModeActivity drawAndSave(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turns the action intent into an explicit one by asking the package manager which
        // activity the manifest's filter matches. If nothing matches, resolveActivity returns null
        // and this line throws, so the manifest wiring is checked as well.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        QuickModeActivity activity = Robolectric.buildActivity(QuickModeActivity.class, intent).setup().get();
        // Drains main-thread tasks posted during setup before the stroke is drawn.
        ShadowLooper.idleMainLooper();
        CaptureDevice.stroke(activity.findViewById(R.id.drawView));
        activity.onSaveButtonSelect();
        // Saving finishes the activity asynchronously, so isFinishing is polled through
        // CaptureDevice.waitFor, which must report true before the caller reads the result code
        // and intent.
        assertTrue(CaptureDevice.waitFor(activity::isFinishing));
        return activity;
    }

    @Test
    public void annotatedImageIsSavedAndItsPathReturned() throws Exception {
        // Storage, the saving service binding and LegacyGallery are all set up before the activity
        // starts, because drawAndSave saves straight away.
        CaptureDevice.mountStorage();
        CaptureDevice.savingServiceForBinding();
        LegacyGallery.install();
        Application app = RuntimeEnvironment.getApplication();
        File image = writeImage("caller.png", 300, 500);

        // LAUNCHED_BY_OTHER_MODULE, together with the caller's package and class names and the
        // image path, forms the launch described in the class comment; setPackage keeps resolution
        // inside this app.
        Intent intent = new Intent(QuickModeActions.ACTION_LAUNCH)
                .setPackage(app.getPackageName())
                .putExtra(QuickModeActions.EXTRA_LAUNCHED_MODE, QuickModeActions.LAUNCHED_BY_OTHER_MODULE)
                .putExtra(QuickModeActions.EXTRA_PACKAGE_NAME, "com.example.caller")
                .putExtra(QuickModeActions.EXTRA_CLASS_NAME, "com.example.caller.Main")
                .putExtra(QuickModeActions.EXTRA_SCREENSHOT_IMAGE_PATH, image.getAbsolutePath());
        QuickModeActivity activity = drawAndSave(intent);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The saved path comes back in EXTRA_SAVED_PATH_FOR_OTHERMODULE; the next lines require it
        // to be an existing file, the only path LegacyGallery recorded, and a decodable image.
        String saved = shadowOf(activity).getResultIntent()
                .getStringExtra(QuickModeActions.EXTRA_SAVED_PATH_FOR_OTHERMODULE);
        assertTrue(new File(saved).isFile());
        assertEquals(Arrays.asList(saved), LegacyGallery.paths());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, so outWidth and outHeight are filled without
        // allocating pixels; both stay at -1 if decoding fails.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, size);
        assertTrue(size.outWidth > 0 && size.outHeight > 0);
    }

    /** The gallery, holding picture 7, which another app made. */
    public static class GalleryWithAnotherAppsPicture extends LegacyGallery {
        /**
         * The picture openFile serves for any URI; the test assigns it after the provider is
         * registered.
         */
        File mPicture;
        /**
         * Counts delete calls; the test expects it to stay 0.
         */
        int mDeleted;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // Only URIs whose path ends in /7 get the custom row; every other query falls through
            // to LegacyGallery.
            if (!uri.getPath().endsWith("/7")) {
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            // A single row giving id 7 and OWNER_PACKAGE_NAME com.example.caller, so the picture
            // reads as owned by a package other than this app.
            MatrixCursor row = new MatrixCursor(new String[] {"_id", MediaStore.MediaColumns.OWNER_PACKAGE_NAME});
            row.addRow(new Object[] {7, "com.example.caller"});
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(mPicture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports one deleted row but removes nothing, so the counter alone shows whether the
            // save tried to delete.
            mDeleted++;
            return 1;
        }
    }

    @Test
    public void anotherAppsPictureIsKeptWhenItsEditIsSaved() throws Exception {
        CaptureDevice.mountStorage();
        CaptureDevice.savingServiceForBinding();
        // sRows is static and is cleared here, because this test registers a subclass instead of
        // calling install.
        LegacyGallery.sRows.clear();
        GalleryWithAnotherAppsPicture gallery =
                Robolectric.setupContentProvider(GalleryWithAnotherAppsPicture.class, MediaStore.AUTHORITY);
        gallery.mPicture = writeImage("picture.png", 300, 500);
        Application app = RuntimeEnvironment.getApplication();

        // LAUNCHED_BY_IMAGE_EDIT with a content URI for row 7 in place of a file path.
        Intent intent = new Intent(QuickModeActions.ACTION_LAUNCH)
                .setPackage(app.getPackageName())
                .putExtra(QuickModeActions.EXTRA_LAUNCHED_MODE, QuickModeActions.LAUNCHED_BY_IMAGE_EDIT)
                .putExtra(QuickModeActions.EXTRA_SCREENSHOT_IMAGE_PATH, "content://media/external/images/media/7");
        drawAndSave(intent);
        // Saving the edit must not delete the original, which belongs to com.example.caller.
        assertEquals(0, gallery.mDeleted);
    }
}
