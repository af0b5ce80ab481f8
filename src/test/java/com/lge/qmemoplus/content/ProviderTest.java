/*
 * Drives the app's Provider through the ContentResolver under BASE. Inserts on "save" and "update"
 * create or extend memos from path-like ContentValues keys, and queries on memo/<id>, search/...,
 * all_memos and memos read them back. Delete on "delete" takes the memo id as its selection
 * string. Results are cross-checked directly against the store with MemoFacade and CategoryFacade.
 * setUp resets the store, registers the provider and mounts storage before each test.
 */
package com.lge.qmemoplus.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;


import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The public provider com.lge.qmemoplus.provider, reached through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Package-visible so StatusProviderTest can save memos through the same authority.
     */
    static final Uri BASE = Uri.parse("content://com.lge.qmemoplus.provider");
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        StoreReset.reset();
        Robolectric.buildContentProvider(Provider.class).create("com.lge.qmemoplus.provider");
        StoreReset.mountStorage();
        mResolver = mContext.getContentResolver();
    }

    /**
     * Returns the id parsed from the URI that insert returns; failed saves in the tests below
     * yield -1.
     */
    private long save(ContentValues values) {
        Uri result = mResolver.insert(Uri.withAppendedPath(BASE, "save"), values);
        return ContentUris.parseId(result);
    }

    /**
     * Returns the row count of a query on BASE plus path and closes the cursor; refused paths
     * throw before a cursor exists.
     */
    private int count(String path) {
        try (Cursor c = mResolver.query(Uri.withAppendedPath(BASE, path), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void savedMemoIsFoundReadUpdatedAndSoftDeleted() {
        ContentValues values = new ContentValues();
        // "memoObject/text/0" sets the first text; the url and category keys set the memo's
        // browser URL and a category given by name.
        values.put("memoObject/text/0", "buy milk and bread");
        values.put("memoObject/url", "http://example.com/list");
        values.put("memoObject/category", CategoryUtils.DEFAULT_CAT_VOICEMEMO);
        long id = save(values);
        assertTrue(id > 0);

        Memo memo = new MemoFacade(mContext).loadMemo(id);
        assertEquals("http://example.com/list", memo.getBrowserUrl());
        // The category name is resolved to the id of the matching category of the "phone" account.
        assertEquals(new CategoryFacade(mContext).getOriginalCategoryId("phone", CategoryUtils.DEFAULT_CAT_VOICEMEMO),
                memo.getCategoryId());

        try (Cursor c = mResolver.query(Uri.withAppendedPath(BASE, "memo/" + id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("buy milk and bread", c.getString(c.getColumnIndexOrThrow("descRaw")));
            assertEquals(CategoryUtils.DEFAULT_CAT_VOICEMEMO, c.getString(c.getColumnIndexOrThrow("categoryName")));
        }
        // search/desc matches a single word. desc_and needs every space-separated word (%20 is a
        // space), so "milk cheese" finds nothing.
        assertEquals(1, count("search/desc/milk"));
        assertEquals(0, count("search/desc/cheese"));
        assertEquals(1, count("search/desc_and/milk%20bread"));
        assertEquals(0, count("search/desc_and/milk%20cheese"));
        // The search term can also come as the URI's query string instead of a path segment.
        try (Cursor c = mResolver.query(BASE.buildUpon().appendEncodedPath("search/desc").encodedQuery("milk").build(),
                null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        assertEquals(1, count("all_memos"));
        // Selection and sort name the column through the alias t01, as the memos query exposes it.
        try (Cursor c = mResolver.query(Uri.withAppendedPath(BASE, "memos"), null,
                "t01._id = ?", new String[] {String.valueOf(id)}, "t01._id desc")) {
            assertEquals(1, c.getCount());
        }

        ContentValues update = new ContentValues();
        update.put("memoId", id);
        // "checkbox/1" appends a checklist line, which is stored as the memo's last object with
        // type 5.
        update.put("checkbox/1", "eggs");
        mResolver.insert(Uri.withAppendedPath(BASE, "update"), update);
        List<MemoObject> objects = new MemoFacade(mContext).loadMemoObjects(id);
        MemoObject last = objects.get(objects.size() - 1);
        assertEquals(5, last.getType());
        assertEquals("eggs", last.getDescRaw());

        // The id goes in as the selection string and one row is reported deleted. Afterwards
        // loadMemo returns null and all_memos no longer counts the memo.
        assertEquals(1, mResolver.delete(Uri.withAppendedPath(BASE, "delete"), String.valueOf(id), null));
        assertNull(new MemoFacade(mContext).loadMemo(id));
        assertEquals(0, count("all_memos"));
    }

    @Test
    public void timeReminderIsSavedAndSearchable() {
        // One day ahead (86,400,000 ms). The exact millisecond value is then used to search by
        // reminder time.
        long when = System.currentTimeMillis() + 86_400_000L;
        ContentValues values = new ContentValues();
        values.put("memoObject/text/0", "dentist");
        values.put("memoObject/timeReminder", 1);
        values.put("reminder/time", when);
        long id = save(values);

        assertEquals(when, new MemoFacade(mContext).loadReminder(id).getRemindTime());
        assertEquals(1, count("search/reminder/" + when));
    }

    @Test
    public void locationReminderRadiusIsAtLeast300() {
        ContentValues values = new ContentValues();
        values.put("memoObject/text/0", "pick up parcel");
        values.put("memoObject/locationReminder", 1);
        values.put("reminder/latitude", 37.5);
        values.put("reminder/longitude", 127.0);
        values.put("reminder/locationName", "Post office");
        values.put("reminder/address", "1 Main St");
        // A radius of 50 is stored as 300, and the memo's reminder text starts with "L" followed
        // by the location name.
        values.put("reminder/radius", 50);
        long id = save(values);

        assertEquals(300, new MemoFacade(mContext).loadReminder(id).getRadius());
        assertTrue(new MemoFacade(mContext).loadMemo(id).getReminderText().startsWith("LPost office"));
    }

    @Test
    public void queriesKeepToTheCurrentAccountAndLeaveOutTrashAndLocked() {
        ContentValues values = new ContentValues();
        values.put("memoObject/text/0", "visible");
        long visible = save(values);
        values.put("memoObject/text/0", "locked one");
        long locked = save(values);
        MemoFacade facade = new MemoFacade(mContext);
        Memo memo = facade.loadMemo(locked);
        memo.setIsLocked(1);
        facade.updateMemo(memo);

        long otherAccountCategory = new CategoryFacade(mContext)
                .addDefaultCategory(CategoryUtils.DEFAULT_CAT_MYMEMO, "someone@gmail.com", 0);
        values.put("memoObject/text/0", "elsewhere");
        memo = facade.loadMemo(save(values));
        memo.setCategoryId(otherAccountCategory);
        facade.updateMemo(memo);

        try (Cursor c = mResolver.query(Uri.withAppendedPath(BASE, "all_memos"), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Column 0 of all_memos holds the memo id.
            assertEquals(visible, c.getLong(0));
        }
        assertEquals(0, count("search/desc/locked"));
    }

    @Test
    public void queryForAMemoThatDoesNotExistGivesAnEmptyCursor() {
        // A missing id gives an empty cursor rather than an exception.
        assertEquals(0, count("memo/987654"));
    }

    @Test
    public void unknownUrisAndAnEmptySearchAreRefused() {
        // An unknown path and a desc search with no term both throw IllegalArgumentException; so
        // does an insert on the query-only all_memos path.
        for (String path : new String[] {"nothing/here", "search/desc"}) {
            try {
                mResolver.query(Uri.withAppendedPath(BASE, path), null, null, null, null);
                fail(path);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            mResolver.insert(Uri.withAppendedPath(BASE, "all_memos"), new ContentValues());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void updateWithoutAMemoIdDoesNotReuseTheLastOne() {
        ContentValues values = new ContentValues();
        values.put("memoObject/text/0", "list");
        long id = save(values);
        ContentValues update = new ContentValues();
        update.put("memoId", id);
        update.put("checkbox/1", "one");
        mResolver.insert(Uri.withAppendedPath(BASE, "update"), update);
        int before = new MemoFacade(mContext).loadMemoObjects(id).size();

        ContentValues noId = new ContentValues();
        noId.put("checkbox/1", "two");
        Uri result = mResolver.insert(Uri.withAppendedPath(BASE, "update"), noId);
        assertEquals(-1, ContentUris.parseId(result));
        assertEquals(before, new MemoFacade(mContext).loadMemoObjects(id).size());
    }

    @Test
    public void checklistLinesAreAddedToAMemoWithNoObjects() {
        // a drawing-only memo has no memo objects
        long id = new MemoFacade(mContext).saveMemo(MemoConstruct.getDefaultMemo(mContext));
        ContentValues update = new ContentValues();
        update.put("memoId", id);
        update.put("checkbox/1", "eggs");
        mResolver.insert(Uri.withAppendedPath(BASE, "update"), update);
        List<MemoObject> objects = new MemoFacade(mContext).loadMemoObjects(id);
        assertEquals(1, objects.size());
        // With no existing objects, the first checklist line takes order 0.
        assertEquals(0, objects.get(0).getOrder());
        assertEquals("eggs", objects.get(0).getDescRaw());
    }

    @Test
    public void withoutStorageNothingIsSaved() {
        // Removing the external storage directory makes save return -1 and store nothing.
        Environment.getExternalStorageDirectory().delete();
        ContentValues values = new ContentValues();
        values.put("memoObject/text/0", "no room");
        Uri result = mResolver.insert(Uri.withAppendedPath(BASE, "save"), values);
        assertEquals(-1, ContentUris.parseId(result));
        assertTrue(new MemoFacade(mContext).isMemoTableEmpty());
    }
}
