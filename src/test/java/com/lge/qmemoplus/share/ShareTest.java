/*
 * Checks the intents built when a memo is shared. SharePopupUtils wraps its send intent in a
 * chooser and starts it, so sharedIntent takes the next started activity and unwraps EXTRA_INTENT;
 * ShareMemoObject builds its intent without starting one, and the test reads it with getIntent.
 * setUp resets the stores, mounts storage so files can be written, and builds a bare Activity to
 * share from.
 */
package com.lge.qmemoplus.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.LinearLayout;


import com.lge.qmemoplus.content.ProviderTest;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.ui.editor.views.QImageView;
import com.lge.qmemoplus.ui.editor.views.QTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Sharing a memo out: its exported files through SharePopupUtils, its picture through ShareMemoObject. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        StoreReset.reset();
        StoreReset.mountStorage();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each call takes one started activity off the queue, so calls must follow the show calls one
     * for one and in order.
     */
    private Intent sharedIntent() {
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void exportedFilesGoOutWithTheirTypeAndReadAccess() {
        Uri lqm = Uri.parse("content://com.lge.files.qmemoplus.fileprovider/external/QMemo+/share/a.lqm");
        // One uri gives ACTION_SEND with the uri as its stream.
        SharePopupUtils.showSharePopupForLQM(mActivity, new ArrayList<>(Arrays.asList(lqm)), false);
        Intent one = sharedIntent();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("application/x-qmemoplus", one.getType());
        assertEquals(lqm, one.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((one.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Uri second = Uri.parse("content://com.lge.files.qmemoplus.fileprovider/external/b.pdf");
        // Two uris give ACTION_SEND_MULTIPLE, with both in the stream list and in the ClipData.
        SharePopupUtils.showSharePopupForPDF(mActivity, new ArrayList<>(Arrays.asList(lqm, second)), true);
        Intent two = sharedIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
        assertEquals("application/pdf", two.getType());
        assertEquals(2, two.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(2, two.getClipData().getItemCount());

        SharePopupUtils.showSharePopupForLQX(mActivity, new ArrayList<>(Arrays.asList(lqm)));
        // The same uri shared as LQX or as images differs only in the MIME type.
        assertEquals("application/x-penux", sharedIntent().getType());
        SharePopupUtils.showSharePopupForIMG(mActivity, new ArrayList<>(Arrays.asList(lqm)));
        assertEquals("image/*", sharedIntent().getType());
    }

    @Test
    public void nothingToShareShowsTheFailureInstead() {
        // An empty list starts no chooser and shows the share_failed toast instead.
        SharePopupUtils.showSharePopupForLQM(mActivity, new ArrayList<>(), false);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(mActivity.getString(com.lge.qmemoplus.R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memoIsSharedAsItsTextAndItsImages() throws Exception {
        LinearLayout root = new LinearLayout(mActivity);
        QTextView text = new QTextView(mActivity, 16f);
        text.getText().append("shopping list");
        root.addView(text);
        QImageView image = new QImageView(mActivity, 500);
        // The image must exist at the absolute path the view resolves from its relative path, so
        // its parent folders are made and three bytes are written there.
        image.setImageRelativePath("photo.jpg", 5);
        File photo = new File(image.getImageAbsolutePath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        root.addView(image);

        ShareMemoObject share = new ShareMemoObject(mActivity, root, 5);
        share.setIntentForShareObject();
        Intent intent = share.getIntent();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The text view's contents come out with a newline after them.
        assertEquals("shopping list\n", intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content uri under the app's file provider authority, not as a
        // file path.
        assertEquals("com.lge.files.qmemoplus.fileprovider", stream.getAuthority());
    }

    @Test
    public void memoPictureIsSharedAsAnImageFile() {
        // A plain 20 by 30 yellow bitmap is enough to be written out and shared.
        Bitmap picture = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.YELLOW);
        ShareMemoObject share = new ShareMemoObject(mActivity, 5);
        share.setIntentForShareBitmap(picture);

        Intent intent = share.getIntent();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lge.files.qmemoplus.fileprovider", stream.getAuthority());
        // The bitmap is shared as a file whose name ends in .jpg.
        assertTrue(stream.getPath().endsWith(".jpg"));
    }
}
