/*
 * Exposes memo search, lookup, creation, checkbox append and soft delete to other apps through
 * URIs matched by a static UriMatcher. query builds raw SQL with bound arguments for the matched
 * case. Except for reminder and AND-keyword searches, it reads only memo ids from that SQL and
 * rebuilds a MatrixCursor of full memo rows through MemoFacade. insert either creates a default
 * memo and fills it from typed ContentValues keys (prepareMemo, then extractDataFromContentValues,
 * then insertMemoObjectData) or appends checkbox objects to an existing memo, and reports a result
 * flag and an id appended to the request URI. The reminder flags, the last updated memo id and the
 * MemoFacade used during a save are instance fields shared across those calls, and delete only
 * marks a memo as deleted for sync instead of removing its row.
 */
package com.lge.qmemoplus.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.InsertObjectManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.data.PreviewUtils;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.database.helper.DatabaseHelper;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.reminder.ReminderUtils;
import com.lge.qmemoplus.ui.editor.text.QHtml;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.date.DateTimeUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;

public class Provider extends ContentProvider {
    private static final String TAG = Provider.class.getSimpleName();

    /**
     * Paths are relative to AUTHORITY. The search/desc path is registered twice: with a trailing
     * keyword segment, and bare with the keyword carried in the URI query string.
     */
    static final String SEARCH_MEMO_PATH = "search/desc";
    static final String SEARCH_MEMO_PATH_AND = "search/desc_and";
    static final String SEARCH_REMINDER_PATH = "search/reminder";
    static final String GET_MEMO_PATH = "memo";
    static final String GET_MEMOS_PATH = "memos";
    static final String GET_ALL_MEMOS_PATH = "all_memos";
    static final String SAVE_MEMO_PATH = "save";
    static final String UPDATE_MEMO_PATH = "update";
    static final String DELETE_MEMO_PATH = "delete";

    private static final String AUTHORITY = "com.lge.qmemoplus.provider";

    private static final UriMatcher URI_MATCHER;
    /**
     * Codes returned by URI_MATCHER.match; they only need to be distinct from each other and from
     * NO_MATCH.
     */
    private static final int SEARCH_MEMO = 1000;
    private static final int SEARCH_MEMO_AND = 1009;
    private static final int SEARCH_REMINDER = 1001;
    private static final int SAVE_MEMO = 1002;
    private static final int DELETE_MEMO = 1003;
    private static final int GET_MEMO = 1004;
    private static final int GET_ALL_MEMOS = 1005;
    private static final int UPDATE_MEMO = 1006;
    private static final int SEARCH_MEMO_NEW = 1007;
    private static final int GET_MEMOS = 1008;

    /**
     * updateMemo matches this with contains, so any key whose name includes it supplies the memo
     * id.
     */
    private static final String KEY_MEMO_ID = "memoId";

    private static final String VALUES_MEMO_OBJECT_LOCATION_REMINDER = "memoObject/locationReminder";
    private static final String VALUES_MEMOOBJECT_HAVE_REMINDER = "memoObject/haveReminder";
    private static final String VALUES_MEMO_OBJECT_TIME_REMINDER = "memoObject/timeReminder";

    private static final String VALUES_REMINDER_ADDRESS = "reminder/address";
    private static final String VALUES_REMINDER_LOCATION_NAME = "reminder/locationName";
    private static final String VALUES_REMINDER_RADIUS = "reminder/radius";
    private static final String VALUES_REMINDER_LATITUDE = "reminder/latitude";
    private static final String VALUES_REMINDER_LONGITUDE = "reminder/longitude";
    private static final String VALUES_REMINDER_TIME = "reminder/time";

    /**
     * Holds the raw text of the checkbox key being processed in updateMemo; only that loop reads
     * it.
     */
    private String mCheckBox;
    private SQLiteOpenHelper mOpenHelper;

    static {
        // NO_MATCH makes unregistered URIs match -1, which falls to the default case of each
        // switch and throws.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, SEARCH_MEMO_PATH + "/*", SEARCH_MEMO);
        URI_MATCHER.addURI(AUTHORITY, SEARCH_REMINDER_PATH + "/*", SEARCH_REMINDER);
        URI_MATCHER.addURI(AUTHORITY, SAVE_MEMO_PATH, SAVE_MEMO);
        URI_MATCHER.addURI(AUTHORITY, DELETE_MEMO_PATH, DELETE_MEMO);
        URI_MATCHER.addURI(AUTHORITY, GET_MEMO_PATH + "/*", GET_MEMO);
        URI_MATCHER.addURI(AUTHORITY, GET_ALL_MEMOS_PATH, GET_ALL_MEMOS);
        URI_MATCHER.addURI(AUTHORITY, UPDATE_MEMO_PATH, UPDATE_MEMO);
        URI_MATCHER.addURI(AUTHORITY, SEARCH_MEMO_PATH , SEARCH_MEMO_NEW);
        URI_MATCHER.addURI(AUTHORITY, GET_MEMOS_PATH, GET_MEMOS);
        URI_MATCHER.addURI(AUTHORITY, SEARCH_MEMO_PATH_AND + "/*", SEARCH_MEMO_AND);
    }

    /**
     * Set by prepareMemo and then used by extractDataFromContentValues and insertMemoObjectData,
     * so prepareMemo has to run first in a save.
     */
    private MemoFacade memoFacade = null;

    /**
     * Set while extractDataFromContentValues reads reminder keys. insertMemoObjectData clears the
     * one it registers, and clears both when the memo id is -1.
     */
    private boolean mHasLocationReminder = false;
    private boolean mHasTimeReminder = false;

    /**
     * Written by updateMemo and read right afterwards by insert to build the UPDATE_MEMO result
     * URI; insert is synchronized so two updates cannot interleave here.
     */
    private int memoId = -1;

    @Override
    public boolean onCreate() {
        // Returning true tells the platform the provider loaded.
        mOpenHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Memo id list of the current account, excluding trash, deleted, locked and empty memos
        String cursorSql =
                "select t01._id \n" +
                "from memo t01, " +
                "( \n" +
                "    select _id \n" +
                "    from category \n" +
                "    where accountName = ? \n" +
                "    and (isDefault = 1 or OriginalCategoryName <> ?) ) t02 \n" +
                "where t01.categoryId = t02._id \n" +
                "and (t01.isSynced is null or t01.isSynced <> 3 and t01.isSynced <> 5) \n" +
                "and (t01.isLocked is null or t01.isLocked <> 1) \n" +
                "and t01.isEmpty <> 1 \n";
        String[] queryValues;

        // May initialise sync mode and the account first, when no account name is stored yet.
        String account = getCurrentAccount();
        // For search/desc/milk this is "milk"; for memo/42 it is "42".
        String lastValue = uri.getLastPathSegment();

        switch (URI_MATCHER.match(uri)) {
            case SEARCH_MEMO:
                cursorSql = getTextSearchQuery();
                // Order matches the placeholders of getTextSearchQuery: keyword pattern, account,
                // then the category name to exclude. "milk" becomes "%milk%", a substring match.
                queryValues = new String[] { "%" + lastValue + "%", account, "Trash" };
                break;

            case SEARCH_MEMO_NEW:
                // The whole query string is the keyword, so .../search/desc?milk searches for
                // "%milk%". Without one the request is refused.
                if (TextUtils.isEmpty(uri.getQuery())) {
                    throw new IllegalArgumentException(TAG + " : query is null or empty");
                }
                cursorSql = getTextSearchQuery();
                queryValues = new String[]{ "%" + uri.getQuery() + "%", account, "Trash" };
                break;

            case SEARCH_MEMO_AND:
                // Each word must match the same memoObject row. One row is returned per matching
                // object, so a memo with two matching objects appears twice. No account argument
                // is bound here; queryValues holds only the keyword patterns.
                queryValues = getSearchKeyword(lastValue);
                String where = "and " + getWhereQuery(queryValues) + " \n";
                cursorSql =
                        "select "
                                + "t01.memoId, " + "t02.modifiedTime, " + "t02.location, " + "t02.desc, "
                                + "category.categoryName\n"
                                + "from memoObject t01, "
                                + "(\n"
                                + "    select distinct _id, modifiedTime, location, categoryId, desc\n"
                                + "    from memo\n"
                                + "    where categoryId not IN(\n"
                                + "        select _id from category where OriginalCategoryName like 'Trash'"
                                + ")and (isSynced is null or isSynced <> 3 and isSynced <> 5) \n"
                                + "and (isLocked is null or isLocked <> 1) \n"
                                + "AND isEmpty<>1 \n"
                                + "order by createdTime desc) t02 \n"
                                + "left outer join category on t02.categoryId = category._id "
                                + "\n"
                                + "where t02._id = t01.memoId \n"
                                + where
                                + "order by t02.modifiedTime desc";
                break;

            case SEARCH_REMINDER:
                // Bound in placeholder order: account, excluded category, then the same pattern
                // for both the location name and the remind time.
                queryValues = new String[] {
                        account, "Trash", "%" + lastValue + "%", "%" + lastValue + "%" };
                cursorSql =
                        "select " +
                                "t02.* \n" +
                                "from memo t01, " +
                                "reminder t02, " +
                                "( \n" +
                                "    select _id \n" +
                                "    from category \n" +
                                "    where accountName = ? \n" +
                                "    and (isDefault = 1 or OriginalCategoryName <> ?) ) t03 \n" +
                                "where t01._id = t02.memoId \n" +
                                "and t01.categoryId = t03._id \n" +
                                "and (t01.isSynced is null or t01.isSynced <> 3) " +
                                "and (t01.isLocked is null or t01.isLocked <> 1) " +
                                "and (t02.locationName like ? or t02.remindTime like ? )";
                break;

            case GET_MEMO:
                // Goes through makeNewCursor, which takes the id from the first column of this
                // result.
                queryValues = new String[] { lastValue };
                cursorSql =
                        "SELECT * FROM memo WHERE _id = ? ";
                break;

            case GET_ALL_MEMOS:
                // Uses the default SQL unchanged, whose two placeholders are the account and the
                // excluded category.
                queryValues = new String[] { account, "Trash" };
                break;

            case GET_MEMOS:
                // The default placeholders come first in the SQL, so the caller's arguments are
                // appended after them. Selection "color = ?" with args {"3"} binds {account,
                // "Trash", "3"}.
                queryValues = new String[] { account, "Trash" };
                StringBuilder buffer = new StringBuilder(cursorSql);
                if (selection != null) {
                    // As SQLiteQueryBuilder.setStrict does: the query must compile with the caller's
                    // text as it is, then runs with it inside one more pair of parentheses, so the
                    // text cannot close them
                    mOpenHelper.getReadableDatabase().validateSql(buffer + "and (" + selection + ") \n"
                            + (sortOrder != null ? "order by " + sortOrder + " \n" : ""), null);
                    selection = "and ((" + selection + ")) \n";
                    buffer.append(selection);
                    // Without arguments the caller's selection is used as is, so any placeholder
                    // in it would stay unbound.
                    if (selectionArgs != null && selectionArgs.length > 0) {
                        String[] allValues = new String[queryValues.length + selectionArgs.length];
                        System.arraycopy(queryValues, 0, allValues, 0, queryValues.length);
                        System.arraycopy(selectionArgs, 0, allValues, queryValues.length, selectionArgs.length);
                        queryValues = allValues;
                    }
                }
                // sortOrder is added only after the selection, because ORDER BY must follow the
                // WHERE conditions.
                if (sortOrder != null) {
                    sortOrder = "order by " + sortOrder + " \n";
                    buffer.append(sortOrder);
                }
                cursorSql = buffer.toString();
                break;
            default:
                throw new IllegalArgumentException(TAG + " : Unknown URI " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor retCursor = db.rawQuery(cursorSql, queryValues);

        // Except for reminder and AND-search results, rebuild the cursor with full memo rows
        if(SEARCH_REMINDER != URI_MATCHER.match(uri) &&
                SEARCH_MEMO_AND != URI_MATCHER.match(uri)) {
            // makeNewCursor closes retCursor, so only the returned cursor may be used after this
            // point.
            retCursor = makeNewCursor(retCursor);
        }
        // Observers registered on the request URI are told of changes notified on it.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    /**
     * Reads the ids from oldCursor and closes it, then loads each memo with its objects and its
     * category. Each id costs three lookups. Ids whose memo no longer loads are skipped. Text
     * objects' raw text is concatenated without a separator into descRaw. Each checkbox's raw text
     * is followed by a space, so checkboxes "a" and "b" give "a b ".
     */
    private Cursor makeNewCursor(Cursor oldCursor) {
        List<Long> _ids = extractMemoIds(oldCursor);
        // Column order must match the value order of addRow below.
        String [] columnNames = {
                "_id",
                "categoryId",
                "createdTime",
                "modifiedTime",
                "isLocked",
                "previewImage",
                "drawImage",
                "color",
                "weather",
                "location",
                "reminderText",
                "desc",
                "checkboxDesc",
                "objectOrder",
                "temperature",
                "browserUrl",
                "descRaw",
                "checkboxDescRaw",
                "categoryName"
        };
        MatrixCursor result = new MatrixCursor(columnNames);

        MemoFacade memoFc = new MemoFacade(getContext());
        for (long _id : _ids) {
            Memo memo = memoFc.loadMemo(_id);
            if(memo != null) {
                List<MemoObject> objects = memoFc.loadMemoObjects(_id);
                StringBuilder strDesc = new StringBuilder();
                StringBuilder strCheckBox = new StringBuilder();
                for(MemoObject obj : objects) {
                    if (obj.getType() == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
                        strDesc.append(obj.getDescRaw());
                    } else if (obj.getType() == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
                        strCheckBox.append(obj.getDescRaw());
                        strCheckBox.append(" ");
                    }
                }

                result.addRow(new Object[] {
                        memo.getId(),
                        memo.getCategoryId(),
                        memo.getCreatedTime(),
                        memo.getModifiedTime(),
                        memo.getIsLocked(),
                        memo.getPreviewImage(),
                        memo.getDrawImage(),
                        memo.getColor(),
                        memo.getWeather(),
                        memo.getLocation(),
                        memo.getReminderText(),
                        memo.getDesc(),
                        memo.getCheckboxDesc(),
                        memo.getObjectOrder(),
                        memo.getTemperature(),
                        memo.getBrowserUrl(),
                        strDesc.toString(),
                        strCheckBox.toString(),
                        getOriginalCategoryName(memo.getCategoryId())
                } );
            }
        }
        return result;
    }

    /**
     * Reads column 0 of every row as a long. It returns an empty list for a null or empty cursor,
     * and returns the ids read so far if an SQLiteException interrupts the loop. The cursor is
     * always closed in finally.
     */
    private List<Long> extractMemoIds(Cursor retCursor) {
        List<Long> _ids = new ArrayList<Long>();
        try {
            if(retCursor != null && retCursor.moveToFirst()) {
                do {
                    long _id = retCursor.getLong(0);
                    _ids.add(_id);
                }while(retCursor.moveToNext());
            }
        } catch (SQLiteException exception) {
            Log.d(TAG, "SQLiteExceptin = " + exception.getMessage());
        } finally {
            if (retCursor != null) {
                retCursor.close();
            }
        }
        return _ids;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues contentValues) {
        if (!StorageUtils.isAvailableStorage()) {
            return getUriForId(-1, -1, uri);
        }

        switch (URI_MATCHER.match(uri)) {
            case SAVE_MEMO:
                int bFlag;
                // The memo row is saved here before its content is parsed, so a save that later
                // fails can leave a default memo stored.
                Memo memo = prepareMemo();
                bFlag = extractDataFromContentValues(memo, contentValues);
                return getUriForId(memo.getId(), bFlag, uri);

            case UPDATE_MEMO:
                bFlag = updateMemo(uri, contentValues);
                // memoId is the field updateMemo just set, or -1 when it found no memo.
                return getUriForId(memoId, bFlag, uri);

            default:
                throw new IllegalArgumentException(TAG + " : Unsupported URI: " + uri);
        }
    }

    /**
     * Creates a default memo in the "My memos" category (created for the account if missing), with
     * default font size and color, and saves it to get its id. The random uid and the id are set
     * on the object after that first save, so that save is made without the uid.
     */
    private Memo prepareMemo() {
        memoFacade = new MemoFacade(getContext());
        Memo memo = MemoConstruct.getDefaultMemo(getContext());

        memo.setCategoryId(getCategoryId("My memos"));
        memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(getContext()));
        memo.setColor(MemoColorManager.instance(getContext()).getMemoDefaultColor());

        long id = memoFacade.saveMemo(memo);

        memo.setUid(UUID.randomUUID().toString());
        memo.setId(id);
        return memo;
    }

    /**
     * Routes each key by the first word it contains, tested in this order: text, image, audio,
     * video, url, scrap, category, richnote_color, then the reminder keys. A key containing two of
     * these words takes the earlier branch. Media keys carry their order in their third '/'
     * segment. The TreeMaps sort by that order, so "memoObject/text/2" and "memoObject/image/1"
     * give values {image, text} and types {1, 0}. Returns the flag from insertMemoObjectData.
     */
    public int extractDataFromContentValues(Memo memo, ContentValues contentValues) {

        TreeMap<Integer, String> map = new TreeMap<Integer, String>();
        TreeMap<Integer, Integer> typeMap = new TreeMap<Integer, Integer>();
        Set<String> keySet = contentValues.keySet();
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<Integer> types = new ArrayList<Integer>();

        // These defaults apply when no reminder key is present.
        double latitude = 0;
        double longitude = 0;
        String locationName = "";
        String address = "";
        long remindTime = 0;
        int radius = 0;

        for(String key: keySet) {
            if (key.contains("text")) {
                // Two keys with the same order overwrite each other. ContentValues key order is
                // unspecified, so which one survives is not fixed.
                map.put(getOrder(key), contentValues.getAsString(key));
                typeMap.put(getOrder(key), 0);

            } else if (key.contains("image")) {
                map.put(getOrder(key), contentValues.getAsString(key));
                typeMap.put(getOrder(key), 1);

            } else if (key.contains("audio")) {
                map.put(getOrder(key), contentValues.getAsString(key));
                typeMap.put(getOrder(key), 3);

            } else if (key.contains("video")) {
                map.put(getOrder(key), contentValues.getAsString(key));
                typeMap.put(getOrder(key), 4);

            } else if (key.contains("url")) {
                memo.setBrowserUrl(contentValues.getAsString(key));

            } else if (key.contains("scrap")) {
                // Moves the memo to the Scrapbook category, which getCategoryId creates for the
                // account if missing.
                memo.setBrowserUrl(contentValues.getAsString(key));
                memo.setCategoryId(getCategoryId("Scrapbook"));

            } else if (key.contains("category")) {
                // The value is an original category name, created as a default category when the
                // account lacks it.
                memo.setCategoryId(getCategoryId(contentValues.getAsString(key)));

            } else if (key.contains("richnote_color")) {
                int color = MemoColorManager.instance(getContext()).
                        getRichnoteColor(contentValues.getAsInteger(key));
                // -1 means the richnote color has no mapping, and the memo keeps its default
                // color.
                if (color != -1) {
                    memo.setColor(color);
                }

            } else if (key.contains(VALUES_MEMOOBJECT_HAVE_REMINDER) ||
                       key.contains(VALUES_MEMO_OBJECT_LOCATION_REMINDER)) {

                mHasLocationReminder = true;
                // Latitude and longitude must be present: getAsDouble returns null for a missing
                // key, and unboxing null throws.
                latitude = contentValues.getAsDouble(VALUES_REMINDER_LATITUDE);
                longitude = contentValues.getAsDouble(VALUES_REMINDER_LONGITUDE);
                locationName = contentValues.getAsString(VALUES_REMINDER_LOCATION_NAME);
                address = contentValues.getAsString(VALUES_REMINDER_ADDRESS);
                // Radius is optional. It stays 0 when missing, and prepareLocationReminder then
                // raises it.
                if (contentValues.containsKey(VALUES_REMINDER_RADIUS)) {
                    radius = contentValues.getAsInteger(VALUES_REMINDER_RADIUS);
                    Log.d(TAG, "[extractDataFromContentValues] radius " + radius);
                }
                // The prefix tells the kind of reminder: location "Home" gives "LHome", while a
                // time reminder gives "T" plus the formatted time.
                memo.setReminderText("L"+locationName);

            } else if (key.contains(VALUES_MEMO_OBJECT_TIME_REMINDER)) {
                mHasTimeReminder = true;
                // The time key must be present for the same unboxing reason as latitude.
                remindTime = contentValues.getAsLong(VALUES_REMINDER_TIME);
                memo.setReminderText("T"+DateTimeUtils.changeSystemTotalTimeFormat(getContext(),remindTime));
            }
        }
        // Both maps always get the same keys together, so values and types line up index by index
        // in ascending order.
        values.addAll(map.values());
        types.addAll(typeMap.values());

        // When both kinds are given, only the location reminder is saved. An id of -1 means no
        // memo row exists to attach a reminder to.
        if (mHasLocationReminder && memo.getId() != -1) {
            Reminder reminder = prepareLocationReminder(
                    memo.getId(), locationName, latitude, longitude, address, radius);
            reminder.setId(memoFacade.saveReminder(reminder));

        } else if (mHasTimeReminder && memo.getId() != -1) {
            Reminder reminder = prepareTimeReminder(
                    memo.getId(), remindTime);
            reminder.setId(memoFacade.saveReminder(reminder));
        }

        // Return Values
        return insertMemoObjectData(memo, values, types);
    }

    /**
     * With id -1 nothing is stored and -1 is returned. Otherwise it inserts the objects and marks
     * the memo as needing sync. The memo is then saved again, after the category, color, URL and
     * reminder text were set on it in memory. A new-memo broadcast follows, then the pending
     * reminder is registered. The value from insertObjectList becomes the flag segment of the
     * result URI.
     */
    private int insertMemoObjectData(Memo memo, ArrayList<String> values,
                                     ArrayList<Integer> types) {
        if (memo.getId() == -1) {
            mHasLocationReminder = false;
            mHasTimeReminder = false;
            return -1;
        }

        int retInt = new InsertObjectManager(getContext(), memo).insertObjectList(values, types, false, true);
        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        memoFacade.updateMemo(memo);

        MemoChangeBroadcast.sendNewMemo(getContext(), memo);

        // Registration runs after the memo and its reminder row are saved, so ReminderUtils sees
        // them by memo id.
        if (mHasLocationReminder) {
            ReminderUtils.addNewLocationReminder(getContext(), memo.getId(), false);
            mHasLocationReminder = false;
        } else if (mHasTimeReminder) {
            ReminderUtils.addNewTimeReminder(getContext(), memo.getId());
            mHasTimeReminder = false;
        }

        return retInt;
    }

    /**
     * Appends checkbox objects to an existing memo. It returns -1 when no memoId key is given or
     * the memo does not load, and 1 otherwise.
     */
    private int updateMemo(Uri uri, ContentValues contentValues) {
        MemoFacade facade = new MemoFacade(getContext());
        int lastObjectOrder;
        int retFlag = -1;

        Set<String> keySet = contentValues.keySet();

        // Reset first so a previous call's id cannot reach the result URI when this call finds
        // none.
        memoId = -1;
        for (String key : keySet) {
            if (key.contains(KEY_MEMO_ID)) {
                // When several keys contain the word, the last one iterated wins.
                memoId = contentValues.getAsInteger(key);
            }
        }

        if (memoId == -1) {
            return retFlag;
        }
        Memo memo = facade.loadMemo(memoId);

        if (memo == null) {
            return retFlag;
        }

        List<MemoObject> DBObjectList = facade.loadMemoObjects(memo.getId());

        String descrip = "";
        // New objects continue from the order of the last loaded object: if that is 2, checkboxes
        // get 3, 4 and so on. An empty memo starts at 0.
        lastObjectOrder = DBObjectList.size() - 1;

        mOpenHelper.getWritableDatabase();

        // Append checkbox objects after the last existing object
        ArrayList<MemoObject> objectList = new ArrayList<>();
        int order = lastObjectOrder < 0 ? 0 : DBObjectList.get(lastObjectOrder).getOrder() + 1;
        for (String key : keySet) {
            // Every key containing "checkbox" adds one object. Their relative order follows
            // ContentValues key iteration.
            if (key.contains("checkbox")) {
                mCheckBox = contentValues.getAsString(key);
                SpannableStringBuilder spanText = new SpannableStringBuilder(mCheckBox);
                // A builder made from a plain String carries no spans, so the whole text gets the
                // default black color before being converted to HTML.
                ForegroundColorSpan[] foregroundSpans = spanText.getSpans(0, spanText.length(), ForegroundColorSpan.class);
                if (foregroundSpans.length == 0) {
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(getContext().getColor(R.color.default_black_color));
                    spanText.setSpan(foregroundSpan, 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The HTML form goes to desc while the plain text stays in descRaw, which the
                // searches match against.
                descrip = QHtml.toHtml(spanText);

                MemoObject checkboxObject = new MemoObject();
                checkboxObject.setMemoId(memoId);
                checkboxObject.setOrder(order++);
                checkboxObject.setDesc(descrip);
                checkboxObject.setDescRaw(mCheckBox);
                checkboxObject.setType(DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX);

                objectList.add(checkboxObject);
                // The full list, old plus new, feeds the preview; only the new objects are saved
                // below.
                DBObjectList.add(checkboxObject);
            }
        }

        // Runs before updateMemo so whatever it sets on the memo is included in that save.
        PreviewUtils.setPreviewObjectData(getContext(), memo, DBObjectList);
        facade.saveMemoObjects(objectList);

        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
        facade.updateMemo(memo);

        MemoChangeBroadcast.sendUpdateAllWidgets(getContext(), memo);

        return 1;
    }

    /**
     * Looks up the category by original name within the current account. When the lookup gives -1,
     * it creates the category as a default one with the icon CategoryUtils gives for that name,
     * and returns the new id.
     */
    private long getCategoryId(String originalCategoryName) {
        CategoryFacade facade = new CategoryFacade(getContext());
        int icon;
        String accountName = getCurrentAccount();
        long id = facade.getOriginalCategoryId(accountName, originalCategoryName);
        if (id == -1) {
            icon = CategoryUtils.instance().getDefaultCategoryInfo(getContext(), originalCategoryName).getIconId();
            id = facade.addDefaultCategory(originalCategoryName, accountName, icon);
        }
        return id;
    }

    private Reminder prepareLocationReminder(long memoId, String locationName, double latitude,
                                             double longitude, String address, int radius) {
        Reminder locationReminder = new Reminder();
        locationReminder.setMemoId(memoId);
        locationReminder.setLocationName(locationName);
        // Coordinates are stored as text, so 37.5 becomes "37.5".
        locationReminder.setLatitude(String.valueOf(latitude));
        locationReminder.setLongitude(String.valueOf(longitude));
        locationReminder.setAddress(address);
        // Radius is at least 300
        locationReminder.setRadius(radius >= 300 ?
                radius : 300);
        locationReminder.setType(DataConstant.Reminder.TYPE_LOCATION_REMINDER);
        return locationReminder;
    }

    private Reminder prepareTimeReminder(long memoId, long remindTime) {
        Reminder timeReminder = new Reminder();
        timeReminder.setMemoId(memoId);
        timeReminder.setRemindTime(remindTime);
        timeReminder.setType(DataConstant.Reminder.TYPE_TIME_REMINDER);
        return timeReminder;
    }

    /**
     * When no account name is stored, it initialises sync mode and the account manager, then reads
     * the name again. That value is returned whatever it is.
     */
    private String getCurrentAccount() {
        String accountName = AccountManager.getAccount();
        if (TextUtils.isEmpty(accountName)) {
            // init Account Info
            SyncManager.initSyncMode(getContext());
            AccountManager.initIfNeeded(new AccountManager(getContext()));
            accountName = AccountManager.getAccount();
        }
        return accountName;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Soft delete: the selection string is the memo id itself, bound to "_id = ?", and
     * selectionArgs is ignored. delete(uri, "42", null) sets memo 42 to the deleted sync status
     * and stamps the current time. It returns 0 when storage is unavailable.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!StorageUtils.isAvailableStorage()) {
            return 0;
        }

        switch (URI_MATCHER.match(uri)) {
            case DELETE_MEMO:
                break;

            default:
                throw new IllegalArgumentException(TAG + " : Unsupported URI: " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("isSynced", DataConstant.Memo.SYNC_STATUS_DELETED);
        values.put("modifiedTime", System.currentTimeMillis());

        int deleteCnt = db.update("memo", values, "_id = ?", new String[] { selection });

        // Sent even when no row was updated.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCnt;
    }

    /**
     * Returns the third '/'-separated token as an int: "memoObject/text/2" gives 2. It gives -1
     * for a null or empty key, a non-numeric token, or fewer than three tokens, since parseInt
     * throws NumberFormatException on null. A key with more than three tokens overflows the
     * three-slot array and throws.
     */
    private int getOrder(String key) {
        int order = -1;
        if(key != null && !key.isEmpty()) {
            String[] arr = new String[3];
            int index = 0;
            StringTokenizer st = new StringTokenizer(key, "/");
            while (st.hasMoreElements()) {
                arr[index++] = st.nextToken();
            }
            try {
                order = Integer.parseInt(arr[2]);
            } catch (NumberFormatException e) {
                Log.d(TAG, "Cannot Convert Object Order String");
            }
        }
        return order;
    }

    /**
     * Appends the flag first and the id second, so the last path segment is always the id. Only an
     * id above 0 triggers a change notification.
     */
    private Uri getUriForId(long _id, int order, Uri contentUri) {
        Uri uri;

        uri = ContentUris.withAppendedId(contentUri, order);
        uri = ContentUris.withAppendedId(uri, _id);

        if(_id > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    private String getOriginalCategoryName(long categoryId) {
        CategoryFacade categoryFacade = new CategoryFacade(getContext());

        Category category = categoryFacade.getCategory(categoryId);
        // A missing category yields the four-letter text "null", not a null value.
        return category == null ? "null" : category.getOriginalCategoryName();
    }

    /**
     * Splits on single spaces and wraps each word for a substring LIKE: "milk eggs" gives
     * {"%milk%", "%eggs%"}. Two spaces in a row produce an empty word, which becomes "%%" and
     * matches any non-null text.
     */
    private String[] getSearchKeyword(String query) {
        String[] keywords = query.split(" ");

        ArrayList<String> newKeywords = new ArrayList<String>();
        for (int i = 0; i < keywords.length; i++) {
            newKeywords.add("%" + keywords[i] + "%");
        }

        return newKeywords.toArray(new String[newKeywords.size()]);
    }

    /**
     * Emits one placeholder per keyword joined by AND, matching the argument count: three keywords
     * give three "descRaw like ?" terms.
     */
    private String getWhereQuery(String[] keywords) {
        String query = "descRaw like ?";
        for (int i = 1; i < keywords.length; i++) {
            query += " AND descRaw like ?";
        }
        return query;
    }

    /**
     * Its placeholders are bound in this order: keyword pattern, account, excluded category name.
     * The distinct subquery yields each matching memo once even if several of its objects match,
     * and results are ordered by descending id.
     */
    private String getTextSearchQuery() {
        return "select " +
                "t01._id \n" +
                "from memo t01, " +
                "( \n" +
                "    select distinct memoId \n" +
                "    from memoObject \n" +
                "    where descRaw like ? ) t02, " +
                "( \n" +
                "    select _id \n" +
                "    from category \n" +
                "    where accountName = ? \n" +
                "    and (isDefault = 1 or OriginalCategoryName <> ?) ) t03 \n" +
                "where t01._id = t02.memoId \n" +
                "and t01.categoryId = t03._id \n" +
                "and (t01.isSynced is null or t01.isSynced <> 3) \n" +
                "and (t01.isLocked is null or t01.isLocked <> 1) \n" +
                "order by t01._id desc \n";
    }
}
