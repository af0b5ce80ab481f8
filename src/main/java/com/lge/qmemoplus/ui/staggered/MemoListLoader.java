/*
 * Background loader that builds the memo list for one category, lock filter, sort order and
 * optional search text. loadInBackground picks a database query for browsing; for a search it
 * merges the database text matches with hits from the ABBA service. ABBA hits count only when
 * setABBAService was called before the load. The result is cached in mPreviewData, so
 * onStartLoading can hand it back at once and reload only when content changed or nothing has
 * loaded yet. The full-refresh flag is only stored here for callers.
 */
package com.lge.qmemoplus.ui.staggered;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.lge.abba.api.ILGAbbaSDK;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.EditorConstant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemoListLoader extends AsyncTaskLoader<ArrayList<Memo>> {
    private static final String TAG = MemoListLoader.class.getSimpleName();

    /**
     * Stays null until setABBAService is called; while null, searchOnAbba returns null and a
     * search uses database matches only.
     */
    private ILGAbbaSDK mAbbaService;
    /**
     * Last loaded result, null until the first load finishes; onStartLoading uses it both as the
     * cache and as the "never loaded" marker.
     */
    private ArrayList<Memo> mPreviewData;
    private Context mContext;
    private long mCategory;
    private String mSearchText;
    private int mSortBy;
    private int mLockStatus;
    private boolean mFullRefreshRequested = false;

    public MemoListLoader(Context context, long category, String query, int sortBy, int lockStatus) {
        super(context);
        mContext = context;
        mCategory = category;
        mSearchText = query;
        mSortBy = sortBy;
        mLockStatus = lockStatus;
    }

    public void setABBAService(ILGAbbaSDK sdk) {
        mAbbaService = sdk;
    }

    @Override
    public ArrayList<Memo> loadInBackground() {
        MemoFacade memoFacade = new MemoFacade(mContext);
        List<Memo> memoList;
        long beforeLoadTime = System.currentTimeMillis();
        // TextUtils.isEmpty treats null as empty too, so a null query browses instead of
        // searching.
        if (TextUtils.isEmpty(mSearchText)) {
            // The locked-memo view ignores mCategory and lists locked memos across all categories.
            if (mLockStatus == ViewStatus.VIEW_SHOW_LOCKED_MEMO) {
                memoList = memoFacade.getMemosWithLockStatus(DataConstant.Memo.LOCK_STATUS_LOCKED, mSortBy);
            } else {
                // Long.MIN_VALUE: all memos of the account; Long.MIN_VALUE + 1: coloring book and scratch art
                if (mCategory == Long.MIN_VALUE) {
                    memoList = memoFacade.getMemos(AccountManager.getAccount(), mSortBy);
                } else if (mCategory == EditorConstant.CATEGORY_ID_COLORING_SCRATCH_VIEW) {
                    // Coloring book memos come first and scratch art memos are appended; each part
                    // is sorted on its own and the merged list is not sorted again.
                    memoList = memoFacade.getMemos(CategoryUtils.getDefaultCategoryId(mContext, "Coloring book"), mSortBy);
                    memoList.addAll(memoFacade.getMemos(CategoryUtils.getDefaultCategoryId(mContext, "Scratch art"), mSortBy));
                } else {
                    memoList = memoFacade.getMemos(mCategory, mSortBy);
                }
            }
        } else {
            // Search ignores mLockStatus; ABBA is queried first and yields null when the service
            // is missing or the call fails.
            List<String> abbaResultIDs = searchOnAbba(mAbbaService);
            if (mCategory == Long.MIN_VALUE) {
                memoList = memoFacade.searchMemos(AccountManager.getAccount(), mSearchText, mSortBy);
            } else {
                memoList = memoFacade.searchMemos(mCategory, mSearchText, mSortBy);
            }

            if (abbaResultIDs != null && abbaResultIDs.size() > 0) {
                // IDs of the database matches, so ABBA hits that repeat them are not added twice.
                Set<Long> targetSet = new HashSet<>();
                for (Memo memo: memoList) {
                    targetSet.add(memo.getId());
                }
                long trashId = CategoryUtils.getDefaultCategoryId(mContext, "Trash");
                List<Memo> trashList = memoFacade.getMemos(trashId, mSortBy);
                String searchIndex = null;
                try {
                    // If this call fails, searchIndex stays null and the memos added below get
                    // null search text.
                    searchIndex = mAbbaService.getAbbaSearchIndex(108);
                } catch (RemoteException e) {
                    Log.w(TAG, "getAbbaSearchIndex " + e.getMessage());
                }
                Log.d(TAG, "searchIndex is " + searchIndex);
                // Add ABBA hits not already found, skipping trashed memos and other categories
                for (String abbaResultId : abbaResultIDs) {
                    long memoId = Long.valueOf(abbaResultId);
                    Memo memo = memoFacade.loadMemo(memoId);
                    // A hit is added only when it is not already listed, still loads from the
                    // database and is not in the trash list.
                    if (!targetSet.contains(memoId) && memo != null && !trashList.contains(memo)) {
                        // The all-memos view accepts a hit from any category; otherwise the
                        // category must match, so with mCategory 7 a hit in category 3 is dropped.
                        if (mCategory == Long.MIN_VALUE || mCategory == memo.getCategoryId()) {
                            memo.setSearchText(searchIndex);
                            memoList.add(memo);
                        }
                    }
                }
            }
        }
        if (memoList.isEmpty()) {
            mPreviewData = new ArrayList<>();
        } else {
            mPreviewData = (ArrayList<Memo>) memoList;
        }
        long afterLoadTime = System.currentTimeMillis();
        Log.d(TAG, "load time " + (afterLoadTime - beforeLoadTime));
        return mPreviewData;
    }

    @Override
    protected void onStartLoading() {
        // The cached list is delivered right away, and a reload starts only if content changed
        // since the last load or no load has finished yet.
        if (mPreviewData != null) {
            deliverResult(mPreviewData);
        }

        if (takeContentChanged() || mPreviewData == null) {
            forceLoad();
        }
    }

    public boolean isFullRefreshRequested() {
        return mFullRefreshRequested;
    }

    public void setFullRefreshRequested(boolean requested) {
        this.mFullRefreshRequested = requested;
    }
    /**
     * Returns the ABBA result IDs as strings, or null when the service is null, when it returns
     * null, or when the call throws RemoteException or IllegalStateException.
     */
    private List<String> searchOnAbba(ILGAbbaSDK service) {
        if (service == null) {
            Log.d(TAG, "searchOnAbba / mAbbaService is null");
            return null;
        }
        List<String> list = null;
        try {
            Log.d(TAG, "searchOnAbba / call");
            list = service.abbaComplexSearchByText(108, mSearchText);
            if (list != null) {
                Log.d(TAG, "searchOnAbba / list size = " + list.size());
            } else {
                Log.d(TAG, "searchOnAbba / list null");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "searchOnAbba / RemoteException : " + e.getMessage());
        } catch (IllegalStateException e) {
            Log.e(TAG, "searchOnAbba / IllegalStateException : " + e.getMessage());
        }
        return list;
    }
}
