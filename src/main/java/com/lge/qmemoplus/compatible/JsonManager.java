/*
 * Serializes one memo with its objects, paths, reminder and category into a memoinfo.jlqm JSON
 * file inside a folder, and reads such files back into a MemoPackage. saveMemoInfoFile is the
 * export side, and loadMemoInfoFile or getMemoInfoFile parse a file back. insertMemoInfo then
 * stores the package either as a regular memo with its reminder or, when linking, through
 * ViewModeFacade.
 */
package com.lge.qmemoplus.compatible;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.ViewModeFacade;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPackage;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.reminder.ReminderUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.List;

public class JsonManager {
    private static final String LOG_TAG = JsonManager.class.getSimpleName();
    public static final String QMEMO_INFO_FILENAME = "memoinfo.jlqm";

    private Context mContext;

    public JsonManager(Context context) {
        mContext = context;
    }

    /**
     * Returns false only when the memo id is not found; otherwise returns whether makeFile wrote
     * path/memoinfo.jlqm.
     */
    public boolean saveMemoInfoFile(long id, String path) {
        CategoryFacade categoryFacade = new CategoryFacade(mContext);
        MemoFacade memoFacade = new MemoFacade(mContext);
        Memo memo = memoFacade.loadMemo(id);
        if (memo == null) {
            return false;
        }
        List<MemoObject> memoObjectList = memoFacade.loadMemoObjects(id);
        List<MemoPath> memoPathList = memoFacade.loadMemoPaths(id);
        Reminder reminder = memoFacade.loadReminder(id);
        Category category = categoryFacade.getCategory(memo.getCategoryId());

        // The flags are changed on the loaded object before serialization; this method does not
        // write them back to the database.
        restoreHidingFlags(memo);
        MemoPackage memoPackage = new MemoPackage();
        memoPackage.setMemo(memo);
        memoPackage.setMemoObjectList(memoObjectList);
        // An empty path list or a null reminder leaves that package field untouched.
        if (memoPathList != null && memoPathList.size() > 0) {
            memoPackage.setMemoPathList(memoPathList);
        }
        if (reminder != null) {
            memoPackage.setReminder(reminder);
        }
        memoPackage.setcategory(category);


        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(memoPackage);

        return FileUtils.makeFile(path + File.separator + QMEMO_INFO_FILENAME, json);
    }

    /**
     * A memo marked both as not needing sync and as empty is exported as needing sync and not
     * empty. For example, isSynced NO_NEED with isEmpty 1 becomes NEEDED with 0; any other
     * combination is left as is.
     */
    private void restoreHidingFlags(Memo memo) {
        if (memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_NO_NEED &&
                memo.getIsEmpty() == 1) {
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
            memo.setIsEmpty(0);
        }
    }

    /**
     * Takes the folder, not the file. Returns null for a null or empty load result, and a
     * JsonSyntaxException from malformed text is not caught here.
     */
    public MemoPackage loadMemoInfoFile(String path) {
        String json = FileUtils.loadFile(path + File.separator + QMEMO_INFO_FILENAME);
        MemoPackage memoPackage;

        if (json == null || json.equals("")) {
            return null;
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        memoPackage = gson.fromJson(json, MemoPackage.class);
        if (memoPackage == null) {
            return null;
        }
        return memoPackage;
    }

    /**
     * When linking, the result comes from ViewModeFacade. Otherwise the memo is saved, its
     * reminder is scheduled, and the method returns true.
     */
    public boolean insertMemoInfo(MemoPackage memoPackage, boolean isLink) {
        if (memoPackage == null) {
            return false;
        }

        if (!isLink) {
            new MemoFacade(mContext).saveDbFromJson(memoPackage);
            ReminderUtils.addReminderForImport(mContext, memoPackage.getReminder(), true);
            return true;
        } else {
            return new ViewModeFacade(mContext).saveDbFromJson(memoPackage);
        }
    }

    /**
     * Takes the full file path, not a folder. Returns null for a null path, a null or empty load
     * result, or malformed JSON, which is logged instead of thrown.
     */
    public MemoPackage getMemoInfoFile(String filePath) {
        if (filePath == null) {
            return null;
        }

        String json = FileUtils.loadFile(filePath);
        if (json == null || json.equals("")) {
            Log.d(LOG_TAG, "[getMemoInfoFile] json is null, so return null");
            return null;
        }

        Gson gson = new Gson();
        MemoPackage memoPackage = null;
        try {
            memoPackage = gson.fromJson(json, MemoPackage.class);
        } catch (JsonSyntaxException jse) {
            Log.d(LOG_TAG, "JsonSyntaxException " + jse);
        }
        return memoPackage;
    }

}
