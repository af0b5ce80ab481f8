/*
 * Reads and updates rows of the memo table for list display, keyword search, reminder views and
 * sync counting. Each method builds a raw SQL string and passes it, with positional arguments, to
 * the inherited rawSelectBy, update, delete or queryForCount helpers. Most list queries share one
 * visibility filter: isSynced is null or neither 3 nor 5, isLocked is not 1, and isEmpty is not 1.
 * Search queries join memo to the distinct memoId values from memoObject whose descRaw matches
 * every keyword. For that reason getSearchKeyword and getWhereQuery must work from the same array,
 * so that placeholders and arguments stay in step.
 */
package com.lge.qmemoplus.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lge.qmemoplus.database.dao.rowmapper.MemoRowMapper;
import com.lge.qmemoplus.database.dao.rowmapper.RowMapper;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come back as Memo objects through the mapper returned by getRowMapper.
 */
public class MemoDAO extends SqliteDAO<Memo> {

    public MemoDAO(SQLiteOpenHelper dbHelper, String table) {
        super(dbHelper);
        setTable(table);
    }

    public MemoDAO(Context context) {
        // Uses the shared DatabaseHelper instance and the default table name "memo".
        this(DatabaseHelper.getInstance(context), "memo");
    }

    /**
     * Sets isSynced to 3 on every memo in the category whose isLocked is null or 0, and stamps
     * modifiedTime with the current wall-clock milliseconds; locked memos keep their values.
     * Returns whatever the inherited update returns.
     */
    public int updateSyncStatusDeletedForCategory(long categoryId) {
        ContentValues values = new ContentValues();
        values.put("isSynced", 3);
        values.put("modifiedTime", System.currentTimeMillis());
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("categoryId = ?");
        whereClause.append(" AND (isLocked IS NULL OR isLocked = ?)");
        String[] selectionArgs = {String.valueOf(categoryId), String.valueOf(0)};

        return update("memo", values, whereClause.toString(), selectionArgs);
    }

    //List Display Update
    public List<Memo> getMemos(long categoryId, String orderCol) {
        String[] selectionArgs = {String.valueOf(categoryId)};

        StringBuilder sql = new StringBuilder();
        sql.append("select * \n");
        sql.append("from memo\n ");
        sql.append("where categoryId=? \n");
        // AND binds tighter than OR, so this reads as isSynced IS NULL OR (isSynced <> 3 AND
        // isSynced <> 5); without the IS NULL branch, rows with a null isSynced would drop out
        // because a comparison with NULL is never true.
        sql.append("and (isSynced is null or isSynced <> 3 and isSynced <> 5) \n");
        sql.append("and (isLocked is null or isLocked <> 1) \n");
        sql.append("AND isEmpty<>1 \n");

        if (!TextUtils.isEmpty(orderCol)) {
            // orderCol is appended verbatim, so it must already be valid ORDER BY text such as
            // "modifiedTime desc"; a null or empty value leaves the order unspecified.
            sql.append("order by " + orderCol);
        }

        return rawSelectBy(sql.toString(), selectionArgs);
    }

    // For Search Update
    public List<Memo> getMemos(long categoryId, String queryString, String orderCol) {
        StringBuilder sql = new StringBuilder();

        // Example: "red pen" gives args {"%red%","%pen%"} and the clause "where descRaw like ? AND
        // descRaw like ?", so both words must occur in the same memoObject row.
        String[] args = getSearchKeyword(queryString);
        String whereClause = getWhereQuery(args);

        sql.append("select t01.* \n");
        sql.append("from memo t01, (\n");
        sql.append("    select distinct memoId\n");
        sql.append("    from memoObject\n");
        // DISTINCT makes each memo appear once even when several of its objects match the
        // keywords.
        sql.append("    " + whereClause + " ) t02 \n");
        sql.append("where t01._id = t02.memoId \n");
        sql.append("and t01.categoryId=? \n");
        sql.append("and ( t01.isSynced is null or t01.isSynced <> 3 and t01.isSynced <> 5) \n");
        sql.append("and ( t01.isLocked is null or t01.isLocked <> 1) \n");
        sql.append("AND isEmpty<>1 \n");

        if (!TextUtils.isEmpty(orderCol)) {
            sql.append("order by t01." + orderCol);
        }

        // keyword arguments come first because the subquery precedes the category filter
        ArrayList<String> selectionArgs = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            selectionArgs.add(args[i]);
        }
        selectionArgs.add(String.valueOf(categoryId));

        return rawSelectBy(sql.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    private String[] getSearchKeyword(String queryString) {
        // Splits on a single space, so two spaces in a row produce an empty token that becomes
        // "%%", which matches any non-null descRaw; a null queryString throws on split.
        String[] args = queryString.split(" ");
        ArrayList<String> keywordList = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            keywordList.add("%" + args[i] + "%");
        }

        return keywordList.toArray(new String[keywordList.size()]);
    }

    private String getWhereQuery(String[] args) {
        // Always emits one LIKE placeholder, then one more per extra keyword, so n keywords give n
        // placeholders, matching getSearchKeyword's output.
        String whereClause = "where descRaw like ?";
        for (int i = 1; i < args.length; i++) {
            whereClause += " AND descRaw like ?";
        }

        return whereClause;
    }

    // Query for searching in all categories
    public List<Memo> getMemos(String categoryIds, String queryString, String orderCol) {
        StringBuilder sql = new StringBuilder();

        String[] args = getSearchKeyword(queryString);
        String whereClause = getWhereQuery(args);

        sql.append("select t01.* \n");
        sql.append("from memo t01, (\n");
        sql.append("    select distinct memoId\n");
        sql.append("    from memoObject\n");
        sql.append("    " + whereClause + " ) t02 \n");
        sql.append("where t01._id = t02.memoId \n");
        // categoryIds is inlined as text and should be a comma-separated id list such as "1,4".
        // Only the keyword array is bound below, so its placeholders are the only ones in this
        // query.
        sql.append("and categoryId IN(" + categoryIds + ")");
        sql.append("and ( t01.isSynced is null or t01.isSynced <> 3 and t01.isSynced <> 5) \n");
        sql.append("and ( t01.isLocked is null or t01.isLocked <> 1) \n");
        sql.append("AND isEmpty<>1 \n");

        if (!TextUtils.isEmpty(orderCol)) {
            sql.append("order by t01." + orderCol);
        }

        return rawSelectBy(sql.toString(), args);
    }

    /**
     * Returns memos that have a reminder with isDone from 50 up to 99 and a matching category row.
     * There is no DISTINCT, so a memo with several such reminders appears once per reminder.
     */
    public List<Memo> getMemosWithReminerAlarmedNotDone(String orderCol) {
        StringBuilder sql = new StringBuilder();
        sql.append("select t01.* \n");
        sql.append("from memo t01, \n");
        sql.append("     reminder t02, \n");
        sql.append("     category t03 \n");
        sql.append("where t01._id = t02.memoId \n");
        sql.append("and   t01.categoryId = t03._id \n");
        sql.append("and ( t01.isSynced is null or t01.isSynced <> 3 and t01.isSynced <> 5) \n");
        sql.append("and   t02.isDone >= 50\n");
        sql.append("and   t02.isDone < 100\n");

        if (!TextUtils.isEmpty(orderCol)) {
            sql.append("order by t01." + orderCol);
        }

        // No placeholders are used, so no arguments are passed.
        return rawSelectBy(sql.toString(), null);
    }

    /**
     * isLocked must equal lockMode exactly, and a row with a null isSynced fails the <> tests and
     * is excluded, unlike the other queries. The limit string is placed after ORDER BY.
     */
    public List<Memo> getMemos(int lockMode, String limit) {
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT * \n");
        sql.append("FROM memo\n");
        sql.append("WHERE isLocked= ?");
        sql.append(" AND isSynced<> ?");
        sql.append(" AND isSynced<> ?");
        sql.append(" AND isEmpty<> ?");

        if (!TextUtils.isEmpty(limit)) {
            sql.append(" ORDER BY " + limit);
        }

        return rawSelectBy(
                sql.toString(),
                new String[]{
                        Integer.toString(lockMode),
                        Integer.toString(3),
                        Integer.toString(5),
                        Integer.toString(1)
                });
    }

    public int getMemoCount(String whereClause, String[] whereArgs) {
        return queryForCount(whereClause, whereArgs);
    }

    /**
     * Example: syncStatus {1,2} and categoryIds "3,7" give "isSynced IN (1,2) AND categoryId IN
     * (3,7) AND isEmpty<>1".
     */
    public int getMemoCountForSync(String categoryIds, int[] syncStatus) {
        StringBuilder where = new StringBuilder();
        where.append("isSynced IN (" + makeSyncStatusString(syncStatus) + ") AND ");
        where.append("categoryId IN (" + categoryIds + ") AND ");
        where.append("isEmpty<>1");

        return getMemoCount(where.toString(), null);
    }

    public int deleteEmptyMemos() {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("isEmpty=1");
        // Memos whose isSynced is 0 or null are kept, because NULL<>0 is not true.
        whereClause.append(" AND isSynced<>0");
        return delete("memo", whereClause.toString(), null);
    }

    private String makeSyncStatusString(int[] syncStatus) {
        // remains counts down, so a comma follows every value except the last; an empty array
        // yields "".
        int remains = syncStatus.length;
        StringBuilder idStrings = new StringBuilder();
        for (int status : syncStatus) {
            remains--;
            idStrings.append(status);

            if (remains > 0) {
                idStrings.append(",");
            }
        }

        return idStrings.toString();
    }

    @Override
    protected RowMapper<Memo> getRowMapper() {
        return new MemoRowMapper();
    }
}
