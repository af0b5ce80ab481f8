/*
 * Screen that lists memos whose reminders have fired but are not done yet, shown in a two-column
 * staggered grid. onCreate starts a ReminderLoader; onLoadFinished fills the adapter, switches
 * between the grid and the empty text, and refreshes reminder notifications. Tapping an item
 * removes it from the list and opens it. Unlocked memos open straight in EditorActivity, while
 * locked ones first go through PrivacyLock authentication, and their ID waits in mSelectedMemoId
 * until onActivityResult. Rotation, resume and pause are forwarded to the grid wrapper and the
 * navigation controller.
 */
package com.lge.qmemoplus.ui.staggered;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lge.privacylock.util.PrivacyLock;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.reminder.ReminderNotiManager;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.ui.editor.EditorActivity;
import com.lge.qmemoplus.ui.main.MainNavigationController;
import com.lge.qmemoplus.ui.main.rearrange.OnStartDragListener;
import com.lge.qmemoplus.ui.notice.NoticeUiHelper;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class ReminderActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<ArrayList<Memo>>, OnStartDragListener {
    private static final int LOADER_ID = 0;

    private StaggeredGridViewWrapper mReminderStgv;
    private StaggeredAdapter mReminderAdapter;
    private TextView mTvNoReminder;
    private MemoListLayoutManager mLayoutManager;
    private MainNavigationController mNavigationController;
    private NoticeUiHelper mNoticeUiHelper;
    private MemoFacade mMemoFacade;

    /**
     * -1 means no locked memo is waiting for authentication; it is set just before authentication
     * starts and read in onActivityResult.
     */
    private long mSelectedMemoId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.new_reminders);
        setContentView(R.layout.activity_reminder);

        // When DeviceInfoUtils reports a folder smartphone, the screen is locked to portrait and
        // the same flag is passed into the grid wrapper.
        boolean isFolderSmartPhone = DeviceInfoUtils.isFolderSmartPhone(getApplicationContext());
        if (isFolderSmartPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mNavigationController = new MainNavigationController(getWindow(), this);
        mMemoFacade = new MemoFacade(this);
        PreferenceManager preferenceManager = new PreferenceManager(getApplicationContext());

        // The loader is registered before the adapter exists; onLoadFinished does nothing while
        // mReminderAdapter is null, so a result delivered before the adapter is created below is
        // dropped.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
        mTvNoReminder = findViewById(R.id.textview_no_memos);
        // Two columns, scrolling vertically.
        mLayoutManager = new MemoListLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        mReminderStgv = new StaggeredGridViewWrapper(this, findViewById(R.id.reminder_stgv), isFolderSmartPhone,
                preferenceManager, mNavigationController, mLayoutManager);
        mReminderAdapter = new StaggeredAdapter(this, true, this);
        mReminderStgv.setOrientation(getResources().getConfiguration().orientation);
        mReminderStgv.setAdapter(mReminderAdapter);
        mReminderStgv.setTouchListener(new StaggeredGridViewWrapper.OnItemEventListener() {
            @Override
            public void onItemRemove(int adapterPosition) {
            }

            @Override
            public void onColumnChange() {
            }

            @Override
            public void onItemClick(View view, int adapterPosition) {
                // A null view or a negative position such as RecyclerView.NO_POSITION is ignored.
                if (view == null || adapterPosition < 0) {
                    return;
                }

                mReminderStgv.getViewStatus();
                Memo memo = mReminderAdapter.getItemMemo(adapterPosition);
                if (memo == null) {
                    return;
                }

                long memoId = memo.getId();
                // The memo is reloaded from the database so that its lock state is current; if it
                // no longer exists, the tap is ignored and the item stays in the list.
                memo = mMemoFacade.loadMemo(memoId);
                if (memo == null) {
                    return;
                }

                // The item is removed before the memo is opened on both paths, so the list shrinks
                // as reminders are viewed, and the empty text appears once the last one is gone.
                mReminderAdapter.removeItem(adapterPosition);
                mReminderAdapter.notifyDataSetChanged();
                checkEmptyView(mReminderAdapter.getList());
                if (memo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
                    mSelectedMemoId = memoId;
                    PrivacyLock.startAuthentication(ReminderActivity.this, CommonUiConstant.REQ_CODE_REQUEST_AUTH_FOR_OPEN_LOCKED_MEMO);
                } else {
                    Intent intent = new Intent(ReminderActivity.this, EditorActivity.class);
                    intent.putExtra("memo_id", memoId);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int adapterPosition, float x, float y) {
                return false;
            }
        }, false);

        mNavigationController.setContent(findViewById(R.id.reminder_root_layout));
        mNavigationController.setList(mReminderStgv);
        mNavigationController.onViewStatusChanged(ViewStatus.VIEW_NORMAL);
        mNoticeUiHelper = new NoticeUiHelper(this, preferenceManager);
        mNoticeUiHelper.runNoticeUiIfNeeded();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommonUiConstant.REQ_CODE_REQUEST_AUTH_FOR_OPEN_LOCKED_MEMO) {
            // The locked memo opens only after a successful authentication with a pending ID,
            // through an implicit action rather than EditorActivity directly; mSelectedMemoId is
            // not reset afterwards.
            if (resultCode == Activity.RESULT_OK && mSelectedMemoId != -1) {
                Intent intent = new Intent();
                intent.setAction("com.lge.qmemoplus.action.OPEN_LOCK_MEMO");
                intent.putExtra("memo_id", mSelectedMemoId);
                startActivity(intent);
            }
        } else if (requestCode == 10010) {
            mNoticeUiHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<ArrayList<Memo>> onCreateLoader(int id, Bundle args) {
        // Built with the application context, so the loader holds no reference to this activity.
        return new ReminderLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Memo>> loader, ArrayList<Memo> data) {
        if (mReminderAdapter != null) {
            mReminderAdapter.setList(data);
            mReminderAdapter.notifyDataSetChanged();
            checkEmptyView(data);
            mReminderStgv.invalidate();

            // Each finished load also re-reads the alarmed but not done reminders from the
            // database and updates their notifications through ReminderNotiManager.
            MemoFacade memoFacade = new MemoFacade(this);
            List<Reminder> memos = memoFacade.getAlarmedButNotDoneReminders(2);
            ReminderNotiManager.updateDoneDeletedNoti(this, memoFacade, memos, -1L, -1L);
            ReminderNotiManager.setReminderNotiTime(getApplicationContext(), -1L, 0L);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Memo>> loader) {
    }

    /**
     * A null list and an empty list both show the "no memos" text and hide the grid.
     */
    private void checkEmptyView(ArrayList<Memo> memos) {
        if (memos == null || memos.isEmpty()) {
            mTvNoReminder.setVisibility(View.VISIBLE);
            mReminderStgv.setVisibility(View.GONE);
        } else {
            mTvNoReminder.setVisibility(View.GONE);
            mReminderStgv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mReminderStgv != null) {
            // The wrapper sets its column count for the new orientation.
            mReminderStgv.setColumnForDisplayRotation(newConfig.orientation);
        }

        if (mNavigationController != null) {
            mNavigationController.onConfigurationChanged(newConfig.orientation, 0);
        }
        CommonUtils.updateSystemUiVisibility(this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        // mReminderAdapter is created in onCreate, which always runs before onResume, so no null
        // check is needed here.
        mReminderAdapter.notifyDataSetChanged();
        if (mReminderStgv != null) {
            mReminderStgv.onResume();
        }
        CommonUtils.updateSystemUiVisibility(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReminderStgv != null) {
            mReminderStgv.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The activity finishes if any permission is denied, and also when grantResults is empty,
        // which happens when the request is interrupted.
        if (requestCode == 10000) {
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        finish();
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        CommonUtils.updateSystemUiVisibility(this);
    }

    /**
     * The drag callbacks are empty, so items on this screen cannot be rearranged.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onFinishDrag(boolean isDataChanged) {
    }
}
