/*
 * Turns a batch of shared items (file paths, URIs, text and a link) and a parallel list of type
 * codes into ordered MemoObject rows for one memo. Media is copied into the memo's attachment
 * folders, the rows are saved through MemoFacade, and the run ends with a single status code.
 * insertObjectListForEditor may first replace the first entry with a cropped JPEG, then calls
 * insertObjectList. That method resets the run counters, adds a leading text object, sends each
 * index to a type handler through insertObject, adds a trailing text object, stores preview data,
 * saves, and folds the counters into getResult. The order counter, the text-before flag and the
 * failure counters are instance fields shared by all handlers during one run; getErrorMessage and
 * isErrorCode interpret the returned codes.
 */
package com.lge.qmemoplus.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.AttachManager;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InsertObjectManager {

    public static final int INSERT_OK = 1;
    /**
     * Error codes are fixed negative offsets from this value, so each one is distinct and
     * INSERT_OK is the only positive result.
     */
    public static final int INSERT_STORAGE_FULL = -9000;
    public static final int INSERT_FILE_SIZE_LIMIT_ALL = INSERT_STORAGE_FULL - 20; // -9020
    public static final int INSERT_IS_EMPTY = INSERT_STORAGE_FULL - 30; // -9030
    public static final int INSERT_UNKNOWN_ERROR = -1;
    public static final int INSERT_FILE_FAIL_ALL = INSERT_STORAGE_FULL - 50; // -9050
    public static final int INSERT_FILE_FAIL_ONE = INSERT_STORAGE_FULL - 40; // -9040
    public static final int INSERT_FILE_SIZE_LIMIT_PART = INSERT_STORAGE_FULL - 10; // -9010
    public static final int INSERT_FILE_FAIL_SOME = INSERT_STORAGE_FULL - 60; // -9060
    public static final int INSERT_TEXT_LENGTH_LIMIT = INSERT_STORAGE_FULL - 70; // -9070

    private static final String TAG = InsertObjectManager.class.getSimpleName();

    /**
     * Rebuilt by initData on every run; objects are appended in display order and saved together
     * at the end.
     */
    List<MemoObject> mMemoObjectList;
    private Context mContext;
    private Memo mMemo;
    private boolean mIsEditor;
    /**
     * mTypeList and mShareList are parallel, read by the same index; after a media item is stored,
     * its mShareList entry is replaced by the attachment's relative path.
     */
    private ArrayList<Integer> mTypeList;
    private ArrayList<String> mShareList;

    /**
     * Told the index of each item just before it is processed, after the per-item storage check
     * passes.
     */
    private WorkingMessage mWorkingMessage = null;

    /**
     * True when the last object added is text; insertEmptyText reads it to decide whether a media
     * object needs a blank text object before it.
     */
    boolean mIsTextObjectPrev = true;
    int mInsertCountImage = 0;
    int mInsertCountAudio = 0;
    int mInsertCountVideo = 0;
    /**
     * Order value for the next object; it is incremented after each object is appended.
     */
    int mObjectOrder = 0;
    int mIsNotSupportSizeCount = 0; // different result from not support file type.
    int mInsertFailCount = 0; // failed file count if not supported format, corrupted file etc.
    boolean mIsTextLengthLimit = false;
    /**
     * Type code of the last object added; checkAndInsertLastText uses it to decide whether the
     * memo should end with an empty text.
     */
    int mLastObjectType = 0;
    /**
     * Filled from the media store only for audio and consumed by setAudioInfo; cleared at the
     * start of each audio or video insert so a video never inherits audio details.
     */
    String[] mAudioInfo = null;

    /**
     * Chooses between the resize-and-rotate save and the rotate-only save in saveNormalBitmap;
     * initData does not reset it, so a value read from an editor intent stays in effect for later
     * runs.
     */
    boolean mIsResizingImage = true;
    /**
     * When true, images beyond the 100th in a run are counted as failures.
     */
    private boolean mIsLimitImageCount;

    public void setWorkingMessageListener(WorkingMessage listener) {
        mWorkingMessage = listener;
    }

    /**
     * Decodes the image downsampled and cuts out the requested rectangle, which is given in
     * full-resolution coordinates; returns null if the file is missing or cannot be decoded.
     */
    private Bitmap getCaptureAllBitmap(Rect rect, String filePath) {

        Bitmap cropped = null;
        int size = 0;
        //get appropriate sample size
        if (rect.width() > rect.height()) {
            size = rect.width();
        } else {
            size = rect.height();
        }
        int MAX_SIZE = BitmapUtils.getMaxTextureSize();

        int sampleSize = 1;
        if (size > MAX_SIZE) {
            sampleSize = (int) Math.pow(2d, Math.ceil(Math.log(size / MAX_SIZE + 1)/Math.log(2d)));
        }

        // get area(rectangle) that is interesting to us
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(filePath));

            // The helper's sample size is divided by 4 to decode at higher quality; integer
            // division turns 1 to 3 into 0, which is raised to 1 (full size), while 8 becomes 2.
            int imageScale = BitmapUtils.getAvailableImageSampleSize(filePath);
            imageScale = imageScale / 4;
            if (imageScale == 0) {
                imageScale = 1;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = imageScale;

            Bitmap tempBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (tempBitmap != null) {
                Log.d(TAG, "Bitmap w:" + tempBitmap.getWidth() + " H:" + tempBitmap.getHeight() + " crop RECT "
                        + rect.toString());
                // the crop rect is in original image coordinates, scale it to the decoded bitmap
                cropped = Bitmap.createBitmap(tempBitmap, rect.left / imageScale,
                        rect.top / imageScale, rect.width() / imageScale, rect.height() / imageScale);
            }
        } catch (FileNotFoundException e) {
            // A missing file yields null, which the editor entry point reports as
            // INSERT_FILE_FAIL_ALL.
            return null;
        } finally {
            // Runs on every exit path, including the early null return, so the stream is always
            // closed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "FileInputStream not closed");
            }
        }

        return cropped;
    }

    /**
     * Editor entry point: checks the inputs and free storage, crops the first shared image when
     * the intent carries "cropped-rect", reads the resize flag, then runs insertObjectList with
     * editor mode and the image cap both on.
     */
    public int insertObjectListForEditor(Intent intent, ArrayList<String> shareList, ArrayList<Integer> typeList) {

        if (shareList == null
                || shareList.isEmpty()
                || typeList == null
                || typeList.isEmpty()) {
            return INSERT_IS_EMPTY;
        }

        // The same threshold is checked again in insertObjectList and before each item, so a later
        // drop in free space can still fail single items.
        if (!StorageUtils.hasEnoughMemory(102400)) {
            return INSERT_STORAGE_FULL;
        }

        String cropImageTempDir = null;
        final Rect cropRect = (Rect)intent.getParcelableExtra("cropped-rect");

        // Only the first entry is cropped; the saved JPEG takes its place, so insertImage reads
        // the cropped copy instead of the original.
        if (cropRect != null && shareList.size() > 0) {
            Bitmap bitmap = getCaptureAllBitmap(cropRect, shareList.get(0));
            if (bitmap == null) {
                return INSERT_FILE_FAIL_ALL;
            }
            String directory = FileUtils.getQMemoPlusImageTempDir(mContext);
            if (TextUtils.isEmpty(directory)) {
                return INSERT_FILE_FAIL_ALL;
            } else {
                //make temp dir
                long time = System.currentTimeMillis();
                // A directory named after the current time keeps each call's crop apart, and it is
                // removed once the insert finishes.
                cropImageTempDir = directory + File.separator + time;
                File file = new File(cropImageTempDir);
                FileUtils.makeDir(file);

                File imageFile = new File(cropImageTempDir + File.separator +
                        System.currentTimeMillis() + ".jpg");
                BitmapUtils.saveBitmapToFile(imageFile, bitmap);
                shareList.set(0, imageFile.getAbsolutePath());
            }
        }
        // Read before insertObjectList runs because saveNormalBitmap checks this flag for every
        // image.
        mIsResizingImage = intent.getBooleanExtra("SHARE_IMAGE_RESIZE", true);
        Log.d(TAG, "[insertObjectListForEditor] resizing image " + mIsResizingImage);
        int insertResult = insertObjectList(shareList, typeList, true, true);

        if (cropImageTempDir != null) {
            FileUtils.delete(new File(cropImageTempDir));
        }
        return insertResult;
    }

    /**
     * Resets only the per-run counters and the result list; the resize flag, the image-cap flag
     * and mAudioInfo are set elsewhere.
     */
    private void initData() {
        mIsTextObjectPrev = true;
        mInsertCountImage = 0;
        mInsertCountAudio = 0;
        mInsertCountVideo = 0;
        mObjectOrder = 0;
        mMemoObjectList = new ArrayList<>();
        mIsNotSupportSizeCount = 0; // different result from not support file type.
        mInsertFailCount = 0; // failed file count if not supported format, corrupted file etc.
        mIsTextLengthLimit = false;
        mLastObjectType = 0;
    }

    /**
     * Creates the memo's storage directory at construction, before any attachment path is built
     * for it.
     */
    public InsertObjectManager(Context context, Memo memo) {
        mContext = context;
        mMemo = memo;
        FileUtils.makeQMemoPlusDir(context, memo.getId(), memo.getIsLocked());
    }

    /**
     * Core routine: stores the inputs, resets state, checks for empty input and storage, processes
     * each index in order, then saves every collected object in one call and returns a status from
     * getResult.
     */
    public int insertObjectList(ArrayList<String> shareList, ArrayList<Integer> typeList, boolean isEditor,
            boolean isLimitImageCount) {

        mIsEditor = isEditor;
        mShareList = shareList;
        mTypeList = typeList;
        mIsLimitImageCount = isLimitImageCount;
        // Runs before the empty check, so even a rejected call clears the previous run's counters
        // and list.
        initData();

        if (mShareList == null || mShareList.isEmpty() || mTypeList == null
                || mTypeList.isEmpty()) {
            return INSERT_IS_EMPTY;
        }

        if (!StorageUtils.hasEnoughMemory(102400)) {
            return INSERT_STORAGE_FULL;
        }

        // Must come before the loop because it sets mIsTextObjectPrev, which controls separator
        // texts for the first media item.
        checkAndInsertFirstText();

        for (int i = 0; i < mShareList.size(); i++) {
            // check available memory.
            if (!StorageUtils.hasEnoughMemory(102400)) {
                mInsertFailCount++;
                continue;
            }

            Log.d(TAG, "[saveNewMemoAndObject] type " + String.valueOf(mTypeList.get(i)));
            if(mWorkingMessage != null) {
                mWorkingMessage.workingObjectIndex(i);
            }
            insertObject(i);
        }

        checkAndInsertLastText();

        mMemo.setDrawImage("");

        // Preview data is taken from the finished list, including the trailing text, before it is
        // saved.
        PreviewUtils.setPreviewObjectData(mContext, mMemo, mMemoObjectList);
        MemoFacade memoFacade = new MemoFacade(mContext);
        memoFacade.saveMemoObjects(mMemoObjectList);

        // check all result and make result value.
        return getResult();
    }

    // object types: 0 text, 1 image, 2 web link, 3 audio, 4 video, 5 quotes
    private void insertObject(int i) {

        // Type 2 sets the memo's browser URL and adds no object; a null link is skipped without
        // counting as a failure.
        if (mTypeList.get(i) == 1) {

            insertImage(i);

        } else if (mTypeList.get(i) == 0 ||
                mTypeList.get(i) == 5) {

            insertText(i);

        } else if (mTypeList.get(i) == 3 ||
                mTypeList.get(i) == 4) {

            insertAudioAndVideo(i);

        } else if (mTypeList.get(i) == 2) {
            if (mShareList.get(i) == null) {
                return;
            }
             mMemo.setBrowserUrl(mShareList.get(i));

        } else { // another type, maybe not supported file type.
            mInsertFailCount++;
        }
    }

    /**
     * Builds the result in three steps, each of which may override the one before. Size: with 3
     * items and 1 too large the result is SIZE_LIMIT_PART; with all 3 too large it is
     * SIZE_LIMIT_ALL. Failures then take over: 1 failure among 1 item gives FAIL_ONE, 2 of 5 give
     * FAIL_SOME, 3 of 3 give FAIL_ALL. The text limit is reported only when nothing else went
     * wrong. Null entries and links count in neither counter.
     */
    private int getResult() {

        int result = INSERT_OK;

        if (mIsNotSupportSizeCount != 0 || mInsertFailCount != 0) {
            if (mIsNotSupportSizeCount < mShareList.size()) {
                result = INSERT_FILE_SIZE_LIMIT_PART;
            } else if (mIsNotSupportSizeCount == mShareList.size()){
                result = INSERT_FILE_SIZE_LIMIT_ALL;
            }
        }

        if (mInsertFailCount > 0) {
            if (mInsertFailCount == 1 && mShareList.size() == 1) {
                result = INSERT_FILE_FAIL_ONE;
            } else if (mInsertFailCount < mShareList.size()){
                result = INSERT_FILE_FAIL_SOME;
            } else if (mInsertFailCount == mShareList.size()) {
                result = INSERT_FILE_FAIL_ALL;
            }
        }

        if (mIsTextLengthLimit && result == INSERT_OK) {
            result = INSERT_TEXT_LENGTH_LIMIT;
        }

        return result;
    }

    /**
     * Applies a cap of 10 per type (audio or video) for each run, turns an existing local path
     * into a file URI and checks the size; returns the URI string, or null after updating the
     * matching counter.
     */
    private String validationAudioAndVideo(int index) {
        if (mTypeList.get(index) == 3) {
            // check if full
            if (mInsertCountAudio >= 10) {
                mInsertFailCount++;
                return null;
            }
        } else {
            // check if full
            if (mInsertCountVideo >= 10) {
                mInsertFailCount++;
                return null;
            }
        }

        // A null entry is skipped without being counted as a failure.
        if (mShareList.get(index) == null) {
            return null;
        }

        String uriString = mShareList.get(index);

        if (!TextUtils.isEmpty(uriString)) {
            File file = new File(uriString);
            if (file.exists()) {
                uriString = Uri.fromFile(file).toString();
            }
        }

        // 1: supported, 0: size not supported, otherwise failed
        int isSupport = AttachManager.isSupportFileSize(mContext, Uri.parse(uriString));

        if (isSupport != 1) {
            if (isSupport == 0) {
                mIsNotSupportSizeCount++;
            } else {
                mInsertFailCount++;
            }
            Log.d(TAG, "is not support size image ");
            return null;
        }
        return uriString;
    }

    /**
     * Opens the file with MediaMetadataRetriever to confirm it is readable media; an unreadable
     * source throws a RuntimeException, which counts as a failure, and the retriever is released
     * on every path.
     */
    private boolean validationMediaInfo(String filePath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(filePath);
            if (TextUtils.isEmpty(filePath)) {
                mInsertFailCount++;
                return false;
            }
            File checkFile = new File(filePath);
            if (!checkFile.exists()) {
                mInsertFailCount++;
                return false;
            }

            return true;
        } catch(RuntimeException ex) {
            mInsertFailCount++;
            return false;
        } finally {
            MediaUtils.releaseRetriever(mediaMetadataRetriever);
        }
    }

    /**
     * Adds a blank text object only when the previous object was not text, so two media objects
     * are never next to each other.
     */
    private void insertEmptyText() {
        if (!mIsTextObjectPrev) {
            mMemoObjectList.add(MemoFacade.getEmptyTextObject(mMemo.getId(), mObjectOrder));
            mObjectOrder++;
        }
    }

    /**
     * Validates the item, reads audio details, finds or makes a local source file, checks it as
     * media, copies it into the memo's audios or videos folder, and appends the MemoObject; every
     * failure path adds to mInsertFailCount except a null entry.
     */
    private void insertAudioAndVideo(int index) {
        mAudioInfo = null;

        String uriString = validationAudioAndVideo(index);

        if (uriString == null) {
            return;
        }

        if (mTypeList.get(index) == 3) {
            mAudioInfo = MediaUtils.getAudioInfoFromMediaStore(mContext, Uri.parse(uriString));
        }

        String filePath = MediaUtils.getRealPathFromUri(mContext, Uri.parse(uriString));

        File srcFile = null;

        // With no real path (for example a content URI), the stream is copied under a generated
        // name into the temp directory first; this copy reads the original share entry, not the
        // converted URI string.
        if (filePath == null) {
            String name = FileUtils.getNewAttachFileName(mContext.getContentResolver());
            File dstFile = new File(FileUtils.getQMemoPlusTempDir(mContext)
                    + File.separator + name);
            srcFile = FileUtils.saveUriToFile(mContext, Uri.parse(mShareList.get(index)), dstFile);
        } else {
            srcFile = new File(filePath);
        }

        if (srcFile == null || !srcFile.exists()) {
            mInsertFailCount++;
            return;
        }

        if (!validationMediaInfo(srcFile.getAbsolutePath())) {
            return;
        }

        String extension = FileUtils.getExtension(srcFile.getAbsolutePath());

        if (TextUtils.isEmpty(extension)) {
            // A file with no extension gets .mp4 for video and .aac for audio, which is added to
            // the new attachment name.
            extension = (mTypeList.get(index) == 4) ? ".mp4" : ".aac";
        }

        String folder = "";
        int mediaType = 0;

        if (mTypeList.get(index) == 4) {
            folder = "videos";
            mediaType = 4;
        } else {
            folder = "audios";
            mediaType = 3;
        }

        File dstFile = new File(FileUtils.getNewAttachAbsoluteName(mContext, mMemo.getId(),
                folder, extension, mMemo.getIsLocked()) + extension);

        dstFile = FileUtils.saveUriToFile(mContext, Uri.fromFile(srcFile), dstFile);

        if (dstFile == null || !dstFile.exists()) {
            mInsertFailCount++;
            return;
        }

        // Called only after the copy succeeds, so a failed item leaves no stray separator text
        // behind.
        insertEmptyText();

        String fileName = FileUtils.getRelativePath(mContext, dstFile.getAbsolutePath());
        mShareList.set(index, fileName);

        MemoObject object = new MemoObject();
        object.setFileName(fileName);
        object.setMemoId(mMemo.getId());
        object.setType(mediaType);
        object.setOrder(mObjectOrder);
        setAudioInfo(object);
        mObjectOrder++;
        mMemoObjectList.add(object);

        if (mTypeList.get(index) == 4) {
            mInsertCountVideo++;
        } else {
            mInsertCountAudio++;
        }

        // Removes the source only when it is in the image temp directory; see deleteTempFile.
        deleteTempFile(srcFile);

        mIsTextObjectPrev = false;
        mLastObjectType = mediaType;
    }

    /**
     * Writes the two retrieved fields as two lines, with a space for an empty field, e.g. {"A",
     * null} becomes "A\n " so the description always has both lines.
     */
    private void setAudioInfo(MemoObject object) {
        if (mAudioInfo != null) {
            if (TextUtils.isEmpty(mAudioInfo[0])) {
                mAudioInfo[0] = " ";
            }
            if (TextUtils.isEmpty(mAudioInfo[1])) {
                mAudioInfo[1] = " ";
            }
            object.setDesc(mAudioInfo[0] + "\n" + mAudioInfo[1]);
        }
    }

    /**
     * Merges a plain text item (type 0) into the last object when that object is text, joining
     * with a blank line; checkbox items (type 5) never merge and always get their own object.
     */
    private boolean updateText(int index) {
        if (mMemoObjectList.size() <= 0 && !mIsTextObjectPrev) {
            return false;
        }

        MemoObject object = mMemoObjectList.get(mMemoObjectList.size() - 1);

        if (object.getType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT && (mTypeList.get(index) == 0)) {
            // need update the prev object content (text)
            String content = object.getDescRaw() + "\n\n" + mShareList.get(index);

            // In the editor, a merged text of 10000 or more characters is cut to 10000, e.g. 9990
            // + 2 + 20 = 10012 is cut by 12, and the limit flag is set for getResult.
            if (mIsEditor && (content.length() >= 10000)) {
                content = content.substring(0, 10000);
                mIsTextLengthLimit = true;
            }

            // The builder is made from a plain String, so it starts with no spans and the default
            // black color span covers all of it before conversion to HTML; Desc holds the HTML and
            // DescRaw the plain text.
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            ForegroundColorSpan[] spans = ssb.getSpans(0, ssb.length(), ForegroundColorSpan.class);
            if (spans.length == 0) {
                int color = mContext.getColor(R.color.default_black_color);
                ssb.setSpan(new ForegroundColorSpan(color), 0 /* start */,
                        ssb.length() /* end */, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            object.setDesc(QHtml.toHtml(ssb));
            object.setDescRaw(content);

            return true;
        }
        return false;
    }

    /**
     * Adds a text object for type 0 or a checkbox object for type 5, unless updateText already
     * merged it; null entries are skipped without counting as failures, and the length cap applies
     * only in editor mode.
     */
    private void insertText(int index) {
        if (mShareList.get(index) == null) {
            return ;
        }

        if (updateText(index)) {
            // already updated text.
            return ;
        }

        int type = 5;

        // Marks text as the previous object, so the next media item gets no extra separator.
        mIsTextObjectPrev = true;
        String content = mShareList.get(index);
        MemoObject object = new MemoObject();
        object.setMemoId(mMemo.getId());
        if (mTypeList.get(index) == 0) {
            type = 0;
            object.setType(DataConstant.MemoObject.OBJECT_TYPE_TEXT);
        } else {
            object.setType(DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX);
        }
        object.setOrder(mObjectOrder);

        if (mIsEditor && (content.length() >= 10000)) {
            content = content.substring(0, 10000);
            mIsTextLengthLimit = true;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ForegroundColorSpan[] spans = ssb.getSpans(0, ssb.length(), ForegroundColorSpan.class);
        if (spans.length == 0) {
            int color = mContext.getColor(R.color.default_black_color);
            ssb.setSpan(new ForegroundColorSpan(color), 0 /* start */,
                    ssb.length() /* end */, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        object.setDesc(QHtml.toHtml(ssb));
        object.setDescRaw(content);
        mObjectOrder++;
        mMemoObjectList.add(object);
        mLastObjectType = type;
    }

    /**
     * Rejects the item when the per-run cap of 100 is reached (if enabled), when the path does not
     * exist, or when the size check fails, updating the matching counter in each case except a
     * null entry.
     */
    private boolean isValidImage(int index) {
        if (mIsLimitImageCount && mInsertCountImage >= 100) {
            mInsertFailCount++;
            return false;
        }

        if (mShareList.get(index) == null) {
            return false;
        }

        File file = new File(mShareList.get(index));

        if (!file.exists()) {
            mInsertFailCount++;
            return false;
        }

        int isSupport = AttachManager.isSupportFileSize(mContext, Uri.fromFile(file));

        if (isSupport != 1) {
            if (isSupport == 0) {
                mIsNotSupportSizeCount++;
            } else {
                mInsertFailCount++;
            }
            Log.d(TAG, "is not support size image ");
            return false;
        }

        return true;
    }

    /**
     * Records whether saving failed and the size of the stored image; insertImage uses the size
     * for its display aspect ratio.
     */
    private static class SaveResult {
        boolean isFailed = false;
        int mWidth;
        int mHeight;

        @Override
        public String toString() {
            return (isFailed) ? "Fail" :
                    "Success, mWidth:" + mWidth + " mHeight:" + mHeight;
        }
    }

    /**
     * Decodes with the helper's sample size. A GIF is copied byte for byte, so the stored file
     * keeps its animation, and only the decoded size is reported; other images are rotated by
     * their orientation and either resized or only rotated, and the size of the returned bitmap is
     * reported.
     */
    private SaveResult saveNormalBitmap(File srcFile, File dstFile, boolean isGif) {
        SaveResult rtnValue = new SaveResult();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = BitmapUtils.getAvailableImageSampleSize(srcFile.getAbsolutePath());
        Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);

        if (bitmap == null) {
            rtnValue.isFailed = true;
            return rtnValue;
        }

        if (isGif) {
            FileUtils.copy(srcFile.getAbsolutePath(), dstFile.getAbsolutePath());
        } else {
            int rotateDegree = BitmapUtils.getImageOrientation(srcFile.getAbsolutePath());
            if (mIsResizingImage) {
                bitmap = BitmapUtils.saveRRImageToFile(mContext, dstFile, bitmap, rotateDegree);
            } else {
                bitmap = BitmapUtils.saveRotationImageToFile(dstFile, bitmap, rotateDegree);
            }
        }

        if (bitmap == null) {
            rtnValue.isFailed = true;
            return rtnValue;
        }

        rtnValue.isFailed = false;
        rtnValue.mWidth = bitmap.getWidth();
        rtnValue.mHeight = bitmap.getHeight();

        return rtnValue;
    }

    /**
     * For long images wider than the device's smaller side, scales to that width keeping the
     * ratio, e.g. 1440x6000 on a 1080 device gives 1080/1440 * 6000 = 4500 high; narrower images
     * are copied unchanged with their original size.
     */
    private SaveResult saveLongBitmap(File srcFile, File dstFile, int originWidth, int originHeight) {
        SaveResult rtnValue = new SaveResult();

        int deviceMinWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        if (deviceMinWidth < originWidth) {
            int deviceResizeHeight = (int)((float)deviceMinWidth / originWidth * originHeight);

            Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath());

            if (bitmap == null) {
                rtnValue.isFailed = true;
                return rtnValue;
            }

            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, deviceMinWidth, deviceResizeHeight, false);

            if (resizedBitmap == null) {
                rtnValue.isFailed = true;
                return rtnValue;
            }

            // The source bitmap is recycled only after the scaled copy exists, and the scaled one
            // is recycled after it is written.
            bitmap.recycle();

            BitmapUtils.saveBitmapToFile(dstFile, resizedBitmap);

            resizedBitmap.recycle();

            rtnValue.isFailed = false;
            rtnValue.mWidth = deviceMinWidth;
            rtnValue.mHeight = deviceResizeHeight;
            return rtnValue;
        } else {
            boolean isSuccess = FileUtils.copy(srcFile, dstFile);

            rtnValue.isFailed = !isSuccess;
            rtnValue.mWidth = originWidth;
            rtnValue.mHeight = originHeight;

            return rtnValue;
        }
    }

    /**
     * Chooses the extension by checking the file's content (JPEG, then GIF, else PNG), saves
     * through the long or normal path, then appends a centered image object sized for the screen.
     */
    private boolean insertImage(int index) {

        if (!isValidImage(index)) {
            return false;
        }

        File srcFile = new File(mShareList.get(index));

        String extension = "";
        // check extension.
        if (MediaUtils.isValidJPG(mContext, Uri.fromFile(srcFile))) {
            extension = ".jpg";
        } else if (MediaUtils.isValidGIF(mContext, Uri.fromFile(srcFile))) {
            extension = ".gif";
        } else {
            extension = ".png";
        }

        File dstFile = new File(FileUtils.getNewAttachAbsoluteName(mContext, mMemo.getId(),
                "images", extension, mMemo.getIsLocked()) + extension);

        SaveResult saveResult = null;

        int[] imageSize = BitmapUtils.retrieveImageSize(srcFile.getAbsolutePath());

        if (BitmapUtils.isLongImage(imageSize[0], imageSize[1])) {
            saveResult = saveLongBitmap(srcFile, dstFile, imageSize[0], imageSize[1]);
        } else {
            saveResult = saveNormalBitmap(srcFile, dstFile, ".gif".equals(extension));
        }

        if (saveResult.isFailed) {
            mInsertFailCount++;
            return false;
        }

        insertEmptyText();

        String fileName = FileUtils.getRelativePath(mContext, dstFile.getAbsolutePath());
        mShareList.set(index, fileName);

        MemoObject object = new MemoObject();

        object.setFileName(fileName);
        object.setMemoId(mMemo.getId());
        object.setAlignment(Gravity.CENTER);
        object.setType(DataConstant.MemoObject.OBJECT_TYPE_IMAGE);
        object.setOrder(mObjectOrder);

        // Display width is the device's smaller side minus the layout padding on both sides, and
        // height follows the stored ratio, e.g. 1080 - 2*24 = 1032 wide and a 1000x500 image gives
        // 516 high.
        int imageWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext) - (DimenUtils.getQViewLayoutPadding(mContext) * 2);
        float scale = (float)saveResult.mHeight / (float)saveResult.mWidth;
        int requestHeight = (int)(imageWidth * scale);

        object.setWidth(imageWidth);
        object.setHeight(requestHeight);
        mMemoObjectList.add(object);

        mObjectOrder++;

        // Deletes the source only when it is in the image temp directory, such as the crop file
        // made by the editor entry point.
        deleteTempFile(srcFile);

        mLastObjectType = 1;
        mIsTextObjectPrev = false;

        mInsertCountImage++;

        return true;
    }

    /**
     * Outside the editor, a first item that is image, audio or video gets a leading empty text and
     * the flag stays true, so insertEmptyText adds no second one. In all other cases the flag is
     * cleared, so in editor mode a first media item still gets a separator through
     * insertEmptyText.
     */
    private void checkAndInsertFirstText() {
        if (!mIsEditor && (mTypeList.get(0) == 3 || mTypeList.get(0) == 4 || mTypeList.get(0) == 1)) {
            mMemoObjectList.add(MemoFacade.getEmptyTextObject(mMemo.getId(), mObjectOrder));
            mObjectOrder++;
        } else {
            mIsTextObjectPrev = false;
        }
    }

    /**
     * Outside the editor, a memo that ends with media gets a trailing empty text; it is the last
     * object, so the order counter is left as is.
     */
    private void checkAndInsertLastText() {
        if (!mIsEditor && (mLastObjectType == 3 ||
                mLastObjectType == 4 || mLastObjectType == 1)) {
            mMemoObjectList.add(MemoFacade.getEmptyTextObject(mMemo.getId(), mObjectOrder));
        }
    }

    /**
     * Only files whose path contains the image temp directory are deleted, so originals elsewhere
     * are left in place.
     */
    private void deleteTempFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.getAbsolutePath().contains(FileUtils.getQMemoPlusImageTempDir(mContext))) {
            FileUtils.deleteFileAvoidEBUSY(file);
        }
    }

    /**
     * Turns a result code into a message for the user; the size-limit messages are formatted with
     * 100, and INSERT_OK or an unknown code returns an empty string.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        String rtnValue = "";
        switch (errorCode) {
        case INSERT_UNKNOWN_ERROR:
            rtnValue = context.getResources().getString(R.string.cannot_insert_files);
            break;
        case INSERT_STORAGE_FULL:
            rtnValue = context.getResources().getString(R.string.not_enough_internal_storage);
            break;
        case INSERT_IS_EMPTY:
            rtnValue = context.getResources().getString(R.string.cannot_insert_files);
            break;
        case INSERT_FILE_FAIL_ALL:
            rtnValue = context.getResources().getString(R.string.cannot_insert_files);
            break;
        case INSERT_FILE_FAIL_ONE:
            rtnValue = context.getResources().getString(R.string.cannot_insert_file);
            break;
        case INSERT_FILE_FAIL_SOME:
            rtnValue = context.getResources().getString(R.string.cannot_insert_some_files);
            break;
        case INSERT_FILE_SIZE_LIMIT_ALL:
            rtnValue = context.getResources().getString(R.string.file_size_limit, 100);
            break;
        case INSERT_FILE_SIZE_LIMIT_PART:
            rtnValue = context.getResources().getString(R.string.some_file_size_limit, 100);
            break;
        case INSERT_TEXT_LENGTH_LIMIT:
            rtnValue = context.getResources().getString(R.string.maximum_num_text_noti);
        default:
            break;
        }
        return rtnValue;
    }

    /**
     * True for every code defined here except INSERT_OK; any other value returns false.
     */
    public static boolean isErrorCode(int errorCode) {
        return (errorCode == INSERT_STORAGE_FULL
                || errorCode == INSERT_FILE_SIZE_LIMIT_ALL
                || errorCode == INSERT_IS_EMPTY
                || errorCode == INSERT_UNKNOWN_ERROR
                || errorCode == INSERT_FILE_FAIL_ALL
                || errorCode == INSERT_FILE_FAIL_ONE
                || errorCode == INSERT_FILE_SIZE_LIMIT_PART
                || errorCode == INSERT_FILE_FAIL_SOME
                || errorCode == INSERT_TEXT_LENGTH_LIMIT);
    }

    /**
     * Progress callback, called with the index of each item just before it is processed.
     */
    public interface WorkingMessage {
        void workingObjectIndex(int index);
    }
}
