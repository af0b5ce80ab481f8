/*
 * Attaches pictures, videos, audio files, camera photos, map locations and dropped images to a
 * memo through EditorActivity under Robolectric. Each test writes its media files to external
 * storage, opens a memo created by EditorTextTest.memo, taps the easy-insert panel, and then
 * answers the started picker with receiveResult. It saves the memo and reloads it, so the tests
 * check both the on-screen views and the stored MemoObjects with their files. The media-store
 * provider MediaApp holds its picture and MIME type in static fields, which the tests set and
 * restore. Tests also call the static helpers insert, answer, count, save and attachPicture.
 */
package com.lge.qmemoplus.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridView;

import com.lge.qmemoplus.OtherAppProvider;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.views.QAudioView;
import com.lge.qmemoplus.ui.editor.views.QImageView;
import com.lge.qmemoplus.ui.editor.views.QVideoView;
import com.lge.qmemoplus.ui.menu.EditorMenuActionProvider;
import com.lge.qmemoplus.utils.storage.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Attachments put into a memo through the editor's easy-insert panel: a picture tapped in the
 * quick tray, a video and an audio file from the pickers, a map location; they are saved with the
 * memo and shown again when it is reopened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AttachmentTest {
    /**
     * The application whose MimeTypeMap, LocationManager, permissions and content resolver the
     * tests adjust.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        // Runs before each test, so every test starts from the state StoreReset prepares for the
        // editor.
        StoreReset.resetForEditor();
        // The platform's extension table, as a device has it.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("m4a", "audio/mp4");
        // Native graphics load their JNI constants on first use; that must be the main thread.
        android.graphics.ImageDecoder.decodeBitmap(android.graphics.ImageDecoder.createSource(
                png("warm.png", Color.WHITE)));
    }

    /**
     * Writes a 120×80 PNG filled with one colour under external storage and returns the file. The
     * same name reused in a later call overwrites the earlier file.
     */
    static File png(String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bmp = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Writes size zero bytes; with size 0 the file exists but is empty, which the refusal tests
     * rely on.
     */
    static File bytes(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * The action string chooses how the editor opens the memo. The helper blocks until the memo's
     * text "holiday" is shown, so callers act on a loaded editor.
     */
    EditorActivity open(long id, String action) {
        Intent open = new Intent(action).setClass(mApp, EditorActivity.class).putExtra("memo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(editor, "holiday"));
        return editor;
    }

    /**
     * Opens with the plain editor action.
     */
    EditorActivity open(long id) {
        return open(id, "com.lge.qmemoplus.action.OPEN_EDITOR");
    }

    /** Opens the easy-insert panel from the editor's menu and taps the cell at this position. */
    static void insert(EditorActivity editor, int cell) {
        // Opens the panel through EditorMenuTest's menu helper.
        EditorMenuTest.menu(editor, EditorMenuActionProvider.ACTION_INSERT);
        GridView grid = editor.findViewById(R.id.attach_gridview);
        // Waits until the grid has laid out the cell, because getChildAt returns null for a cell
        // that has no view yet.
        EditorScreensTest.waitFor(() -> grid.getChildCount() > cell);
        // The cell index is passed as the view's position and also as its row id.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The picker the editor started, answered as the picking app does. */
    static void answer(EditorActivity editor, int requestCode, int result, Intent data) {
        // Takes the next queued start-for-result, so a picker that was not started makes this
        // fail. A request code other than the expected one also fails the assertion, before the
        // result is delivered back to the editor.
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        shadowOf(editor).receiveResult(asked.intent, result, data);
    }

    /**
     * Counts matching views over the editor's whole window.
     */
    static <T extends View> int count(EditorActivity editor, Class<T> type) {
        return count(editor.getWindow().getDecorView(), type);
    }

    /**
     * Counts the view itself if it matches and then recurses into its children, so a matching
     * ViewGroup is counted together with its matching descendants. Example: a FrameLayout holding
     * two QImageViews gives 0 + 1 + 1 = 2.
     */
    static int count(View v, Class<?> type) {
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                n += count(((android.view.ViewGroup) v).getChildAt(i), type);
            }
        }
        return n;
    }

    /**
     * If the wait ends without the editor finishing, the assertion fails instead of letting the
     * test go on.
     */
    static void save(EditorActivity editor) {
        editor.findViewById(R.id.saveButton).performClick();
        EditorScreensTest.waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());
    }

    /** Opens the memo, attaches the picture from the gallery (the insert panel's "more") and saves. */
    public static void attachPicture(long id, File picture) {
        // Unlike open(), this does not wait for the memo text, so it works for memos that may not
        // show "holiday".
        Intent open = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR")
                .setClass(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("memo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        insert(editor, 0);
        // Clicks "more", which starts the picker answered below.
        editor.findViewById(R.id.extend).performClick();
        answer(editor, AttachManager.ATTACH_IMAGE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Saving before the picture view appears would store the memo without it.
        EditorScreensTest.waitFor(() -> count(editor, QImageView.class) == 1);
        save(editor);
    }

    /** The saved objects of this type, each with its file present in the memo's folder. */
    static List<MemoObject> saved(long id, int type, String dir) {
        // Only objects of the given type are returned; for each one the assertion requires a
        // non-empty file in the memo's folder.
        List<MemoObject> out = new ArrayList<>();
        for (MemoObject o : new MemoFacade(RuntimeEnvironment.getApplication()).loadMemoObjects(id)) {
            if (o.getType() == type) {
                // The last argument is 0, the value the unlocked memos in these tests use when
                // building paths.
                String path = FileUtils.getAbsolutePath(RuntimeEnvironment.getApplication(), id, dir,
                        o.getFileName(), 0);
                assertTrue(path, new File(path).length() > 0);
                out.add(o);
            }
        }
        return out;
    }

    /** Opens the memo in the editor, opens the quick tray's pictures and taps the first. */
    EditorActivity tapFirstQuickTrayPicture(long id) {
        // Registers MediaApp under the "media" authority before the editor opens, so the quick
        // tray's query reaches it.
        Robolectric.setupContentProvider(MediaApp.class, "media");
        EditorActivity editor = open(id);
        insert(editor, 0);
        GridView thumbs = editor.findViewById(R.id.quicktray_thumbnail_gridview);
        EditorScreensTest.waitFor(() -> thumbs.getChildCount() > 0);
        // Taps the first thumbnail once the tray has produced one.
        thumbs.getChildAt(0).performClick();
        return editor;
    }

    @Test
    public void pictureTappedInTheQuickTrayIsSavedAndShownAgain() throws Exception {
        // MediaApp serves this file for every openFile call and reports its length as _size.
        MediaApp.sPicture = png("beach.png", Color.BLUE);
        long id = EditorTextTest.memo("holiday", 0);
        EditorActivity editor = tapFirstQuickTrayPicture(id);
        EditorScreensTest.waitFor(() -> count(editor, QImageView.class) == 1);
        assertEquals(1, count(editor, QImageView.class));
        // After the tap, the easy-insert panel is expected to be closed.
        assertEquals(View.GONE, editor.findViewById(R.id.easy_insert_frame).getVisibility());
        save(editor);
        // 1 is the object type stored for this picture; the map test also expects it.
        assertEquals(1, saved(id, 1, "images").size());

        EditorActivity again = open(id);
        EditorScreensTest.waitFor(() -> count(again, QImageView.class) == 1);
        assertEquals(1, count(again, QImageView.class));
    }

    @Test
    public void aQuickTrayPictureWithNoMimeTypeIsTappedWithoutACrash() throws Exception {
        MediaApp.sPicture = png("beach.png", Color.BLUE);
        // Only the cursor's mime_type column becomes null; getType still answers image/png.
        MediaApp.sType = null;
        try {
            EditorActivity editor = tapFirstQuickTrayPicture(EditorTextTest.memo("holiday", 0));
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertFalse(editor.isFinishing());
            assertEquals(0, count(editor, QImageView.class));
        } finally {
            // sType is static, so it is restored even if an assertion fails, or later tests would
            // get a null type.
            MediaApp.sType = "image/png";
        }
    }

    @Test
    public void videoFromThePickerIsSavedAndShownAgain() throws Exception {
        File clip = bytes("clip.mp4", 4096);
        long id = EditorTextTest.memo("holiday", 0);
        EditorActivity editor = open(id);
        // Cell 2 of the panel is the video entry in this test.
        insert(editor, 2);
        // the tray's "more" button opens the device's video picker
        editor.findViewById(R.id.extend).performClick();
        answer(editor, AttachManager.ATTACH_VIDEO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        EditorScreensTest.waitFor(() -> count(editor, QVideoView.class) == 1);
        assertEquals(1, count(editor, QVideoView.class));
        save(editor);
        // Type 4 objects are looked for under the "videos" folder.
        assertEquals(1, saved(id, 4, "videos").size());

        EditorActivity again = open(id);
        EditorScreensTest.waitFor(() -> count(again, QVideoView.class) == 1);
        assertEquals(1, count(again, QVideoView.class));
    }

    @Test
    public void audioFileFromTheMusicPickerIsSavedAndShownAgain() throws Exception {
        File song = bytes("song.m4a", 4096);
        long id = EditorTextTest.memo("holiday", 0);
        EditorActivity editor = open(id);
        // Cell 4 starts the audio picker directly; the video test needs the "more" button, but
        // this one does not.
        insert(editor, 4);
        answer(editor, AttachManager.ATTACH_AUDIO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        EditorScreensTest.waitFor(() -> count(editor, QAudioView.class) == 1);
        assertTrue(EditorScreensTest.shows(editor, "song"));
        save(editor);
        // Type 3 objects are looked for under the "audios" folder.
        List<MemoObject> audio = saved(id, 3, "audios");
        assertEquals(1, audio.size());

        EditorActivity again = open(id);
        EditorScreensTest.waitFor(() -> count(again, QAudioView.class) == 1);
        assertTrue(EditorScreensTest.shows(again, "song"));
    }

    @Test
    public void mapLocationAsksForPermissionThenIsSavedAsPictureAndAddress() throws Exception {
        File snapshot = png("map.png", Color.GREEN);
        long id = EditorTextTest.memo("holiday", 0);
        EditorActivity editor = open(id);
        LocationManager lm = mApp.getSystemService(LocationManager.class);
        // Both location providers are enabled, so the only thing in the way is the missing
        // permission.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        insert(editor, 6);
        // no location permission yet: it is asked for, and the map opens once granted
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        // The permission request carries code 10300, and the same code is passed back when the
        // grant is delivered.
        assertEquals(10300, asked.requestCode);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Grants in the shadow application first, so a permission check made while handling the
        // result passes.
        editor.onRequestPermissionsResult(10300, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Besides the image uri, the result carries the address and coordinates that appear in the
        // saved description.
        Intent place = new Intent().setData(Uri.fromFile(snapshot))
                .putExtra("extra_address", "Seoul City Hall")
                .putExtra("extra_loc_latitude", 37.5665).putExtra("extra_loc_longitude", 126.978);
        answer(editor, AttachManager.ATTACH_LOCATION, Activity.RESULT_OK, place);
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(editor, "Seoul City Hall"));
        assertEquals(1, count(editor, QImageView.class));
        save(editor);
        assertEquals(1, saved(id, 1, "images").size());
        // Joins every object's raw description with "|" so one contains() check can search them
        // all.
        String all = "";
        for (MemoObject o : new MemoFacade(mApp).loadMemoObjects(id)) {
            all += o.getDescRaw() + "|";
        }
        // The address is followed by a newline and a maps query URL built from the latitude and
        // longitude, in that order.
        assertTrue(all, all.contains("Seoul City Hall\nhttp://maps.google.com/maps?f=q&geocode=&q=37.5665,126.978"));

        EditorActivity again = open(id);
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(again, "Seoul City Hall"));
        assertEquals(1, count(again, QImageView.class));
    }

    @Test
    public void aPhotoFromTheCameraIsAttachedAndItsCaptureRemoved() throws Exception {
        long id = EditorTextTest.memo("holiday", 0);
        EditorActivity editor = open(id);
        insert(editor, 1);
        // Pressing cell 1 starts the camera intent, which the test inspects before answering it.
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AttachManager.ATTACH_TAKE_IMAGE, asked.requestCode);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // the camera writes its picture where the editor asked
        Uri output = asked.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Writes a 64×48 JPEG through the content resolver to the output uri the editor supplied.
        try (java.io.OutputStream out = mApp.getContentResolver().openOutputStream(output)) {
            Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.RED);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The temp path is checked both before and after the result: the file exists first and
        // must be gone once the photo is attached.
        File capture = new File(editor.mAttachManager.getTempCameraFilePath());
        assertTrue(capture.exists());
        // Passes null data, because the picture is already at the output uri.
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, null);
        EditorScreensTest.waitFor(() -> count(editor, QImageView.class) == 1);
        assertEquals(1, count(editor, QImageView.class));
        assertFalse(capture.exists());
    }

    @Test
    public void aCancelledPickerAttachesNothingAndALockedMemoLocksAgain() {
        // The second argument 1 creates the memo as locked, which the lock-memo action then opens.
        long id = EditorTextTest.memo("holiday", 1);
        EditorActivity editor = open(id, "com.lge.qmemoplus.action.OPEN_LOCK_MEMO");
        assertTrue(StatusManager.getLockMode().isLock());
        insert(editor, 4);
        // the locked memo stays open while the music picker runs
        assertTrue(StatusManager.getLockMode().isTempUnLock());
        answer(editor, AttachManager.ATTACH_AUDIO, Activity.RESULT_CANCELED, null);
        // Cancelling returns the mode to full LOCK rather than leaving it temporarily unlocked.
        assertEquals(StatusManager.LockMode.LOCK, StatusManager.getLockMode());
        assertEquals(0, count(editor, QAudioView.class));
    }

    @Test
    public void anEmptyPictureOrANonAudioFileIsRefusedWithAToast() throws Exception {
        // One zero-byte picture and one text file; each is offered through the matching picker and
        // must be refused.
        File empty = bytes("empty.png", 0);
        File text = bytes("notes.txt", 100);
        long id = EditorTextTest.memo("holiday", 0);
        EditorActivity editor = open(id);
        String cannot = mApp.getString(R.string.cannot_insert_file);

        insert(editor, 0);
        editor.findViewById(R.id.extend).performClick();
        answer(editor, AttachManager.ATTACH_IMAGE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        assertEquals(cannot, ShadowToast.getTextOfLatestToast());
        // Clears the toast record so the second check cannot pass on the first toast.
        ShadowToast.reset();

        insert(editor, 4);
        answer(editor, AttachManager.ATTACH_AUDIO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals(cannot, ShadowToast.getTextOfLatestToast());
        // Lets queued editor work run before counting, so a late insert would still be counted.
        EditorRun.idle(5);
        assertEquals(0, count(editor, QImageView.class) + count(editor, QAudioView.class));
    }

    @Test
    public void theEleventhAudioOfAMemoIsRefused() throws Exception {
        File song = bytes("song.m4a", 4096);
        long id = EditorTextTest.memo("holiday", 0);
        EditorActivity editor = open(id);
        // Fills the memo up to the audio limit directly through the attach manager, without going
        // through pickers.
        for (int i = 0; i < AttachManager.ATTACH_LIMIT_COUNT_AUDIO; i++) {
            editor.mAttachManager.attachAudioLayout("a" + i + ".m4a", Uri.fromFile(song));
        }
        insert(editor, 4);
        answer(editor, AttachManager.ATTACH_AUDIO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // The picker result beyond the limit raises the limit toast and leaves the count at the
        // limit.
        assertEquals(mApp.getString(R.string.limit_exceeded_file_count), ShadowToast.getTextOfLatestToast());
        EditorRun.idle(5);
        assertEquals(AttachManager.ATTACH_LIMIT_COUNT_AUDIO, count(editor, QAudioView.class));
    }

    @Test
    public void droppedPicturesAreAttachedAndABatchWithAnEmptyFileSaysSo() throws Exception {
        long id = EditorTextTest.memo("holiday", 0);
        EditorActivity editor = open(id);
        View target = editor.findViewById(R.id.drawView);
        // The clip description advertises image/png so the page accepts the drag.
        android.content.ClipDescription pictures = new android.content.ClipDescription("pictures", new String[]{"image/png"});

        android.content.ClipData one = new android.content.ClipData(pictures,
                new android.content.ClipData.Item(Uri.fromFile(png("a.png", Color.CYAN))));
        // The first drop holds one valid picture.
        drag(target, one);
        EditorScreensTest.waitFor(() -> count(editor, QImageView.class) == 1);
        assertEquals(1, count(editor, QImageView.class));

        android.content.ClipData three = new android.content.ClipData(pictures,
                new android.content.ClipData.Item(Uri.fromFile(png("b.png", Color.MAGENTA))));
        // The second batch is b.png, an empty file and c.png. The 1 earlier picture plus the 2
        // valid ones gives 3, and the empty file yields the partial-failure toast.
        three.addItem(new android.content.ClipData.Item(Uri.fromFile(bytes("broken.png", 0))));
        three.addItem(new android.content.ClipData.Item(Uri.fromFile(png("c.png", Color.YELLOW))));
        drag(target, three);
        EditorScreensTest.waitFor(() -> count(editor, QImageView.class) == 3);
        assertEquals(3, count(editor, QImageView.class));
        assertEquals(mApp.getString(R.string.cannot_insert_some_files), ShadowToast.getTextOfLatestToast());
    }

    /** A drag from another app, started over the page and dropped on it. */
    static void drag(View target, android.content.ClipData data) {
        // DRAG_STARTED carries only the description, as the platform sends it; a view that does
        // not accept at this point would not receive the drop.
        target.dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder()
                .setAction(android.view.DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(data.getDescription()).build());
        // The drop lands at (20, 20) on the page and carries the clip data.
        target.dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder()
                .setAction(android.view.DragEvent.ACTION_DROP).setX(20).setY(20)
                .setClipDescription(data.getDescription()).setClipData(data).build());
        // Runs the work the drop posted before the caller checks the views.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The device's media store with one picture in it (row 7). */
    public static class MediaApp extends OtherAppProvider {
        /**
         * Static so tests can set the picture before the provider is built; openFile serves this
         * file.
         */
        static File sPicture;
        /**
         * Static and shared by every test in the class, so a test that changes it must restore it.
         */
        static String sType = "image/png";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any path outside the images media table gets an empty cursor that has the requested
            // columns, or just _id when none are asked for.
            if (!uri.getPath().startsWith("/external/images/media")) {
                return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
            }
            // With a null projection the row has _id, _size, _display_name and mime_type.
            String[] cols = projection != null ? projection
                    : new String[]{"_id", "_size", "_display_name", "mime_type"};
            MatrixCursor c = new MatrixCursor(cols);
            // Fills exactly one row; requested columns this switch does not know stay null.
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                switch (cols[i]) {
                    case "_id": row[i] = 7L; break;
                    case "orientation": row[i] = 0; break;
                    case "_size": row[i] = sPicture.length(); break;
                    case "_display_name": row[i] = "beach.png"; break;
                    case "mime_type": row[i] = sType; break;
                    default: row[i] = null;
                }
            }
            c.addRow(row);
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The uri is not examined: every open returns sPicture read-only.
            return ParcelFileDescriptor.open(sPicture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Always image/png, independent of sType, so only the cursor can report a missing
            // type.
            return "image/png";
        }
    }
}
