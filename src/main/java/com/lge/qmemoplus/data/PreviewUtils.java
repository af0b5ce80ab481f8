/*
 * Builds the list-preview fields of a memo by scanning its content objects in order, either the
 * live editor views or the stored memo objects, and also refreshes a stored memo's preview and
 * decodes preview bitmaps. The scan keeps its state in static fields, which each public
 * setPreviewObjectData call resets first, and then collects the first image path, the first
 * contiguous run of non-blank text and the first contiguous run of checkboxes. It also builds an
 * order string of "I", "T" and "C" letters in the order each kind first contributed, falling back
 * to "A" or "V". refreshMemoPreview loads a memo, reruns that scan, marks its sync status,
 * regenerates the thumbnail when needed and saves the memo. getPreviewImage decodes an image file
 * for preview, scaling, rotating or cropping it as its arguments require.
 */
package com.lge.qmemoplus.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.compatible.image.MemoThumbnailFactory;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.ui.editor.views.QImageView;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QView;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.StringUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.IOException;
import java.util.List;

public class PreviewUtils {
    private static final String TAG = PreviewUtils.class.getSimpleName();
    /**
     * Long images are cropped to a height of at most this many times their width; for example, a
     * 1000x5000 image is decoded only in its top region of 1000x3000.
     */
    private static final int MAX_PREDICTED_SCREEN_RATIO = 3;
    /**
     * Limit in characters on the collected text and on each checkbox description, measured on the
     * spanned text after parsing from HTML, so markup does not count.
     */
    public static final int MAX_TEXT_LENGTH = 300;
    // ------------//
    // Preview //
    // ------------//
    private static String sFirstImage = "";
    /**
     * Scan state shared by the helpers below; sOrder holds one letter per kind in first-seen
     * order, for example "IT" when an image comes before the first text.
     */
    private static String sFirstText = "";
    private static String sCheckBox = "";
    private static String sOrder = "";
    /**
     * A block starts at its first matching object and finishes at the first later object of
     * another type, so only the first contiguous run of text or checkboxes is collected.
     */
    private static boolean sIsStartCheckBox = false;
    private static boolean sIsFinishCheckBox = false;
    private static boolean sIsStartText = false;
    private static boolean sIsFinishText = false;
    /**
     * Holds "A" or "V" for whichever of those types came first; it is used only when nothing else
     * was recorded in the order.
     */
    private static String sAudioOrVideo = "";

    /**
     * Must run before every scan, since all helpers append to or test these static fields.
     */
    private static void initVariable() {
        sFirstImage = "";
        sFirstText = "";
        sCheckBox = "";
        sOrder = "";
        sIsStartCheckBox = false;
        sIsFinishCheckBox = false;
        sIsStartText = false;
        sIsFinishText = false;
        sAudioOrVideo = "";
    }

    /**
     * Visits the editor's children in display order and skips any that are not QView. For each
     * child, image info is handled before text and checkbox, so an image's "I" lands before a "T"
     * or "C" added on the same pass.
     */
    public static void setPreviewObjectData(Context context, Memo memo, ViewGroup editor) {
        initVariable();
        int size = editor.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = editor.getChildAt(i);

            if (view instanceof QView) {
                setObjectInfo(context, view);
                setTextObject(context, view);
                setCheckBoxInfo(context, view);

                // Ending early needs a later object of another type to close each block, so a memo
                // that ends inside its text or checkbox run is scanned to the end.
                if (isFinishPreviewInfo()) {
                    break;
                }
            }
        }

        // The "A"/"V" fallback is applied only when no image, text or checkbox added a letter.
        if (TextUtils.isEmpty(sOrder) && !TextUtils.isEmpty(sAudioOrVideo)) {
            sOrder = sAudioOrVideo;
        }

        memo.setPreviewImage(sFirstImage);
        memo.setDesc(StringUtils.removeAutoLink(sFirstText));
        memo.setCheckboxDesc(StringUtils.removeAutoLink(sCheckBox));
        memo.setObjectOrder(sOrder);
    }

    /**
     * Same scan as the editor version, but over stored objects, reading text from each object's
     * stored description instead of from a view.
     */
    public static void setPreviewObjectData(Context context, Memo memo, List<MemoObject> memoObjects) {
        initVariable();
        for (int i = 0; i < memoObjects.size(); i++) {
            setObjectInfo(context, memoObjects.get(i));
            setTextObject(memoObjects.get(i));
            setCheckBoxInfo(context, memoObjects.get(i));

            if (isFinishPreviewInfo()) {
                break;
            }
        }

        if (TextUtils.isEmpty(sOrder) && !TextUtils.isEmpty(sAudioOrVideo)) {
            sOrder = sAudioOrVideo;
        }

        memo.setPreviewImage(sFirstImage);
        memo.setDesc(StringUtils.removeAutoLink(sFirstText));
        memo.setCheckboxDesc(StringUtils.removeAutoLink(sCheckBox));
        memo.setObjectOrder(sOrder);
    }

    /**
     * True only once an image path is set and both the text and checkbox blocks have been closed
     * by a following object.
     */
    private static boolean isFinishPreviewInfo() {
        return !TextUtils.isEmpty(sFirstImage) && sIsFinishText && sIsFinishCheckBox;
    }

    /**
     * Type 1 goes to image handling; types 3 and 4 record "A" or "V" only while neither is set, so
     * the first of them seen wins.
     */
    private static void setObjectInfo(Context context, View view) {
        if (((QView) view).getQViewType() == 1) {
            setImageObject(context, view);
        } else if (((QView) view).getQViewType() == 3) {
            if (TextUtils.isEmpty(sAudioOrVideo)) {
                sAudioOrVideo = "A";
            }
        } else if (((QView) view).getQViewType() == 4) {
            if (TextUtils.isEmpty(sAudioOrVideo)) {
                sAudioOrVideo = "V";
            }
        }
    }

    private static void setObjectInfo(Context context, MemoObject object) {
        int type = object.getType();
        if (type == 1) {
            setImageObject(context, object);
        } else if (type == 3) {
            if (TextUtils.isEmpty(sAudioOrVideo)) {
                sAudioOrVideo = "A";
            }
        } else if (type == 4) {
            if (TextUtils.isEmpty(sAudioOrVideo)) {
                sAudioOrVideo = "V";
            }
        }
    }

    private static void setCheckBoxInfo(Context context, View view) {
        if (((QView) view).getQViewType() == 5) {
            // When the order is exactly "TI", checkboxes are left out of the preview entirely;
            // other orders such as "IT" do not block them.
            if ("TI".equals(sOrder)) {
                return;
            }
            if (!sIsFinishCheckBox) {
                // Descriptions of consecutive checkboxes are concatenated; "C" is added once, on
                // the first one.
                sCheckBox += ((QTextView) view).getCheckboxDesc();
                if (!sIsStartCheckBox) {
                    sOrder += "C";
                }
                sIsStartCheckBox = true;
            }
        } else if (sIsStartCheckBox) {
            sIsFinishCheckBox = true;
        }
    }

    private static void setCheckBoxInfo(Context context, MemoObject object) {
        if (object.getType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
            if ("TI".equals(sOrder)) {
                return;
            }
            if (!sIsFinishCheckBox) {
                sCheckBox += getCheckBoxDesc(object);
                if (!sIsStartCheckBox) {
                    sOrder += "C";
                }
                sIsStartCheckBox = true;
            }
        } else if (sIsStartCheckBox) {
            sIsFinishCheckBox = true;
        }
    }

    /**
     * Parses the stored HTML to spans, cuts them to MAX_TEXT_LENGTH characters, converts back to
     * HTML, then prefixes the checked value and appends a newline. With isChecked 1 this yields
     * "1" + html + "\n", whose first character isCheckboxChecked reads.
     */
    private static String getCheckBoxDesc(MemoObject object) {
        SpannableStringBuilder ret = new SpannableStringBuilder();
        ret.append(QHtml.fromHtml(object.getDesc()));
        if (ret.length() > MAX_TEXT_LENGTH) {
            ret = (SpannableStringBuilder)ret.subSequence(0, MAX_TEXT_LENGTH);
        }
        String result = QHtml.toHtml(ret);
        int isChecked = object.getIsChecked();
        return isChecked + result + "\n";
    }

    private static void setImageObject(Context context, View view) {
        if (TextUtils.isEmpty(sFirstImage)) {
            // Only the first image is kept, stored as a path relative to the app's storage; later
            // images change nothing.
            sFirstImage = FileUtils.getRelativePath(context, ((QImageView) view).getImageAbsolutePath());
            sOrder += "I";
        }
    }

    private static void setImageObject(Context context, MemoObject object) {
        if (TextUtils.isEmpty(sFirstImage)) {
            sFirstImage = FileUtils.getRelativePath(context, object.getFileName());
            sOrder += "I";
        }
    }

    private static void setTextObject(Context context, View view) {
        if (((QView) view).getQViewType() == 0) {
            // When the order is exactly "CI", text is left out of the preview.
            if ("CI".equals(sOrder)) {
                return;
            }
            if (!sIsFinishText) {
                // Separates consecutive text objects with a newline once some text is collected;
                // this runs before the blank check, so a blank object inside the run still adds a
                // newline.
                if (!TextUtils.isEmpty(sFirstText.trim())) {
                    sFirstText += "\n";
                }
                // Whitespace-only text neither starts the block nor adds "T", but it can still
                // close an open block only if it is of another type, which it is not.
                if (!TextUtils.isEmpty(((QTextView) view).getText().toString().trim())) {
                    sIsStartText = true;
                    sFirstText += QHtml.toHtml(((QTextView) view).getText());
                    if (sOrder.indexOf("T") == -1) {
                        sOrder += "T";
                    }

                    // The whole accumulated text is re-parsed and cut to MAX_TEXT_LENGTH after
                    // every append, so the limit applies to the total, not to each object.
                    SpannableStringBuilder span = new SpannableStringBuilder();
                    span.append(QHtml.fromHtml(sFirstText));
                    if (span.length() > MAX_TEXT_LENGTH) {
                        span = (SpannableStringBuilder)span.subSequence(0, MAX_TEXT_LENGTH);
                    }
                    sFirstText = QHtml.toHtml(span);
                }
            }
        } else if (sIsStartText) {
            sIsFinishText = true;
        }
    }

    private static void setTextObject(MemoObject object) {
        if (object.getType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
            if ("CI".equals(sOrder)) {
                return;
            }
            if (!sIsFinishText) {
                if (!TextUtils.isEmpty(sFirstText.trim())) {
                    sFirstText += "\n";
                }
                // Blankness is judged on the raw description with newlines removed, while the HTML
                // description is what gets appended.
                if (!TextUtils.isEmpty(object.getDescRaw().replaceAll("\n", "").trim())) {
                    sIsStartText = true;
                    sFirstText += object.getDesc();
                    if (sOrder.indexOf("T") == -1) {
                        sOrder += "T";
                    }

                    SpannableStringBuilder span = new SpannableStringBuilder();
                    span.append(QHtml.fromHtml(sFirstText));
                    if (span.length() > MAX_TEXT_LENGTH) {
                        span = (SpannableStringBuilder)span.subSequence(0, MAX_TEXT_LENGTH);
                    }
                    sFirstText = QHtml.toHtml(span);
                }
            }
        } else if (sIsStartText) {
            sIsFinishText = true;
        }
    }

    /**
     * Check checkbox information : check
     *
     * @param checkboxDesc - checkbox description + isChecked
     * @return: true check
     */
    public static boolean isCheckboxChecked(String checkboxDesc) throws CheckboxCheckedFormatException {
        // An empty string has no leading flag character to read.
        if (checkboxDesc.length() < 1) {
            throw new CheckboxCheckedFormatException();
        }

        try {
            // Only the first character is read: "1Milk" gives true, "0Milk" gives false, and
            // "2..." or "xMilk" raise CheckboxCheckedFormatException, the latter via the caught
            // NumberFormatException.
            int check = Integer.valueOf(checkboxDesc.substring(0, 1));
            if (check == 1) {
                return true;
            } else if (check == 0) {
                return false;
            } else {
                throw new CheckboxCheckedFormatException();
            }
        } catch (NumberFormatException e) {
            throw new CheckboxCheckedFormatException();
        }
    }
    // -----------------//
    // Validation Check //
    // -----------------//

    public static boolean isEmptyMemoIgnoreReminder(Memo memo) {
        // The memo counts as empty only when all six fields are empty; text, image and checkbox
        // content show up through the object order, and reminder data is not consulted.
        if (!TextUtils.isEmpty(memo.getBrowserUrl()) ||
                !TextUtils.isEmpty(memo.getDrawImage()) ||
                !TextUtils.isEmpty(memo.getCheckboxDesc()) ||
                !TextUtils.isEmpty(memo.getObjectOrder()) ||
                !TextUtils.isEmpty(memo.getWeather()) ||
                !TextUtils.isEmpty(memo.getLocation())) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when the memo no longer exists, otherwise the result of saving it; the preview
     * fields are rebuilt from the stored objects before saving.
     */
    public static boolean refreshMemoPreview(Context context, long memoId, boolean checkThumbnail) {
        MemoFacade facade = new MemoFacade(context);
        Memo memo = facade.loadMemo(memoId);

        if (memo == null) {
            return false;
        }

        Log.d(TAG, "[refreshMemoPreview] refresh preview");
        List<MemoObject> objectList = facade.loadMemoObjects(memoId);
        PreviewUtils.setPreviewObjectData(context, memo, objectList);
        // Locked memos in Evernote sync mode are marked as not needing sync; every other memo is
        // marked as needing it.
        if (memo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED && SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
        } else {
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        }

        // Only memos that already have a thumbnail get a new one; with checkThumbnail set, only
        // when a checkbox lies within the thumbnail's height.
        if (!TextUtils.isEmpty(memo.getDrawImage())) {
            boolean isDrawThumbnail = true;
            if (checkThumbnail) {
                isDrawThumbnail = isCheckBoxInThumbnail(context, objectList);
            }
            if (isDrawThumbnail) {
                Log.d(TAG, "[refreshMemoPreview] refresh Thumbnail");
                refreshThumbnail(context, memo);
            }
        }
        return facade.updateMemo(memo);
    }

    /**
     * Walks objects in list order and stops at the first whose Y exceeds the thumbnail height, so
     * a checkbox counts only if it is listed before any such object.
     */
    private static boolean isCheckBoxInThumbnail(Context context, List<MemoObject> objectList) {
        int thumbnailHeight = DimenUtils.getThumbnailHeight(context);

        for (MemoObject object : objectList) {
            if (object.getY() > thumbnailHeight) {
                return false;
            }
            if (object.getType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty save result clears the thumbnail path; a non-empty result whose relative path is
     * empty leaves the old path in place.
     */
    private static void refreshThumbnail(Context context, Memo memo) {
        int deviceWidth = memo.getDeviceWidth();

        boolean isAutoLink = true;
        if (memo.getIsAutoLinked() == 0) {
            isAutoLink = false;
        }

        MemoThumbnailFactory factory = new MemoThumbnailFactory(context, deviceWidth);
        String path = factory.saveThumbnail(memo.getId(), memo.getColor(), memo.getFontSizePx(),
                memo.getIsLocked(), isAutoLink);
        if (!TextUtils.isEmpty(path)) {
            String thumbnailPath = FileUtils.getRelativePath(context, path);
            if (!TextUtils.isEmpty(thumbnailPath)) {
                memo.setDrawImage(thumbnailPath);
            }
        } else {
            memo.setDrawImage("");
        }
    }

    public static Bitmap getPreviewImage(String imagePath, boolean keepExifData, int degree, int sWidth, int sHeight) {
        long start = System.currentTimeMillis();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decoding fills in the image size without allocating pixels, so the ratio
        // test costs no bitmap memory.
        BitmapFactory.decodeFile(imagePath, options);

        float ratio = (float)options.outWidth / (float)options.outHeight;
        float screenRatio = (float)sWidth / (float)sHeight;

        Log.d(TAG, "[getPreviewImage] DECODE TIME " + (System.currentTimeMillis() - start));

        // src img ratio != screen ratio --> scale img to screen ratio for expected image ratio
        // keepExifData == true --> keep original image
        if (!keepExifData && (degree % 360 != 0 || !isSameRatio(screenRatio, ratio)) && (sWidth > 0 && sHeight > 0)) {

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            start = System.currentTimeMillis();

            if (bitmap == null) {
                Log.d(TAG, "[getPreviewImage] bitmap is null");
                return null;
            }

            if (!isSameRatio(screenRatio, ratio)) {
                try {
                    // On OutOfMemoryError the unscaled bitmap is kept and processing continues.
                    bitmap = Bitmap.createScaledBitmap(bitmap, sWidth, sHeight, true);
                    Log.d(TAG, "[getPreviewImage] createScaledBitmap TIME " + (System.currentTimeMillis() - start));
                } catch (OutOfMemoryError e) {
                    Log.d(TAG, "catch OutOfMemoryError");
                }
            }

            // Any multiple of 360, including 0 and negative ones, means no rotation is needed.
            if ((degree % 360) == 0) {
                Log.d(TAG, "[getPreviewImage] return scaled bitmap");
                return bitmap;
            }

            if (bitmap == null) {
                Log.d(TAG, "[getPreviewImage] bitmap is null");
                bitmap = null;
                return bitmap;
            }

            return getRotatedBitmap(bitmap, degree, sWidth, sHeight);
        } else {
            Log.d(TAG, "[getPreviewImage] return normal bitmap ");
            Bitmap previewBitmap = null;
            // Long images are decoded only in their top region to limit heap use; an IOException
            // leaves the result null.
            if (BitmapUtils.isLongImage(options.outWidth, options.outHeight)) {
                // for OOM(java heap)
                // do not save whole long image
                // crop long image to 1:3
                try {
                    Rect rect = new Rect(0, 0, options.outWidth,
                            Math.min(options.outWidth * MAX_PREDICTED_SCREEN_RATIO, options.outHeight));
                    BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(imagePath, false);
                    try {
                        previewBitmap = regionDecoder.decodeRegion(rect, new BitmapFactory.Options());
                    } finally {
                        // The decoder is recycled even when region decoding throws.
                        regionDecoder.recycle();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "getPreviewImage:IOException:" + e.getMessage());
                }
            } else {
                previewBitmap = BitmapFactory.decodeFile(imagePath);
            }
            return previewBitmap;
        }
    }

    /**
     * Rotates the bitmap about its centre and works out the rotated bounds from a rectangle
     * transformed by the same matrix. Only quarter turns (90, 270 and the like) resize the canvas
     * to the swapped size, offset to keep the image centred; other angles keep the original size,
     * so corners outside it are cut. Example: 1080x1920 at 90 degrees gives a 1920x1080 canvas
     * with offsetX = (1920-1080)/2 = 420 and offsetY = -420.
     */
    private static Bitmap getRotatedBitmap(Bitmap bitmap, int degree, int sWidth, int sHeight) {
        long start = System.currentTimeMillis();

        // bitmap normalization
        Path path = new Path();
        Matrix matrix = new Matrix();
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        path.reset();
        path.addRect(bounds, Path.Direction.CW);
        matrix.setRotate(degree, bounds.centerX(), bounds.centerY());
        path.transform(matrix);
        path.computeBounds(bounds, true);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int offsetX = 0;
        int offsetY = 0;
        if (degree % 180 != 0 && degree % 90 == 0) {
            width = (int)bounds.width();
            offsetX = (width - bitmap.getWidth()) / 2;
            height = (int)bounds.height();
            offsetY = (height - bitmap.getHeight()) / 2;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.translate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, matrix, new Paint());
        Log.d(TAG, "[getPreviewImage] rotate bitmap  TIME " + (System.currentTimeMillis() - start));

        return resultBitmap;
    }

    /**
     * Ratios are compared with an absolute tolerance of 0.2, so 0.56 and 0.60 count as the same
     * while 0.56 and 0.80 do not.
     */
    private static boolean isSameRatio(float a, float b) {
        final double RATIO_RANGE = 0.2;
        Log.d(TAG, "[getPreviewImage] " + b + " obj " + a);
        return (Math.abs(a - b) <= RATIO_RANGE);
    }

}
