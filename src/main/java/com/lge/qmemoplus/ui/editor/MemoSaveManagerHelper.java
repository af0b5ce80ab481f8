/*
 * Hands out per-save MemoSaveManager instances under string keys, so preparing and saving can run
 * on different threads and overlap. prepare() creates a plain or panel manager and runs its
 * UI-thread preSaveMemo. doSaveMemo(key, ...) runs the save, and onFinished(key) drops the
 * manager. Every manager gets the paper style and color captured when this helper was built.
 * Separately, getUnusedFileList and removeUnusedObjectFile find and delete attachment files in the
 * memo's folder that no memo object references.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MemoSaveManagerHelper {
    private static final String TAG = "MemoSaveManagerHelper";

    private static final String KEY_PREFIX = "MemoSaveManager_";

    private final Context mContext;
    private final long mMemoId;
    private final Memo mMemo;
    private final DrawViewGroup mDrawView;
    private final QViewLayout mQViewLayout;
    private final EditorBottomLayout mBottomLayout;

    /**
     * Captured once, so every new manager compares against the style at construction rather than
     * the style after earlier saves.
     */
    private final int mOriginPaperStyle;
    private final int mOriginPaperColor;

    /**
     * Counter for unique keys such as MemoSaveManager_0 and MemoSaveManager_1. It is atomic and
     * paired with a ConcurrentHashMap so keys created and looked up from different threads do not
     * clash.
     */
    private AtomicInteger mKey = new AtomicInteger();
    private boolean mIsNewMemo = true;

    private Map<String, MemoSaveManager> mMap;
    private boolean mIsPanelMemo;
    private int mEditorChannel;
    private boolean mEmpty;

    /**
     * @param isPanelMemo whether to create PanelMemoSaveManager instances
     */
    public MemoSaveManagerHelper(
            Context context,
            long memoId,
            Memo memo,
            DrawViewGroup drawView,
            QViewLayout qViewLayout,
            EditorBottomLayout bottomLayout,
            boolean isPanelMemo) {
        mContext = context;
        mMemoId = memoId;
        mMemo = memo;
        mDrawView = drawView;
        mQViewLayout = qViewLayout;
        mBottomLayout = bottomLayout;
        mIsPanelMemo = isPanelMemo;

        mOriginPaperStyle = mMemo.getStyle();
        mOriginPaperColor = mMemo.getColor();

        mMap = new ConcurrentHashMap<String, MemoSaveManager>();
    }

    private String createMemoSaveManager() {
        MemoSaveManager manager;
        if (mIsPanelMemo) {
            PanelMemoSaveManager panelManager = new PanelMemoSaveManager();
            manager = panelManager;
            // The empty flag is passed only for the home panel channel; the channel itself goes to
            // every panel manager.
            if (mEditorChannel == EditorConstant.CHANNEL_EDITOR_HOMEPANEL) {
                panelManager.setEmpty(mEmpty);
            }
            panelManager.setEditorChannel(mEditorChannel);
        } else {
            manager = new MemoSaveManager();
        }
        manager.init(mContext,
                mMemoId,
                mMemo,
                mDrawView,
                mQViewLayout,
                mBottomLayout,
                mOriginPaperStyle,
                mOriginPaperColor);

        String key = KEY_PREFIX + mKey.getAndIncrement();
        // Refuses to overwrite a manager already held under the same key.
        if (mMap.containsKey(key)) {
            throw new IllegalStateException("Already defined key : " + key);
        }
        mMap.put(key, manager);
        return key;
    }

    public String prepare() {
        String key = createMemoSaveManager();
        preSaveMemo(key);
        return key;
    }

    private void preSaveMemo(String key) {
        mMap.get(key).preSaveMemo();
    }

    public boolean doSaveMemo(String key,
                              int originalHeight,
                              boolean forceSave,
                              boolean isAutoLinkChanged,
                              int objectBottom) {
        // Also throws for a key that onFinished has already removed.
        if (TextUtils.isEmpty(key) || !mMap.containsKey(key)) {
            throw new IllegalStateException("prepare must be called on UI thread before.");
        }
        MemoSaveManager manager = mMap.get(key);
        // mIsNewMemo is read at save time, so setIsNewMemo also affects keys prepared before it
        // was called.
        manager.setIsNewMemo(mIsNewMemo);
        return manager.doSaveMemo(originalHeight,
                forceSave,
                isAutoLinkChanged,
                objectBottom);
    }

    public void onFinished(String key) {
        // A manager stays in the map, holding its views and memo, until this is called with its
        // key.
        mMap.remove(key);
    }

    /**
     * Collects every file in the memo's audios, images and videos folders, then nulls out the
     * entries that some memo object still uses. The non-null entries left over are the unused
     * files. The memo's locked flag selects the base folder.
     */
    public ArrayList<File> getUnusedFileList() {
        ArrayList<File> fileList = new ArrayList<File>();

        long memoId = mMemo.getId();
        MemoFacade memoFacade = new MemoFacade(mContext);
        List<MemoObject> memoObjects = memoFacade.loadMemoObjectsUsingFile(memoId);
        if (memoObjects != null) {
            Log.d(TAG, "[removeUnusedObjectFile] memoObjects size " + memoObjects.size());
        }

        String path = FileUtils.getDataAbsolutePath(mContext, memoId,  mMemo.getIsLocked()) + File.separator
                + "qmemo_" + memoId;
        FileUtils.searchFile(fileList, path + File.separator + "audios");
        FileUtils.searchFile(fileList, path + File.separator + "images");
        FileUtils.searchFile(fileList, path + File.separator + "videos");

        if (memoObjects != null && memoObjects.size() > 0) {
            for (MemoObject obj : memoObjects) {
                String name = obj.getFileName();
                // drawing objects own two files with the same base name
                int max = (obj.getType() == 4) ? 2 : 1;
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                // Names are compared without their extension: "abc.png" becomes "abc", so a type 4
                // object can claim both abc.png and another abc file with a different extension.
                int pos = name.lastIndexOf(".");
                if (pos != -1) {
                    name = name.substring(0, pos);
                }
                checkUsedFile(name, max, fileList);
            }
        }

        return fileList;
    }

    /**
     * Clears up to max matching entries in list order. Entries already null, or whose file no
     * longer exists, are skipped, so each file is claimed by at most one object.
     */
    private void checkUsedFile(String name, int max, ArrayList<File> fileList) {
        int size = fileList.size();
        for (int i = 0; i < size; i++) {
            if (fileList.get(i) != null && fileList.get(i).exists()) {
                String fileName = fileList.get(i).getName();
                int pos = fileName.lastIndexOf(".");
                if (pos != -1) {
                    fileName = fileName.substring(0, pos);
                }
                if (name.equals(fileName)) {
                    max--;
                    fileList.set(i, null);
                    if (max == 0) {
                        break;
                    }
                }
            }
        }
    }

    public void removeUnusedObjectFile() {
        long startTime = System.currentTimeMillis();
        ArrayList<File> fileList = getUnusedFileList();
        deleteFile(fileList);
        long elapsedTime = System.currentTimeMillis() - startTime;
        Log.d(TAG, "[removeUnusedObjectFile] time: " + elapsedTime + " ms");

    }

    /**
     * Null entries are files still in use and are kept.
     */
    private void deleteFile(ArrayList<File> fileList) {
        int size = fileList.size();
        for (int i = 0; i < size; i++) {
            if (fileList.get(i) != null) {
                FileUtils.deleteFileAvoidEBUSY(fileList.get(i));
            }
        }
    }

    /**
     * Read only when a manager is created, so it applies to keys prepared afterwards.
     */
    public void setEditorChannel(int editorChannel) {
        mEditorChannel = editorChannel;
    }

    /**
     * Likewise read only at creation, and only for the home panel channel.
     */
    public void setEmpty(boolean empty) {
        mEmpty  = empty;
    }

    public void setIsNewMemo(boolean isNewMemo) {
        mIsNewMemo = isNewMemo;
    }

}
