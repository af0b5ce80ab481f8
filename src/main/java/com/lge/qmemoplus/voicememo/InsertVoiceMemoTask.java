/*
 * Turns an audio file and a text file on external storage into one new memo, working off the main
 * thread. doInBackground checks the two names and saves an empty memo to get its id. It then
 * copies the audio into that memo's attachment area and reads the text. Last, it saves three
 * objects, rewrites the memo row with category, HTML description and defaults, and broadcasts it.
 * The steps pass state through the member fields, so their order matters: the copy and the objects
 * both depend on mMemoId. onPostExecute runs after every return from doInBackground, including
 * early ones, and signals the owning service to stop.
 */
package com.lge.qmemoplus.voicememo;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.media.StringUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class InsertVoiceMemoTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = InsertVoiceMemoTask.class.getSimpleName();

    private Context mContext = null;
    private String[] mFileNames = null;
    private Handler mServiceHandler = null;

    /**
     * mOriginVoiceFile keeps the external-storage source after mVoiceFile is repointed to the
     * copy. Its name becomes the audio object's caption.
     */
    private File mOriginVoiceFile = null;
    private File mVoiceFile = null;
    private File mTextFile = null;
    /**
     * Stays -1 until createMemoDB stores the id of the placeholder row. Every later file path and
     * object is keyed on it.
     */
    private long mMemoId = -1;
    private String mTextContents = null;

    public InsertVoiceMemoTask(Context context, String[] fileNames, Handler serviceHandler) {
        mContext = context;
        mFileNames = fileNames;
        mServiceHandler = serviceHandler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // check file names
        if(getFiles() == false) {
            // An early return here still lets onPostExecute stop the service, and no memo row has
            // been created yet.
            Log.d(TAG, "files are not valid!");
            return null;
        }

        // create memo and fetch db id
        mMemoId = createMemoDB();

        // copy the audio file into internal storage
        String copiedVoicePath = copyVoiceFile();
        // copyVoiceFile returns null when FileUtils.copy reports failure, and isEmpty catches that
        // too.
        if(TextUtils.isEmpty(copiedVoicePath)) {
            Log.d(TAG, "voice file coppy fail");
            return null;
        }
        // From here on, mVoiceFile points at the copy, so insertVoiceObject stores the copy's path
        // while the caption still comes from mOriginVoiceFile.
        mVoiceFile = new File(copiedVoicePath);

        // get text memo
        mTextContents = StringUtils.getTextFromFile(Uri.fromFile(mTextFile));
        // A null or empty read becomes "" so that the SpannedString and the raw text set later
        // never get null.
        if(TextUtils.isEmpty(mTextContents)) {
            Log.d(TAG, "text contents is empty");
            mTextContents = "";
        }

        Log.d(TAG, "Text Content : ");
        Log.d(TAG, mTextContents);

        // insert memo object into database
        insertMemoObjects();

        return null;
    }

    /**
     * Sets mVoiceFile, mOriginVoiceFile and mTextFile as side effects. It returns true only when
     * exactly two names were given and both resolve to existing files under the external storage
     * root. For example, {"a.m4a", "a.txt"} passes if both files exist, while a one- or
     * three-element array fails before any file is touched.
     */
    private boolean getFiles() {
        if(mFileNames == null) {
            Log.d(TAG, "fileNames is null");
            return false;
        }
        if(mFileNames.length != 2) {
            Log.d(TAG, "fileNames is not valid : " + mFileNames.length);
            return false;
        }

        // assume fileNames[0] as audio file name
        mVoiceFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + mFileNames[0]);
        // The check runs on the joined path, so a name like "../x.m4a" that climbs out of the
        // storage root is rejected before exists() is called.
        if(!isInsideBase(Environment.getExternalStorageDirectory(), mVoiceFile)) {
            Log.d(TAG, "Voice file is not in external storage");
            return false;
        }
        if(mVoiceFile.exists() == false) {
            Log.d(TAG, "Voice file is not exist");
            return false;
        }
        mOriginVoiceFile = mVoiceFile;

        // assume fileNames[1] as text file name
        mTextFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + mFileNames[1]);
        if(!isInsideBase(Environment.getExternalStorageDirectory(), mTextFile)) {
            Log.d(TAG, "Text file is not in external storage");
            return false;
        }
        if(mTextFile.exists() == false) {
            Log.d(TAG, "Text file is not exist");
            return false;
        }

        return true;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison. A trailing
     * separator is added to the base so that a sibling sharing its prefix fails. With base
     * /storage/emulated/0, the path /storage/emulated/0/a.txt passes, /storage/emulated/01/a.txt
     * does not, and the base itself fails as well. A path that cannot be resolved counts as
     * outside.
     */
    private static boolean isInsideBase(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            Log.d(TAG, "cannot resolve path : " + e.getMessage());
            return false;
        }
    }

    /**
     * Saves a bare Memo only to reserve an id. insertMemoObjects later overwrites this row through
     * updateMemo using the same id.
     */
    private long createMemoDB() {
        Memo memo = new Memo();

        MemoFacade memoFacade = new MemoFacade(mContext);
        long id = memoFacade.saveMemo(memo);

        return id;
    }

    /**
     * FileUtils builds the target path from the memo id and the "audios" folder. The source
     * extension is passed to it and also appended to the name it returns. Returns null if the copy
     * fails.
     */
    private String copyVoiceFile() {
        String oldFilePath = mVoiceFile.getAbsolutePath();
        String oldExtension = FileUtils.getExtension(oldFilePath);

        String newFilePath = FileUtils.getNewAttachAbsoluteName(mContext, mMemoId, "audios", oldExtension, 0);
        newFilePath += oldExtension;

        boolean result = FileUtils.copy(oldFilePath, newFilePath);
        return result ? newFilePath : null;
    }

    private void insertMemoObjects() {
        CategoryFacade categoryFacade = new CategoryFacade(mContext);

        // init memo
        Memo memo = MemoConstruct.getDefaultMemo(mContext);
        MemoFacade memoFacade = new MemoFacade(mContext);
        // A result of -1 means the current account has no category with the original name "Voice
        // memos", so one is created with that name's default icon.
        long categoryId = categoryFacade.getOriginalCategoryId(AccountManager.getAccount(), "Voice memos");
        if (categoryId == -1) {
            // if there is no "Voice memos" category, create default category "Voice memos"
            int initIconId = CategoryUtils.instance().getDefaultCategoryInfo(mContext, "Voice memos").getIconId();
            categoryId = categoryFacade.addDefaultCategory("Voice memos", AccountManager.getAccount(),
                    initIconId);
        }
        // One HTML string serves as both the memo's description and the text object's description.
        String desc = QHtml.toHtml(new SpannedString(mTextContents));
        initMemo(memo, categoryId, desc);

        // insert objects
        ArrayList<MemoObject> memoObjectsList = new ArrayList<>();
        // Object orders are fixed: the text at 0, the audio at 1, and an empty text object at 2
        // after the audio.
        insertTextObject(memoObjectsList, desc, 0);
        insertVoiceObject(memoObjectsList, 1);
        MemoObject blankText = MemoFacade.getEmptyTextObject(mMemoId, 2);
        memoObjectsList.add(blankText);
        memoFacade.saveMemoObjects(memoObjectsList);

        // save it
        memoFacade.updateMemo(memo);

        // send broadcast
        MemoChangeBroadcast.sendNewMemo(mContext, memo);
    }

    /**
     * Copies mMemoId into the default memo so that updateMemo targets the placeholder row. A fresh
     * random UUID is set as uid on every call.
     */
    private void initMemo(Memo memo, long categoryId, String desc) {
        memo.setCategoryId(categoryId);
        memo.setDesc(desc);
        memo.setUid(UUID.randomUUID().toString());
        memo.setId(mMemoId);
        memo.setObjectOrder("T");
        memo.setDeviceWidth(DeviceInfoUtils.getRealDeviceMinSize(mContext));
        memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(mContext));
        memo.setColor(MemoColorManager.instance(mContext).getMemoDefaultColor());
    }

    /**
     * The caption is the original file's name followed by a newline. The stored file name is the
     * copy's path, made relative by FileUtils.
     */
    private void insertVoiceObject(ArrayList<MemoObject> list, int order) {
        MemoObject obj = new MemoObject();
        obj.setMemoId(mMemoId);
        obj.setOrder(order);
        obj.setType(DataConstant.MemoObject.OBJECT_TYPE_AUDIO);
        obj.setFileName(FileUtils.getRelativePath(mContext, mVoiceFile.getAbsolutePath()));
        obj.setAlignment(Gravity.LEFT);
        String orgPath = mOriginVoiceFile.getAbsolutePath();
        String fileName = !TextUtils.isEmpty(orgPath) ? FileUtils.getFileName(orgPath) : "";
        obj.setDesc(fileName + "\n");
        list.add(obj);
    }

    /**
     * desc holds the HTML form, and descRaw holds the plain text read from the file.
     */
    private void insertTextObject(ArrayList<MemoObject> list, String desc, int order) {
        MemoObject obj = new MemoObject();
        obj.setMemoId(mMemoId);
        obj.setOrder(order);
        obj.setType(DataConstant.MemoObject.OBJECT_TYPE_TEXT);
        obj.setDesc(desc);
        obj.setDescRaw(mTextContents);
        list.add(obj);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Message 0 reaches the service's handler, which stops the service without looking at the
        // message value.
        mServiceHandler.sendEmptyMessage(0);
        super.onPostExecute(result);
    }

}
