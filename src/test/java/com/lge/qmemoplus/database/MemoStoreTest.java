/*
 * Exercises the memo database through MemoFacade, CategoryFacade, FavoritePenDAO and
 * MemoDeleteManager against a store that StoreReset recreates before each test. The static helpers
 * newMemo and save can be called from other tests to create a memo together with a matching text
 * object. save writes the memo first and uses the returned id to link the object. The tests cover
 * saving and reading back a memo with its object, page path and reminder; updating and
 * soft-deleting it; keeping categories and memos per account; replacing a favourite pen at one
 * position; and deleting several memos at once.
 */
package com.lge.qmemoplus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.database.dao.FavoritePenDAO;
import com.lge.qmemoplus.database.entity.FavoritePen;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The memo store through its facades: save, read back, update and soft-delete, per account. */
@RunWith(RobolectricTestRunner.class)
public class MemoStoreTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StoreReset.reset();
    }

    /**
     * Creates a default memo in the given category, saves it with the text through save, and
     * returns its database id.
     */
    public static long newMemo(Context context, long categoryId, String text) {
        Memo memo = MemoConstruct.getDefaultMemo(context);
        memo.setCategoryId(categoryId);
        return save(context, memo, text);
    }

    /** Saves the memo with the text as its description and as its one text object. */
    public static long save(Context context, Memo memo, String text) {
        MemoFacade facade = new MemoFacade(context);
        memo.setDesc(text);
        // saveMemo's returned id is needed before the object can point at its memo, so the memo is
        // always saved first.
        long id = facade.saveMemo(memo);
        MemoObject object = new MemoObject();
        object.setMemoId(id);
        // Order 0 makes this the memo's first object, the one the tests later read back with
        // get(0).
        object.setOrder(0);
        object.setType(0);
        object.setDesc(text);
        object.setDescRaw(text);
        facade.saveMemoObject(object);
        return id;
    }

    @Test
    public void memoWithItsPartsIsSavedReadUpdatedAndSoftDeleted() {
        MemoFacade facade = new MemoFacade(mContext);
        // makeDefaultCategory returns the id of the category the memo is saved into.
        long category = CategoryUtils.makeDefaultCategory(mContext, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long id = newMemo(mContext, category, "first line");

        MemoPath path = new MemoPath();
        path.setMemoId(id);
        path.setPage(0);
        path.setFileName("page0.png");
        // saveMemoPath and saveReminder return a row id, which is positive when the insert
        // succeeds.
        assertTrue(facade.saveMemoPath(path) > 0);
        Reminder reminder = new Reminder();
        reminder.setMemoId(id);
        reminder.setType(0);
        // One hour ahead is 3,600,000 ms; the same value is compared exactly after loading.
        reminder.setRemindTime(System.currentTimeMillis() + 3_600_000L);
        assertTrue(facade.saveReminder(reminder) > 0);

        Memo loaded = facade.loadMemo(id);
        assertEquals("first line", loaded.getDesc());
        assertEquals("first line", facade.loadMemoObjects(id).get(0).getDescRaw());
        assertEquals("page0.png", facade.loadMemoPaths(id).get(0).getFileName());
        assertEquals(reminder.getRemindTime(), facade.loadReminder(id).getRemindTime());

        loaded.setDesc("changed");
        // updateMemo reports success as a boolean, and the reload confirms the new description was
        // stored.
        assertTrue(facade.updateMemo(loaded));
        assertEquals("changed", facade.loadMemo(id).getDesc());

        // soft delete: the row stays with sync state 3 and no longer loads
        assertTrue(new MemoDeleteManager(mContext, false).deleteMemo(facade.loadMemo(id), true));
        assertNull(facade.loadMemo(id));
    }

    @Test
    public void categoriesAndMemosBelongToTheirAccount() {
        CategoryFacade categories = new CategoryFacade(mContext);
        // the app's start gave the phone account its My memos
        long phoneCat = categories.getOriginalCategoryId("phone", CategoryUtils.DEFAULT_CAT_MYMEMO);
        // The second account gets its own My memos category, with an id different from the phone
        // account's.
        long otherCat = categories.addDefaultCategory(CategoryUtils.DEFAULT_CAT_MYMEMO, "someone@gmail.com", 0);
        assertNotEquals(-1, phoneCat);
        assertNotEquals(phoneCat, otherCat);
        assertEquals(otherCat, categories.getOriginalCategoryId("someone@gmail.com", CategoryUtils.DEFAULT_CAT_MYMEMO));
        // -1 is returned for an account that has no such category.
        assertEquals(-1, categories.getOriginalCategoryId("nobody", CategoryUtils.DEFAULT_CAT_MYMEMO));

        long mine = newMemo(mContext, phoneCat, "mine");
        newMemo(mContext, otherCat, "theirs");
        // Listing by account name returns only the phone account's memo, although both memos
        // exist.
        List<Memo> phoneMemos = new MemoFacade(mContext).getMemos("phone", "");
        assertEquals(1, phoneMemos.size());
        assertEquals(mine, phoneMemos.get(0).getId());
    }

    @Test
    public void aFavouritePenTakesItsPositionOverOnce() {
        FavoritePenDAO dao = new FavoritePenDAO(mContext);
        FavoritePen pen = new FavoritePen();
        pen.setPenType(1);
        pen.setPenWidth(12);
        pen.setPenColor(0xff0000ff);
        dao.insertFavoritePen(mContext, pen, 2);
        pen.setPenWidth(30);
        // The second insert at position 2 with a new width replaces the first pen instead of
        // adding a row.
        dao.insertFavoritePen(mContext, pen, 2);

        List<FavoritePen> pens = dao.getFavoritePenList();
        assertEquals(1, pens.size());
        assertEquals(30, pens.get(0).getPenWidth());
        // deleteFavoritePen returns the number of rows removed, one here.
        assertEquals(1, dao.deleteFavoritePen(2));
        assertTrue(dao.getFavoritePenList().isEmpty());
    }

    @Test
    public void hardDeleteOfSeveralMemosTakesTheirChildRowsToo() {
        MemoFacade facade = new MemoFacade(mContext);
        long category = CategoryUtils.makeDefaultCategory(mContext, CategoryUtils.DEFAULT_CAT_MYMEMO);
        long a = newMemo(mContext, category, "a");
        long b = newMemo(mContext, category, "b");
        List<Memo> both = new ArrayList<>();
        Collections.addAll(both, facade.loadMemo(a), facade.loadMemo(b));

        // With false, the memos are removed for good rather than kept as soft-deleted rows.
        assertTrue(facade.deleteMemos(both, false));
        assertNull(facade.loadMemo(a));
        // Child rows go with the memo: b's text object is gone as well.
        assertTrue(facade.loadMemoObjects(b).isEmpty());
        // a memo that is gone already fails the whole batch
        assertTrue(!facade.deleteMemos(both, false));
    }
}
