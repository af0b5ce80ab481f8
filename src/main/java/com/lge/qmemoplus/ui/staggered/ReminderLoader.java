/*
 * Loads the memos that have an alarmed, not-done reminder, sorted by the saved sort preference,
 * for ReminderActivity. The last result is cached; onStartLoading delivers it at once and reloads
 * only on a content change or before the first load.
 */
package com.lge.qmemoplus.ui.staggered;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.utils.data.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class ReminderLoader extends AsyncTaskLoader<ArrayList<Memo>> {
    private Context mContext;
    private ArrayList<Memo> mPreviewData;

    public ReminderLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public ArrayList<Memo> loadInBackground() {
        PreferenceManager preferenceManager = new PreferenceManager(mContext.getApplicationContext());
        // Uses sort order 0 when the preference has never been saved.
        int sortBy = preferenceManager.getData("preference_sort_by", 0);
        List<Memo> memoList = new MemoFacade(mContext).getMemosWithReminerAlarmedNotDone(sortBy);
        mPreviewData = (ArrayList<Memo>) memoList;
        return mPreviewData;
    }

    @Override
    protected void onStartLoading() {
        // A reload starts only when content changed or nothing has loaded yet; otherwise the
        // cached list is all the caller gets.
        if (mPreviewData != null) {
            deliverResult(mPreviewData);
        }

        if (takeContentChanged() || mPreviewData == null) {
            forceLoad();
        }
    }
}
