/*
 * Renders a memo's text objects and up to two drawing layers onto one canvas, halves it, and
 * writes it as a JPEG thumbnail. The public saveThumbnail methods reach a private saveThumbnail
 * that loads objects and paths through MemoFacade. It runs a cheap drawing precheck, sets up the
 * canvas, draws text objects and then drawings over them, and saves. For the main thumbnail it
 * also records a thumbnail-type MemoObject in the database. setMemoInfo, which the constructor
 * calls, must fix the paper and layout sizes before any render. When the channel is 1, a
 * home-panel preview is written and a widget update is broadcast first.
 */
package com.lge.qmemoplus.compatible.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.lge.qmemoplus.appwidget.QMemoPlusFullAppWidgetProvider;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * It generates memo thumbnail.
 *
 */
public class MemoThumbnailFactory extends MemoImageConverter {
    private static final String TAG = MemoThumbnailFactory.class.getSimpleName();
    public static final String THUMB_NAME = "thumb";

    /**
     * Defaults to 0; only the value 1 is tested, in saveThumbnail, where it adds the home-panel
     * preview step.
     */
    private int mChannel = 0;

    /**
     * Overwritten by each private saveThumbnail run from precheckDraw, so it describes the last
     * memo rendered.
     */
    private boolean mHasDrawing = false;

    public MemoThumbnailFactory(Context context, int memoWidth) {
        super(context);
        initialize(context, memoWidth, true);
    }

    @Override
    protected void initialize(final Context context, final int memoWidth, final boolean isSetAutoLink) {
        setMemoInfo(memoWidth, isSetAutoLink);
    }

    /**
     * A memoWidth below 1, such as 0, falls back to the paper width, which is the device's shorter
     * side. The layout width takes the padding off both sides: a paper width of 1080 with padding
     * 24 gives 1032.
     */
    public void setMemoInfo(final int memoWidth, final boolean isSetAutoLink) {
        this.mIsSetAutoLink = isSetAutoLink;
        this.mMemoWidth = memoWidth;
        mPaperWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        if (memoWidth < 1) {
            mMemoWidth = mPaperWidth;
        }
        mQLayoutWidth = mPaperWidth
                - (DimenUtils.getQViewLayoutPadding(mContext) * 2);
        mPaperHeight = DimenUtils.getThumbnailHeight(mContext);
    }

    @Override
    protected boolean isCuttable(float linkThreshold, int type, int memoObjectBottom, int qViewLayoutHeight) {
        // All three conditions must hold. For example, threshold 0.2, type 0 and an object bottom
        // of 900 against a layout height of 800 give true; a threshold of 0.3 gives false whatever
        // the other values.
        return linkThreshold < 0.27f && type == 0 && memoObjectBottom > qViewLayoutHeight;
    }

    public boolean getHasDrawing() {
        return mHasDrawing;
    }

    /**
     * Draws the first path bitmap and, unless the memo is single-page, a second one below it. It
     * returns false when the first cannot be drawn, and true once it has been, even if the second
     * fails. The second layer's y offset is the first bitmap's height: a first bitmap 600 pixels
     * tall puts the second at y 600.
     */
    private boolean drawPathObjects(long memoId, int isLocked, List<MemoPath> memoPaths) {
        if (memoPaths != null && memoPaths.size() > 0) {
            MemoPath memoPath = memoPaths.get(0);
            int pageNumber = 0;
            boolean isSinglePage = false;
            if (memoPaths.size() == 1) {
                if (memoPath.getIsEmpty() == 1) {
                    return false;
                }
                pageNumber = memoPath.getPage();
                // Only a lone path on page 1 counts as single-page, and it is then drawn at y
                // equal to its own height. A lone path on any other page is drawn at y 0.
                if (pageNumber == 1) {
                    isSinglePage = true; // in case of one page only
                }
            }

            // Unlike precheckDraw, this also requires available storage and a decodable file, so
            // the precheck can pass while drawing still returns false.
            if (!StorageUtils.isAvailableStorage()) {
                return false;
            }

            String pathAbsolutePath = FileUtils.getAbsolutePath(mContext, memoId,
                    "drawings", memoPath.getFileName(), isLocked);
            if (pathAbsolutePath == null) {
                return false;
            }
            Bitmap imgObjectBitmap = BitmapFactory.decodeFile(pathAbsolutePath);
            if (imgObjectBitmap == null) {
                Log.d(TAG, "bitmap null");
                return false;
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int drawHeight = 0;
            if (isSinglePage) {
                drawHeight = imgObjectBitmap.getHeight();
            }
            mCanvasDrawManager.drawBitmap(imgObjectBitmap, memoPath.getLeft(), drawHeight, paint);

            // draw second image
            if (!isSinglePage && memoPaths.size() > 1) {
                drawHeight = imgObjectBitmap.getHeight();
                memoPath = memoPaths.get(1);
                if (memoPath.getIsEmpty() == 1) {
                    // Failures on the second layer still return true, because the first layer is
                    // already on the canvas.
                    return true;
                }
                pathAbsolutePath = FileUtils.getAbsolutePath(mContext, memoId,
                        "drawings", memoPath.getFileName(), isLocked);
                if (pathAbsolutePath == null) {
                    return true;
                }
                imgObjectBitmap = BitmapFactory.decodeFile(pathAbsolutePath);
                if (imgObjectBitmap == null) {
                    return true;
                }

                mCanvasDrawManager.drawBitmap(imgObjectBitmap, memoPath.getLeft(), drawHeight, paint);
            }
            return true;
        }
        return false;
    }

    /**
     * A fresh canvas is allocated on every render at paper width by thumbnail height. With
     * isColorChanged it is filled with the first entry of the memo colour list instead of
     * memoColor. mFontSize is set here so that the text drawing that follows uses it.
     */
    private void initCanvas(int memoColor, float fontSizePx, boolean isColorChanged) {
        mCanvasDrawManager.allocNewCanvas(mPaperWidth, mPaperHeight);
        if (isColorChanged) {
            mCanvasDrawManager.drawColor(
                    MemoColorManager.instance(mContext).getMemoColorList()[0]);
        } else {
            mCanvasDrawManager.drawColor(memoColor);
        }

        mFontSize = fontSizePx;
        float paddingStart = DimenUtils.getQViewLayoutPadding(mContext);
        float paddingTop = DimenUtils.getQViewLayoutPadding(mContext);
        mCanvasDrawManager.setCanvasMargin(paddingStart, paddingTop);
    }

    /**
     * saves memo thumbnail to thumb file.
     *
     * @param memoId memo id
     * @param memoColor memo color
     * @param fontSizePx font size
     * @param isLocked locked or not
     * @param isSetAutoLink autolinked or not
     * @param isColorChanged color was changed or not
     * @return saved file absolute path
     */
    public String saveThumbnail(final long memoId, final int memoColor, final float fontSizePx,
                                final int isLocked, final boolean isSetAutoLink, final boolean isColorChanged) {
        // Both private calls below pass true for isSetAutoLink, so rendering goes on even when the
        // memo has no drawing.
        mIsSetAutoLink = isSetAutoLink;
        String imagePath;

        // The preview passes false for isMakeThumbnailObject, so no database record is written for
        // it. The broadcast carrying the memo id is sent only after the preview file has been
        // saved.
        if (mChannel == 1) {
            saveThumbnail(memoId, memoColor, fontSizePx,
                    isLocked, true, false,
                    new File(FileUtils.getHomePanelPreviewAbsoluteName(mContext)
                            + ".jpg"),
                    isColorChanged);

            final Intent updateHomepanel = new Intent("com.lge.qmemoplus.action.ACTION_UPDATE_HOMEPANEL");
            updateHomepanel.setClass(mContext, QMemoPlusFullAppWidgetProvider.class);
            updateHomepanel.putExtra("memo_id", memoId);
            mContext.sendBroadcast(updateHomepanel);
        }

        // The main thumbnail file is the new attachment name with "thumb.jpg" appended, and only
        // this call records a thumbnail object.
        imagePath = FileUtils.getNewAttachAbsoluteName(mContext, memoId,
                "images", ".jpg", isLocked);
        return saveThumbnail(memoId, memoColor, fontSizePx,
                isLocked, true, true,
                new File(imagePath + THUMB_NAME + ".jpg"),
                isColorChanged);
    }

    /**
     * saves memo thumbnail to thumb file.
     *
     * @param memoID memo id
     * @param memoColor memo color
     * @param fontSizePx font size
     * @param isLocked locked or not
     * @param isSetAutoLink autolinked or not
     * @return saved file absolute path
     */
    public String saveThumbnail(final long memoID, final int memoColor, final float fontSizePx,
                                final int isLocked, final boolean isSetAutoLink) {
        // Delegates with isColorChanged false, so the canvas is filled with memoColor.
        return saveThumbnail(memoID, memoColor, fontSizePx,
                isLocked, isSetAutoLink, false);
    }

    /**
     * Order matters: precheck, canvas setup, text objects, drawings, save, optional database
     * record, then dispose. The canvas is disposed on every path that allocated it.
     */
    private String saveThumbnail(final long memoID, final int memoColor, final float fontSizePx,
                                 final int isLocked, final boolean isSetAutoLink, final boolean isMakeThumbnailObject,
                                 File imageFile,
                                 final boolean isColorChanged) {

        MemoFacade memoFacade = new MemoFacade(mContext);
        List<MemoObject> memoObjectList = memoFacade.loadMemoObjects(memoID);

        // drawPathObjects and precheckDraw look at only the first two entries of this list.
        List<MemoPath> memoPaths = memoFacade.loadMemoPaths(memoID, 2);

        mHasDrawing = precheckDraw(memoID, isLocked, memoPaths);
        // When there is no drawing and autolink is off, the method returns null before any canvas
        // is allocated.
        if (!mHasDrawing && !isSetAutoLink) {
            return null;
        }

        initCanvas(memoColor, fontSizePx, isColorChanged);
        // Text objects go down first, so the drawing bitmaps are painted over them.
        drawMemoObjects(memoObjectList, false);

        mCanvasDrawManager.initCanvasPosition();

        boolean result = drawPathObjects(memoID, isLocked, memoPaths);
        if (!result && !isSetAutoLink) {
            // The canvas was already allocated, so it must be disposed before the null return.
            mCanvasDrawManager.dispose();
            return null;
        }

        // The file written is half the canvas size; see saveBitmapToFile.
        saveBitmapToFile(mCanvasDrawManager.getCanvasBitmap(), imageFile);

        if (isMakeThumbnailObject) {
            MemoObject memoObject = getThumbnailObject(memoObjectList);
            updateThumbnailObject(memoFacade, memoID, memoObject,
                    imageFile.getAbsolutePath(), isLocked);
        }

        mCanvasDrawManager.dispose();

        return imageFile.getAbsolutePath();
    }

    /**
     * This only checks that a non-empty first path resolves to a file path; it neither checks
     * storage nor decodes the bitmap. For a lone path flagged empty it returns false; with two
     * paths, the empty flag on the first is not consulted.
     */
    private boolean precheckDraw(final long memoID, final int isLocked, List<MemoPath> memoPaths) {
        if (memoPaths == null || memoPaths.size() == 0) {
            return false;
        }
        MemoPath memoPath = memoPaths.get(0);
        if (memoPaths.size() == 1) {
            if (memoPath.getIsEmpty() == 1) {
                return false;
            }
        }

        String pathAbsolutePath = FileUtils.getAbsolutePath(mContext, memoID,
                "drawings", memoPath.getFileName(), isLocked);
        if (pathAbsolutePath == null) {
            return false;
        }
        return true;
    }

    /**
     * With no object given, it looks up the memo's existing thumbnail record and updates it, or
     * inserts a new one if none exists. Any file the record already points to is deleted before
     * the record is repointed at the new file. It returns whether an insert happened.
     */
    private boolean updateThumbnailObject(MemoFacade memoFacade,
                                           final long memoID, MemoObject memoObject,
                                           final String absoluteFileName,
                                           final int isLocked) {
        boolean isInsert = false;
        if (memoObject == null) {
            isInsert = true;
            List<MemoObject> thumbObject = memoFacade.loadMemoObjectTumbnail(memoID);
            if (thumbObject != null && thumbObject.size() > 0) {
                memoObject = thumbObject.get(0);
            }
            if (memoObject == null) {
                memoObject = new MemoObject();
            } else {
                isInsert = false;
            }
        }

        if (!TextUtils.isEmpty(memoObject.getFileName())) {
            String absoluteName = FileUtils.getAbsolutePath(mContext, memoID,
                    "images", memoObject.getFileName(), isLocked);
            if (!TextUtils.isEmpty(absoluteName)) {
                File file = new File(absoluteName);
                if (file.exists()) {
                    FileUtils.deleteFileAvoidEBUSY(file);
                }
            }
        }

        // The record stores a relative path, the thumbnail type, order 0 and centre alignment. Its
        // size is the full paper size, although the saved image is half that.
        memoObject.setFileName(FileUtils.getRelativePath(mContext, absoluteFileName));
        memoObject.setMemoId(memoID);
        memoObject.setAlignment(Gravity.CENTER);
        memoObject.setType(DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL);
        memoObject.setOrder(0);
        memoObject.setWidth(mPaperWidth);
        memoObject.setHeight(mPaperHeight);
        List<MemoObject> memoObjectList = new ArrayList<>();
        memoObjectList.add(memoObject);
        if (isInsert) {
            memoFacade.saveMemoObjects(memoObjectList);
        } else {
            memoFacade.updateMemoObjects(memoObjectList);
        }
        return isInsert;
    }

    /**
     * Each dimension is halved with filtering: 1080x600 becomes 540x300, and odd sizes lose a
     * pixel to integer division. Only the scaled copy is recycled here; the canvas bitmap is
     * released when the caller disposes the canvas.
     */
    private void saveBitmapToFile(Bitmap bmp, File dest) {
        Bitmap thumbnail = Bitmap.createScaledBitmap(bmp,
                bmp.getWidth() / 2, bmp.getHeight() / 2, true);
        BitmapUtils.saveBitmapToFile(dest, thumbnail);
        if (thumbnail != null) {
            thumbnail.recycle();
        }
    }

    /**
     * sets thumbnail channel.
     *
     * @param channel the thumbnail channel.
     */
    public void setChannel(int channel) {
        // Takes effect only on saveThumbnail calls made after it.
        this.mChannel = channel;
    }

}
