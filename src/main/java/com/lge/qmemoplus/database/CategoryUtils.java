/*
 * Keeps one shared table of the built-in categories, each pairing an original name with a numeric
 * icon id, a drawable and a label string, and offers static helpers that find or create those
 * categories through CategoryFacade. The helpers act on the account held in a static field, so
 * setAccount must run before makeDefaultCategory, getDefaultCategoryId, getCategoryListForMove,
 * getMemoMatchedCategory or createTrashCategory. A built-in category shows its localized label
 * only while its stored name still equals its original name; otherwise its stored name is shown.
 * The helpers also build the rows for a move-to-category picker and attach an incoming memo to a
 * matching local category, creating that category when none matches.
 */
package com.lge.qmemoplus.database;

import android.content.Context;
import android.content.res.TypedArray;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoPackage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CategoryUtils {

    public static final String DEFAULT_CAT_MYMEMO = "My memos";
    public static final String DEFAULT_CAT_SCRAPBOOK = "Scrapbook";
    @Deprecated
    public static final String DEFAULT_CAT_ARCHIVE = "Archive";
    public static final String DEFAULT_CAT_MEMOCAMERA = "Memo camera";
    public static final String DEFAULT_CAT_QUICKMODE = "Quick Mode";
    @Deprecated
    public static final String DEFAULT_CAT_MYFOLDER = "My folder";
    public static final String DEFAULT_CAT_VOICEMEMO = "Voice memos";
    public static final String DEFAULT_CAT_DOCUMENTS = "Documents";
    public static final String DEFAULT_CAT_TRASH = "Trash";
    public static final String DEFAULT_CAT_POPMEMO = "Screen Memo";
    public static final String DEFAULT_CAT_PRESTOMEMO = "Screen-off Memo";
    public static final String DEFAULT_CAT_POPSCANNER = "Pop Scanner";
    public static final String DEFAULT_CAT_PARKING = "Parking Assistant";
    public static final String DEFAULT_CAT_COLORING = "Coloring book";
    public static final String DEFAULT_CAT_SCRATCH = "Scratch art";

    /**
     * Counter read by each DefaultCatIconId constant as it is built, so the constants take 0, 1, 2
     * … in declaration order.
     */
    private static int sOrderValue = 0;
    private static CategoryUtils sInstance = null;
    /**
     * Fifteen entries in declaration order; all lookups below scan it linearly by original name.
     */
    private ArrayList<DefaultCategory> mDefaultCatList = null;
    /**
     * Null until setAccount is called; shared by every static helper that passes getAccount() on.
     */
    private static String sAccount;

    private CategoryUtils() {
        if (mDefaultCatList != null) {
            mDefaultCatList.clear();
            mDefaultCatList = null;
        }

        // Each entry's icon id is its enum counter value, e.g. My memos gets 0, Archive 2 and
        // Trash 8.
        mDefaultCatList = new ArrayList<DefaultCategory>();
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_MYMEMO, DefaultCatIconId.MYMEMO.mOrderValue, R.drawable.ic_memo, R.string.my_memos));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_SCRAPBOOK, DefaultCatIconId.SCRAPBOOK.mOrderValue, R.drawable.ic_scrapbook, R.string.scrapbook));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_ARCHIVE, DefaultCatIconId.ARCHIVE.mOrderValue, R.drawable.ic_folder, R.string.archive));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_MEMOCAMERA, DefaultCatIconId.MEMOCAMERA.mOrderValue, R.drawable.ic_camera, R.string.photo_memos));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_QUICKMODE, DefaultCatIconId.QUICKMODE.mOrderValue, R.drawable.ic_qmemo, R.string.quick_mode_app_name));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_MYFOLDER, DefaultCatIconId.MYFOLDER.mOrderValue, R.drawable.ic_lock, R.string.my_folder));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_VOICEMEMO, DefaultCatIconId.VOICEMEMO.mOrderValue, R.drawable.ic_voice_memo, R.string.voice_memos));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_DOCUMENTS, DefaultCatIconId.DOCUMENTS.mOrderValue, R.drawable.ic_file, R.string.documents));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_TRASH, DefaultCatIconId.TRASH.mOrderValue, R.drawable.ic_delete, R.string.trash));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_POPMEMO, DefaultCatIconId.POPMEMO.mOrderValue, R.drawable.ic_qmemo_pop, R.string.screen_memo));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_PRESTOMEMO, DefaultCatIconId.PRESTOMEMO.mOrderValue, R.drawable.ic_memo_screenoff, R.string.pref_title_active_memo_lcd_off));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_POPSCANNER, DefaultCatIconId.POPSCANNER.mOrderValue, R.drawable.ic_camera_scanner, R.string.photo_scanner));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_PARKING, DefaultCatIconId.PARKING.mOrderValue, R.drawable.ic_car, R.string.parking_assistant));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_COLORING, DefaultCatIconId.COLORING.mOrderValue, R.drawable.ic_coloring, R.string.coloring));
        mDefaultCatList.add(new DefaultCategory(DEFAULT_CAT_SCRATCH, DefaultCatIconId.SCRATCH.mOrderValue, R.drawable.ic_scratch, R.string.scratch));
    }

    /**
     * Built on the first call and reused afterwards, so the table is filled once per process.
     */
    public static CategoryUtils instance() {
        if (sInstance == null) {
            sInstance = new CategoryUtils();
        }
        return sInstance;
    }

    /**
     * Inner class: mIconId is the numeric value stored as a category's icon, mIconDarwId the
     * drawable to show and mStringId the localized label.
     */
    public class DefaultCategory {
        private String mOriginalName;
        private int mIconId;
        private int mIconDarwId;
        private int mStringId;

        public DefaultCategory(String originalName, int iconId, int iconDrawId, int stringId) {
            mOriginalName = originalName;
            mIconId = iconId;
            mIconDarwId = iconDrawId;
            mStringId = stringId;
        }

        public String getOriginalName() {
            return mOriginalName;
        }

        public int getIconId() {
            return mIconId;
        }

        public int getIconDrawId() {
            return mIconDarwId;
        }

        public int getStringId() {
            return mStringId;
        }
    }

    /**
     * Returns the first entry whose original name matches exactly; an unknown name gets a fresh My
     * memos entry with icon id 0 and the ic_memo drawable rather than null.
     */
    public DefaultCategory getDefaultCategoryInfo(Context context, String originalName) {
        for(DefaultCategory category : mDefaultCatList) {
            if(category.mOriginalName.equals(originalName)) {
                return category;
            }
        }
        return new DefaultCategory(DEFAULT_CAT_MYMEMO, 0, R.drawable.ic_memo, R.string.my_memos);
    }

    /**
     * MYMEMO = 0 through SCRATCH = 14; these values become the icon ids in the table, so
     * reordering the constants changes the ids written to new categories.
     */
    private enum DefaultCatIconId {
        MYMEMO(sOrderValue++), SCRAPBOOK(sOrderValue++), ARCHIVE(sOrderValue++), MEMOCAMERA(sOrderValue++), QUICKMODE(sOrderValue++), MYFOLDER(sOrderValue++), VOICEMEMO(sOrderValue++), DOCUMENTS(sOrderValue++), TRASH(
                sOrderValue++), POPMEMO(sOrderValue++), PRESTOMEMO(sOrderValue++), POPSCANNER(sOrderValue++), PARKING(sOrderValue++), COLORING(sOrderValue++), SCRATCH(sOrderValue++);

        public int mOrderValue = 0;

        DefaultCatIconId(int orderValue) {
            mOrderValue = orderValue;
        }
    }

    /**
     * Find default category Id, and if not found create a category.
     *
     * @return Default category Id.
     */
    public static long makeDefaultCategory(Context context, String originalName) {
        // -1 means no category with this original name exists for the current account.
        // addDefaultCategory can itself return -1 when canInsertCategory rejects the insert, so
        // callers may still receive -1.
        long defaultCategoryId = getDefaultCategoryId(context, originalName);
        if (defaultCategoryId <= -1L) {
            final CategoryUtils.DefaultCategory defaultCategory = CategoryUtils.instance().getDefaultCategoryInfo(context, originalName);
            final int icon = defaultCategory.getIconId();
            final CategoryFacade cateFacade = new CategoryFacade(context);
            defaultCategoryId = cateFacade.addDefaultCategory(originalName, CategoryUtils.getAccount(), icon);
        }
        return defaultCategoryId;
    }

    /**
     * Get default category Id
     *
     * @return Default category Id.
     */
    public static long getDefaultCategoryId(Context context, String originalName) {
        // Takes the id of the first category from getOriginalCategory, or -1 when that list is
        // empty.
        CategoryFacade cateFacade = new CategoryFacade(context);
        return cateFacade.getOriginalCategoryId(CategoryUtils.getAccount(), originalName);
    }

    /**
     * Yields a string id only when both the original and the current name equal a table entry's
     * original name, e.g. original "Trash" with name "Trash" gives R.string.trash, while one
     * renamed to "Bin" gives 0.
     */
    public int getDefaultCategoryStringId(Context context, Category category) {
        int iRet = 0;

        for(int i=0; i<mDefaultCatList.size(); i++) {
            if (mDefaultCatList.get(i).mOriginalName.equals(category.getOriginalCategoryName())) {
                if (mDefaultCatList.get(i).mOriginalName.equals(category.getCategoryName())) {
                    iRet = mDefaultCatList.get(i).getStringId();
                }
            }
        }
        return iRet;
    }

    /**
     * Falls back to ic_memo when the original name is not in the table.
     */
    public int getDefaultCategoryDrawId(Context context, String originalName) {
        int iRet = R.drawable.ic_memo;

        for(int i=0; i<mDefaultCatList.size(); i++) {
            if (mDefaultCatList.get(i).mOriginalName.equals(originalName)) {
                iRet = mDefaultCatList.get(i).getIconDrawId();
            }
        }
        return iRet;
    }

    public String getCategoryName(Context context, Category category) {
        if (category == null) {
            return null;
        }
        // A renamed built-in category shows its own name, and a null category gives null.
        if (category.getIsDefault() == DataConstant.Category.CATEGORY_TYPE_DEFAULT) {
            for (int i = 0; i < mDefaultCatList.size(); i++) {
                if (mDefaultCatList.get(i).mOriginalName.equals(category.getOriginalCategoryName())) {
                    if (mDefaultCatList.get(i).mOriginalName.equals(category.getCategoryName())) {
                        // A user-created category never reaches this loop, so it always shows its
                        // stored name.
                        return context.getString(mDefaultCatList.get(i).getStringId());
                    }
                }
            }
        }
        return category.getCategoryName();
    }

    /**
     * One row of the move picker: the drawable to show, the display name and the category it
     * stands for.
     */
    public static class ExtendCategory {
        public int mIconDarwId = 0;
        public String mCatName = null;
        public Category mCategory = null;
    }

    /**
     * Appends rows to extendCatList without clearing it and returns the index of selectedCatId
     * among the rows added here, or -1 when that category is absent or filtered out.
     */
    public static int getCategoryListForMove(Context context, ArrayList<ExtendCategory> extendCatList, long selectedCatId) {
        int position = -1;
        Iterator<Category> iterator;
        HashSet<String> setUnselectableOriginalNames = new HashSet<String>();
        // Trash, Coloring book and Scratch art are never offered as move targets.
        setUnselectableOriginalNames.add(CategoryUtils.DEFAULT_CAT_TRASH);
        setUnselectableOriginalNames.add(CategoryUtils.DEFAULT_CAT_COLORING);
        setUnselectableOriginalNames.add(CategoryUtils.DEFAULT_CAT_SCRATCH);
        List<Category> categoryList = new CategoryFacade(context).getCategories(CategoryUtils.getAccount());
        // User categories store an index into R.array.category_icons; the array is recycled once
        // the rows are built.
        final TypedArray iconArray = context.getResources().obtainTypedArray(R.array.category_icons);
        // Iterator.remove is used so entries can be dropped while traversing the list.
        for (iterator = categoryList.iterator(); iterator.hasNext();) {
            final Category category = iterator.next();
            if (setUnselectableOriginalNames.contains(category.getOriginalCategoryName())) {
                iterator.remove();
            }
        }

        for (int i=0; i<categoryList.size(); i++) {
            final Category category = categoryList.get(i);
            if (category.getId() == selectedCatId) {
                position = i;
            }
            ExtendCategory itemData = new ExtendCategory();
            itemData.mCategory = category;
            if (category.getIsDefault() == DataConstant.Category.CATEGORY_TYPE_DEFAULT) {
                final int defaultCatStringId = CategoryUtils.instance().getDefaultCategoryStringId(context, category);
                // The localized label is used only for an unrenamed built-in category that has a
                // table string; any other name is shown as stored.
                if (category.getCategoryName().equals(category.getOriginalCategoryName()) && defaultCatStringId != 0) {
                    itemData.mCatName = context.getResources().getString(defaultCatStringId);
                } else {
                    itemData.mCatName = category.getCategoryName();
                }
                // Built-in rows take their drawable from the table by original name, ignoring the
                // stored icon value.
                itemData.mIconDarwId = CategoryUtils.instance().getDefaultCategoryDrawId(context, category.getOriginalCategoryName());
            } else {
                itemData.mCatName = category.getCategoryName();
                // An icon index outside the array yields resource id 0.
                itemData.mIconDarwId = iconArray.getResourceId(category.getIcon(), 0);
            }
            extendCatList.add(itemData);
        }
        iconArray.recycle();
        return position;
    }

    /**
     * Points the package's memo at a local category of the current account and returns that same
     * memo. A built-in category matches on original name and a user category on current name. The
     * loops do not stop at a match, so the last match in the list wins. When nothing matches, a
     * category is created and its id is set even if creation returned -1. With no category in the
     * package, the memo goes to My memos, or keeps its old category id when My memos is missing.
     */
    public static Memo getMemoMatchedCategory(Context context, MemoPackage memoPackage) {
        CategoryFacade cateFacade = new CategoryFacade(context);
        String account = getAccount();
        List<Category> categoryList = cateFacade.getCategories(account);
        Memo memo = memoPackage.getMemo();
        Category category = memoPackage.getcategory();

        if (category != null) {
            if (category.getIsDefault() == DataConstant.Category.CATEGORY_TYPE_DEFAULT) {
                boolean isMatched = false;
                for (Category cate:categoryList) {
                    String originalCat = cate.getOriginalCategoryName();
                    if (originalCat != null) {
                        if (originalCat.equals(category.getOriginalCategoryName())) {
                            isMatched = true;
                            memo.setCategoryId(cate.getId());
                        }
                    }
                }
                if (!isMatched) {
                    long categoryId = cateFacade.addDefaultCategory(category.getOriginalCategoryName(), account, category.getIcon());
                    memo.setCategoryId(categoryId);
                }
            } else {
                boolean isMatched = false;
                for (Category cate:categoryList) {
                    String categoryName = cate.getCategoryName();
                    if (categoryName != null) {
                        if (categoryName.equals(category.getCategoryName())) {
                            isMatched = true;
                            memo.setCategoryId(cate.getId());
                        }
                    }
                }
                if (!isMatched) {
                    long categoryId = cateFacade.addCategory(category.getCategoryName(), account, category.getIcon());
                    memo.setCategoryId(categoryId);
                }
            }
        } else {
            for (Category cate:categoryList) {
                String originalCat = cate.getOriginalCategoryName();
                if (CategoryUtils.DEFAULT_CAT_MYMEMO.equals(originalCat)) {
                    memo.setCategoryId(cate.getId());
                }
            }
        }
        return memo;
    }

    public static String getAccount() {
        return sAccount;
    }

    public static void setAccount(String account) {
        sAccount = account;
    }

    public static final int DEFAULT_CAT_ICON_ID = R.drawable.ic_memo;

    /**
     * Unlike makeDefaultCategory, does not look for an existing Trash first; it returns the new
     * id, or -1 when addDefaultCategory refuses it. The icon is the table's Trash id, 8.
     */
    public static long createTrashCategory(Context context) {
        final CategoryFacade cateFacade = new CategoryFacade(context);
        final int icon = instance().getDefaultCategoryInfo(context, DEFAULT_CAT_TRASH).getIconId();
        return cateFacade.addDefaultCategory(DEFAULT_CAT_TRASH, CategoryUtils.getAccount(), icon);
    }

    /**
     * Equals Integer.MAX_VALUE minus 100. CategoryFacade.changeTrashCategoryOrder writes it as the
     * trash order after lowering by one the order of each category from the trash's old position
     * onward.
     */
    public static final int POSITION_CAT_TRASH = 2147483547;
}
