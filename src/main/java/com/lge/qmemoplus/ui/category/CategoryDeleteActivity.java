/*
 * Lets the user tick categories and delete them. The list comes from CategoryFacade for the
 * current account, and CategoryDeleteAdapter draws each row from the same Bundle of selected
 * positions that this activity edits, so changing a key here and calling notifyDataSetChanged is
 * what updates the checkboxes. Rows whose category is in the adapter's undeletable set are skipped
 * by both selection paths, single taps and select-all. Confirming runs DeleteCategoryTask off the
 * UI thread, which moves each category's memos to trash and deletes the category, then sets
 * RESULT_OK and finishes so the caller can reload.
 */
package com.lge.qmemoplus.ui.category;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.main.CommandButtonUtils;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CategoryDeleteActivity extends ListActivity {
    private LinearLayout mDeleteBtn;
    /**
     * Selected rows, keyed by the row position as a string with the position as the int value; the
     * same object is handed to the adapter and is saved and restored across recreation.
     */
    private Bundle mSelectedItem;
    private ViewGroup mSelectAllViewGroup;
    private CheckBox mSelectAllCheckBox;
    private TextView mSelectedCount;
    private CategoryFacade mCategoryFacade;
    /**
     * Number of selected rows shown in the title and used to enable delete; each toggle keeps it
     * in step with mSelectedItem, and on restore it is rebuilt from the Bundle size.
     */
    private int mCount = 0;
    private final String SELECTED_ITEM = "selected_item";
    private CategoryDeleteAdapter mAdapter;
    /**
     * List positions of categories that can never be selected, taken from the adapter once it is
     * built.
     */
    private HashSet<Integer> mUndeletablePositions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_delete_view);

        if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setCustomActionBarSytle();
        setFindView();

        // Restores an earlier selection so a recreated activity keeps its ticks; each key is one
        // selected row, so the Bundle size gives mCount.
        if (savedInstanceState != null
                && savedInstanceState.getBundle(SELECTED_ITEM) != null) {
            mSelectedItem = savedInstanceState.getBundle(SELECTED_ITEM);
            mCount = mSelectedItem.size();
        } else {
            mSelectedItem = new Bundle();
        }

        // Runs before the adapter exists, so it relies only on mCount and the views found in
        // setFindView.
        setSelectedCount();
        changeDelButtonStatus();

        mCategoryFacade = new CategoryFacade(getApplicationContext());

        List<Category> categories = mCategoryFacade.getCategories(AccountManager.getAccount());
        mAdapter = new CategoryDeleteAdapter(this, categories, mSelectedItem);

        setListAdapter(mAdapter);

        mUndeletablePositions = mAdapter.getUndeletablePositions();
        setOnClickListener();

        // Needs both the adapter and mUndeletablePositions: when every row is undeletable, which
        // includes an empty list where 0 equals 0, the select-all control is disabled.
        changeSelectAllButtonStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonUtils.updateSystemUiVisibility(this);
    }

    private void setOnClickListener() {
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int messageId = 0;

                // Picks the wording from the Bundle size: one key gives the single message, and
                // two or more give the multi one.
                if (mSelectedItem.size() > 1) {
                    messageId = R.string.category_delete_noti_multi;
                } else {
                    messageId = R.string.category_delete_noti_single;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CategoryDeleteActivity.this);
                builder.setMessage(messageId);
                // Cancel has no listener, so it only closes the dialog and leaves the selection as
                // it is.
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A fresh task is built for each confirmation, and it reads
                                // mSelectedItem and mAdapter from this activity when it runs.
                                DeleteCategoryTask task = new DeleteCategoryTask(
                                        getApplicationContext());

                                if (task.getStatus() != AsyncTask.Status.RUNNING) {
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                            }
                        });
                builder.show();
            }
        });

        mSelectAllViewGroup.setOnClickListener(new SelectAllClickListener());
    }

    /**
     * Toggles the select-all box and then makes the selection match it, touching only deletable
     * rows.
     */
    private class SelectAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The listener sits on the enclosing group, so the box is flipped here by hand and its
            // new state decides the branch below.
            mSelectAllCheckBox.setChecked(!mSelectAllCheckBox.isChecked());

            if (!mSelectAllCheckBox.isChecked()) {
                for (int i = 0; i < getListView().getCount(); i++) {
                    if (!mUndeletablePositions.contains(i)) {
                        mSelectedItem.remove(Integer.toString(i));
                    }
                }
                mCount = 0;
            } else {
                for (int i = 0; i < getListView().getCount(); i++) {
                    if (!mUndeletablePositions.contains(i)) {
                        mSelectedItem.putInt(Integer.toString(i), i);
                    }
                }
                // Every deletable row is now selected; for example, 7 rows with 3 undeletable
                // gives a count of 4.
                mCount = getListView().getCount() - mUndeletablePositions.size();
            }

            setSelectedCount();
            changeDelButtonStatus();

            // Redraws the rows so the adapter re-reads the shared Bundle for each checkbox.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, final int position,
                                   long id) {
        super.onListItemClick(l, v, position, id);

        // Taps on undeletable rows are ignored, so those rows never enter the selection.
        if (mUndeletablePositions.contains(position)) {
            return;
        }

        changeCheckBoxStatus(position);
        mAdapter.notifyDataSetChanged();
    }

    private void changeCheckBoxStatus(int i) {
        // A missing key means the row is unselected; the toggle adds or removes the key and moves
        // mCount by one.
        if (mSelectedItem.get(Integer.toString(i)) == null) {
            mSelectedItem.putInt(Integer.toString(i), i);
            mCount += 1;
        } else {
            mSelectedItem.remove(Integer.toString(i));
            mCount -= 1;
        }

        // Keeps select-all in step with single taps: it is ticked only when every deletable row is
        // selected, for example 5 rows with 2 undeletable and 3 keys.
        if (getListView().getCount() - mUndeletablePositions.size() == mSelectedItem.size()) {
            mSelectAllCheckBox.setChecked(true);
        } else {
            mSelectAllCheckBox.setChecked(false);
        }

        setSelectedCount();
        changeDelButtonStatus();
    }

    /**
     * Looks up the views and fills in the delete button; it runs on create and again after a
     * configuration change replaces the layout.
     */
    private void setFindView() {
        // The button layout must hold an ImageView as child 0 and a TextView as child 1, or the
        // casts below fail.
        mDeleteBtn = (LinearLayout) findViewById(R.id.btn_ok);
        getListView().setNextFocusDownId(R.id.btn_ok);
        ((ImageView) mDeleteBtn.getChildAt(0)).setImageResource(
                CommandButtonUtils.getIconForAction(MainProcessing.ACTION_DELETE, false));
        ((TextView) mDeleteBtn.getChildAt(1)).setText(R.string.delete);
        mSelectAllViewGroup = (ViewGroup) findViewById(R.id.check_all);
        mSelectAllCheckBox = (CheckBox) findViewById(R.id.check_box);
        mSelectedCount = (TextView) findViewById(R.id.title_collapsed);
        // Only the collapsed title is used, and it shows the selected count.
        findViewById(R.id.title_expanded).setVisibility(View.GONE);
        setSelectedCount();
        setOrientationView(mDeleteBtn);
    }

    private void setCustomActionBarSytle() {
        // Without an action bar, the custom title view is not installed.
        if (getActionBar() == null) {
            return;
        }
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.select_all_title_view);
        getActionBar().setDisplayHomeAsUpEnabled(false);

    }

    private void setSelectedCount() {
        mSelectedCount.setText(String.format(getResources().getString(
                R.string.selected), mCount));
    }

    private void changeDelButtonStatus() {
        // Delete is enabled only while at least one row is selected.
        if (mCount == 0) {
            mDeleteBtn.setEnabled(false);
        } else {
            mDeleteBtn.setEnabled(true);
        }
    }

    private void changeSelectAllButtonStatus() {
        if (getListView().getCount() == mUndeletablePositions.size()) {
            mSelectAllViewGroup.setEnabled(false);
            mSelectAllCheckBox.setEnabled(false);
        } else {
            mSelectAllViewGroup.setEnabled(true);
            mSelectAllCheckBox.setEnabled(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again, so view references, listeners and the button orientation
        // are set up anew, while the selection Bundle and mCount live in fields and carry over.
        setContentView(R.layout.category_delete_view);
        setFindView();
        setOnClickListener();
        changeDelButtonStatus();

        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key acts as a shortcut for the delete button, but only while that
        // button is enabled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (mDeleteBtn != null && mDeleteBtn.isEnabled()) {
                    mDeleteBtn.callOnClick();
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the selection Bundle under SELECTED_ITEM so onCreate can restore it.
        outState.putBundle(SELECTED_ITEM, mSelectedItem);
        super.onSaveInstanceState(outState);
    }

    /**
     * Deletes the selected categories in the background behind a progress dialog, then closes the
     * activity.
     */
    private class DeleteCategoryTask extends AsyncTask<Void, Void, Integer> {
        private Context mContext;
        private ProgressDialog mProgDiag;

        public DeleteCategoryTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
                mProgDiag = null;
            }

            // Shown on the activity rather than on mContext, which holds the application context,
            // because a dialog needs an activity window.
            mProgDiag = ProgressDialog.show(CategoryDeleteActivity.this, null,
                    getString(R.string.deleting));
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
                mProgDiag = null;
            }

            // doInBackground only returns RESULT_OK, so the caller gets that result; the activity
            // finishes either way.
            if (result == RESULT_OK) {
                setResult(RESULT_OK);
            }
            finish();
        }


        @Override
        protected Integer doInBackground(Void... params) {
            // Each key is a list position stored as a string, so it is parsed back and mapped to a
            // category id through the adapter; for example, key "2" gives the id of the third
            // category.
            Iterator<String> iterator = mSelectedItem.keySet().iterator();
            MemoFacade memoFacade = new MemoFacade(mContext);
            MemoDeleteManager memoDeleteManager = new MemoDeleteManager(mContext, true);

            while (iterator.hasNext()) {
                String key = iterator.next();
                long categoryId = mAdapter.getItemId(Integer.parseInt(key));
                // Memos are moved out before their category is deleted; the cast requires getMemos
                // to have returned an ArrayList.
                List<Memo> memos = memoFacade.getMemos(categoryId, "_id desc");
                if (!memos.isEmpty()) {
                    memoDeleteManager.moveToTrashCategory((ArrayList<Memo>) memos);
                }
                mCategoryFacade.deleteCategory(categoryId);
            }

            return RESULT_OK;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode,
                                         Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);

        CommonUtils.updateSystemUiVisibility(CategoryDeleteActivity.this);
    }

    private void setOrientationView(LinearLayout layout) {
        // Puts the delete button's icon and label side by side in landscape and stacks them in
        // portrait.
        final int orientation = getResources().getConfiguration().orientation;
        layout.setOrientation(
                orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }
}
