/*
 * Builds the main list's overflow submenu from the selected category id and the item counts given
 * to setCurrentInfo. It then dispatches clicks. Help, settings, new memo and locked-memo
 * authentication are started here. List actions go to the listener's onFragmentAction, and sync
 * and sort go to onDirectAction, each with the item title and id. The context must be an Activity,
 * because new memo, sync and authentication cast it to Activity. Display order comes from
 * MemoOrder.
 */
package com.lge.qmemoplus.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.lge.privacylock.util.PrivacyLock;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.ui.main.help.HelpActivity;
import com.lge.qmemoplus.ui.setting.SettingsPreferenceActivity;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

public class MenuActionProvider extends ActionProvider implements
        MenuItem.OnMenuItemClickListener {
    private Context mContext;
    private OnMenuActionListener mMenuActionListener;
    /**
     * Stays Long.MIN_VALUE until setCurrentInfo is called. It is sent as the category_id of a new
     * memo.
     */
    private long mCurrentCategoryId = Long.MIN_VALUE;
    private int mItemCount = 0;
    private int mLockedItemCount = 0;
    private SubMenu mSubMenu;

    public void setOnUriListener(OnUriListener listener) {
        this.mUriListener = listener;
    }

    private OnUriListener mUriListener;

    public MenuActionProvider(Context context) {
        super(context);
        mContext = context;

    }

    @Override
    public View onCreateActionView() {
        if (mSubMenu != null) {
            mSubMenu.clear();
        }
        return null;
    }

    public void setOnMenuActionListener(OnMenuActionListener listener) {
        this.mMenuActionListener = listener;
    }

    /**
     * Example: Trash selected with 3 items, a "phone" account, on a device that is not a SoftBank
     * model gives only Help and Empty trash. With 0 items, no list actions such as select, sort,
     * share or empty trash are added.
     */
    @Override
    public void onPrepareSubMenu(final SubMenu subMenu) {
        mSubMenu = subMenu;
        mSubMenu.clear();
        if (!SystemPropertyInfoUtils.isSoftBankModel()) {
            subMenu.add(0, REQUEST_HELP, MemoOrder.HELP.mOrderValue, R.string.help);
        }
        boolean selectedTrash = isSelectedCategory("Trash");
        boolean selectedScratchArt = isSelectedCategory("Scratch art");
        boolean selectedColoringBook = isSelectedCategory("Coloring book");

        if (DeviceInfoUtils.isFolderSmartPhone(mContext) && !selectedTrash) {
            subMenu.add(0, REQUEST_ADD_WITHOUT_SYNC, MemoOrder.NEW_MEMO.mOrderValue, R.string.new_memo);
        }

        // Sync is hidden for the "phone" account and in the trash. Any other account value,
        // including null, shows it outside the trash.
        if (!"phone".equals(AccountManager.getAccount()) && !selectedTrash) {
            subMenu.add(0, REQUEST_SYNC, MemoOrder.SYNC_NOW.mOrderValue, R.string.sync_now);
        }

        if (mItemCount > 0) {
            if (!selectedTrash) {
                if (DeviceInfoUtils.isFolderSmartPhone(mContext)) {
                    subMenu.add(0, REQUEST_DELETE, MemoOrder.DELETE.mOrderValue, R.string.delete);
                }

                // Select is hidden for the Scratch art and Coloring book categories. Sort and
                // share are still offered there.
                if (!selectedScratchArt && !selectedColoringBook) {
                    subMenu.add(0, REQUEST_SELECTION, MemoOrder.SELECT.mOrderValue, R.string.sp_Select_NORMAL);
                }
                subMenu.add(0, REQUEST_EDIT_SORT_BY, MemoOrder.SORT.mOrderValue, R.string.sort_by_2);

                subMenu.add(0, REQUEST_SHARE, MemoOrder.SHARE.mOrderValue, R.string.share);
            } else {
                subMenu.add(0, REQUEST_EMPTY_TRASH, MemoOrder.EMPTY_TRASH.mOrderValue, R.string.empty_trash);
            }
        }

        if (!selectedTrash)
            subMenu.add(0, REQUEST_SETTING, MemoOrder.SETTINGS.mOrderValue, R.string.action_settings);
        // Show locked memos needs at least one locked item, a category other than the three
        // special ones, and a device that is not a folder phone.
        if (mLockedItemCount > 0 && !selectedTrash && !selectedScratchArt && !selectedColoringBook &&
                !DeviceInfoUtils.isFolderSmartPhone(mContext)) {
            subMenu.add(0, REQUEST_GET_LOCK_AUTHENTICATION, MemoOrder.SHOW_LOCKED_MEMO.mOrderValue,
                    R.string.show_locked_memos);
        }

        for (int i = 0; i < subMenu.size(); i++) {
            subMenu.getItem(i).setOnMenuItemClickListener(this);
        }
        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public boolean onPerformDefaultAction() {
        return super.onPerformDefaultAction();
    }

    /**
     * These ids must stay distinct from each other and from MainProcessing.ACTION_MOVE, because
     * the switch in onMenuItemClick uses them all as case labels.
     */
    private static final int REQUEST_ADD_WITHOUT_SYNC = 14;
    private static final int REQUEST_HELP = 18;
    private static final int REQUEST_SYNC = 2;
    private static final int REQUEST_DELETE = 9;
    private static final int REQUEST_SHARE = 10;
    private static final int REQUEST_SHOW_EXPANDABLE_HEADER = 5;
    private static final int REQUEST_SELECTION = 19;
    private static final int REQUEST_EMPTY_TRASH = 16;
    private static final int REQUEST_SETTING = 13;
    private static final int REQUEST_GET_LOCK_AUTHENTICATION = 7;
    private static final int REQUEST_EDIT_SORT_BY = 12;

    public void setCurrentInfo(long currentId, int itemCount,
            int lockedItemCount) {
        mCurrentCategoryId = currentId;
        mItemCount = itemCount;
        mLockedItemCount = lockedItemCount;
    }

    /**
     * The item title is passed on as menuName, so listeners receive the localized text along with
     * the id.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String menuName = item.getTitle().toString();
        // Sync and new-memo clicks are consumed without acting when the storage check for STORAGE_FULL_SIZE_KB
        // reports full. This path requires mContext to be an Activity.
        if ((item.getItemId() == REQUEST_SYNC ||
                item.getItemId() == REQUEST_ADD_WITHOUT_SYNC) &&
                StorageUtils.isStorageFullAndShowDialog(StorageUtils.STORAGE_FULL_SIZE_KB, (Activity) mContext)) {
            return true;
        }

        // Ids not listed, such as one that matches no case, are still reported as handled.
        switch (item.getItemId()) {
        case REQUEST_ADD_WITHOUT_SYNC:
            startNewMemo();
            break;
        case REQUEST_HELP:
            CommonUtils.addMLTLog(mContext, "Qmemo_Cloumn_Help");
            Intent in = new Intent(mContext, HelpActivity.class);
            mContext.startActivity(in);
            break;
        case REQUEST_SHOW_EXPANDABLE_HEADER:
        case MainProcessing.ACTION_MOVE:
        case REQUEST_DELETE:
        case REQUEST_SHARE:
        case REQUEST_SELECTION:
        case REQUEST_EMPTY_TRASH:
            mMenuActionListener.onFragmentAction(menuName, item.getItemId());
            break;
        case REQUEST_SYNC:
        case REQUEST_EDIT_SORT_BY:
            mMenuActionListener.onDirectAction(menuName, item.getItemId());
            break;
        case REQUEST_SETTING:
            Intent settingActivityIntent = new Intent(mContext, SettingsPreferenceActivity.class);
            // NEW_TASK lets the settings screen start from this context even if it is not used as
            // an Activity.
            settingActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(settingActivityIntent);
            break;
        case REQUEST_GET_LOCK_AUTHENTICATION:
            getLockAuthentication((Activity) mContext);
            break;
        }
        return true;
    }

    /**
     * Sends an implicit intent for the editor action, carrying the current category id, which is
     * Long.MIN_VALUE before setCurrentInfo.
     */
    private void startNewMemo() {
        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
        intent.putExtra("category_id", mCurrentCategoryId);
        ((Activity) mContext).startActivity(intent);
    }

    public interface OnMenuActionListener {
        void onDirectAction(String menuName, int Menutype);

        void onFragmentAction(String menuName, int Menutype);
    }

    public interface OnUriListener {
        void setUri(Uri uri);
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    /**
     * Starts authentication with REQ_CODE_REQUEST_AUTH_FOR_SHOWING_LOCK as the request code.
     * onMenuItemClick ignores the returned boolean.
     */
    private boolean getLockAuthentication(Activity activity) {
        return PrivacyLock.startAuthentication(activity,
                CommonUiConstant.REQ_CODE_REQUEST_AUTH_FOR_SHOWING_LOCK);
    }

    /**
     * Values follow declaration order from this class's own counter: NEW_MEMO is 0, EMPTY_TRASH 1,
     * and so on to SETTINGS 8, HELP 9 and PERMISSION 10. Help is therefore shown last even though
     * it is added first.
     */
    private enum MemoOrder {
        NEW_MEMO(sOrderValue++), EMPTY_TRASH(sOrderValue++), DELETE(sOrderValue++), SHARE(
                sOrderValue++), SELECT(sOrderValue++), SHOW_LOCKED_MEMO(sOrderValue++), SORT(
                        sOrderValue++), SYNC_NOW(sOrderValue++), SETTINGS(sOrderValue++), HELP(
                                sOrderValue++), PERMISSION(sOrderValue++);

        public int mOrderValue = 0;

        private MemoOrder(int order) {
            mOrderValue = order;
        }
    }

    private static int sOrderValue = 0;

    /**
     * Compares the stored id with the default id looked up by name, such as "Trash", on every
     * call.
     */
    @SuppressWarnings("deprecation")
    private boolean isSelectedCategory(String category) {
        return mCurrentCategoryId == CategoryUtils.getDefaultCategoryId(mContext, category);
    }

    public void close() {
        if (mSubMenu != null)
            mSubMenu.close();
    }
}
