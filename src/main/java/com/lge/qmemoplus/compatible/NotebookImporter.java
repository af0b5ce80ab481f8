/*
 * Unzips a notebook archive into the external cache directory and turns it into one memo in the
 * default "My memos" category. The memo is filled with the archive's page images in page-number
 * order, and the cover title and cover image are placed first unless the note's cover type equals
 * NOTE_NO_COVER_TYPE. The memo row is saved first to obtain an id. Its objects are inserted next,
 * then the row is updated to need sync, and finally the extracted folder is deleted. The result is
 * the memo id, or -1 when any early step fails.
 */
package com.lge.qmemoplus.compatible;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lge.Notebook.viewallnotes.Note;
import com.lge.Notebook.viewallnotes.NoteInfoReader;
import com.lge.Notebook.viewallnotes.Page;
import com.lge.qmemoplus.data.InsertObjectManager;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

public class NotebookImporter implements ImportInterface {
    private static final String LOG_TAG = NotebookImporter.class.getSimpleName();
    private static final String NOTE_COVER_FILENAME = "decal_image0.png";
    /**
     * When the note reports this cover type, the cover page is left out entirely, title included.
     */
    private static final int NOTE_NO_COVER_TYPE = 10;
    private long mCategoryId;
    private Context mContext;

    public NotebookImporter(Context context) {
        this.mContext = context;
        // Looked up once per importer; a negative id makes importFile stop before writing any
        // memo.
        this.mCategoryId = CategoryUtils.makeDefaultCategory(this.mContext, "My memos");
    }

    public long start(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        File externalFilesDir = this.mContext.getExternalCacheDir();
        if (externalFilesDir == null) {
            return -1;
        }
        // The archive is extracted into a cache folder named after the file, and whatever path
        // unZipFile returns goes straight to importFile, which rejects null.
        return importFile(ZipUtils.unZipFile(filePath, externalFilesDir.getAbsolutePath() + File.separator + FileUtils.getFileName(filePath)));
    }

    public long start(Uri uri) {
        return 0;
    }

    private long importFile(String filePath) {
        if (filePath == null) {
            return -1;
        }
        File file = new File(filePath);
        // list() gives null when the path is not a readable directory, so a failed extraction ends
        // here.
        if (file.list() == null) {
            return -1;
        }
        if (this.mCategoryId < 0) {
            Log.d(LOG_TAG, "Category ID is " + this.mCategoryId + ", so import stop");
            return -1;
        }
        MemoFacade memoFacade = new MemoFacade(this.mContext);
        ArrayList<String> contentList = new ArrayList();
        ArrayList<Integer> typeList = new ArrayList();
        Note noteInfo = NoteInfoReader.getNoteInfo(filePath);
        Page[] pageInfo = NoteInfoReader.getPageInfo(filePath);
        Memo memo = MemoConstruct.getDefaultMemo(this.mContext);
        memo.setCategoryId(this.mCategoryId);
        memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(this.mContext));
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
        // Saved before any objects exist so that InsertObjectManager has a row id to attach them
        // to.
        long memoId = memoFacade.saveMemo(memo);
        if (memoId == -1) {
            return -1;
        }
        memo.setId(memoId);
        memo.setUid(UUID.randomUUID().toString());
        // Ascending page number, so images are added in page order.
        Arrays.sort(pageInfo, 0, pageInfo.length, new PageCompare());
        for (Page page : pageInfo) {
            String fileName = file.getAbsolutePath() + File.separator + page.getImageContent();
            // The cover is recognised by its file name. Its title (type 0) and image (type 1) are
            // inserted at indexes 0 and 1 ahead of pages already added: [p1, p2] becomes [title,
            // p1, p2] and then [title, cover, p1, p2].
            if (NOTE_COVER_FILENAME.equals(page.getImageContent())) {
                if (NOTE_NO_COVER_TYPE != noteInfo.getCoverExType()) {
                    contentList.add(0, noteInfo.getCoverTitle());
                    typeList.add(0, Integer.valueOf(0));
                    contentList.add(1, fileName);
                    typeList.add(1, Integer.valueOf(1));
                }
            } else {
                contentList.add(fileName);
                typeList.add(Integer.valueOf(1));
            }
        }
        // The two lists are parallel, so typeList entry i gives the kind of contentList entry i: 0
        // for the cover title and 1 for image files.
        new InsertObjectManager(this.mContext, memo).insertObjectList(contentList, typeList, false, false);
        long originalId = memo.getId();
        // The memo is marked for sync only after its objects are inserted.
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        memoFacade.updateMemo(memo);
        // The extracted folder is removed after import; the delete result is only logged.
        boolean isDelete = FileUtils.delete(file);
        Log.d(LOG_TAG, "delete : " + isDelete);
        return originalId;
    }

    class PageCompare implements Comparator<Page> {
        PageCompare() {
        }

        /**
         * Orders pages by ascending page number and reports equal numbers as 0, which Arrays.sort
         * keeps in their original order because it is stable for objects.
         */
        public int compare(Page p1, Page p2) {
            if (p1.getPageNo() < p2.getPageNo()) {
                return -1;
            }
            if (p1.getPageNo() > p2.getPageNo()) {
                return 1;
            }
            return 0;
        }
    }
}
