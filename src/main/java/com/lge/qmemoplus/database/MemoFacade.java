/*
 * Wraps the memo database behind one object: most public methods build a fresh DAO for memos,
 * categories, memo objects, memo paths or reminders from the stored Context, then either delegate
 * a query to it or run a write inside a DAO transaction. Reads by category name first resolve the
 * matching categories and join their ids into a comma-separated list for an IN clause. The
 * non-sync paths also drop categories whose original name is in the exclusion set the constructor
 * fills. Writes follow begin, mark successful, end in finally, so an early return or exception
 * leaves the transaction unmarked. Several memo and reminder writes then post a change
 * notification on their content URI, and one private helper maps integer sort types to ORDER BY
 * text for list and search queries.
 */
package com.lge.qmemoplus.database;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.lge.qmemoplus.database.dao.CategoryDAO;
import com.lge.qmemoplus.database.dao.MemoDAO;
import com.lge.qmemoplus.database.dao.MemoObjectDAO;
import com.lge.qmemoplus.database.dao.MemoPathDAO;
import com.lge.qmemoplus.database.dao.ReminderDAO;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPackage;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Instances keep only the Context and the exclusion set; no database handle is held between calls,
 * since each method creates its own DAO.
 */
public class MemoFacade {

    private static final String TAG = MemoFacade.class.getSimpleName();
    /**
     * Used to construct a new DAO on every call and to reach the ContentResolver for change
     * notifications; it is assigned only in the constructor.
     */
    private Context mContext;
    /**
     * Original category names whose categories getSelectionArgs drops; it is filled once by
     * setExcludeCategories and is not consulted by the sync or id-based queries.
     */
    private HashSet<String> mExcludeCategories;

    /**
     * The exclusion set must be built here, because getSelectionArgs dereferences it and would
     * throw a NullPointerException if a name-based query ran before it existed.
     */
    public MemoFacade(Context context) {
        mContext = context;
        setExcludeCategories();
    }

    /**
     * Filtering and ordering are left to MemoDAO; sort is passed through as ORDER BY text, so it
     * should be a SQL fragment such as the output of getOrderBySql.
     */
    public List<Memo> getMemos(long categoryId, String sort) {
        MemoDAO dao = new MemoDAO(mContext);
        return dao.getMemos(categoryId, sort);
    }

    /**
     * Resolves every category matching the name, keeps those not excluded, and selects memos in
     * any of their ids. The WHERE clause also drops rows whose isSynced is 3 or 5, locked rows and
     * empty rows; because AND binds tighter than OR, the sync test reads as isSynced null OR (not
     * 3 AND not 5), and a null isLocked passes too.
     */
    public List<Memo> getMemos(String categoryName, String sort) {
        CategoryDAO categoryDao = new CategoryDAO(mContext);
        List<Category> categoryList = categoryDao.getCategories(categoryName);

        // No matching category means nothing to query, so an immutable empty list is returned and
        // no memo DAO is created.
        if (categoryList.isEmpty()) {
            return Collections.emptyList();
        }
        StringBuilder selectionArg = getSelectionArgs(categoryList);
        MemoDAO dao = new MemoDAO(mContext);
        StringBuilder query = new StringBuilder();
        query.append("select * \n");
        query.append("from memo\n ");
        query.append("where categoryId IN(" + selectionArg + ")\n");
        query.append("and (isSynced is null or isSynced <> 3 and isSynced <> 5) \n");
        query.append("and (isLocked is null or isLocked <> 1) \n");
        query.append("AND isEmpty<>1 \n");
        // An empty or null sort, such as the one getOrderBySql yields for an unknown type, leaves
        // the ORDER BY clause out, so no ordering is requested.
        if (!TextUtils.isEmpty(sort)) {
            query.append("order by " + sort);
        }
        // The query has no placeholders, so an empty argument array is passed; the category ids
        // were spliced in as literal numbers.
        return dao.rawSelectBy(query.toString(), new String[0]);
    }

    /**
     * The int overloads only translate the sort type with getOrderBySql and hand off to the String
     * overloads.
     */
    public List<Memo> getMemos(String categoryName, int sortType) {
        String sort = getOrderBySql(sortType);
        return getMemos(categoryName, sort);
    }

    public List<Memo> getMemos(long categoryId, int sortType) {
        String sort = getOrderBySql(sortType);
        return getMemos(categoryId, sort);
    }

    /**
     * The int sort type is mapped by getOrderBySql before delegating; the lock flag goes to
     * MemoDAO as given, with no category filtering.
     */
    public List<Memo> getMemosWithLockStatus(int locked, int sortType) {
        MemoDAO dao = new MemoDAO(mContext);
        String sort = getOrderBySql(sortType);
        return dao.getMemos(locked, sort);
    }

    /**
     * Maps the sort type to ORDER BY text: 0 newest created first, 1 newest modified first, 2
     * grouped by color then newest created, 3 orderInList ascending then newest created. Any other
     * value, for example 7, gives an empty string, which getMemos(String, String) turns into no
     * ORDER BY at all; other callers pass it to the DAO as is.
     */
    private String getOrderBySql(int sortType) {
        String orderBySql = "";
        if (sortType == 2) {
            orderBySql = "color, createdTime desc";
        } else if (sortType == 1) {
            orderBySql = "modifiedTime desc";
        } else if (sortType == 0) {
            orderBySql = "createdTime desc";
        } else if (sortType == 3) {
            orderBySql = "orderInList asc, createdTime desc";
        }
        Log.d(TAG, "orderBySql:" + orderBySql);
        return orderBySql;
    }

    /**
     * Same sort mapping as the list queries; the String overload does the work.
     */
    public List<Memo> getMemosWithReminerAlarmedNotDone(int sortType) {
        String orderBySql = getOrderBySql(sortType);
        return getMemosWithReminerAlarmedNotDone(orderBySql);
    }

    public List<Memo> getMemosWithReminerAlarmedNotDone(String order) {
        MemoDAO dao = new MemoDAO(mContext);
        return dao.getMemosWithReminerAlarmedNotDone(order);
    }

    /**
     * When a category id is given the keyword and order go straight to MemoDAO, and the exclusion
     * set plays no part.
     */
    public List<Memo> searchMemos(long categoryId, String keyword, int sortType) {
        String orderBySql = getOrderBySql(sortType);
        return searchMemos(categoryId, keyword, orderBySql);
    }

    public List<Memo> searchMemos(long categoryId, String keyword, String orderBySql) {
        MemoDAO dao = new MemoDAO(mContext);
        return dao.getMemos(categoryId, keyword, orderBySql);
    }

    public List<Memo> searchMemos(String categoryName, String keyword, int sortType) {
        String orderBySql = getOrderBySql(sortType);
        return searchMemos(categoryName, keyword, orderBySql);
    }

    /**
     * Unlike the id overload, this passes a comma-separated id string, for example "4,9", to
     * MemoDAO as the category argument after excluded categories are dropped.
     */
    public List<Memo> searchMemos(String categoryName, String keyword, String orderBySql) {
        CategoryDAO categoryDao = new CategoryDAO(mContext);
        List<Category> categoryList = categoryDao.getCategories(categoryName);

        // An unknown name returns an immutable empty list before any memo DAO is built.
        if (categoryList.isEmpty()) {
            return Collections.emptyList();
        }
        StringBuilder selectionArg = getSelectionArgs(categoryList);
        String selectionArgs = selectionArg.toString();
        MemoDAO dao = new MemoDAO(mContext);
        return dao.getMemos(selectionArgs, keyword, orderBySql);
    }

    /**
     * Builds the id list for IN clauses in two passes: first keep categories whose original name
     * is not excluded, then append their ids with commas between them. For ids 4, 7 and 9 where 7
     * is named Trash, permitCount starts at 2, the loop writes "4," then "9" with no comma, giving
     * "4,9". If every category is excluded the result is empty.
     */
    private StringBuilder getSelectionArgs(List<Category> categoryList) {
        StringBuilder selectionArgs = new StringBuilder();
        List<Category> permitedCategoryList = new ArrayList<Category>();

        for (Category category : categoryList) {
            // Excluded categories are left out of the selection.
            if (mExcludeCategories.contains(category.getOriginalCategoryName())) {
                continue;
            } else {
                permitedCategoryList.add(category);
            }
        }
        // permitCount counts down the ids still to write, so a comma is appended only while at
        // least one more follows.
        int permitCount = permitedCategoryList.size();
        for (Category category : permitedCategoryList) {
            permitCount--;
            selectionArgs.append(category.getId());
            if (permitCount > 0) { // last one has no comma
                selectionArgs.append(",");
            }
        }
        return selectionArgs;
    }

    /**
     * Sync variant: categories come from getCategoriesForSync and no exclusion set applies, so
     * memos of every returned category are included, filtered only to rows that are not empty.
     */
    public List<Memo> getMemosForSync(String categoryName) {
        CategoryDAO categoryDao = new CategoryDAO(mContext);
        List<Category> categoryList = categoryDao.getCategoriesForSync(categoryName);
        if (categoryList.isEmpty()) {
            return Collections.emptyList();
        }
        StringBuilder selectionArg = getSelectionArgsForSync(categoryList);
        // The fragment ends in AND so a final condition can follow; here it becomes, for example,
        // "categoryId IN(4,9) AND isEmpty<>1".
        String categorySelectionQuery = "categoryId IN(" + selectionArg.toString() + ") AND ";
        MemoDAO dao = new MemoDAO(mContext);
        return dao.selectBy(categorySelectionQuery + "isEmpty<>1", null);
    }

    /**
     * The sync status is bound through a placeholder, while the category ids are spliced in as
     * literals.
     */
    public List<Memo> getMemosForSync(String categoryName, int syncStatus) {
        CategoryDAO categoryDao = new CategoryDAO(mContext);
        List<Category> categoryList = categoryDao.getCategoriesForSync(categoryName);
        if (categoryList.isEmpty()) {
            return Collections.emptyList();
        }
        StringBuilder selectionArg = getSelectionArgsForSync(categoryList);
        String categorySelectionQuery = "categoryId IN(" + selectionArg.toString() + ") AND ";
        MemoDAO dao = new MemoDAO(mContext);
        return dao.selectBy("isSynced=? AND " + categorySelectionQuery + "isEmpty<>1",
                new String[] {
                    Integer.toString(syncStatus)
                });
    }

    /**
     * Returns 0 without building a MemoDAO when no category matches; otherwise the id list and the
     * status array go to MemoDAO, which produces the count.
     */
    public int getMemoCountsForSync(String categoryName, int[] syncStatusList) {
        CategoryDAO categoryDao = new CategoryDAO(mContext);
        List<Category> categoryList = categoryDao.getCategoriesForSync(categoryName);
        if (categoryList.isEmpty()) {
            return 0;
        }
        StringBuilder selectionArg = getSelectionArgsForSync(categoryList);
        MemoDAO dao = new MemoDAO(mContext);
        return dao.getMemoCountForSync(selectionArg.toString(), syncStatusList);
    }

    /**
     * Same joining as getSelectionArgs without the exclusion pass: ids 2 and 5 give "2,5" and a
     * single id gives just that id. Callers return early, so an empty list never reaches it.
     */
    private StringBuilder getSelectionArgsForSync(List<Category> categoryList) {
        StringBuilder selectionArgs = new StringBuilder();
        int count = categoryList.size();
        for (Category category : categoryList) {
            count--;
            selectionArgs.append(category.getId());
            if (count > 0) {
                selectionArgs.append(",");
            }
        }
        return selectionArgs;
    }

    /**
     * Applies one set of path changes for a memo in a single transaction on prepared statements:
     * the drawing layout height first, then inserts, updates, deletes and a duplicate-row cleanup.
     * It returns false when an exception occurred or when no insert, update or delete reported a
     * change.
     */
    public boolean saveMemoPaths(List<MemoPath> memoPathListInsert,
            List<MemoPath> memoPathListUpdate, List<Long> memoPathIdListDelete,
            int drawLayoutHeight, long memoId) {
        MemoPathDAO memoPathDao = new MemoPathDAO(mContext);
        // Statements must be prepared before any bind call; close() in the finally block is the
        // matching release for this DAO.
        memoPathDao.initStatement();
        boolean retResult = false;

        // Each counter keeps only the result of the last statement of its kind, not a total;
        // deletedDuplecateRow is only logged and never affects the result.
        int deletedDuplecateRow = 0;
        long insertedRow = -1;
        int updatedRow = 0;
        int deletedRow = 0;

        try {
            memoPathDao.beginTransaction();

            // draw layout height save.
            memoPathDao.bindDrawLayoutHeightUpdateData(drawLayoutHeight, memoId);
            // The height update runs even when all three lists are empty, but it does not count
            // toward the success test at the end.
            memoPathDao.executeDrawLayoutHeightUpdate();

            // insert
            for (MemoPath memoPath : memoPathListInsert) {
                long resultInsert = -1;
                // Each path is bound and then executed before the next one is bound.
                memoPathDao.bindInsertData(memoPath);
                resultInsert = memoPathDao.executeInsert();
                insertedRow = resultInsert;
            }

            // update
            for (MemoPath memoPath : memoPathListUpdate) {
                int resultUpdate = 1;
                memoPathDao.bindUpdateData(memoPath);
                resultUpdate = memoPathDao.executeUpdate();
                updatedRow = resultUpdate;
            }

            // delete
            for (Long memoPathId : memoPathIdListDelete) {
                int resultDelete = 1;
                memoPathDao.bindDeleteData(memoPathId);
                resultDelete = memoPathDao.executeDelete();
                deletedRow = resultDelete;
            }
            // Runs last, inside the same transaction, so it sees the rows just inserted, updated
            // and deleted.
            deletedDuplecateRow = memoPathDao.deleteDuplicateRow();
            memoPathDao.setTransactionSuccessful();
            // retResult turns true only after the transaction is marked, so any thrown step leaves
            // it false and finally ends the transaction unmarked.
            retResult = true;
        } catch (Exception e) {
            Log.e(TAG, "[saveMemoPaths] " + e.getMessage());
            retResult = false;
        } finally {
            memoPathDao.endTransaction();
            memoPathDao.close();
        }
        Log.d(TAG, "[Draw DB Save] insertedRow " + insertedRow);
        Log.d(TAG, "[Draw DB Save] updatedRow " + updatedRow);
        Log.d(TAG, "[Draw DB Save] deletedRow " + deletedRow);
        Log.d(TAG, "[Draw DB Save] deletedDuplecateRow " + deletedDuplecateRow);

        // Traced: two inserts returning 12 and 13 with no updates or deletes leave insertedRow 13
        // and give true; a lone update returning 0 leaves -1, 0, 0 and gives false even though the
        // transaction was marked successful.
        boolean rst = true;
        if (!retResult) {
            rst = false;
        } else if (insertedRow == -1 && updatedRow == 0 && deletedRow == 0) {
            rst = false;
        }
        return rst;
    }

    /**
     * The selection is built by concatenation, with the ORDER BY appended to the selection text
     * itself.
     */
    public List<MemoPath> loadMemoPaths(long memoId) {
        MemoPathDAO memopath = new MemoPathDAO(mContext);
        return memopath
                .selectBy("memoId=" + memoId + " order by page", null);
    }

    /**
     * Only pages strictly below currentPage are returned; currentPage 3 yields the pages numbered
     * less than 3, in page order.
     */
    public List<MemoPath> loadMemoPaths(long memoId, int currentPage) {
        MemoPathDAO memopath = new MemoPathDAO(mContext);
        return memopath.selectBy("memoId=" + memoId + " AND page<"
                + currentPage + " order by page", null);
    }

    /**
     * Returns the new row id, or -1 when insertItem throws; unlike saveMemoPaths, this DAO is not
     * closed here.
     */
    public long saveMemoPath(MemoPath memoPath) {
        long retContentId = -1;
        MemoPathDAO memoPathDao = new MemoPathDAO(mContext);
        try {
            memoPathDao.beginTransaction();
            retContentId = memoPathDao.insertItem(memoPath);
            memoPathDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[updateMemoPaths] " + e.getMessage());
        } finally {
            memoPathDao.endTransaction();
        }
        return retContentId;
    }

    /**
     * All updates share one transaction; the first item that does not update exactly one row
     * returns false before setTransactionSuccessful, so finally ends the transaction unmarked. An
     * empty list returns true.
     */
    public boolean updateMemoPaths(List<MemoPath> memoPathList) {
        MemoPathDAO memoPathDao = new MemoPathDAO(mContext);
        try {
            memoPathDao.beginTransaction();
            for (MemoPath memoPath : memoPathList) {
                int result = memoPathDao.updateItem(memoPath);
                if (result != 1) {
                    return false;
                }
            }
            memoPathDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[updateMemoPaths] " + e.getMessage());
            return false;
        } finally {
            memoPathDao.endTransaction();
        }
        return true;
    }

    /**
     * No transaction is opened and failures are only logged, so the caller cannot tell whether the
     * update took effect.
     */
    public void updateEmptyInfo(long memoId, int page, boolean isEmpty) {
        MemoPathDAO memoPathDao = null;
        try {
            memoPathDao = new MemoPathDAO(mContext);
            memoPathDao.updateEmptyInfo(memoId, page, isEmpty);
        } catch (SQLException e) {
            Log.d(TAG, "SQLException occured " + e.getMessage());
        } catch (RuntimeException e) {
            Log.d(TAG, "RuntimeException occured " + e.getMessage());
        } finally {
            // The null check covers a failing constructor, where no DAO exists to close.
            if (memoPathDao != null) {
                memoPathDao.close();
                memoPathDao = null;
            }
        }
    }

    /**
     * Returns the inserted object's row id, or -1 when the insert reports failure or throws.
     */
    public long saveMemoObject(MemoObject memoObject) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        long objectID = -1;
        try {
            memoObjectDao.beginTransaction();
            objectID = memoObjectDao.insertItem(memoObject);
            memoObjectDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[saveMemoObjects] " + e.getMessage());
        } finally {
            memoObjectDao.endTransaction();
        }
        return objectID;
    }

    /**
     * Inserts the whole list in one transaction; a -1 id stops the loop and returns false with the
     * transaction unmarked, so the earlier inserts of this call are not marked successful either.
     * An empty list returns true.
     */
    public boolean saveMemoObjects(List<MemoObject> memoObjectList) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        try {
            memoObjectDao.beginTransaction();
            for (MemoObject memoObject : memoObjectList) {
                long objectID = memoObjectDao.insertItem(memoObject);
                if (objectID == -1)
                    return false;
            }
            memoObjectDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[saveMemoObjects] " + e.getMessage());
            return false;
        } finally {
            memoObjectDao.endTransaction();
        }
        return true;
    }

    /**
     * Each object must update exactly one row; zero or several matching rows return false with the
     * transaction unmarked. An empty list returns true.
     */
    public boolean updateMemoObjects(List<MemoObject> memoObjectList) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        try {
            memoObjectDao.beginTransaction();
            for (MemoObject memoObject : memoObjectList) {
                int result = memoObjectDao.updateItem(memoObject);
                if (result != 1) {
                    return false;
                }
            }
            memoObjectDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[updateMemoObjects] " + e.getMessage());
            return false;
        } finally {
            memoObjectDao.endTransaction();
        }
        return true;
    }

    /**
     * Single-object form of updateMemoObjects with the same exactly-one-row rule.
     */
    public boolean updateMemoObject(MemoObject memoObject) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        try {
            memoObjectDao.beginTransaction();
            int result = memoObjectDao.updateItem(memoObject);
            if (result != 1) {
                return false;
            }
            memoObjectDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[updateMemoObjects] " + e.getMessage());
            return false;
        } finally {
            memoObjectDao.endTransaction();
        }
        return true;
    }

    /**
     * Returns every object of the memo in ascending orderNum.
     */
    public List<MemoObject> loadMemoObjects(long memoId) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        return memoObjectDao.selectBy("memoId=" + memoId
                + " order by orderNum ASC", null);
    }

    /**
     * Looks up by primary key and passes back whatever the DAO returns for a missing key.
     */
    public MemoObject loadMemoObject(long key) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        return memoObjectDao.selectByPK(key);
    }

    /**
     * Only objects with a non-null, non-empty fileName are returned, in ascending orderNum.
     */
    public List<MemoObject> loadMemoObjectsUsingFile(long memoId) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        return memoObjectDao.selectBy("memoId=" + memoId
                + " AND fileName is not null AND fileName <> ''  order by orderNum ASC", null);
    }

    /**
     * Both values are bound as arguments, so memoId is converted to its decimal text for binding.
     */
    public List<MemoObject> loadMemoObjects(long memoId, String fileName) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        return memoObjectDao.selectBy("memoId=? AND fileName=?",
                new String[] {
                        String.valueOf(memoId), fileName
                });
    }

    /**
     * Selects the memo's objects of type 6 in ascending orderNum.
     */
    public List<MemoObject> loadMemoObjectTumbnail(long memoId) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        return memoObjectDao.selectBy("memoId=" + memoId
                + " AND type=6 order by orderNum ASC", null);
    }

    /**
     * The transaction is marked successful only when at least one object row for the memo was
     * removed. Zero rows return false.
     */
    public boolean deleteMemoObject(long memoId) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);

        try {
            memoObjectDao.beginTransaction();
            // The table and column names are given directly, so every memoObject row with this
            // memoId is removed, whatever its type.
            int deletedRowNum = memoObjectDao.deleteChild("memoObject", "memoId", memoId);
            if (deletedRowNum < 1) {
                return false;
            }
            memoObjectDao.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "[deleteMemoObject] " + e.getMessage());
            return false;
        } finally {
            memoObjectDao.endTransaction();
        }
    }

    /**
     * The transaction is marked successful only when at least one row matched memoId and type.
     * Otherwise the method returns false.
     */
    public boolean deleteMemoObject(long memoId, int type) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        boolean isSuccess = false;
        try {
            memoObjectDao.beginTransaction();
            int deletedRowNum = memoObjectDao.deleteMemoObject(memoId, type);
            // If there are more than one MemoObject which has same memoId and type,
            // all them should be deleted.
            if (deletedRowNum >= 1) {
                memoObjectDao.setTransactionSuccessful();
                isSuccess = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "[deleteMemoObject] " + e.getMessage());
            return false;
        } finally {
            // This finally block also runs after the return in the catch block, so endTransaction
            // is reached on every path.
            memoObjectDao.endTransaction();
        }
        // isSuccess stays false when no row matched, and then the transaction ends without being
        // marked.
        return isSuccess;
    }

    /**
     * Fills createdTime and deviceWidth on the caller's memo when they are 0, so the passed object
     * is changed even if the insert then fails. No change notification is sent for inserts.
     */
    public long saveMemo(Memo memo) {
        long retContentId = -1;
        MemoDAO memoDao = new MemoDAO(mContext);
        if (memo.getCreatedTime() == 0) {
            memo.setCreatedTime(System.currentTimeMillis());
        }

        if (memo.getDeviceWidth() == 0) {
            memo.setDeviceWidth(DeviceInfoUtils.getRealDeviceMinSize(mContext));
        }

        try {
            memoDao.beginTransaction();

            retContentId = memoDao.insertItem(memo);

            // A -1 id returns before the transaction is marked, so finally ends it unmarked; an
            // exception also leaves -1 in retContentId.
            if (retContentId == -1) {
                return retContentId;
            }

            memoDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[saveMemo] " + e.getMessage());
        } finally {
            memoDao.endTransaction();
        }
        return retContentId;
    }

    /**
     * Sends the content change notification by default.
     */
    public boolean updateMemo(Memo memo) {
        return updateMemo(memo, true);
    }

    /**
     * Only a zero modifiedTime is replaced with the current time; a nonzero value is written as
     * given, so a caller wanting a fresh time must set it or clear it to 0.
     */
    public boolean updateMemo(Memo memo, boolean notify) {
        MemoDAO memoDao = new MemoDAO(mContext);
        if (memo.getModifiedTime() == 0) {
            memo.setModifiedTime(System.currentTimeMillis());
        }

        if (memo.getDeviceWidth() == 0) {
            memo.setDeviceWidth(DeviceInfoUtils.getRealDeviceMinSize(mContext));
        }

        boolean success = true;
        try {
            memoDao.beginTransaction();

            int result = memoDao.updateItem(memo);
            // Returning here skips the notification below, while an exception still reaches it
            // with success false.
            if (result != 1) {
                return false;
            }

            memoDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[updateMemo] " + e.getMessage());
            success = false;
        } finally {
            memoDao.endTransaction();
        }

        // The notification is sent after endTransaction, whatever the outcome of the try block.
        if (notify) {
            mContext.getContentResolver().notifyChange(DataContract.Memo.CONTENT_URI, null, false);
        }

        return success;
    }

    /**
     * Unlike updateMemo, no modifiedTime or deviceWidth defaults are filled in. A memo that
     * updates other than exactly one row returns false at once, skipping the notification and
     * leaving the whole batch unmarked.
     */
    public boolean updateMemos(List<Memo> memoList, boolean notify) {
        MemoDAO memoDao = new MemoDAO(mContext);

        boolean success = true;
        try {
            memoDao.beginTransaction();
            for (Memo memo : memoList) {
                int result = memoDao.updateItem(memo);
                if (result != 1) {
                    return false;
                }
            }
            memoDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[updateMemos] " + e.getMessage());
            success = false;
        } finally {
            memoDao.endTransaction();
        }
        if (notify) {
            mContext.getContentResolver().notifyChange(DataContract.Memo.CONTENT_URI, null, false);
        }
        return success;
    }

    /**
     * Deletes the memo row, then its reminder, memoObject and memoPath rows in the same
     * transaction; the memo row must be removed exactly once, or false is returned before any
     * child table is touched.
     */
    public boolean deleteMemo(long memoId) {
        MemoDAO memoDao = new MemoDAO(mContext);

        boolean retResult = true;
        try {
            memoDao.beginTransaction();
            int deletedRowNum = memoDao.deleteByPK(memoId);
            if (deletedRowNum != 1) {
                return false;
            }
            // Child counts are not checked, so a memo with no reminder, objects or paths still
            // deletes successfully.
            memoDao.deleteChild("reminder", "memoId", memoId);
            memoDao.deleteChild("memoObject", "memoId", memoId);
            memoDao.deleteChild("memoPath", "memoId", memoId);
            memoDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[deleteMemo] " + e.getMessage());
            retResult = false;
        } finally {
            memoDao.endTransaction();
        }
        // Runs after an exception too, but not after the early return above, which leaves the
        // method before reaching it.
        mContext.getContentResolver().notifyChange(DataContract.Memo.CONTENT_URI, null, false);
        return retResult;
    }

    /**
     * Clears the reminder, object and path rows but keeps the memo row itself; it returns true
     * even when nothing was deleted and sends no notification.
     */
    public boolean deleteMemoChild(long memoId) {
        MemoDAO memoDao = new MemoDAO(mContext);
        try {
            memoDao.beginTransaction();
            memoDao.deleteChild("reminder", "memoId", memoId);
            memoDao.deleteChild("memoObject", "memoId", memoId);
            memoDao.deleteChild("memoPath", "memoId", memoId);
            memoDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[deleteMemoChild] " + e.getMessage());
            return false;
        } finally {
            memoDao.endTransaction();
        }

        return true;
    }

    /**
     * All memos share one transaction: the first memo whose row is not deleted exactly once
     * returns false, leaving the batch unmarked and skipping the notification. An empty list
     * returns true.
     */
    public boolean deleteMemos(List<Memo> memoList, boolean notify) {
        MemoDAO memoDao = new MemoDAO(mContext);

        boolean retResult = true;
        try {
            memoDao.beginTransaction();
            for (Memo memo : memoList) {
                int deletedRowNum = memoDao.deleteByPK(memo.getId());
                if (deletedRowNum != 1) {
                    return false;
                }
                memoDao.deleteChild("reminder", "memoId", memo.getId());
                memoDao.deleteChild("memoObject", "memoId", memo.getId());
                memoDao.deleteChild("memoPath", "memoId", memo.getId());
            }
            memoDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[deleteMemos] " + e.getMessage());
            retResult = false;
        } finally {
            memoDao.endTransaction();
        }
        if (notify) {
            mContext.getContentResolver().notifyChange(DataContract.Memo.CONTENT_URI, null, false);
        }
        return retResult;
    }

    /**
     * No transaction or notification is added around this DAO call.
     */
    public int deleteEmptyMemos() {
        MemoDAO memoDao = new MemoDAO(mContext);
        return memoDao.deleteEmptyMemos();
    }

    /**
     * A row whose isSynced equals SYNC_STATUS_DELETED is treated as absent, so callers get null
     * for both a missing and a deleted memo.
     */
    public Memo loadMemo(long keyId) {
        MemoDAO memoDao = new MemoDAO(mContext);
        Memo memo = memoDao.selectByPK(keyId);

        if (memo != null) {
            // If it is deleted, memo become null.
            if (DataConstant.Memo.SYNC_STATUS_DELETED == memo.getIsSynced()) {
                memo = null;
            }
        }

        return memo;
    }

    /**
     * Looks up by the column named in the call, with the same deleted-row masking as
     * loadMemo(long).
     */
    public Memo loadMemo(String evernoteId) {
        MemoDAO memoDao = new MemoDAO(mContext);
        Memo memo = memoDao.selectByColumn("evernoteId", evernoteId);
        if (memo != null) {
            // If it is deleted, memo become null.
            if (DataConstant.Memo.SYNC_STATUS_DELETED == memo.getIsSynced()) {
                memo = null;
            }
        }

        return memo;
    }

    /**
     * Same deleted-row masking for a lookup by the uid column.
     */
    public Memo loadMemoFromUid(String uid) {
        MemoDAO memoDao = new MemoDAO(mContext);
        Memo memo = memoDao.selectByColumn("uid", uid);
        if (memo != null) {
            // If it is deleted, memo become null.
            if (DataConstant.Memo.SYNC_STATUS_DELETED == memo.getIsSynced()) {
                memo = null;
            }
        }

        return memo;
    }

    /**
     * These reminder reads each build a ReminderDAO and return its result unchanged; ordering and
     * filtering are done in the DAO.
     */
    public List<Reminder> getToBeAlarmReminders(String orderCol) {
        ReminderDAO dao = new ReminderDAO(mContext);
        return dao.getToBeAlarmReminders(orderCol);
    }

    public List<Reminder> getVisibleNotiReminders(boolean descending) {
        ReminderDAO dao = new ReminderDAO(mContext);
        return dao.getVisibleNotiReminders(descending);
    }

    public List<Reminder> getReminders(long memoId, String orderCol) {
        ReminderDAO dao = new ReminderDAO(mContext);
        return dao.getReminders(memoId, orderCol);
    }

    public int getAlarmedButNotDoneRemindersCount(int type) {
        ReminderDAO dao = new ReminderDAO(mContext);
        return dao.getAlarmedButNotDoneRemindersCount(type);
    }

    public List<Reminder> getAlarmedButNotDoneReminders(int type) {
        ReminderDAO dao = new ReminderDAO(mContext);
        return dao.getAlarmedButNotDoneReminders(type);
    }

    public int getReminderNotiVisibleCount() {
        ReminderDAO dao = new ReminderDAO(mContext);
        return dao.getReminderNotiVisibleCount();
    }

    public List<Reminder> getLatestLocationReminders(int count) {
        ReminderDAO dao = new ReminderDAO(mContext);
        return dao.getLatestLocationReminders(count);
    }

    /**
     * Replaces the memo's reminder: after checking the memo exists, every reminder row for that
     * memoId is deleted and the new one inserted, all in one transaction. A null reminder, a
     * missing memo or a -1 insert returns -1 without marking the transaction, so the deletion of
     * the old reminder is not marked successful either.
     */
    public long saveReminder(Reminder reminder) {
        if (reminder == null) {
            return -1;
        }

        long reminderId = -1;
        Log.d(TAG, "saveReminder() started for memo_id = " + reminder.getMemoId());
        ReminderDAO reminderDao = new ReminderDAO(mContext);
        try {
            reminderDao.beginTransaction();
            long memoId = reminder.getMemoId();
            // the memo of this reminder must exist
            if (reminderDao.isValidFK("memo", memoId) == 0) {
                return -1;
            }
            // Deleting before inserting keeps at most one reminder per memo on this path, which
            // matches loadReminder taking only the first row.
            reminderDao.deleteChild("reminder", "memoId", memoId);
            reminderId = reminderDao.insertItem(reminder);
            if (reminderId == -1) {
                return reminderId;
            }
            reminderDao.setTransactionSuccessful();
            // The notification is sent after marking but before endTransaction runs in finally; an
            // exception thrown earlier skips it.
            mContext.getContentResolver().notifyChange(DataContract.Reminder.CONTENT_URI, null,
                    false);
        } catch (Exception e) {
            Log.e(TAG, "[saveReminder] " + e.getMessage());
        } finally {
            reminderDao.endTransaction();
        }

        return reminderId;
    }

    /**
     * The referenced memo must exist and the update must touch exactly one row; otherwise false is
     * returned with the transaction unmarked. No notification is sent.
     */
    public boolean updateReminder(Reminder reminder) {
        ReminderDAO dao = new ReminderDAO(mContext);
        try {
            dao.beginTransaction();
            long oldMemoId = reminder.getMemoId();
            Log.d(TAG, "[updateReminder] update memoID : " + oldMemoId);
            if (dao.isValidFK("memo", oldMemoId) == 0) {
                return false;
            }
            Log.d(TAG, "[updateReminder] update reminderID : " + reminder.getId());
            int result = dao.updateItem(reminder);
            if (result != 1) {
                return false;
            }
            dao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[updateReminder] " + e.getMessage());
            return false;
        } finally {
            dao.endTransaction();
        }
        return true;
    }

    /**
     * Stores timeInMs as its decimal text. The transaction is marked successful even when no row
     * matched, so the result only tells whether any reminder of that memo and type was changed; an
     * exception gives false.
     */
    public boolean setReminderNotiTime(long memoId, long timeInMs, int type) {
        ReminderDAO dao = new ReminderDAO(mContext);
        try {
            dao.beginTransaction();
            String time = String.valueOf(timeInMs);
            int count = dao.setNotiTime(time, memoId, type);
            dao.setTransactionSuccessful();
            Log.d(TAG, "[setReminderNotiTime] update count " + count);
            return (count > 0);
        } catch (Exception e) {
            Log.e(TAG, "[setReminderNotiTime] " + e.getMessage());
        } finally {
            dao.endTransaction();
        }
        return false;
    }

    /**
     * The flag is set on the caller's object before the update, so it stays changed even when
     * updateReminder returns false.
     */
    public boolean setReminderIsLeft(Reminder reminder, int isLeft) {
        if (reminder == null) {
            return false;
        } else {
            reminder.setIsLeft(isLeft);
            return updateReminder(reminder);
        }
    }

    /**
     * Deletes every reminder of the memo without a transaction; the notification and true come
     * only when at least one row was removed.
     */
    public boolean deleteReminder(long memoId) {
        ReminderDAO reminderDao = new ReminderDAO(mContext);
        int deletedRowNum = reminderDao.deleteChild("reminder", "memoId", memoId);
        if (deletedRowNum != 0) {
            mContext.getContentResolver().notifyChange(DataContract.Reminder.CONTENT_URI, null,
                    false);
            return true;
        }
        return false;
    }

    /**
     * Takes the first row when several exist and returns null when none do.
     */
    public Reminder loadReminder(long memoId) {
        ReminderDAO reminderDao = new ReminderDAO(mContext);
        List<Reminder> reminderList = reminderDao.selectBy("memoId=" + memoId, null);
        Reminder reminder = null;
        if (reminderList.size() > 0) {
            reminder = reminderList.get(0);
        }
        return reminder;
    }

    /**
     * Writes a package's objects, optional paths and optional reminder. A -1 insert is only logged
     * and the loop goes on, so the transaction can still be marked successful with rows missing;
     * only an exception stops the writes.
     */
    public void saveDbFromJson(MemoPackage memoPackage) {
        MemoObjectDAO memoObjectDao = new MemoObjectDAO(mContext);
        MemoPathDAO memoPathDao = new MemoPathDAO(mContext);
        ReminderDAO reminderDao = new ReminderDAO(mContext);
        try {
            // Transaction calls go through memoObjectDao only; memoPathDao and reminderDao receive
            // no begin or end calls.
            memoObjectDao.beginTransaction();
            List<MemoObject> memoObjectList = memoPackage.getMemoObjectList();
            for (MemoObject memoObject : memoObjectList) {
                Log.d(TAG, "[saveDbFromJson] MemoObject.getMemoId() :" + memoObject.getMemoId());
                long objectID = memoObjectDao.insertItem(memoObject);
                if (objectID == -1) {
                    Log.d(TAG, "[saveDbFromJson] insert fail");
                }
            }
            // The path list and the reminder are skipped when null, while the object list is
            // iterated as returned.
            if (memoPackage.getMemoPathList() != null) {
                List<MemoPath> memoPathList = memoPackage.getMemoPathList();
                for (MemoPath memoPath : memoPathList) {
                    Log.d(TAG, "[saveDbFromJson] MemoPath.getMemoId() :" + memoPath.getMemoId());
                    long objectID = memoPathDao.insertItem(memoPath);
                    if (objectID == -1) {
                        Log.d(TAG, "[saveDbFromJson] insert fail");
                    }
                }
            }
            if (memoPackage.getReminder() != null) {
                Reminder reminder = memoPackage.getReminder();
                Log.d(TAG, "[saveDbFromJson] Reminder.getMemoId() :" + reminder.getMemoId());
                long objectID = reminderDao.insertItem(reminder);
                if (objectID == -1) {
                    Log.d(TAG, "[saveDbFromJson] insert fail");
                }
            }
            memoObjectDao.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "[saveDbFromJson] " + e.getMessage());
        } finally {
            memoObjectDao.endTransaction();
        }
    }

    /**
     * Builds an unsaved text object for memoId at the given order, with empty text in both
     * description fields, left gravity and angle 0. Nothing is written to the database; the caller
     * must save it, for example with saveMemoObject.
     */
    public static MemoObject getEmptyTextObject(long memoId, int order) {
        MemoObject memoObject = new MemoObject();
        memoObject.setMemoId(memoId);
        memoObject.setOrder(order);
        memoObject.setDesc("");
        memoObject.setDescRaw("");
        memoObject.setType(DataConstant.MemoObject.OBJECT_TYPE_TEXT);
        memoObject.setAlignment(Gravity.LEFT);
        memoObject.setAngle(0);
        return memoObject;
    }

    public boolean isMemoTableEmpty() {
        MemoDAO memoDao = new MemoDAO(mContext);
        return memoDao.isTableEmpty();
    }

    /**
     * The names are compared with getOriginalCategoryName in getSelectionArgs; adding a name here
     * hides that category's memos from the name-based getMemos and searchMemos, but not from the
     * sync or id-based queries.
     */
    private void setExcludeCategories() {
        mExcludeCategories = new HashSet<String>();
        mExcludeCategories.add("Trash");
        mExcludeCategories.add("Coloring book");
        mExcludeCategories.add("Scratch art");
    }

}
