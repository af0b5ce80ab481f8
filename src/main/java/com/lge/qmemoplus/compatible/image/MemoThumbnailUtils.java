/*
 * Returns the file path of a memo's thumbnail. A stored thumbnail is reused when its record names
 * a file that exists and is non-empty; otherwise a new one is rendered with MemoThumbnailFactory
 * at the memo's device width.
 */
package com.lge.qmemoplus.compatible.image;

import android.content.Context;
import android.text.TextUtils;

import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.List;

public class MemoThumbnailUtils {

    /**
     * returns a thumbnail of Memo.
     *
     * @param context the context of app
     * @param memo thumbnail of memo
     * @return thumbnail
     */
    public static String getThumbnail(final Context context, final Memo memo) {
        if (memo == null) {
            return null;
        }
        MemoFacade facade = new MemoFacade(context);
        long memoId = memo.getId();
        List<MemoObject> thumbnailObjects = facade.loadMemoObjectTumbnail(memoId);
        MemoObject thumbnailObject = null;
        String path = null;
        if (thumbnailObjects != null && thumbnailObjects.size() > 0) {
            thumbnailObject = thumbnailObjects.get(0);
        }
        // A missing record or empty file name leaves path null, which forces the thumbnail to be
        // regenerated below.
        if (thumbnailObject == null || TextUtils.isEmpty(thumbnailObject.getFileName())) {
            // do nothing
        } else {
            path = FileUtils.getAbsolutePath(context, memoId,
                    "images", thumbnailObject.getFileName(), memo.getIsLocked());
        }
        if (!validThumbnail(path)) {
            // True when the memo is not autolinked. It is passed as the fifth argument, the
            // isSetAutoLink parameter, of the five-argument overload.
            boolean isColorChanged = memo.getIsAutoLinked() == 0;
            MemoThumbnailFactory factory = new MemoThumbnailFactory(context, memo.getDeviceWidth());
            path = factory.saveThumbnail(memo.getId(), memo.getColor(), memo.getFontSizePx(),
                    memo.getIsLocked(), isColorChanged);
        }
        return path;
    }

    /**
     * A path is valid only if it is non-null and names an existing file of non-zero length; a
     * zero-byte file counts as missing.
     */
    private static boolean validThumbnail(final String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return file.length() == 0 ? false : true;
    }
}
