/*
 * Turns one drawing bitmap into one of three outputs: a new memo with the drawing attached, a PNG
 * flattened onto white and added to the media store, or a temporary PNG whose path and rotation go
 * into preferences. saveToQMemoplus creates an empty memo row first, writes the bitmap under that
 * memo's directory, records the file as a path entry, then fills in category, text object,
 * thumbnail and color and broadcasts the memo. The constructor's bitmap is shared state that
 * saveToQMemoplus and saveImage recycle, so saveDrawingTemp must be called before either of them.
 */
package com.lge.qmemoplus.ui.editor.penprime.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.compatible.image.MemoThumbnailFactory;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FloatingSave {

    private static final String LOG_TAG = FloatingSave.class.getSimpleName();

    private Bitmap mDrawingBitmap;
    private Context mContext;

    /**
     * The bitmap must be non-null, since its size is read for the log line straight away.
     */
    public FloatingSave(Context context, Bitmap bitmap) {
        mContext = context;
        mDrawingBitmap = bitmap;
        Log.d(LOG_TAG, "mDrawingBitmap : " +
                mDrawingBitmap.getWidth() + " x " + mDrawingBitmap.getHeight());
    }

    /**
     * The memo id comes first because both the drawing directory and the path row are keyed by it;
     * each later step runs only if the one before succeeded.
     */
    public void saveToQMemoplus() {
        long memoId = createMemo();
        // -1 is the failure value checked for saveMemo.
        if (memoId == -1) {
            return;
        }
        File savingDrawing = saveBitmapToQMemoPlus(mDrawingBitmap, memoId);
        if (savingDrawing == null) {
            return;
        }
        insertDrawingBitmap(memoId, savingDrawing.getName());
        insertMemoObject(memoId);
    }

    private long createMemo() {
        Memo memo = new Memo();
        MemoFacade memoFacade = new MemoFacade(mContext);
        return memoFacade.saveMemo(memo);
    }

    /**
     * Records the saved file as a single path entry placed at the origin of page 0, with empty
     * lists passed for the other two collections.
     */
    private boolean insertDrawingBitmap(long memoId, String fileName) {
        List<MemoPath> memoPaths = new ArrayList<>();
        MemoPath memoPath = new MemoPath();
        memoPath.mFileName = fileName;
        memoPath.mOffset = 0f;
        memoPath.mLeft = 0f;
        memoPath.mTop = 0f;
        memoPath.mPage = 0;
        memoPath.setMemoId(memoId);
        memoPaths.add(memoPath);
        MemoFacade memoFacade = new MemoFacade(mContext);
        return memoFacade.saveMemoPaths(memoPaths, Collections.emptyList(),
                Collections.emptyList(), DeviceInfoUtils.getRealDeviceMaxSize(mContext), memoId);
    }

    private boolean insertMemoObject(long memoId) {
        CategoryFacade categoryFacade = new CategoryFacade(mContext);
        Memo memo = MemoConstruct.getDefaultMemo(mContext);
        MemoFacade memoFacade = new MemoFacade(mContext);
        long categoryId;

        // The account name is read from the status provider's getType answer, and AccountManager
        // is used only when that answer is empty.
        Uri uri = Uri.withAppendedPath(Uri.parse("content://com.lge.qmemoplus.status"), "accountName");
        String accountName = mContext.getContentResolver().getType(uri);
        if (TextUtils.isEmpty(accountName)) {
            accountName = AccountManager.getAccount();
        }

        final String categoryScreenMemo = "Screen Memo";
        categoryId = categoryFacade.getOriginalCategoryId(accountName, categoryScreenMemo);
        // -1 means the account has no "Screen Memo" category yet, so one is created with that
        // category's default icon.
        if (categoryId == -1) {
            categoryId = categoryFacade.addDefaultCategory(
                    categoryScreenMemo,
                    accountName,
                    CategoryUtils.instance().getDefaultCategoryInfo(mContext, categoryScreenMemo).getIconId());
        }

        memo.setCategoryId(categoryId);
        memo.setDesc("");

        // Reuses the id from createMemo, so the fields set here belong to the memo row already
        // created rather than to a new one.
        memo.setId(memoId);
        memo.setUid(UUID.randomUUID().toString());
        memo.setDrawLayoutHeight(DeviceInfoUtils.getRealDeviceMaxSize(mContext));
        // The object order names a single entry, matching the one empty text object added at index
        // 0.
        memo.setObjectOrder("I");
        memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(mContext));
        ArrayList<MemoObject> objects = new ArrayList<>();
        objects.add(MemoFacade.getEmptyTextObject(memoId, 0));

        memo.setColor(MemoColorManager.instance(mContext).getMemoColorList()[0]);

        boolean result = memoFacade.saveMemoObjects(objects);
        // The thumbnail must be built before updateMemo, because it sets the draw image path that
        // the update then writes.
        boolean insertedThumb = insertMemoThumbnail(memo);
        // True only if the objects saved and the update succeeded; updateMemo is skipped when
        // insertedThumb is false, though insertMemoThumbnail as written always returns true.
        result &= insertedThumb && memoFacade.updateMemo(memo);
        // The new-memo broadcast is sent whatever result holds.
        MemoChangeBroadcast.sendNewMemo(mContext, memo);
        return result;
    }

    /**
     * Uses the first memo color as the thumbnail background and sets the draw image only when a
     * thumbnail path came back; an empty path still yields true.
     */
    private boolean insertMemoThumbnail(final Memo memo) {
        int backgroundIndex = MemoColorManager.instance(mContext).getMemoColorList()[0];
        MemoThumbnailFactory memoThumbnailFactory = new MemoThumbnailFactory(mContext, 0);
        String thumbnailPath = memoThumbnailFactory.saveThumbnail(
                memo.getId(),
                backgroundIndex,
                DimenUtils.getFontSizeCompatible(mContext, 0f, 0),
                memo.getIsLocked(),
                true);
        if (!TextUtils.isEmpty(thumbnailPath)) {
            memo.setDrawImage(FileUtils.getRelativePath(mContext, thumbnailPath));
        }
        return true;
    }

    /**
     * Returns null when the memo directory cannot be made; otherwise the drawing goes into its
     * "drawings" subfolder.
     */
    private String getSavingDrawingDir(long memoId) {
        String qmemoplusDir = FileUtils.makeQMemoPlusDir(mContext, memoId, 0);
        if (qmemoplusDir != null) {
            return qmemoplusDir + File.separator + "drawings";
        }
        return null;
    }

    /**
     * Save errors are logged, and null is returned if the file could not be written. The
     * finally block recycles both the passed bitmap and mDrawingBitmap.
     */
    private File saveBitmapToQMemoPlus(Bitmap bitmap, long memoId) {
        // A null savingPath gives new File(null, fileName), which is legal, so the null check can
        // sit inside the try and the finally block still recycles the bitmaps.
        String savingPath = getSavingDrawingDir(memoId);
        String fileName = System.currentTimeMillis() + ".png";
        File savingDrawing = new File(savingPath, fileName);
        try {
            if (savingPath == null) {
                return null;
            }
            BitmapUtils.saveBitmapToFile(savingDrawing, bitmap);
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
            savingDrawing = null;
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            dispose();
        }
        return savingDrawing;
    }

    /**
     * Flattens the drawing onto white, writes it under the floating memo directory with a dated
     * unique name, registers it in the media store and returns a FileProvider URI, or null if
     * anything failed.
     */
    public Uri saveImage() {
        File dir = SaveUtils.getFloatingMemoDir(mContext);
        File file;
        long dateTaken = System.currentTimeMillis();
        String fileName = SaveUtils.getSavingFileName(mContext, dir, dateTaken);
        file = new File(dir, fileName);

        Bitmap overlayedBitmap = null;
        Bitmap bitmap = mDrawingBitmap;
        Uri savedImageUri = null;
        try {
            // A null background selects the white fill branch, so transparent pixels come out
            // white in the PNG.
            overlayedBitmap = overlayBitmap(null, bitmap);
            if (overlayedBitmap == null) {
                Log.d(LOG_TAG, "bitmap is null");
            } else {
                Log.d(LOG_TAG, "bitmap is NOT null");
                BitmapUtils.saveBitmapToFile(file, overlayedBitmap);
                insertMediaDB(file, overlayedBitmap.getWidth(), overlayedBitmap.getHeight(), dateTaken);
                savedImageUri = MediaUtils.getFileUriFromFileProvider(mContext, file);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, e.getMessage());
        } finally {
            // bitmap is the same object as mDrawingBitmap, so once it is recycled here dispose
            // finds it recycled and leaves the field pointing at the recycled bitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (overlayedBitmap != null && !overlayedBitmap.isRecycled()) {
                overlayedBitmap.recycle();
            }
            dispose();
        }
        return savedImageUri;
    }

    /**
     * With no background the result has the drawing's size and config, e.g. a 1080 x 1920 drawing
     * yields a 1080 x 1920 white-filled copy with the drawing drawn at the top-left; with a
     * background, its size is used and the drawing is drawn on top of it.
     */
    private Bitmap overlayBitmap(Bitmap backgroundImg, Bitmap bitmap) {
        Bitmap newImg;
        Canvas canvas;
        if (backgroundImg == null) {
            newImg = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            newImg.eraseColor(Color.WHITE);
            canvas = new Canvas(newImg);
            canvas.drawBitmap(bitmap, new Matrix(), null);
        } else {
            newImg = Bitmap.createBitmap(backgroundImg.getWidth(), backgroundImg.getHeight(), backgroundImg.getConfig());
            canvas = new Canvas(newImg);
            canvas.drawBitmap(backgroundImg, new Matrix(), null);
            canvas.drawBitmap(bitmap, new Matrix(), null);
        }
        return newImg;
    }

    private Uri insertMediaDB(File out, int width, int height, long dateTaken) {
        return MediaUtils.insertImageToMediaStore(mContext, out, dateTaken, width, height, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * Writes the drawing without recycling it, and stores the absolute file path and the rotation
     * under two preference keys.
     */
    public void saveDrawingTemp(int dstRotation) {
        String saveDirectory = FileUtils.getFloatingDrawingTempPath(mContext);
        File dirFile = new File(saveDirectory);
        FileUtils.makeDir(dirFile);

        String fileName = System.currentTimeMillis() + ".png";
        File saveFile = new File(dirFile, fileName);
        BitmapUtils.saveBitmapToFile(saveFile, mDrawingBitmap);
        PreferenceManager preferenceManager = new PreferenceManager(mContext);
        preferenceManager.putData("PREF_KEY_DRAWING_TEMP", saveFile.getAbsolutePath());

        Log.d(LOG_TAG, "bitmap temp saveing rotation = " + dstRotation);
        preferenceManager.putData("PREF_KEY_DRAWING_ROTATION", dstRotation);
    }

    /**
     * Nulls the field only when it recycles the bitmap here; a bitmap already recycled by the
     * caller stays referenced.
     */
    private void dispose() {
        if (mDrawingBitmap != null && !mDrawingBitmap.isRecycled()) {
            mDrawingBitmap.recycle();
            mDrawingBitmap = null;
        }
    }

}
