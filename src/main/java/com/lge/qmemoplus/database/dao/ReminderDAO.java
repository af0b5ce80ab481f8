/*
 * Queries and updates the reminder table for alarm scheduling, notification display, location
 * reminders and per-memo lookups. Each method builds raw SQL and hands it to the inherited
 * rawSelectBy, queryForCount, selectByColumn or update helpers. isDone is compared against 50 and
 * 100, and type filters are skipped when the caller passes DataConstant.Reminder.TYPE_ALL.
 * Location queries bind their ids through placeholders from makeIdListToString, so the SQL and the
 * argument array have the same length.
 */
package com.lge.qmemoplus.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.dao.rowmapper.ReminderRowMapper;
import com.lge.qmemoplus.database.dao.rowmapper.RowMapper;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.database.helper.DatabaseHelper;

import java.util.List;

public class ReminderDAO extends SqliteDAO<Reminder> {

    public ReminderDAO(SQLiteOpenHelper dbHelper, String table) {
        super(dbHelper);
        setTable(table);
    }

    public ReminderDAO(Context context) {
        this(DatabaseHelper.getInstance(context), "reminder");
    }

    @Override
    protected RowMapper<Reminder> getRowMapper() {
        return new ReminderRowMapper();
    }

    public List<Reminder> getToBeAlarmReminders(String orderCol) {
        StringBuilder sql = new StringBuilder();
        sql.append("select * \n");
        sql.append("from reminder\n ");
        // Matches isDone < 100 OR (snooze non-null and non-empty); the parentheses keep both
        // snooze tests together, so a reminder with isDone at or above 100 is still returned while
        // it has a snooze value.
        sql.append("where isDone < 100\n");
        sql.append("or (");
        sql.append("snooze is not null \n");
        sql.append("and snooze <> '') \n");

        if (!TextUtils.isEmpty(orderCol)) {
            sql.append("order by " + orderCol);
        }

        return rawSelectBy(sql.toString(), null);
    }

    public List<Reminder> getVisibleNotiReminders(boolean descending) {
        StringBuilder sql = new StringBuilder();

        sql.append("select * \n");
        sql.append("from reminder\n ");
        sql.append("where notitime > 0 \n");
        // Only reminders with notitime above 0 are returned; descending adds " desc ", otherwise
        // SQLite's default ascending order applies.
        sql.append("order by notitime" + (descending ? " desc " : " "));

        return rawSelectBy(sql.toString(), null);
    }

    public List<Reminder> getReminders(long memoId, String orderCol) {
        String[] selectionArgs = {String.valueOf(memoId)};

        StringBuilder sql = new StringBuilder();
        sql.append("select * \n");
        sql.append("from reminder\n ");
        sql.append("where memoId= ?\n");

        if (!TextUtils.isEmpty(orderCol)) {
            sql.append("order by " + orderCol);
        }

        return rawSelectBy(sql.toString(), selectionArgs);
    }

    public int getAlarmedButNotDoneRemindersCount(int type) {
        StringBuilder sql = new StringBuilder();

        // Counts only rows whose isDone is exactly 50, with no join to memo or category and no
        // sync filter. The result can therefore differ from the size of
        // getAlarmedButNotDoneReminders, which takes 50 through 99.
        sql.append("isDone = 50\n");

        if (type != DataConstant.Reminder.TYPE_ALL) {
            // type is inlined as an integer literal rather than bound.
            sql.append("AND type = "
                    + type + "\n");
        }

        return queryForCount(sql.toString(), null);
    }

    public List<Reminder> getAlarmedButNotDoneReminders(int type) {
        StringBuilder sql = new StringBuilder();
        // Selects the reminder columns only; the joins drop reminders whose memo is missing, whose
        // memo has no matching category row, or whose memo's isSynced is 3 or 5.
        sql.append("select t02.* \n");
        sql.append("from memo t01, \n");
        sql.append("     reminder t02, \n");
        sql.append("     category t03 \n");
        sql.append("where t01._id = t02.memoId \n");
        sql.append("and   t01.categoryId = t03._id \n");
        sql.append("and ( t01.isSynced is null or t01.isSynced <> 3 and t01.isSynced <> 5) \n");
        sql.append("and   t02.isDone >= 50\n");
        sql.append("and   t02.isDone < 100\n");

        if (type != DataConstant.Reminder.TYPE_ALL) {
            sql.append("AND t02.type = "
                    + type + "\n");
        }

        return rawSelectBy(sql.toString(), null);
    }

    public int getReminderNotiVisibleCount() {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("notitime > 0 \n");

        return queryForCount(whereClause.toString(), null);
    }

    public List<Reminder> getLatestLocationReminders(int limit) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * \n");
        sql.append("FROM reminder\n");
        sql.append("WHERE type = 1\n");
        // Yields one row per locationName among type-1 reminders; the limit is bound as a string
        // argument.
        sql.append("GROUP BY locationName\n");
        sql.append("ORDER BY modifiedTime DESC \n");
        sql.append("LIMIT ? ");

        return rawSelectBy(sql.toString(), new String[]{Integer.toString(limit)});
    }

    public Reminder getReminder(String locationId) {
        // Returns the single Reminder that selectByColumn finds for this locationId.
        return selectByColumn("locationId", locationId);
    }

    public List<Reminder> getReminders(String[] locationIdList) {
        StringBuilder where = new StringBuilder();
        where.append("WHERE locationId IN ("
                + makeIdListToString(locationIdList) + ") \n");

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * \n");
        sql.append("FROM reminder\n");
        sql.append(where);

        return rawSelectBy(sql.toString(), locationIdList);
    }

    public int setNotiTime(String notiTime, long recordId, int type) {
        String whereClause = null;
        String[] whereArgs = null;

        ContentValues values = new ContentValues();
        values.put("notitime", notiTime);

        // When recordId is 0 or less, whereClause and whereArgs stay null, so update receives no
        // filter. A positive recordId limits the update to that memo, and a type other than
        // TYPE_ALL also adds a type filter.
        if (recordId > 0) {
            StringBuffer sb = new StringBuffer();

            sb.append("memoId = ?");
            if (type != DataConstant.Reminder.TYPE_ALL) {
                sb.append(" AND type = ?");
                whereArgs = new String[]{String.valueOf(recordId), String.valueOf(type)};
            } else {
                whereArgs = new String[]{String.valueOf(recordId)};

            }

            whereClause = sb.toString();
        }

        return update("reminder", values, whereClause, whereArgs);
    }

    private String makeIdListToString(String[] idList) {
        // Emits one "?" per id, separated by commas; an empty array yields "".
        int remains = idList.length;
        StringBuilder idString = new StringBuilder();
        for (int i = 0; i < idList.length; i++) {
            remains--;
            idString.append("?");

            if (remains > 0) {
                idString.append(",");
            }
        }

        return idString.toString();
    }
}
